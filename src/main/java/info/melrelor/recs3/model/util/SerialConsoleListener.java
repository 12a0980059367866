/*
 * Listener interface through which serial console text reaches its subscribers.
 */
package info.melrelor.recs3.model.util;

import java.util.EventListener;

public interface SerialConsoleListener extends EventListener {

	public void dataReceived(String data);
}
