package info.melrelor.recs3.model;

import java.util.Map;

/**
 * A RPU is a component of the RECS highscale RU-System.
 */
public interface RPU extends Master
{
	/**
	 * The ordinals are ALASCO 0, ANTARES 1, ATLAS 2, DENEB 3 and DURIN 4. Only the first three are
	 * listed in the getType documentation. The shared names sit at other ordinals in RCU.RcuType;
	 * for example, ATLAS is 3 there. Unlike RcuType, this enum has no null-returning fromOrdinal,
	 * so an ordinal lookup via values()[n] throws when n is out of range. Append new types at the
	 * end to keep existing ordinals stable.
	 */
	public enum RpuType
	{
		ALASCO, ANTARES, ATLAS, DENEB, DURIN
	};

	/**
	 * Indicates if this Hardware has done the manual get to know process
	 * @return
	 */
	public boolean isGetToKnowDone();

	/**
	 * Indicates if the RPU is running in manual mode
	 */
	 public boolean isManualMode();

	/**
	 * Sets the RPU's manual mode
	 */
	public void setManualMode(boolean manualMode);


	/**
	 * Returns the type of the RPU.0: ALASCO or 1: ANTARES RPU or 2: ATLAS RPU
	 * @return RPU Type
	 */
	public RpuType getType ();


	/**
	 * Returns a power supply unit by its address
	 */
	public Powersupply getPowersupply (int address);


	/**
	 * Returns the Powersupplies of this RPU. Key is the address of the power supply.
	 */
	public Map<Integer, Powersupply> getPowersupplies();

	/**
	 * Returns the Powersupplies with the given health state of this RPU. Key is the address of the power supply.
	 */
	public Map<Integer, Powersupply> getPowersupplies(IHealthProvider.HealthStatus status);


	/**
	 * Returns the power budget which can be handled by this RPU. This is the sum of the used redundancy and power budget.
	 */
	public int getAvailablePowerBudget();

	/**
	 * Returns the maximum usable power budget set by the user
	 */
	public int getRequiredPowerBudget();

	/**
	 * Indicates if the power budget was already set by the user
	 */
	public boolean isPowerBudgetSet();

	/**
	 * Returns the power which is really needed for the family members of this RCU (RCU, backplanes, baseboards and fans).
	 */
	public int getManagementPowerBudget();


	/**
	 * Returns the additional power which can be powered by this RPU.
	 */
	public int getAdditionalPowerBudget();

	/**
	 * Returns the redundancy level of this RPU (0, 1, 2).
	 */
	public int getRedundancy ();

	/**
	 * Sets the redundancy level of this RPU (0, 1, 2).
	 */
	public void setRedundancy(int redundancy);

	/**
	 * This command sets the power budget the RPU is allowed to use.
	 */
	public void setRequiredPowerBudget(int requiredPowerBudget);


	/**
	 * Returns count of on powersupplys as ISensorValueProvider
	 */
	public ISensorValueProvider getOnSuppliesCount();

	/**
	 * Returns count of warning powersupplys as ISensorValueProvider
	 */
	public ISensorValueProvider getWarningSuppliesCount();

	/**
	 * Returns count of critical powersupplys as ISensorValueProvider
	 */
	public ISensorValueProvider getCriticalSuppliesCount();

	/**
	 * Returns the sum of the current power usages of all powersupplies
	 */
	public ISensorValueProvider getPowerUsage();


	/**
	 * Returns the maximum power usage of this RPU
	 * @return
	 */
	public int getMaximumPower();

	/*
	 * Activates the supply.
	 */
	public void powerOnSupply (int address);

	/**
	 * Deactivates a power supply unit.
	 */
	public void powerOffSupply (int address);
}
