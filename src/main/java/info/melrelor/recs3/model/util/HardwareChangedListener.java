/*
 * Callback interface that receives events about detected or removed hardware items.
 */
package info.melrelor.recs3.model.util;

import java.util.EventListener;

public interface HardwareChangedListener extends EventListener
{
	public void hardwareChanged(HardwareChangedEvent changeEvent);
}
