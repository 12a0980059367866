/*
 * Wraps another sensor and passes its current value and value history through a fixed filter mode,
 * while unit, timestamp and threshold flags pass through unchanged. The filtered history is cached
 * until the wrapped sensor's timestamp changes or flushHistory clears it.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.ISensorValueProvider;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SensorFilter implements ISensorValueProvider {

	public static enum FilterMode {
		LargerThanZeroAsOne, LargerThanOneAsZero
	}

	ISensorValueProvider mSensor;
	FilterMode mMode;
	
	private long mTimestamp;
	private List<Double> mHistory;

	public SensorFilter(ISensorValueProvider sensor, FilterMode mode) {

		mSensor = sensor;
		mMode = mode;
	}

	@Override
	public Unit getUnit() {

		return mSensor.getUnit();
	}

	@Override
	public double getValue() {

		return this.getValue(mSensor.getValue());
	}

	/**
	 * LargerThanZeroAsOne maps 0.3 to 1 and -2 to 0. LargerThanOneAsZero maps 1.5 to 0 and keeps
	 * 0.7 as 0.7.
	 */
	public double getValue(double value) {

		double ret = 0;
		if (mMode.equals(FilterMode.LargerThanZeroAsOne)) {
			ret = (value > 0 ? 1 : 0);
		} else if (mMode.equals(FilterMode.LargerThanOneAsZero)) {
			ret = (value > 1 ? 0 : value);
		}
		return ret;
	}

	@Override
	public synchronized List<Double> getValueHistory() {


		if (mSensor.getTimestamp() == mTimestamp && mHistory != null) {
			return mHistory;
		}
		
		List<Double> hist = mSensor.getValueHistory();

		// Each rebuild makes a new copy-on-write list, so a list handed out earlier is left as it
		// was and can still be iterated while the history is rebuilt.
		mHistory = new CopyOnWriteArrayList<Double>();
		for (Iterator<Double> iter = hist.iterator(); iter.hasNext();) {
			mHistory.add(this.getValue(iter.next().doubleValue()));
		}
		
		mTimestamp = mSensor.getTimestamp();
		
		return mHistory;
	}

	@Override
	public long getTimestamp() {

		return mSensor.getTimestamp();
	}

	@Override
	public void flushHistory() {
		
		synchronized (this) {
			// Flushes the wrapped sensor first, then drops the cached list, so the next call
			// rebuilds from the wrapped sensor's new history.
			mSensor.flushHistory();
			mHistory = null;
		}
	}

	@Override
	public boolean hasLowerThresholds() {
		return mSensor.hasLowerThresholds();
	}

	@Override
	public boolean hasUpperThresholds() {
		return mSensor.hasUpperThresholds();
	}
}
