package info.melrelor.recs3.i2c;

/**
 * JNI for all I2C native functions
 */
public class I2CConnector {

  static {
    // Loads the native library once, when the class is first initialized, so every native method
    // below is bound before any call. The name is mapped to the platform file name
    // (librecs_i2cconnector.so on Linux) and searched in java.library.path. If it is missing,
    // UnsatisfiedLinkError is thrown here, and any later use of the class fails with
    // NoClassDefFoundError.
    System.loadLibrary("recs_i2cconnector");
  }

  /**
   * Native method sets parameter and opens a connection with the i2c port
   *
   * @param i2cport Name of the i2c port
   * @param i2cbus Bus address of the i2c port
   * @param i2caddress Address of the i2c slave
   */
  public static native void initializePort(String i2cport, int i2cbus, int i2caddress);

  /**
   * Native method for seting the I2C Bus
   * @param i2cbus Bus address of the i2c port
   */
  public static native void setBus(int i2cbus);

  /**
   * Native method for setting the I2C Address
   * @param i2caddress Address of the i2c slave
   */
  public static native void setAddress(int i2caddress);

  /**
   * Native method sends synchronize command via i2c
   */
  public static native void synchronize();

  /**
   * Native method sends broadcast synchronize command via i2c
   */
  public static native void broadcastSynchronize();

  /**
   * Native method for sending a Message with the i2c
   * @param buf Buffer, which is send from the master
   * @return Integer with status of ($SW) sentbytes if ok
   */
  public static native int sendMessage(byte buf[]);

  /**
   * Native method for receiving a Message with the i2c
   * @param buf Buffer, which is received from slave
   * @return Integer as status of ($SW) received bytes if ok
   */
  public native static int receiveMessage(byte buf[]);

  /**
   * Native method sends reset command via i2c
   */
  public static native void reset();

  /**
   * Native method sends broadcast reset command via i2c
   */
  public static native void broadcastReset();

  /**
   * Native method sends a byte
   * @param b Byte, which is send to slave
   */
  public static native int sendByte(byte b);

  /**
   * Native method sends a buffer
   * @param buf Buffer, which is send to slave
   * @return Integer with status of ($SW) sentbytes if ok
   */
  public static native int sendBuffer(byte buf[]);

  /**
   * Native method receives a byte
   * @return Byte, which is received from slave
   */
  public static native byte receiveByte();

  /**
   * Native method receives a buffer
   * @param buf Buffer, which is received from slave
   * @return Integer as status of ($SW) received bytes if ok
   */
  public static native int receiveBuffer(byte buf[]);

}
