/*
 * Callback interface that receives health status transitions from a monitored source.
 */
package info.melrelor.recs3.model.util;

import java.util.EventListener;

public interface HealthStatusChangedListener extends EventListener {
	
	public void healthStatusChanged(HealthStatusChangedEvent e);

}
