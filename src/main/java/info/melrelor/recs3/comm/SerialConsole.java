package info.melrelor.recs3.comm;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import info.melrelor.recs3.RPC.ITORMasterCommands;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.utils.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads the serial port on its own thread and forwards the text to the TOR master, tagged with the
 * owning master's ID.
 */
public class SerialConsole implements Runnable
{
	/**
	 * Default baudrate to use
	 */
	private final static int DEFAULT_BAUDRATE = 115200;
	
	/**
	 * Maximum number of retries to open the port
	 */
	public static final int MAX_RETRIES = 20;
	
	/**
	 * The serial port
	 */
	private SerialPort mSerialPort;
	
	/**
	 * The serial port inputstream
	 */
	private InputStream mInputStream;
	
	/**
	 * The serial port outputstream
	 */
	private OutputStream mOutStream;
	
	/**
	 * The baudrate to use
	 */
	private int mBaudRate;
	
	/**
	 * The master to which this console belongs
	 */
	private final Master mMaster;
	
	/**
	 * The TOR Master connection to send the serial stuff on
	 */
	private final ITORMasterCommands mTorMaster;
	
	/**
	 * Timer for retrying to open the port
	 */
	private final Timer mRetryTimer;
	
	/**
	 * The current retry counter 
	 */
	private int mRetryCount;
	
	/**
	 * The read thread
	 */
	private Thread mReadThread;
	
	/**
	 * Will be set to true if we want to shutdown
	 */
	private volatile boolean mShutdown;
	
	/**
	 * Standard logger
	 */
	private static final Logger mLog = LogManager.getLogger();

	/**
	 * 
	 * @param torMaster : The TOR Master to which to send the stuff
	 * @param master : The Master owning the console
	 */
	public SerialConsole( ITORMasterCommands torMaster, Master master )
	{
		mTorMaster = torMaster;
		mMaster = master;
		mBaudRate = DEFAULT_BAUDRATE;
		// new Timer(String) runs its retry tasks on a non-daemon thread.
		mRetryTimer = new Timer("SerialConsole port retry");
		mRetryCount = 0;
		mShutdown = false;
		// If the port does not exist yet, retries are scheduled, so isOpen may become true only
		// after the constructor returns.
		openPort();
	}
	
	/**
	 * Opens the port
	 */
	private boolean openPort()
	{
		String comPort = Config.getProperty("serialConsolePortLinux", "/dev/ttyUSB9");
		
		/* On Windows, use the Windows port setting instead */
		if( System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0 )
			comPort = Config.getProperty("serialConsolePortWindows", "COM13");
		
		try {
			mLog.debug(new StringBuilder("Trying to open port ").append(comPort).toString());
			/* Enumerate the ports so the port list is refreshed */
			CommPortIdentifier.getPortIdentifiers();
			CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(comPort);
			mSerialPort = (SerialPort) cpi.open("RECS_Master", 1000);
			// The receive timeout lets read return without data, so the read loop checks mShutdown
			// regularly.
			mSerialPort.enableReceiveTimeout(500);
			mSerialPort.setSerialPortParams(mBaudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
			mInputStream = mSerialPort.getInputStream();
			mOutStream = mSerialPort.getOutputStream();
			
			// Cleared before the reader starts, so a reopen after a disconnect keeps reading.
			mShutdown = false;
			mReadThread = new Thread(SerialConsole.this, "SerialConsoleReadThread");
			mReadThread.start();
			mLog.info(new StringBuilder("Opened port ").append(comPort).toString());
			return true;
		} catch (UnsupportedCommOperationException e) {
			mLog.error(new StringBuilder("Could not open port ").append(comPort).append(": ").append(e.toString()).toString());
			mSerialPort.close();
			mSerialPort = null;
		} catch ( IOException e ) {
			mLog.error(new StringBuilder("Could not open port ").append(comPort).append(": ").append(e.toString()).toString());
			mSerialPort.close();
			mSerialPort = null;
		} catch (PortInUseException e) {
			mLog.error(new StringBuilder("Port ").append(comPort).append(" is already in use").toString());
		} catch (NoSuchPortException e) {
			// At most 20 attempts 500 ms apart, about 10 seconds. The counter is reset on giving
			// up so a later call gets the full set again.
			mRetryCount++;
			if( mRetryCount < MAX_RETRIES )
			{
				mLog.debug(new StringBuilder("Port ").append(comPort).append(" does not yet exist, retrying").toString());
				mRetryTimer.schedule(new TimerTask()
				{
					@Override
					public void run()
					{
						if( mShutdown == false )
							openPort();
					}
				}, 500);
			}
			else
			{
				mLog.error(new StringBuilder("Port ").append(comPort).append(" does not exist, giving up").toString());
				mRetryCount = 0;
			}
		}
		return false;
	}

	public boolean isOpen()
	{
		// Open only means a port object is held. It says nothing about whether the reader thread
		// is still running.
		if( mSerialPort != null )
			return true;
		return false;
	}

	public void send( byte[] data )
	{
		try {
			mOutStream.write(data);
		} catch (IOException e) {
			mLog.error(new StringBuilder("Could not send data: ").append(e.toString()).toString());
		}
	}
	
	public void setBaudrate(int rate)
	{
		// The rate is kept even without a port and is used on the next open.
		mBaudRate = rate;
		if( mSerialPort != null )
		{
			try {
				mSerialPort.setSerialPortParams(mBaudRate, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
				mLog.debug(new StringBuilder("Set baudrate to ").append(rate).toString());
			} catch (UnsupportedCommOperationException e) {
				mLog.error(new StringBuilder("Could not set new baudrate: ").append(e.toString()).toString());
			}
		}
	}
	
	public void shutdown()
	{
		// The flag is set before close, so the reader's resulting IOException is treated as
		// intended and does not trigger a reopen.
		mShutdown = true;
		mRetryTimer.cancel();
		if( mSerialPort != null )
		{
			mSerialPort.close();
			try {
				// The port is released only after the reader thread has finished.
				mReadThread.join();
			} catch (InterruptedException e) {
			}
			mSerialPort = null;
			mLog.info("Closed port");
		}
	}

	@Override
	public void run()
	{
		byte[] buffer = new byte[1024];
		int len = -1;
		try
		{
			// The loop ends on end of stream or once shutdown is requested.
			// A receive timeout reads 0 bytes: only what was read is forwarded.
			while( (len = mInputStream.read(buffer)) > -1 && mShutdown == false )
				if( len > 0 )
					mTorMaster.appendToSerialConsole(new String(buffer, 0, len, "UTF-8"), mMaster.getID());
		}
		catch (IOException e)
		{
			// After an unexpected error, the port is reopened with a fresh retry count. openPort
			// starts a new reader thread and this one ends.
			if( mShutdown == false )
			{
				mLog.debug("Unexpected disconnect, retrying...");
				mSerialPort.close();
				mSerialPort = null;
				mRetryCount = 0;
				openPort();
			}
		}
	}
	
	/**
	 * Returns the names of serial ports only, skipping other port types.
	 */
	public static List<String> getSerialPorts()
	{
		List<String> ports = new LinkedList<>();
		Enumeration<?> portList = CommPortIdentifier.getPortIdentifiers();
		CommPortIdentifier portId;
		while( portList.hasMoreElements() )
		{
			portId = (CommPortIdentifier) portList.nextElement();
			if( portId.getPortType() == CommPortIdentifier.PORT_SERIAL )
				ports.add(portId.getName());
		}
		mLog.debug(new StringBuilder("Found ").append(ports.size()).append(" serial ports").toString());
		return ports;
	}
}
