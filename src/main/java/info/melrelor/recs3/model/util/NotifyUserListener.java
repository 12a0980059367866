/*
 * Callback interface that receives requests to show a message to the user.
 */
package info.melrelor.recs3.model.util;

import java.util.EventListener;

public interface NotifyUserListener extends EventListener {
	public void notifyUser(NotifyUserEvent e);
}
