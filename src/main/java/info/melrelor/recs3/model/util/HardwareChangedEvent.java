/*
 * Event carrying one hardware item and whether it was detected or removed, delivered to
 * HardwareChangedListener implementations together with the source that raised it.
 */
package info.melrelor.recs3.model.util;

import java.util.EventObject;

public class HardwareChangedEvent extends EventObject {
	
	private static final long serialVersionUID = 1L;
	
	public static enum HardwareChangeType {
		DETECTED,
		REMOVED,
	}
	
	private final HardwareChangeType mChangeType;
	/**
	 * Typed as Object, so listeners must cast it to the item class they expect.
	 */
	private final Object mHardwareItem;

	public HardwareChangedEvent(Object source,
			Object hardwareItem,
			HardwareChangeType changeType)
	{
		super(source);
		mChangeType = changeType;
		mHardwareItem = hardwareItem;
	}
	
	public HardwareChangeType getChangeType()
	{
		return mChangeType;
	}
	
	public Object getHardwareItem()
	{
		return mHardwareItem;
	}
}
