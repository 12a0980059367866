/*
 * Tracks the last seen health status of a monitored object and notifies registered listeners when
 * it changes. checkHealthChange has to be called again and again by a subclass or code in the same
 * package. The first call notifies only when the status is not OK, passing that status as both old
 * and new.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthMonitored;
import info.melrelor.recs3.model.IHealthProvider;

import javax.swing.event.EventListenerList;

public class HealthStatusNotifier {
	private transient EventListenerList	mListeners = new EventListenerList();
	/**
	 * Null until the first checkHealthChange; each later call compares the current status against
	 * it.
	 */
	private transient IHealthProvider.HealthStatus mLastHealthStatus = null;

	public void addHealthStatusChangedListener(HealthStatusChangedListener listener)
	{
		mListeners.add(HealthStatusChangedListener.class, listener);
	}

	public void removeHealthStatusChangedListener(HealthStatusChangedListener listener)
	{
		mListeners.remove(HealthStatusChangedListener.class, listener);
	}
	
	public int getListenerCount()
	{
		return mListeners.getListenerCount();
	}
	
	protected void checkHealthChange(IHealthMonitored source)
	{
		IHealthProvider.HealthStatus status = source.getHealth().getStatus();
		if (mLastHealthStatus != null) { 
			if (!mLastHealthStatus.equals(status)) {
				HealthStatusChangedEvent event = new HealthStatusChangedEvent(source, mLastHealthStatus, status);
				// Listeners run synchronously on the calling thread before the new status is
				// stored.
				for (HealthStatusChangedListener l: mListeners.getListeners(HealthStatusChangedListener.class))
					l.healthStatusChanged(event);
			}
		} else {
			// First check: notify listeners if the initial health is not OK.
			if (!status.equals(IHealthProvider.HealthStatus.OK))
			{
				HealthStatusChangedEvent event = new HealthStatusChangedEvent(source, status, status);
				for (HealthStatusChangedListener l: mListeners.getListeners(HealthStatusChangedListener.class))
					l.healthStatusChanged(event);
			}
		}
		// Stored even when nothing changed, so a status is reported only once per transition.
		mLastHealthStatus = status;
	}
}
