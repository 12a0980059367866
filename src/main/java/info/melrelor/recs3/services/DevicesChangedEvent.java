package info.melrelor.recs3.services;

import java.util.EventObject;

/**
 * Event to be thrown when a new RECS3® device has been added or an old one was removed.
 */
public class DevicesChangedEvent extends EventObject {
    
	private static final long serialVersionUID = 1L;
	/**
	 * Set once in the constructor and never changed, so every listener sees the same payload.
	 */
	private final String mSerializedData;
	

    /**
     * Creates a new DevicesChangedEvent.
     * 
     * @param source Source object for the event.
     * @param serializedData Serialized data carried by the event.
     */
    public DevicesChangedEvent(Object source, String serializedData) {
        super(source);
        mSerializedData = serializedData;
    }
    
    public String getSerializedData() {
		return mSerializedData;
	}
    
}
