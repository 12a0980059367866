/*
 * Opens a serial port chosen from the configuration, using the Windows property when os.name
 * contains "win", at 8 data bits, 1 stop bit and no parity. It then starts a read thread that
 * forwards each received chunk, decoded as UTF-8, to the master command interface tagged with the
 * master's ID. If the port does not exist yet, a timer thread tries again every 500 ms. A read
 * error that is not caused by shutdown closes the port and reopens it from the read thread.
 * mShutdown is shared by the caller, the timer and the read thread, and stops both reopening
 * paths.
 */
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SerialConsole implements Runnable{

	private static final int DEFAULT_BAUDRATE = 115200;
	/**
	 * Counts NoSuchPortException failures; because the check is count < 20, the port is tried 20
	 * times in all (the first attempt plus 19 timed retries, about 9.5 s) before giving up.
	 */
	private static final int MAX_RETRIES = 20;

	private SerialPort mSerialPort;
	
	private InputStream mInputStream;
	private OutputStream mOutStream;
	
	private int mBaudRate;
	
	private final Master mMaster;
	private final ITORMasterCommands mTorMaster;
	private final Timer mRetryTimer;
	/**
	 * Reset to 0 after giving up and before reconnecting after a disconnect, so each new open
	 * sequence gets the full retry budget.
	 */
	private int mRetryCount;
	
	private Thread mReadThread;
	/**
	 * Volatile because shutdown() writes it on the caller's thread while the read thread and the
	 * timer thread read it.
	 */
	private volatile boolean mShutdown;
	
	private final static Logger mLog = LogManager.getLogger();
	
	/* Open serial port */
	public SerialConsole(ITORMasterCommands torMaster, Master master){
		mTorMaster = torMaster;
		mMaster = master;
		mBaudRate = DEFAULT_BAUDRATE;
		mRetryTimer = new Timer("SerialConsole port retry");
		mRetryCount = 0;
		mShutdown = false;
		openPort();
	}
	
	/**
	 * Returns true only after the port is open and a read thread is running; failures are logged
	 * rather than thrown, and a missing port schedules a retry, so false is not always final.
	 */
	private boolean openPort() {
		String comPort = Config.getProperty("serialConsolePortLinux", "/dev/ttyUSB9");
		if (System.getProperty("os.name").toLowerCase(Locale.ENGLISH).indexOf("win") >= 0) { // Operating system is windows...
			comPort = Config.getProperty("serialConsolePortWindows", "COM13");
		}
		try {
			// Open port..
			mLog.debug("Trying to open port " + comPort);
			// Enumerating the ports first lets the lookup below see a device that appeared since
			// the previous attempt, which the timed retries rely on.
			CommPortIdentifier.getPortIdentifiers();
			CommPortIdentifier cpi = CommPortIdentifier.getPortIdentifier(comPort);
			mSerialPort = (SerialPort)cpi.open("RECS_Master", 1000);
			// The read in run() then returns after at most 500 ms without data, so the loop can
			// notice mShutdown.
			mSerialPort.enableReceiveTimeout(500);

			// Set params
			mSerialPort.setSerialPortParams(mBaudRate, SerialPort.DATABITS_8,
					SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);

			// Wrap up streams..
			mInputStream = mSerialPort.getInputStream();
			mOutStream = mSerialPort.getOutputStream();
	
			// Cleared again so that the loop of a reopened port runs.
			mShutdown = false;
			// Each successful open starts a new read thread; on reconnect the old thread returns
			// right after this call.
			mReadThread = new Thread(this, "SerialConsoleReadThread");
			mReadThread.start();

			mLog.info("Opened port " + comPort);
			return true;
			
		} catch (UnsupportedCommOperationException e) {
			mLog.error("Could not open port " + comPort + ": " + e.toString());
			// In this catch and the next one the port was already opened, so it is closed and
			// nulled, which makes isOpen() report false.
			mSerialPort.close();
			mSerialPort = null;
		} catch (IOException e) {
			mLog.error("Could not open port " + comPort + ": " + e.toString());
			mSerialPort.close();
			mSerialPort = null;
		} catch (PortInUseException e) {
			mLog.error("Port " + comPort + " is already in use");
		} catch (NoSuchPortException e) {
			mRetryCount++;
			if (mRetryCount < MAX_RETRIES) {	// Try again
				mLog.debug("Port " + comPort + " does not yet exist, retrying");
				// Runs on the timer thread after 500 ms and is skipped once shutdown() has been
				// called.
				mRetryTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						if (!mShutdown) {
							openPort();
						}
					}
				}, 500);
			} else {
				mLog.error("Port " + comPort + " does not exist, giving up");
				mRetryCount = 0;
			}
		}
		return false;
	}

	public boolean isOpen() {
		return mSerialPort != null;
	}

	/**
	 * Requires a successful open first; the raw bytes are written as given, and an IOException is
	 * only logged.
	 */
	public void send(byte[] data) {
		try {
			mOutStream.write(data);
		} catch (IOException e) {
			mLog.error("Could not send data: " + e.toString());
		}
	}

	/**
	 * The rate is stored so a later openPort uses it, and it is applied at once when a port is
	 * open.
	 */
	public void setBaudrate(int rate) {
		mBaudRate = rate;
		if (mSerialPort != null) {
			try {
				mSerialPort.setSerialPortParams(mBaudRate,
	                SerialPort.DATABITS_8,
	                SerialPort.STOPBITS_1,
	                SerialPort.PARITY_NONE);
				mLog.debug("Set baudrate to " + rate);
			} catch (UnsupportedCommOperationException e) {
				mLog.error("Could not set new baudrate: " + e.toString());
			}
		}
	}

	public void shutdown() {
		// The flag is set before the port is closed, so neither the read thread's catch nor a
		// pending retry reopens it; closing the port ends the blocked read, and join then waits
		// for the read thread.
		mShutdown = true;
		mRetryTimer.cancel();
		if (mSerialPort != null) {
			mSerialPort.close();
			try {
				mReadThread.join();
			} catch (InterruptedException e) {
			}
			mSerialPort = null;
			mLog.info("Closed port");
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
	    int len = -1;
	    try {
	        while ( ( len = this.mInputStream.read(buffer)) > -1 ){
	        	// Checked after read returns, so data that arrives during shutdown is dropped.
	        	if (mShutdown) {
	        		break;
	        	}
	        	mTorMaster.appendToSerialConsole(new String(buffer, 0, len, "UTF-8"), mMaster.getID());
	        }
	    } catch ( IOException e ) {
	    	// An IOException during shutdown comes from closing the port and is ignored; otherwise
	    	// this thread reopens the port with a fresh retry count and then ends.
	    	if (!mShutdown) {
	    		mLog.debug("Unexpected disconnect, retrying...");
	    		mSerialPort.close();
	    		mSerialPort = null;
	    		mRetryCount = 0;
	    		openPort();
	    	}
	    }
	}
}
