/*
 * Models one power supply of an RPU master as a set of sensor values plus an overall health
 * aggregate built from them. Readings arrive through updateStatus, which derives power from
 * current times voltage and detects an off-to-on switch to open a 15-second starting window. After
 * all sensors are set, it calls checkHealthChange. Power-good and fan-speed health share one
 * dependency that suppresses them while the supply is off or starting. updateModel copies state
 * from another Powersupply, and readResolve rebuilds the transient health and grace-period state
 * after deserialization.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthAggregate;
import info.melrelor.recs3.model.util.HealthStatusNotifier;
import info.melrelor.recs3.model.util.IHealthDependency;
import info.melrelor.recs3.utils.Config;

import java.util.HashMap;

public class MutablePowersupply extends HealthStatusNotifier implements Powersupply
{
	// Amount of time, in ms, during which a powersupply that was just switched on is considered starting
	private final static int GRACE_PERIOD = 15000;
	
	private transient RPU mMaster;
	private int mAddress;
	private int mMaximumPower;
	private final SensorValue mPower;
	private final SensorValue mFanSpeed;
	private final SensorValue mIsOn;
	private final SensorValue mIsPowerGood;
	private final SensorValue mVoltage;
	private final SensorValue mIsStarting;
	/**
	 * Read per address from the configuration, with default true; it decides whether fan speed
	 * counts toward mHealth, although the fan sensor is updated either way.
	 */
	private final boolean mMonitorFan;
	
	// For the "starting" state, we need to check if the PSU is currently in a "starting" state,
	// wait a certain grace period, and if we reach the end of the grace period, revert to not starting
	private transient volatile long mStartingGracePeriodEnd;
	
	/**
	 * Overall health status of the powersupply
	 */
	private transient HealthAggregate mHealth;

	public MutablePowersupply(RPU master, int address, int maxPower)
	{
		mMaster = master;
		mAddress = address;
		// read property "Fan_PSU_" + mAddress + "_present"
		mMonitorFan = Config.getPropertyBool("Fan_PSU_" + Integer.toString(mAddress) + "_present", true);

		// Warning and critical power limits come from keys that do not include the address, so
		// every supply shares them; the defaults are 288 and 300.
		mPower = new SensorValue(ISensorValueProvider.Unit.POWER, Config.getPropertyInt("PSU_3_0_PowerWarning", 288) , Config.getPropertyInt("PSU_3_0_PowerCritical", 300),  "Power supply " + address + " power");
		mIsOn = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "Power supply " + address + " on");
		mIsOn.setEnumLookupTable(new HashMap<Double, String>()
			{{
				put(0.0, "Off");
				put(1.0, "On");
			}});
		mIsPowerGood = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, 0.0, 0.0, 100.0, 100.0, "Power supply " + address + " power good");
		mIsPowerGood.setEnumLookupTable(new HashMap<Double, String>()
			{{
				put(0.0, "Fail");
				put(1.0, "OK");
			}});
		// Threshold order is low critical, low warning, up warning, up critical; with the
		// defaults, 1000, 2500, 7000 and 7500 rpm.
		mFanSpeed = new SensorValue(ISensorValueProvider.Unit.ROTATIONAL_SPEED, Config.getPropertyInt("PSU_3_0_FanRpmLowCritical", 1000), Config.getPropertyInt("PSU_3_0_FanRpmLowWarning", 2500), Config.getPropertyInt("PSU_3_0_FanRpmUpWarning", 7000), Config.getPropertyInt("PSU_3_0_FanRpmUpCritical", 7500), "Power supply " + address + " fan speed");
		mVoltage = new SensorValue(ISensorValueProvider.Unit.VOLTAGE, Config.getPropertyDouble("12V_RailLowCritical", 11.0), Config.getPropertyDouble("12V_RailLowWarning", 11.5), Config.getPropertyDouble("12V_RailUpWarning", 14.5), Config.getPropertyDouble("12V_RailUpCritical", 15.0), "Power supply " + address + " voltage");
		mMaximumPower = maxPower;
		mStartingGracePeriodEnd = 0;
		mIsStarting = new SensorValue(ISensorValueProvider.Unit.DIMENSIONLESS, "Power supply " + address + " starting");
		
		// Dependency for HealthAggregates of mIsPowerGood and mFanSpeed to ensure that they
		// do not indicate a problem when the PSU is off or still starting
		IHealthDependency depend = new IHealthDependency()
		{
			@Override
			public boolean isHealthValid() { return mIsOn.getValue() > 0.0 && mIsStarting.getValue() == 0.0; }

			// The indexed form reads both histories at the same index, so it relies on mIsOn and
			// mIsStarting having been updated the same number of times, which updateStatus does on
			// every call.
			@Override public boolean isHealthValid(int index) { return mIsOn.getValueHistory().get(index) > 0.0 && mIsStarting.getValueHistory().get(index) == 0.0; }			
		};
		mIsPowerGood.setHealthDependency(depend);
		mFanSpeed.setHealthDependency(depend);
		
		// The choice between the two aggregates must match the one made in readResolve, or health
		// would change after deserialization.
		if (mMonitorFan) 
		{
			mHealth = new HealthAggregate(mPower, mIsPowerGood, mFanSpeed);
		} 
		else 
		{
			//Do not monitor fan!
			mHealth = new HealthAggregate(mPower, mIsPowerGood);
		}
	}
	
	@Override
	public int getAddress()
	{
		return mAddress;
	}

	@Override
	public RPU getMaster()
	{
		return mMaster;
	}

	@Override
	public void powerOn()
	{
		mMaster.powerOnSupply(mAddress);
	}

	@Override
	public void powerOff()
	{
		mMaster.powerOffSupply(mAddress);
	}

	@Override
	public SensorValue isOn()
	{
		return mIsOn;
	}

	@Override
	public SensorValue isPowerGood()
	{
		return mIsPowerGood;
	}

	@Override
	public SensorValue isStarting()
	{
		return mIsStarting;
	}
	
	@Override
	public SensorValue getPower()
	{
		return mPower;
	}

	@Override
	public SensorValue getVoltage()
	{
		return mVoltage;
	}
	
	@Override
	public SensorValue getFanSpeed()
	{
		return mFanSpeed;
	}

	@Override
	public int getMaximumPower()
	{
		return mMaximumPower;
	}

	@Override
	public IHealthProvider getHealth()
	{
		return mHealth;
	}

	@Override
	public boolean isMonitorFan() 
	{
		return mMonitorFan;
	}
	
	public void updateStatus(double voltage, double current, int fanspeed0, boolean isOn, boolean isPowerGood)
	{
		mVoltage.updateValue(voltage);
		// Power is computed here, not measured; for example 12.0 V at 10.5 A stores 126.0.
		mPower.updateValue(current * voltage);
		mFanSpeed.updateValue(fanspeed0);
		
		// Check: PSU is now switched on, but has not been on before, add a grace period
		// in which we will not observe started->healthy state transitions
		int historysize = mIsOn.getValueHistory().size();
		// This compares against the previous on-value, so it must run before mIsOn.updateValue
		// appends the new one. With an empty history, as on the first call, no window opens, so a
		// supply already on at its first reading is never marked starting.
		if (isOn && historysize > 0 && mIsOn.getValueHistory().get(historysize - 1) == 0)
			mStartingGracePeriodEnd = System.currentTimeMillis() + GRACE_PERIOD;
		mIsOn.updateValue(isOn);
		mIsPowerGood.updateValue(isPowerGood);

		// Example: switched on at time t, every update before t+15000 stores 1.0. The first update
		// after that resets the end to 0 and stores 0.0, and later calls take the last branch.
		if (mStartingGracePeriodEnd > System.currentTimeMillis())
			mIsStarting.updateValue(1.0);
		else if (mStartingGracePeriodEnd > 0)
		{
			mStartingGracePeriodEnd = 0;
			mIsStarting.updateValue(0.0);
		}
		else
			mIsStarting.updateValue(0.0);
		
		// Runs last so that health listeners see voltage, power, fan, on, power-good and starting
		// from the same update.
		checkHealthChange(this);
	}

	/**
	 * Copies address, maximum power and every sensor, but leaves mMaster, mMonitorFan and the
	 * grace-period end unchanged.
	 */
	public void updateModel(Powersupply clone)
	{
		mAddress = clone.getAddress();
		mMaximumPower = clone.getMaximumPower();

		mPower.updateModel(clone.getPower());
		mFanSpeed.updateModel(clone.getFanSpeed());
		mIsOn.updateModel(clone.isOn());
		mIsPowerGood.updateModel(clone.isPowerGood());
		mIsStarting.updateModel(clone.isStarting());
		mVoltage.updateModel(clone.getVoltage());
		
		checkHealthChange(this);
	}
	
	@Override
	public String toString()
	{
		return "Powersupply " + mAddress;
	}
	
	/**
	 * Called by Java serialization. mHealth is transient and must be rebuilt, and the grace period
	 * is cleared so a restored object does not continue a starting window.
	 */
	private Object readResolve()
	{
		mStartingGracePeriodEnd = 0;
		if (mMonitorFan)
			mHealth = new HealthAggregate(mPower, mIsPowerGood, mFanSpeed);
		else
			mHealth = new HealthAggregate(mPower, mIsPowerGood);
		return this;
	}
}
