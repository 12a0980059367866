package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthStatusNotifier;
import info.melrelor.recs3.utils.Config;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * With XmlAccessType.NONE only the annotated members are written: the position field and the
 * rcuId, rpm, speed and health getters.
 */
@XmlRootElement(name = "fan")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableFan extends HealthStatusNotifier implements Fan {

	private final transient RCU mMaster;

	private Baseboard mBaseboard;

	// written to XML by JAXB
	@XmlAttribute(name = "position")
	private FanPosition mPosition;

	private int mFanConnector;

	private final SensorValue mRotationalSpeed;

	private int mSpeed;

	private boolean mInstalled;

	/**
	 * @param position
	 * @param master
	 * @param baseboard
	 * @param fanConnector
	 * @param installed
	 */
	public MutableFan(FanPosition position, RCU master, Baseboard baseboard,
			int fanConnector, boolean installed) {
		super();
		mBaseboard = baseboard;
		mMaster = master;
		mPosition = position;
		mFanConnector = fanConnector;
		mInstalled = installed;
		mRotationalSpeed = new SensorValue(ISensorValueProvider.Unit.ROTATIONAL_SPEED,
		        Config.getPropertyInt("RPU_3_0_FanRpmLowCritical", 1000),
		        Config.getPropertyInt("RPU_3_0_FanRpmLowWarning", 2500),
		        Config.getPropertyInt("RPU_3_0_FanRpmUpWarning", 23000),
		        Config.getPropertyInt("RPU_3_0_FanRpmUpCritical", 25000), "Fan " + position + " speed");
		// A fan that is not installed gets no threshold checks, so its speed reading alone raises
		// no warning or critical status.
		if (!mInstalled) {
			// disable the thresholds if the Fan is not installed
			mRotationalSpeed.setUseLowerThresholds(false);
			mRotationalSpeed.setUseUpperThresholds(false);
		}
		// getSpeed reports 30 until setSpeedLocal or updateModel sets a value.
		mSpeed = 30;
	}

	/**
	 * This path passes a null master and baseboard, so getRCUId returns an empty string for
	 * JAXB-created instances.
	 */
	@SuppressWarnings("unused")
	@Deprecated
	private MutableFan() {
		/*
		 * No-argument constructor for JAXB.
		 */
		this(FanPosition.ARNEB_1, null, null, 1, false);
	}

	/**
	 * @return the master
	 */
	@Override
	public final RCU getMaster() {
		return mMaster;
	}

	/**
	 * @return The Baseboard which controls this Fan (can be <code>null</code>!)
	 */
	@Override
	public final Baseboard getBaseboard() {
		return mBaseboard;
	}

	/**
	 * @return the RCU's ID this Fan belongs to
	 */
	@SuppressWarnings("unused")
	@XmlAttribute(name = "rcuId")
	public String getRCUId() {
		if (mMaster == null) {
			return "";
		}
		return mMaster.getID();
	}

	/**
	 * @return the fanConnector
	 */
	@Override
	public final int getFanConnector() {
		return mFanConnector;
	}

	/**
	 * @return the position
	 */
	@Override
	public final FanPosition getFanPosition() {
		return mPosition;
	}

	/**
	 * @return the installed
	 */
	@Override
	public final boolean isInstalled() {
		return mInstalled;
	}

	/**
	 * @param installed
	 *            the installed to set
	 */
	public final void setInstalled(boolean installed) {
		// Keeps the thresholds in step with the installed flag, as the constructor does.
		mRotationalSpeed.setUseLowerThresholds(installed);
		mRotationalSpeed.setUseUpperThresholds(installed);
		mInstalled = installed;
	}

	/**
	 * @return the rotationalSpeed
	 */
	@Override
	public final SensorValue getRotationalSpeed() {
		return mRotationalSpeed;
	}

	@SuppressWarnings("unused")
	// needed for JAXB.
	@XmlAttribute(name = "rpm")
	public int getRpm() {
		// The cast truncates toward zero, e.g. 2500.7 rpm is written as 2500.
		return (int) mRotationalSpeed.getValue();
	}

	/**
	 * @param rotationalSpeed
	 *            the rotationalSpeed to set
	 */
	public final void updateRPM(double rotationalSpeed) {
		mRotationalSpeed.updateValue(rotationalSpeed);
		// Health is the rotational-speed sensor itself, so every new reading can change the
		// status.
		checkHealthChange(this);
	}

	@Override
	public void setSpeed(int speed) {
		// Goes through the master by position; mSpeed changes only when setSpeedLocal or
		// updateModel is called.
		mMaster.setFanSpeed(mPosition, speed);
	}

	/**
	 * !NOT use this method if you don't really know what you are doing!
	 * 
	 * This sets the local fan speed.
	 * 
	 * @param speed
	 *            The local fan speed you want to set.
	 * @param propagateChange
	 *            whether to call setFanSpeed on the baseboard
	 */
	public void setSpeedLocal(int speed, boolean propagateChange) {
		// The local value is stored even when nothing is propagated or no baseboard is attached.
		mSpeed = speed;
		if (propagateChange && mBaseboard != null) {
			((MutableBaseboard) mBaseboard).setFanSpeed(mFanConnector, mSpeed);
		}
	}

	/**
	 * @return the speed
	 */
	@Override
	@XmlAttribute(name = "speed")
	public int getSpeed() {
		return mSpeed;
	}

	@Override
	public IHealthProvider getHealth() {
		return mRotationalSpeed;
	}

	@SuppressWarnings("unused")
	@XmlAttribute(name = "health")
	public String getHealthString() {
		return mRotationalSpeed.getStatus().toString();
	}

	/**
	 * Everything except the master is taken over; the speed sensor is final and is updated in
	 * place.
	 */
	public void updateModel(Fan updated) {
		mPosition = updated.getFanPosition();
		mFanConnector = updated.getFanConnector();
		mInstalled = updated.isInstalled();
		mBaseboard = updated.getBaseboard();
		mSpeed = updated.getSpeed();
		mRotationalSpeed.updateModel(updated.getRotationalSpeed());
		checkHealthChange(this);
	}

	@Override
	public String toString() {
		return "Fan " + mPosition.toString();
	}

	/**
	 * @return this MutableFan object
	 */
	public Object readResolve() {
		return this;
	}
}
