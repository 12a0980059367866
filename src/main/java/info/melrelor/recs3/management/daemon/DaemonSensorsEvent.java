/*
 * Carries one daemon sensor notification: its source, an index, and a parsed DaemonSensor, a raw
 * data block with an offset, or a sensor together with data. Data arrays are cloned on the way in
 * and on the way out, so neither side can change the event's bytes.
 */
package info.melrelor.recs3.management.daemon;

import java.util.EventObject;

/**
 * An event concerning daemon sensors.
 * 
 */
public class DaemonSensorsEvent extends EventObject {

  private static final long serialVersionUID = 1L;

  public DaemonSensor mSensor;

  public int mIndex;

  public byte[] mData;

  public int mOffset;

  public DaemonSensorsEvent(final Object source) {
    super(source);
  }

  public DaemonSensorsEvent(final Object source, final int index, final byte[] data, final DaemonSensor sensor) {
    this(source);
    this.mIndex = index;
    // Copying stops later writes to the caller's array from reaching the event; a null array
    // throws NullPointerException here.
    this.mData = data.clone();
    this.mSensor = sensor;
  }

  public DaemonSensorsEvent(final Object source, final int index, final byte[] data, final int offset) {
    this(source);
    this.mIndex = index;
    this.mData = data.clone();
    this.mOffset = offset;
    this.mSensor = null;
  }

  public DaemonSensorsEvent(final Object source, final int index, final DaemonSensor sensor) {
    this(source);
    this.mIndex = index;
    // mOffset stays 0 and there is no data, so getData must not be called on such an event.
    this.mData = null;
    this.mSensor = sensor;
  }

  public DaemonSensor getSensor() {
    return mSensor;
  }

  public int getIndex() {
    return mIndex;
  }

  /**
   * Each call returns a fresh copy; it throws NullPointerException when the event holds no data.
   */
  public byte[] getData() {
    return mData.clone();
  }

  public int getOffset() {
    return mOffset;
  }

  public void setIndex(int index) {
    this.mIndex = index;
  }

  public void setOffset(int offset) {
    this.mOffset = offset;
  }
}
