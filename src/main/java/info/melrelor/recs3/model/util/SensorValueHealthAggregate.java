/*
 * Combines health-aware child providers into one, both for numeric readings and for health status.
 * Values use the Sum, Average, Highest and Divide modes with no scaling factor; any other mode,
 * Multiply included, leaves the result at 0.0. The status is the worst status among the children.
 * Value history and status history are cached separately. Each cache is keyed on the first nonzero
 * child timestamp, and the value cache also on the mode. flushHistory clears both caches and
 * flushes each child.
 */
package info.melrelor.recs3.model.util;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.util.SensorValueAggregate.Mode;
import info.melrelor.recs3.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class SensorValueHealthAggregate implements ISensorValueHealthProvider {

	/**
	 * The list given to the first constructor is stored as is, so later additions or changes by
	 * the caller affect this aggregate.
	 */
	private List<ISensorValueHealthProvider> mSensors;
	private Unit mUnit;
	private Mode mMode;
	/**
	 * Cached value history and the mode it was built with.
	 */
	private List<Double> mValueHistory;
	/**
	 * Cached status history. It has its own timestamp, mStatusTimestamp, because it is not keyed
	 * by mode.
	 */
	private List<HealthStatus> mStatusHistory;
	private long mTimestamp;
	private Mode mValueHistoryMode;
	private long mStatusTimestamp;
	private String mName;

	public SensorValueHealthAggregate(final Unit unit, final Mode mode, final List<ISensorValueHealthProvider> sensors, final String name) {
		mName = name;
		mUnit = unit;
		mMode = mode;
		mSensors = sensors;
	}

	public SensorValueHealthAggregate(final Unit unit, final Mode mode, final String name, final ISensorValueHealthProvider ... sensors) {
		this(unit, mode, name);
		for(final ISensorValueHealthProvider s : sensors) {
			addSensor(s);
		}
	}

	public SensorValueHealthAggregate(final Unit unit, final Mode mode, final String name) {
		mName = name;
		mUnit = unit;
		mMode = mode;
		this.mSensors = new ArrayList<ISensorValueHealthProvider>();
	}

	public final void addSensor(final ISensorValueHealthProvider sensor) {
		this.mSensors.add(sensor);
	}

	public List<ISensorValueHealthProvider> getSensors() {
		return mSensors;
	}

	@Override
	public Unit getUnit() {
		return mUnit;
	}

	@Override
	public double getValue() {
		return getValue(mMode);
	}

	/**
	 * Values are gathered in child order; for Divide the first child is the dividend.
	 */
	public double getValue(final Mode mode) {
		final List<Double> values = new ArrayList<Double>(mSensors.size());
		for(final ISensorValueHealthProvider s : mSensors) {
			values.add(s.getValue());
		}
		return getValue(values, mode);
	}

	/**
	 * Sum, Average and Highest return 0 for an empty list. For example, Highest of [-3, -7] starts
	 * from -3 and keeps it.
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
			boolean first = true;
			for(final double v : values) {
				if(first || v > ret) {
					ret = v;
					first = false;
				}
			}
		} else if(mode.equals(Mode.Divide)) {
			if(values.isEmpty()) {
				return 0.0d;
			}
			boolean first = true;
			for(final double v : values) {
				if(first) {
					ret = v;
					first = false;
					continue;
				}
				if(v == 0.0d) {
					return 0.0d;
				}
				ret /= v;
			}
		}
		return ret;
	}

	@Override
	public List<Double> getValueHistory() {
		return getValueHistory(mMode);
	}

	public List<Double> getValueHistory(final Mode mode) {
		synchronized(this) {
			// The cached value history is reused while the first nonzero child timestamp and the
			// mode stay the same.
			if(!mSensors.isEmpty() && getTimestamp() == mTimestamp && mValueHistory != null && mode.equals(mValueHistoryMode)) {
				return mValueHistory;
			}
		}

		// Unlike the sibling value aggregate, empty child histories are kept here, so one empty
		// child makes the combined history empty.
		final List<List<Double>> values = new ArrayList<List<Double>>(mSensors.size());
		int minSize = Integer.MAX_VALUE;
		for(final ISensorValueHealthProvider v : mSensors) {
			final List<Double> vals = v.getValueHistory();
			// Each child list is locked while its size is read, and again for each element read
			// below.
			synchronized (vals) {
				values.add(vals);
				if(vals.size() < minSize) {
					minSize = vals.size();
				}
			}
		}

		// Without children, minSize stays MAX_VALUE and must become 0 so the loop below does not
		// run.
		if(mSensors.isEmpty()) {
			minSize = 0;
		}

		synchronized(this) {
			mValueHistory = new ArrayList<Double>(minSize);
			final List<Double> vals = new ArrayList<Double>(mSensors.size());
			// Histories are aligned from index 0, and their length is the shortest child's.
			// Lengths 4 and 6 give 4 points.
			for(int i=0; i<minSize; i++) {
				vals.clear();
				for(final List<Double> v : values) {
					synchronized (v) {
						vals.add(v.get(i));
					}
				}
				mValueHistory.add(getValue(vals, mode));
			}
			// The timestamp and mode are stored even with no children, but the cache check above
			// still needs a non-empty sensor list.
			mTimestamp = getTimestamp();
			mValueHistoryMode = mode;
			return mValueHistory;
		}
	}

	@Override
	public String toString() {
		// One decimal for temperatures or values of at least 100, two otherwise; getValue is
		// evaluated again for the output.
		if(mUnit == Unit.TEMPERATURE || getValue() >= 100) {
			return Utils.FORMAT_ONE_DIGIT.format(getValue()) + " " + mUnit.toString();
		}
		return Utils.FORMAT_TWO_DIGITS.format(getValue()) + " " + mUnit.toString();
	}

	@Override
	public HealthStatus getStatus() {
		final List<HealthStatus> state = new ArrayList<HealthStatus>(mSensors.size());
		for(final ISensorValueHealthProvider v : mSensors) {
			state.add(v.getStatus());
		}
		return getStatus(state);
	}

	/**
	 * Ranks NONE < OK < WARNING < CRITICAL and only ever moves upward, so [OK, CRITICAL, WARNING]
	 * gives CRITICAL, and an empty list gives NONE.
	 */
	private HealthStatus getStatus(final List<HealthStatus> state) {
		HealthStatus retStatus = HealthStatus.NONE;
		for(final HealthStatus st : state) {
			if(st.equals(HealthStatus.OK) && retStatus.equals(HealthStatus.NONE)) {
				retStatus = HealthStatus.OK;
			}
			if(st.equals(HealthStatus.WARNING) && (retStatus.equals(HealthStatus.OK) || retStatus.equals(HealthStatus.NONE))) {
				retStatus = HealthStatus.WARNING;
			}
			if(st.equals(HealthStatus.CRITICAL) && (retStatus.equals(HealthStatus.WARNING) || retStatus.equals(HealthStatus.OK) || retStatus.equals(HealthStatus.NONE))) {
				retStatus = HealthStatus.CRITICAL;
			}
		}
		return retStatus;
	}

	@Override
	public List<HealthStatus> getStatusHistory() {
		synchronized(this) {
			// The status history has its own cache and its own timestamp field.
			if(!mSensors.isEmpty() && getTimestamp() == mStatusTimestamp && mStatusHistory != null) {
				return mStatusHistory;
			}
		}

		// Child status histories are taken as returned; their lengths are read without locking,
		// and their elements are read under each list's lock.
		final List<List<HealthStatus>> state = new ArrayList<List<HealthStatus>>(mSensors.size());
		int minSize = Integer.MAX_VALUE;
		for(final ISensorValueHealthProvider sensor : mSensors) {
			final List<HealthStatus> s = sensor.getStatusHistory();
			state.add(s);
			if(s.size() < minSize) {
				minSize = s.size();
			}
		}

		if(mSensors.isEmpty()) {
			minSize = 0;
		}

		synchronized(this) {
			mStatusHistory = new ArrayList<HealthStatus>(minSize);
			final List<HealthStatus> states = new ArrayList<HealthStatus>(mSensors.size());
			// Status point i is the worst of index i across all children, using the same ranking
			// as getStatus.
			for(int i=0; i<minSize; i++) {
				states.clear();
				for(final List<HealthStatus> s : state) {
					synchronized (s) {
						states.add(s.get(i));
					}
				}
				mStatusHistory.add(getStatus(states));
			}
			if(!mSensors.isEmpty()) {
				mStatusTimestamp = getTimestamp();
			}
			return mStatusHistory;
		}
	}

	@Override
	public List<IHealthProvider> getWarningCriticalSources() {
		// Concatenates each child's sources in child order; a provider reported by two children
		// appears twice.
		final List<IHealthProvider> ret = new ArrayList<IHealthProvider>(mSensors.size());
		for(final IHealthProvider v : mSensors) {
			ret.addAll(v.getWarningCriticalSources());
		}
		return ret;
	}

	@Override
	public long getTimestamp() {
		// First nonzero child timestamp in list order, or 0; both history caches compare against
		// this.
		for(final ISensorValueHealthProvider s : mSensors) {
			final long timestamp = s.getTimestamp();
			if(timestamp != 0L) {
				return timestamp;
			}
		}
		return 0L;
	}

	@Override
	public void flushHistory() {
		// Both caches are cleared under this object's lock, so a history rebuild cannot read a
		// half-cleared state.
		synchronized(this) {
			mValueHistory = null;
			mStatusHistory = null;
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
		// True if any child has lower thresholds; an empty aggregate reports false.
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
