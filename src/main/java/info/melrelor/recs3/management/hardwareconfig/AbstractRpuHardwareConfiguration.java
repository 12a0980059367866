/*
 * Groups RPU-side hardware configurations and declares nothing beyond the inherited abstract
 * queries.
 */
package info.melrelor.recs3.management.hardwareconfig;

public abstract class AbstractRpuHardwareConfiguration extends AbstractHardwareConfiguration {
}
