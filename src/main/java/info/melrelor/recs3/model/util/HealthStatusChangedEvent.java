/*
 * Event carrying a health status transition for a source from an old status to a new one; for its
 * first, non-OK report, HealthStatusNotifier passes equal old and new values.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthProvider;

import java.util.EventObject;

public class HealthStatusChangedEvent extends EventObject {

	private static final long serialVersionUID = 1L;
	
	IHealthProvider.HealthStatus mOldStatus;
	IHealthProvider.HealthStatus mNewStatus;

	public HealthStatusChangedEvent(Object source,
			IHealthProvider.HealthStatus oldStatus,
			IHealthProvider.HealthStatus newStatus)
	{
		super(source);
		
		mOldStatus = oldStatus;
		mNewStatus = newStatus;
	}
	
	public IHealthProvider.HealthStatus getOldStatus()
	{
		return mOldStatus;
	}
	
	public IHealthProvider.HealthStatus getNewStatus()
	{
		return mNewStatus;
	}
}
