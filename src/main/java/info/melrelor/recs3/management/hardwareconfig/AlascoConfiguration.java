/*
 * Fixed Alasco values: ten power supplies, ten fans and no virtual RPU, all returned as constants.
 */
package info.melrelor.recs3.management.hardwareconfig;

public class AlascoConfiguration extends AbstractRpuHardwareConfiguration {
    // Alasco specific values
    public int getMaxPowersupplies() { return 10; }
    public int getMaxFans() { return 10; }
    public boolean hasVirtualRPU() { return false; }
}
