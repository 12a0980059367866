package info.melrelor.recs3.management.daemon;

import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.SensorValue;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import javax.xml.bind.annotation.XmlAttribute;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Represents a single sensor of the daemon.
 * 
 */
public class DaemonSensor extends SensorValue {

  private static final Logger mLog = LogManager.getLogger();
  private final transient int mMaxDataSize;
  private final transient int mNumberOfValues;
  private final SensorDataType mDataType;
  private String mStringData;

  /** All possible data types */
  public static enum SensorDataType {
    TYPE_NONE, TYPE_U8, TYPE_U16, TYPE_U32, TYPE_U64, TYPE_S8, TYPE_S16, TYPE_S32, TYPE_BOOL, TYPE_FLOAT, TYPE_STR, TYPE_BUF, TYPE_LST,;

    public static SensorDataType createFromId(int id) {
      switch (id) {
        case 0:
          return TYPE_NONE;
        case 1:
          return TYPE_U8;
        case 2:
          return TYPE_U16;
        case 3:
          return TYPE_U32;
        case 4:
          return TYPE_S8;
        case 5:
          return TYPE_S16;
        case 6:
          return TYPE_S32;
        case 7:
          return TYPE_BOOL;
        case 8:
          return TYPE_FLOAT;
        case 9:
          return TYPE_STR;
        case 10:
          return TYPE_BUF;
        case 11:
          return TYPE_LST;
        case 12:
          return TYPE_U64;
        default:
          return TYPE_NONE;
      }
    }
  }

  private static final long serialVersionUID = -8006018468246409056L;

  /**
   * Creates a new sensor
   * 
   * @param name Name of the sensor
   * @param unit Unit of the sensor
   * @param dataType Data type
   * @param maxDataSize Data block size
   * @param numberOfValues Number of values
   */
  public DaemonSensor(String name, ISensorValueProvider.Unit unit, SensorDataType dataType, int maxDataSize, int numberOfValues) {
    super(unit, name);
    this.mMaxDataSize = maxDataSize;
    this.mDataType = dataType;
    this.mNumberOfValues = numberOfValues;
    mLog.debug("Created new DaemonSensor '" + getName() + "' of type " + mDataType + " with maxDataSize=" + mMaxDataSize);
  }

  /**
   * Parses a sensor message from the daemon and updates the internal value of this sensor NOTE: This actually only parses
   * the first value in the data block.
   * 
   * @param sensorData data block from the message
   * @param offset valid sensor data to parse
   * @return maximum size of this sensor, which tells the parent parser to adjust it's offset
   */
  public int parse(byte[] sensorData, int offset) {
    if (mDataType.equals(SensorDataType.TYPE_STR)) {
      try {
        int length = mMaxDataSize / mNumberOfValues;
        for (int i = 0; i < length; i++) {
          if (sensorData[offset + i] == 0) {
            length = i;
            break;
          }
        }
        mStringData = new String(sensorData, offset, length, "UTF-8");
      }
      catch (UnsupportedEncodingException e) {
        mLog.error("Could not parse string data: " + e.getMessage());
      }
    } else if (mDataType.equals(SensorDataType.TYPE_U8)) {
      updateValue(sensorData[offset] & 0xff);
    } else if (mDataType.equals(SensorDataType.TYPE_S8)) {
      updateValue(sensorData[offset]);
    } else if (mDataType.equals(SensorDataType.TYPE_S16)) {
      updateValue((short) AbstractDaemonManagement.byteArray16ToInt(sensorData[offset], sensorData[offset + 1]));
    } else if (mDataType.equals(SensorDataType.TYPE_S32)) {
      updateValue(
          ((sensorData[offset] & 0xff) << 24) | ((sensorData[offset + 1] & 0xff) << 16)
          | ((sensorData[offset + 2] & 0xff) << 8) | (sensorData[offset + 3] & 0xff));
    } else if (mDataType.equals(SensorDataType.TYPE_BOOL)) {
      updateValue(sensorData[offset] != 0 ? 1 : 0);
    } else if (mDataType.equals(SensorDataType.TYPE_U16)) {
      updateValue(AbstractDaemonManagement.byteArray16ToInt(sensorData[offset], sensorData[offset + 1]));
    } else if (mDataType.equals(SensorDataType.TYPE_U32)) {
      updateValue(
          ((long) (sensorData[offset] & 0xff) << 24) + ((long) (sensorData[offset + 1] & 0xff) << 16)
          + ((long) (sensorData[offset + 2] & 0xff) << 8) + (sensorData[offset + 3] & 0xff));
    } else if (mDataType.equals(SensorDataType.TYPE_U64)) {
      updateValue(
          ((long) (sensorData[offset] & 0xff) << 56) + ((long) (sensorData[offset + 1] & 0xff) << 48)
          + ((long) (sensorData[offset + 2] & 0xff) << 40) + ((long) (sensorData[offset + 3] & 0xff) << 32)
          + ((long) (sensorData[offset + 4] & 0xff) << 24) + ((long) (sensorData[offset + 5] & 0xff) << 16)
          + ((long) (sensorData[offset + 6] & 0xff) << 8) + (sensorData[offset + 7] & 0xff));
    } else if (mDataType.equals(SensorDataType.TYPE_FLOAT)) {
      // Reverse byte order before reading the double
      byte[] d = new byte[8];
      d[0] = sensorData[offset + 7];
      d[1] = sensorData[offset + 6];
      d[2] = sensorData[offset + 5];
      d[3] = sensorData[offset + 4];
      d[4] = sensorData[offset + 3];
      d[5] = sensorData[offset + 2];
      d[6] = sensorData[offset + 1];
      d[7] = sensorData[offset + 0];
      double val = ByteBuffer.wrap(d).getDouble();
      updateValue(val);
    }

    return mMaxDataSize;
  }

  public int getMaxDataSize() {
    return mMaxDataSize;
  }

  public SensorDataType getDataType() {
    return mDataType;
  }

  /**
   * Sensor name for XML
   * 
   * @return sensor name
   */
  @XmlAttribute(name = "name")
  public String getXmlName() {
    return super.getName();
  }

  /**
   * Returns the current sensor value for XML
   * 
   * @return current sensor value (possibly without unit)
   */
  @XmlAttribute(name = "value")
  public String getXmlValue() {
    if (mDataType.equals(SensorDataType.TYPE_STR)) {
      return mStringData;
    } else {
      return super.toStringNoUnit();
    }
  }

  /**
   * Returns the sensor unit for XML
   * 
   * @return unit string
   */
  @XmlAttribute(name = "unit")
  public String getXmlUnit() {
    return super.getUnit().toString();
  }

  @Override
  public String toString() {
    if (mDataType.equals(SensorDataType.TYPE_STR)) {
      return mStringData;
    } else {
      return super.toString();
    }
  }

  @Override
  public Object readResolve() {
    return this;
  }

  private static String getNullTerminated(String in) {
    int i = 0;
    for (i = 0; i < in.length(); i++) {
      if (in.charAt(i) == (char) 0)
        break;
    }
    return in.substring(0, i);
  }

  /**
   * Parses a sensor description from the daemon and creates a new sensor
   * 
   * @param sensorDescription Byte array with the complete sensor description
   * @return parsed sensor
   * @throws UnsupportedEncodingException Cannot parse sensor name
   * @throws InvalidArgumentException Description length does not fit received data length
   */
  public static DaemonSensor parseFromSensorDescription(byte[] sensorDescription)
      throws UnsupportedEncodingException, InvalidArgumentException {
    int len = sensorDescription[0];
    if (len != sensorDescription.length) {
      throw new InvalidArgumentException("Given length does not match expected length");
    }
    if (len < 70) {
      throw new InvalidArgumentException("Sensor description too short");
    }
    /*
     * Layout: length at 0, name at 1..29, data type at 30, unit at 31,
     * maxDataLength at 32..33, numberOfValues at 68..69
     */
    return new DaemonSensor(getNullTerminated(new String(sensorDescription, 1, AbstractDaemonManagement.SENSOR_NAME_LENGTH, "UTF-8")), ISensorValueProvider.Unit.createFromId(sensorDescription[31]),
        SensorDataType.createFromId(sensorDescription[30]),
        AbstractDaemonManagement.byteArray16ToInt(sensorDescription[32], sensorDescription[33]),
        AbstractDaemonManagement.byteArray16ToInt(sensorDescription[68], sensorDescription[69]));
  }
}
