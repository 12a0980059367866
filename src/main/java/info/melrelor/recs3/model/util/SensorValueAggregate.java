/*
 * Combines the readings of a list of child providers into one reading, using a mode (sum, average,
 * highest, chained division or product), then scales the result by a multiply factor that starts
 * at 1.0. Current values are read from the children on every call. The combined history is built
 * point by point from the children's histories and cached. The cache is reused until the first
 * nonzero child timestamp or the requested mode changes, or until flushHistory clears it and
 * flushes every child too.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SensorValueAggregate implements ISensorValueProvider {

	public enum Mode {
		Sum, Average, Highest, Divide, Multiply
	}

	/**
	 * The list given to the first constructor is stored as is, so changes through getSensors,
	 * addSensor or the caller's own reference all act on the same list.
	 */
	private List<ISensorValueProvider> mSensors;
	/**
	 * Cached combined history, valid together with mHistoryMode and mTimestamp.
	 */
	private List<Double> mHistory;
	private Mode mHistoryMode;
	private Unit mUnit;
	private Mode mMode;
	private long mTimestamp;
	private String mName;
	/**
	 * Applied to every combined result, including each history point.
	 */
	private double mMultiplyFactor;

	public SensorValueAggregate(final Unit unit, final Mode mode, final List<ISensorValueProvider> sensors, final String name) {
		this(name);
		mUnit = unit;
		mMode = mode;
		mSensors = sensors;
	}

	public SensorValueAggregate(final Unit unit, final Mode mode, final String name, final ISensorValueProvider ... sensors) {
		this(unit, mode, name);
		for(final ISensorValueProvider s : sensors) {
			addSensor(s);
		}
	}

	public SensorValueAggregate(final Unit unit, final Mode mode, final String name) {
		this(name);
		mUnit = unit;
		mMode = mode;
		this.mSensors = new ArrayList<ISensorValueProvider>();
	}

	/**
	 * Sets only the name and the factor; the other constructors chain here and then set unit, mode
	 * and sensors.
	 */
	public SensorValueAggregate(final String name) {
		mName = name;
		mMultiplyFactor = 1.0d;
	}

	public final void addSensor(final ISensorValueProvider sensor) {
		this.mSensors.add(sensor);
	}

	public void removeSensor(final ISensorValueProvider sensor) {
		this.mSensors.remove(sensor);
	}

	public List<ISensorValueProvider> getSensors() {
		return mSensors;
	}

	@Override
	public Unit getUnit() {
		return mUnit;
	}

	public void setMultiplyFactor(final double multiplyFactor) {
		this.mMultiplyFactor = multiplyFactor;
	}

	public double getMultiplyFactor() {
		return mMultiplyFactor;
	}

	@Override
	public double getValue() {
		return getValue(mMode);
	}

	/**
	 * Child values keep list order, which matters for Divide, where the first child is the
	 * dividend.
	 */
	public double getValue(final Mode mode) {
		final List<Double> values = new ArrayList<Double>(mSensors.size());
		for(final ISensorValueProvider s : mSensors) {
			values.add(s.getValue());
		}
		return getValue(values, mode);
	}

	/**
	 * Empty input gives 0 for Sum, Average, Highest and Divide, but the factor for Multiply.
	 * Example: Average of [2, 4] with factor 10 gives 3 * 10 = 30.
	 */
	private double getValue(final List<Double> values, final Mode mode) {
		double ret = 0.0d;
		if(mode.equals(Mode.Sum)) {
			for(final double v : values) {
				ret += v;
			}
		} else if(mode.equals(Mode.Average)) {
			int cnt = 0;
			for(final double v : values) {
				ret += v;
				cnt++;
			}
			if(cnt>0) {
				ret /= (double)cnt;
			}
		} else if(mode.equals(Mode.Highest)) {
			// Starting at negative infinity lets an all-negative list, such as [-5, -2], return -2
			// instead of 0.
			ret = values.isEmpty() ? 0.0d : Double.NEGATIVE_INFINITY;
			for(final double v : values) {
				if(v > ret) {
					ret = v;
				}
			}
		} else if(mode.equals(Mode.Divide)) {
			if(values.isEmpty()) {
				return 0.0d;
			}
			boolean first = true;
			// The first value is divided by each later one in turn, so [12, 3, 2] gives 12 / 3 / 2
			// = 2.
			for(final double v : values) {
				if(first) {
					ret = v;
					first = false;
					continue;
				}
				// A zero divisor ends the loop with 0 instead of an infinite or NaN result.
				if(v == 0.0d) {
					return 0.0d;
				}
				ret /= v;
			}
		} else if(mode.equals(Mode.Multiply)) {
			ret = 1.0d;
			for(final double v : values) {
				ret *= v;
			}
		}
		return ret * mMultiplyFactor;
	}

	@Override
	public List<Double> getValueHistory() {
		return getValueHistory(mMode);
	}

	public List<Double> getValueHistory(final Mode mode) {
		synchronized(this) {
			// The cached history is reused while the first nonzero child timestamp and the mode stay the same.
			if(!mSensors.isEmpty() && getTimestamp() == mTimestamp && mHistory != null && mode == mHistoryMode) {
				return mHistory;
			}
		}

		// Children with empty histories are skipped, so they do not shrink the result to zero
		// length.
		final List<List<Double>> values = new ArrayList<List<Double>>(mSensors.size());
		int minSize = Integer.MAX_VALUE;
		for(final ISensorValueProvider v : mSensors) {
			final List<Double> vals = v.getValueHistory();
			synchronized (vals) {
				if(vals.isEmpty()) {
					continue;
				}
				values.add(vals);
				if(vals.size() < minSize) {
					minSize = vals.size();
				}
			}
		}

		// Without children, or with every history empty, minSize is still MAX_VALUE and must drop
		// to 0.
		if(mSensors.isEmpty() || minSize == Integer.MAX_VALUE) {
			minSize = 0;
		}

		synchronized(this) {
			mHistory = new ArrayList<Double>(minSize);
			final List<Double> vals = new ArrayList<Double>(mSensors.size());
			// Point i combines index i of each child history. With lengths 5 and 3, only indices 0
			// to 2 are used.
			for(int i=0; i<minSize; i++) {
				vals.clear();
				for(final List<Double> v : values) {
					synchronized (v) {
						vals.add(v.get(i));
					}
				}
				mHistory.add(getValue(vals, mode));
			}
			// With no children the key is left alone; the cache check fails anyway because the
			// list is empty.
			if(!mSensors.isEmpty()) {
				mTimestamp = getTimestamp();
				mHistoryMode = mode;
			}
			return mHistory;
		}
	}

	@Override
	public String toString() {
		// Temperatures and values of 100 or more get one decimal, all others two. getValue is
		// called again for the output, so children are read twice.
		if(mUnit == Unit.TEMPERATURE || getValue() >= 100) {
			return Utils.FORMAT_ONE_DIGIT.format(getValue()) + " " + mUnit.toString();
		}
		return Utils.FORMAT_TWO_DIGITS.format(getValue()) + " " + mUnit.toString();
	}

	@Override
	public long getTimestamp() {
		// Returns the first nonzero child timestamp in list order, or 0 when none has one.
		for(final ISensorValueProvider s : mSensors) {
			final long timestamp = s.getTimestamp();
			if(timestamp != 0L) {
				return timestamp;
			}
		}
		return 0L;
	}

	@Override
	public void flushHistory() {
		synchronized(this) {
			mHistory = null;
			for(final ISensorValueProvider v : mSensors) {
				v.flushHistory();
			}
		}
	}

	public String getName() {
		return mName;
	}

	@Override
	public boolean hasLowerThresholds() {
		// True as soon as any child reports thresholds; false for an empty list.
		for(final ISensorValueProvider s : mSensors) {
			if(s.hasLowerThresholds()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean hasUpperThresholds() {
		for(final ISensorValueProvider s : mSensors) {
			if(s.hasUpperThresholds()) {
				return true;
			}
		}
		return false;
	}

}
