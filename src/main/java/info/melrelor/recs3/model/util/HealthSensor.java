/*
 * Turns a health provider into a dimensionless sensor that reads 1 when the provider's status
 * equals the configured filter status and 0 otherwise. The value history maps each status in the
 * provider's history in the same way. It is cached until the provider's timestamp changes or
 * flushHistory clears it.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;

import java.util.ArrayList;
import java.util.List;

public class HealthSensor implements ISensorValueProvider {
	
	private final IHealthProvider mHealthProvider;
	private final IHealthProvider.HealthStatus mFilterStatus;
	private List<Double> mHistory;
	private long mTimestamp;
	
	public HealthSensor(IHealthProvider healthProvider, IHealthProvider.HealthStatus filterStatus) {
		
		mHealthProvider = healthProvider;
		mFilterStatus = filterStatus;
	}

	@Override
	public Unit getUnit() {
		
		return Unit.DIMENSIONLESS;
	}

	@Override
	public double getValue() {
		
		return getValue(mHealthProvider.getStatus());
	}
	
	/**
	 * With WARNING as the filter status, WARNING gives 1 and every other status, CRITICAL
	 * included, gives 0.
	 */
	private double getValue(IHealthProvider.HealthStatus status) {
		if (status.equals(mFilterStatus)) {
			return 1;
		}
		return 0;
	}

	@Override
	public List<Double> getValueHistory() {
		synchronized (this) {
			// Returns the cached list when the provider's timestamp matches the one stored at the
			// last rebuild.
			if (mHealthProvider.getTimestamp() == mTimestamp && mHistory != null) {
				return mHistory;
			}
		}
		List<IHealthProvider.HealthStatus> statusHist = mHealthProvider.getStatusHistory();
		List<Double> history;
		// Holds the provider's history list while iterating, so that writers locking the same list
		// cannot change it midway.
		synchronized (statusHist) {
			history = new ArrayList<Double>(statusHist.size());
			for (IHealthProvider.HealthStatus s : statusHist) {
				synchronized (this) {
					history.add(getValue(s));
				}
			}
		}
		synchronized (this) {
			mHistory = history;
			// Stores the timestamp read after the rebuild; that timestamp is then compared on the
			// next call.
			mTimestamp = mHealthProvider.getTimestamp();
			return mHistory;
		}
	}
	
	@Override
	public long getTimestamp() {
		
		return mHealthProvider.getTimestamp();
	}
	
	@Override
	public void flushHistory() {
		
		synchronized (this) {
			// Drops the cached values and clears the provider's history as well, so the next
			// getValueHistory rebuilds from it.
			mHistory = null;
			mHealthProvider.flushHistory();
		}
	}

	@Override
	public boolean hasLowerThresholds() {
		return false;
	}

	@Override
	public boolean hasUpperThresholds() {
		return false;
	}
}
