/*
 * Takes a one-time snapshot of health across a list of monitored items: how many are currently
 * NONE, OK, WARNING or CRITICAL. When history is enabled, it also records per-point counts of each
 * status over the items' status histories. All work happens in the constructor. The getters only
 * return the stored counts, histories and timestamp.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthMonitored;
import info.melrelor.recs3.model.IHealthProvider.HealthStatus;

import java.util.ArrayList;
import java.util.List;

public class StatusCounter<T extends IHealthMonitored> {

	private int mNoneCount;
	private int mOKCount;
	private int mWarningCount;
	private int mCriticalCount;
	/**
	 * The last nonzero health timestamp in list order, not the first as in the aggregates, because
	 * the loop never breaks.
	 */
	private long mTimestamp;

	/**
	 * One count history per status, each list holding as many points as the shortest item history.
	 */
	private final List<Double> mNoneHistory;
	private final List<Double> mOKHistory;
	private final List<Double> mWarningHistory;
	private final List<Double> mCriticalHistory;

	public StatusCounter(final List<T> list, final boolean enableHistory) {
		if(!list.isEmpty()) {
			for(final T v : list) {
				final long timestamp = v.getHealth().getTimestamp();
				if(timestamp != 0L) {
					mTimestamp = timestamp;
				}
			}
		}

		final List<List<HealthStatus>> state = new ArrayList<List<HealthStatus>>(list.size());
		int minSize = Integer.MAX_VALUE;
		for(final T itm : list) {
			final HealthStatus current = itm.getHealth().getStatus();
			if(enableHistory) {
				final List<HealthStatus> hist = itm.getHealth().getStatusHistory();
				final List<HealthStatus> history;
				synchronized (hist) {
					// Each item history is copied under its own lock, so the loop below reads
					// stable copies without locking.
					history = new ArrayList<HealthStatus>(hist);
				}
				state.add(history);
				if(history.size() < minSize) {
					minSize = history.size();
				}
			}
			switch(current) {
				case OK: mOKCount++; break;
				case WARNING: mWarningCount++; break;
				case CRITICAL: mCriticalCount++; break;
				case NONE: mNoneCount++; break;
			}
		}

		// With no items or history disabled, minSize stays MAX_VALUE and falls to 0, leaving all
		// four histories empty.
		if(list.isEmpty() || minSize == Integer.MAX_VALUE) {
			minSize = 0;
		}

		mNoneHistory = new ArrayList<Double>(minSize);
		mOKHistory = new ArrayList<Double>(minSize);
		mWarningHistory = new ArrayList<Double>(minSize);
		mCriticalHistory = new ArrayList<Double>(minSize);

		if(enableHistory) {
			// Example: histories [OK, WARNING] and [OK, OK, CRITICAL] give two points. At index 0,
			// OK is 2.0; at index 1, OK is 1.0 and WARNING is 1.0.
			for(int i=0; i<minSize; i++) {
				double none = 0.0d;
				double ok = 0.0d;
				double warning = 0.0d;
				double critical = 0.0d;
				for(final List<HealthStatus> s : state) {
					final HealthStatus stat = s.get(i);
					switch (stat) {
						case CRITICAL:
							critical++;
							break;
						case NONE:
							none++;
							break;
						case OK:
							ok++;
							break;
						case WARNING:
							warning++;
							break;
					}
				}
				mNoneHistory.add(none);
				mOKHistory.add(ok);
				mWarningHistory.add(warning);
				mCriticalHistory.add(critical);
			}
		}
	}

	public int getCount(final HealthStatus status) {
		switch(status) {
			case CRITICAL:
				return mCriticalCount;
			case NONE:
				return mNoneCount;
			case OK:
				return mOKCount;
			case WARNING:
				return mWarningCount;
		}
		return 0;
	}

	/**
	 * Returns the stored lists themselves, so callers share one instance per status.
	 */
	public List<Double> getCountHistory(final HealthStatus status) {
		synchronized(this) {
			switch(status) {
				case CRITICAL:
					return mCriticalHistory;
				case NONE:
					return mNoneHistory;
				case OK:
					return mOKHistory;
				case WARNING:
					return mWarningHistory;
				default:
					return new ArrayList<Double>(0);
			}
		}
	}

	public long getTimestamp() {
		return mTimestamp;
	}

}
