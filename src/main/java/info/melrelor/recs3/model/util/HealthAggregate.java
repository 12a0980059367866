/*
 * Combines several health providers into one that reports the worst status among them, ordered
 * NONE < OK < WARNING < CRITICAL. getStatus folds the current statuses. getStatusHistory folds
 * each sensor's history position by position, cut to the shortest history, and keeps the result
 * until the sensor list or any sensor timestamp changes. flushHistory drops that cached history
 * and flushes every sensor.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthMonitored;
import info.melrelor.recs3.model.IHealthProvider;

import java.util.ArrayList;
import java.util.List;

public class HealthAggregate implements IHealthProvider {
	
	/**
	 * Set to null by flushHistory; getStatusHistory then builds a new list.
	 */
	private List<IHealthProvider> mSensors;
	private List<HealthStatus> mHistory;
	private long mTimestamp;
	/**
	 * Snapshot of the sensor list and of each sensor's timestamp at the last rebuild, used to
	 * decide whether the cached history is still valid.
	 */
	private List<IHealthProvider> mCachedSensors;
	private List<Long> mCachedTimestamps;
	
	/**
	 * Keeps the caller's list itself rather than a copy, so later addSensor and removeSensor calls
	 * change that list too.
	 */
	public HealthAggregate(List<IHealthProvider> sensors) {
		
		this.mSensors = sensors;
		mHistory = new ArrayList<HealthStatus>();
	}
	
	public HealthAggregate(IHealthProvider... sensors) {
		// Starts from the empty list set up by the no-argument constructor, then adds each sensor
		// in order.
		this();
		for (IHealthProvider s : sensors) {
			addSensor(s);
		}
	}
	
	public HealthAggregate() {
		
		mSensors = new ArrayList<IHealthProvider>();
		mHistory = new ArrayList<HealthStatus>();
	}
	
	final public void addSensor(IHealthProvider sensor) {
		
		mSensors.add(sensor);
	}
	
	public boolean removeSensor(IHealthProvider sensor) {
		
		return mSensors.remove(sensor);
	}
	
	public void addSensors(List<? extends IHealthMonitored> providers) {
		
		for (IHealthMonitored p : providers) {
			
			this.addSensor(p.getHealth());
		}
	}
	
	public List<IHealthProvider> getSensors() {
		
		return mSensors;
	}
	
	@Override
	public HealthStatus getStatus() {
		
		List<HealthStatus> state = new ArrayList<HealthStatus>(mSensors.size());
		
		for (IHealthProvider v : mSensors) {
			
			state.add(v.getStatus());
		}
		
		return getStatus(state);
		
	}
	
	/**
	 * A worst-of fold in which each status can only move retStatus upward. For [OK, WARNING, OK]
	 * the result goes NONE, OK, WARNING and stays WARNING. An empty list gives NONE.
	 */
	private HealthStatus getStatus(List<HealthStatus> state) {
		
		HealthStatus retStatus = HealthStatus.NONE;
		
		for (HealthStatus st : state) {
			
			if (st.equals(HealthStatus.OK) && retStatus.equals(HealthStatus.NONE)) {
				retStatus = HealthStatus.OK;
			}
			if (st.equals(HealthStatus.WARNING) && (retStatus.equals(HealthStatus.OK) || retStatus.equals(HealthStatus.NONE))) {
				retStatus = HealthStatus.WARNING;
			}
			if (st.equals(HealthStatus.CRITICAL) && (retStatus.equals(HealthStatus.WARNING) || retStatus.equals(HealthStatus.OK) || retStatus.equals(HealthStatus.NONE))) {
				retStatus = HealthStatus.CRITICAL;
			}
		}
		
		return retStatus;
	}
	
	@Override
	public List<HealthStatus> getStatusHistory() {
		//if no sensor has been updated since last recalculation -> return buffered list
		List<HealthStatus> history = mHistory;
		List<Long> timestamps = sensorTimestamps();
		// Reusing the cache needs a non-empty sensor list, an unchanged first non-zero timestamp,
		// the same sensors in the same order, and unchanged timestamps for every sensor.
		if (!mSensors.isEmpty() && this.getTimestamp() == mTimestamp && history != null
				&& mSensors.equals(mCachedSensors) && timestamps.equals(mCachedTimestamps)) {
			return history;
		}
		
		List<List<HealthStatus>> stateList = new ArrayList<List<HealthStatus>>(mSensors.size());
		
		int minSize = Integer.MAX_VALUE;
		
		for (IHealthProvider sensor : mSensors) {
			
			List<HealthStatus> sensorHistoryList = sensor.getStatusHistory();
			stateList.add(sensorHistoryList);
			if (sensorHistoryList.size() < minSize) {
				minSize = sensorHistoryList.size();
			}
		}
		
		// With no sensors, minSize would stay at Integer.MAX_VALUE, so it is reset to give an
		// empty history.
		if (mSensors.isEmpty()) {
			minSize = 0;
		}
		
		if (history == null) {
			history = new ArrayList<HealthStatus>();
			mHistory = history;
		}
		
		//clear buffered list if sensorlist is changed or sensor was updated
		synchronized (history) {
			// The same list instance is cleared and refilled, so a caller holding a list returned
			// earlier sees the new contents.
			history.clear();
		
			List<HealthStatus> states = new ArrayList<HealthStatus>(mSensors.size());
		
			// Position i combines the i-th entry of every sensor's history; with histories of
			// lengths 5 and 3, only indices 0 to 2 are combined.
			for (int i = 0; i < minSize; i++) {
				states.clear();
				for (List<HealthStatus> sensorStateList : stateList) {
					synchronized (sensorStateList) {
						states.add(sensorStateList.get(i));
					}
				}
				history.add(getStatus(states));
			}
		}
		
		//buffer timestamp of last sensor update
		if (!mSensors.isEmpty()) {
			mTimestamp = this.getTimestamp();
			mCachedSensors = new ArrayList<IHealthProvider>(mSensors);
			mCachedTimestamps = timestamps;
		}
		
		return history;
	}
	
	private List<Long> sensorTimestamps() {
		
		List<Long> ret = new ArrayList<Long>(mSensors.size());
		for (IHealthProvider s : mSensors) {
			ret.add(s.getTimestamp());
		}
		return ret;
	}
	
	@Override
	public List<IHealthProvider> getWarningCriticalSources() {
		
		List<IHealthProvider> ret = new ArrayList<IHealthProvider>(mSensors.size());
		
		for (IHealthProvider v : mSensors) {
			
			ret.addAll(v.getWarningCriticalSources());
		}
		
		return ret;
	}
	
	@Override
	public String toString() {
		
		return this.getStatus().toString();
	}

	/**
	 * Returns the timestamp of the first sensor in list order that has a non-zero timestamp, or 0
	 * when none has one.
	 */
	@Override
	public long getTimestamp() {
		
		long timestamp;
		
		for (IHealthProvider s : mSensors) {
			if ((timestamp = s.getTimestamp()) != 0) {
				return timestamp;
			}
		}
		return 0;
	}

	@Override
	public void flushHistory() {
		
		synchronized (this) {
			mHistory = null;
			for (IHealthProvider s : mSensors) {
				s.flushHistory();
			}
		}
	}
}
