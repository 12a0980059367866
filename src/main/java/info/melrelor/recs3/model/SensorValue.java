/*
 * Holds one sensor's latest reading, scaled by a multiply factor, plus a bounded history of past
 * scaled readings and optional lower and upper warning/critical thresholds. updateValue is the
 * only write path: it stamps the time, scales the value, appends it, trims the oldest entry and
 * marks the cached read-only history copy stale, which getValueHistory rebuilds lazily under the
 * history lock. Health is computed on demand from the thresholds, for the current value or for
 * each stored value, and an attached health dependency can force NONE. Only the current value is a
 * non-transient instance field, so Java serialization carries just that.
 */
package info.melrelor.recs3.model;

import info.melrelor.recs3.model.util.IHealthDependency;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Data model of a generic sensor.
 * 
 */
public class SensorValue implements ISensorValueHealthProvider, Serializable {
	private static final long serialVersionUID = 6413323679434517261L;

	// Maximum number of values kept in the history (configurable, default 31)
	private transient int mHistoryDepth;
	
	private transient String mName;
	/**
	 * Already multiplied by mMultiplyFactor when stored.
	 */
	private double mCurrentValue;
	private transient long mTimestamp;
	/**
	 * Oldest value at index 0; the list object itself is the lock guarding the history and the
	 * stale flag.
	 */
	private transient List<Double> mHistory;
	private transient List<Double> mUnmodifiableHistory;
	/**
	 * Set on every history change; tells getValueHistory to rebuild the cached unmodifiable copy.
	 */
	private transient boolean mUnmodifiableHistoryNeedsUpdate;
	private transient Unit mUnit;		
	private transient double mLowerCriticalThreshold;
	private transient double mLowerWarningThreshold;
	private transient double mUpperWarningThreshold;
	private transient double mUpperCriticalThreshold;
	private transient boolean mUseLowerThresholds;
	private transient boolean mUseUpperThresholds;
	/**
	 * Applied when a value is stored, so changing it affects only later readings, not the history.
	 */
	private transient double mMultiplyFactor;
	
	/** Optional mapping from raw values to display strings, used by toStringNoUnit(). */
	private transient Map<Double, String> mEnumLookupMap;
	
	/** If set and not valid, the health status is reported as NONE. */
	private transient IHealthDependency mHealthDependency;
	
	/**
	 * Constructor for use with upper and lower warning and critical
	 * thresholds, e.g. temperature.
	 */
	public SensorValue(Unit unit, double lowerCriticalThreshold, double lowerWarningThreshold, double upperWarningThreshold, double upperCriticalThreshold, double multiplyFactor, String name) {
		// The chained constructor sets the factor to 1, so it must be overwritten afterwards.
		this(unit, lowerCriticalThreshold, lowerWarningThreshold, upperWarningThreshold, upperCriticalThreshold, name);
		mMultiplyFactor = multiplyFactor;
	}
	
	/**
	 * Constructor for use with upper and lower warning and critical
	 * thresholds, e.g. temperature.
	 */
	public SensorValue(Unit unit, double lowerCriticalThreshold, double lowerWarningThreshold, double upperWarningThreshold, double upperCriticalThreshold, String name) {
		this(unit, name);
		mLowerCriticalThreshold = lowerCriticalThreshold;
		mLowerWarningThreshold = lowerWarningThreshold;
		mUpperWarningThreshold = upperWarningThreshold;
		mUpperCriticalThreshold = upperCriticalThreshold;
		mUseLowerThresholds = true;
		mUseUpperThresholds = true;
	}
	
	/**
	 * Constructor for use with only upper warning and critical
	 * thresholds, e.g. temperature.
	 */
	public SensorValue(Unit unit, double upperWarningThreshold, double upperCriticalThreshold, String name) {
		this(unit, name);
		// Lower thresholds keep 0.0 and stay disabled.
		mUpperWarningThreshold = upperWarningThreshold;
		mUpperCriticalThreshold = upperCriticalThreshold;
		mUseUpperThresholds = true;
	}
	
	/**
	 * Constructor for a sensor without warning and critical thresholds.
	 */
	public SensorValue(Unit unit, String name) {
		mName = name;
		// getTimestamp is set before the first update, while mCurrentValue stays 0.0.
		mTimestamp = System.currentTimeMillis();
		mUnit = unit;
		mHistory = new LinkedList<Double>();
		mUnmodifiableHistoryNeedsUpdate = true;
		mEnumLookupMap = null;
		mUseLowerThresholds = false;
		mUseUpperThresholds = false;
		mHealthDependency = null;
		mHistoryDepth = Config.getPropertyInt("historyDepth", 31);
		mMultiplyFactor = 1;
	}
		
	/**
	 * Adds a new value and updates the history.
	 */
	public void updateValue(double value) {
		mTimestamp = System.currentTimeMillis();
		// Example: factor 0.5 and raw value 24 store 12.0.
		mCurrentValue = value*mMultiplyFactor;
		synchronized (mHistory) {
			mHistory.add(mCurrentValue);
			// With depth 31, the 32nd add removes index 0, so the history holds the last 31
			// values; with depth 0 each add is removed at once.
			if (mHistory.size() > mHistoryDepth) {
				mHistory.remove(0);
			}
			mUnmodifiableHistoryNeedsUpdate = true;
		}
	}
	
	/**
	 * Adds a new value in terms of a boolean value (maps true to 1.0 and false to 0.0) and updates the history.
	 */
	public void updateValue(boolean value) {
		// The multiply factor also applies here, so a factor other than 1 scales the 1.0.
		updateValue(value ? 1 : 0);
	}
	
	/**
	 * Defines a lookup table for byte / integer values to String: Only useful for sensors that provide integers.<br/>
	 * This lookup table will be used by toStringNoUnit() when it contains the current value.
	 */
	public void setEnumLookupTable(Map<Double, String> map) {
		// Keys are matched by Double equality against the scaled current value, e.g. key 2.0
		// matches a stored 2.0.
		mEnumLookupMap = map;
	}
	
	@Override
	public Unit getUnit() {
		return mUnit;
	}

	@Override
	public double getValue() {
		return mCurrentValue;
	}
	
	@Override
	public List<Double> getValueHistory(){
		synchronized(mHistory) {
			if (mUnmodifiableHistoryNeedsUpdate) {
				// Copies the history so later updates do not show in a list already handed out;
				// without updates, repeated calls return the same instance.
				mUnmodifiableHistory = Collections.unmodifiableList(new ArrayList<>(mHistory));
				mUnmodifiableHistoryNeedsUpdate = false;
			}
		}
		return mUnmodifiableHistory;
	}
	
	@Override
	public void flushHistory() {
		synchronized(mHistory) {
			// Current value and timestamp are left as they are.
			mHistory.clear();
			mUnmodifiableHistoryNeedsUpdate = true;
		}
	}

	@Override
	public HealthStatus getStatus(){
		if ((mHealthDependency != null) && (!mHealthDependency.isHealthValid())) {
			return HealthStatus.NONE;
		}
		return getStatus(mCurrentValue);
	}
	
	/**
	 * Bounds are inclusive, and lower thresholds are checked before upper ones. With the
	 * 11.0/11.5/14.5/15.0 voltage thresholds: 11.0 gives CRITICAL, 11.3 WARNING, 12 OK, 14.5
	 * WARNING, 15.2 CRITICAL.
	 */
	private HealthStatus getStatus(Double value){
		if (mUseLowerThresholds) {
			if(value <= mLowerCriticalThreshold){
				return HealthStatus.CRITICAL;
			} else if(value <= mLowerWarningThreshold){
				return HealthStatus.WARNING;	
			}
		}
		if (mUseUpperThresholds) {
			if(value >= mUpperCriticalThreshold){
				return HealthStatus.CRITICAL;	
			} else if(value >= mUpperWarningThreshold){
				return HealthStatus.WARNING;
			}
		}
		// With no thresholds enabled, every value yields NONE.
		if (mUseLowerThresholds || mUseUpperThresholds) {
			return HealthStatus.OK;
		} else {
			return HealthStatus.NONE;
		}
	}
	
	@Override
	public List<HealthStatus> getStatusHistory(){
		List<HealthStatus> ret = new ArrayList<HealthStatus>(mHistoryDepth);
		synchronized(mHistory) {
			for(int i=0; i<mHistory.size(); i++){
				// The dependency is queried per history index, oldest first.
				if ((mHealthDependency != null) && (!mHealthDependency.isHealthValid(i))) {
					ret.add(HealthStatus.NONE);
				} else {
					ret.add(getStatus(mHistory.get(i)));
				}
			}
		}
		return ret;
	}
	
	@Override
	public List<IHealthProvider> getWarningCriticalSources(){
		// The list is empty for OK or NONE and holds only this sensor otherwise; the dependency
		// check in getStatus() applies.
		List<IHealthProvider> ret = new ArrayList<IHealthProvider>(1);
		HealthStatus hs = getStatus();
		if(hs.equals(HealthStatus.WARNING) || hs.equals(HealthStatus.CRITICAL)){
			ret.add(this);
		}
		return ret;
	}

	public void setHealthDependency(IHealthDependency dependency) {
		mHealthDependency = dependency;
	}

	@Override
	public boolean hasUpperThresholds() {
		return mUseUpperThresholds;
	}
	
	/**
	 * Enabling thresholds later compares against whatever values the fields hold, 0.0 if never
	 * set.
	 */
	public void setUseUpperThresholds(boolean use) {
		mUseUpperThresholds = use;
	}
	
	@Override
	public boolean hasLowerThresholds() {
		return mUseLowerThresholds;
	}
	
	public void setUseLowerThresholds(boolean use) {
		mUseLowerThresholds = use;
	}
	
	public void updateModel(ISensorValueProvider updated){
		// Copies only the value, through updateValue, so this sensor's factor is applied again.
		updateValue(updated.getValue());
	}
	
	public String toStringNoUnit() {
		if ((mEnumLookupMap != null) && (mEnumLookupMap.containsKey(mCurrentValue))) {
			return mEnumLookupMap.get(mCurrentValue);
		}
		StringBuffer ret = new StringBuffer(6);
		// Temperatures and values of 100 or more get one decimal digit; other values get two.
		if ((mUnit == Unit.TEMPERATURE) || (mCurrentValue >= 100)) {
			ret.append(Utils.FORMAT_ONE_DIGIT.format(mCurrentValue));
		} else {
			ret.append(Utils.FORMAT_TWO_DIGITS.format(mCurrentValue));
		}
		return ret.toString();
	}
	
	@Override
	public String toString() {
		if (mUnit.equals(Unit.BYTE_SECOND)) {
			long v = (long)mCurrentValue;
			if (v < 1024) return v + " B/s";
			// z is the index of the highest set bit, divided by 10. Example: 1536 has its top bit
			// at 10, so z=1, and 1536/1024 gives "1.5 KB/s".
			int z = (63 - Long.numberOfLeadingZeros(v)) / 10;
			return String.format("%.1f %sB/s", (double)v / (1L << (z*10)), " KMGTPE".charAt(z));
		} else if (mUnit.equals(Unit.BYTE)) {
			long v = (long)mCurrentValue;
			if (v < 1024) return v + " B";
			int z = (63 - Long.numberOfLeadingZeros(v)) / 10;
			return String.format("%.1f %sB", (double)v / (1L << (z*10)), " KMGTPE".charAt(z));
		} else {
			StringBuffer ret = new StringBuffer(toStringNoUnit());
			// Dimensionless values get no unit suffix.
			if (!mUnit.equals(Unit.DIMENSIONLESS)) {
				ret.append(' ');
				ret.append(mUnit.toString());
			}
			return ret.toString();
		}
	}
	
	@Override
	public long getTimestamp() {
		return mTimestamp;
	}

	public String getName() {
		return mName;
	}
	
	public int getHistoryDepth() {
		return mHistoryDepth;
	}
	
	public void setMultiplyFactor(double multiplyFactor) {
		mMultiplyFactor = multiplyFactor;
	}
	
	/**
	 * Deserialization keeps this instance as it is.
	 */
	public Object readResolve() {
		return this;
	}
}
