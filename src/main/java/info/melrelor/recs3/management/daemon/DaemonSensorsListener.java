package info.melrelor.recs3.management.daemon;

import java.util.EventListener;

/**
 * A listener API for daemon sensor events. An object implementing this
 * interface is able to listen for daemon sensor events.
 * 
 */
public interface DaemonSensorsListener extends EventListener {

  /**
   * Clears daemon sensors for re-initialization of the sensor values
   * 
   * @param event
   */
  public void clearDaemonSensors(DaemonSensorsEvent event);

  /**
   * Adds a single daemon sensor to the internal sensor collection
   * 
   * @param event
   */
  public void addDaemonSensor(DaemonSensorsEvent event);

  /**
   * Updates a single daemon sensor
   * 
   * @param event
   * @return index of the updated sensor
   */
  public int updateDaemonSensor(DaemonSensorsEvent event);
}
