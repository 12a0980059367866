/*
 * Base for text displays driven through an LCDproc server. The constructor connects to localhost
 * on port 13666 under the client name "RECS". If the connection fails, mLCD stays null and
 * isAvailable returns false. Screens and the root menu are taken directly from that connection.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.boncey.lcdjava.LCD;
import org.boncey.lcdjava.Submenu;

public abstract class AbstractLcdProc extends AbstractLCD {
    private final static String LCDPROC_SERVER = "localhost";
    private final static int LCDPROC_PORT = 13666;
    protected final static int CHARACTER_WIDTH = 5;

    private static final Logger mLog = LogManager.getLogger();

    /**
     * Stays null when the connection failed; the methods below dereference it, so callers must
     * check isAvailable first.
     */
    private LCD mLCD;

    public AbstractLcdProc() {
        try {
            if (mLog.isInfoEnabled()) {
                mLog.info("Connecting to LCDProc...");
            }
            mLCD = new LCD(LCDPROC_SERVER, LCDPROC_PORT, "RECS");
            if (mLog.isInfoEnabled()) {
                mLog.info("Connected!");
            }
        } catch (Exception e) {
            mLog.error("Could not connect to LCDproc: " + e.getMessage());
        }
    }

    @Override
    public boolean isAvailable() {
        return mLCD != null;
    }

    @Override
    public IScreen addScreen(String name) {
        return mLCD.constructScreen(name, "info", true);
    }

    @Override
    public Submenu getRootMenu() {
        return mLCD.getRootMenu();
    }
}
