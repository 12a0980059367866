package info.melrelor.recs3.services;

import java.util.EventListener;

/**
 * Listener interface to be notified when new devices are discovered.
 */
public interface DevicesChangedListener extends EventListener {
    
	/**
	 * Called with an event whose getSerializedData() holds the serialized device data.
	 */
	public void deviceDiscovered(DevicesChangedEvent event);
	
}
