/*
 * Drives a graphical framebuffer display for a Deneb RCU, opening /dev/fb0 or, in simulation, a
 * device named "dummy_128x128". It builds a device screen with a logo, title, colored health line
 * and IP address, plus a fan screen with three animated fan icons. It has no menu: getRootMenu
 * returns null, so addRCUMenu builds nothing. update only reacts to RCU models.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.comm.lcd.graphical.FramebufferLcd;
import info.melrelor.recs3.comm.lcd.graphical.GIconWidget;
import info.melrelor.recs3.comm.lcd.graphical.GStringWidget;
import info.melrelor.recs3.comm.lcd.interfaces.IScreen;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;

import java.awt.Color;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.boncey.lcdjava.Submenu;

/**
 * LCD for the Deneb system.
 */
public class DenebLCD extends AbstractLCD {
    private static final String FRAME_BUFFER_DEVICE = "/dev/fb0";
    private FramebufferLcd mLCD;
    private final GStringWidget mHealth;
    private final GStringWidget mIP;

    private static final Logger mLog = LogManager.getLogger();


    /**
     * Any exception while opening the framebuffer is logged and leaves mLCD null. The constructor
     * then nulls the final widget fields and returns.
     */
    public DenebLCD(RCU rcu, boolean simulation) {
        try {
            mLog.info("Opening framebuffer...");
            if (simulation) {
                mLCD = new FramebufferLcd("dummy_128x128");
            } else {
                mLCD = new FramebufferLcd(FRAME_BUFFER_DEVICE);
            }
            mLog.info("Opened!");
        } catch (Exception e) {
            mLog.error("Could not open framebuffer: " + e.toString());
        }

        if (mLCD == null) {
            mHealth = null;
            mIP = null;
            return;
        }

        IScreen deviceScreen = addScreen("deviceScreen");
        // All text widgets are centered on x = 64. The three fan icons are stacked 35 pixels apart
        // at x = 16.
        GIconWidget.construct(deviceScreen, 48, 10, "CLogo-32x32-animated.gif").activate();
        GStringWidget.construct(deviceScreen, 64, 50, "RECS|Box RCU", GStringWidget.TextAlignment.CENTER).activate();
        mHealth = GStringWidget.construct(deviceScreen, 64, 75, "Status: OK", GStringWidget.TextAlignment.CENTER, Color.GREEN);
        mHealth.activate();
        mIP = GStringWidget.construct(deviceScreen, 64, 100, rcu.getIPAddress().getHostAddress(), GStringWidget.TextAlignment.CENTER);
        mIP.activate();

        IScreen fanScreen = addScreen("fanScreen");
        GIconWidget.construct(fanScreen, 16, 16, "Fan-32x32-animated.gif").activate();
        GIconWidget.construct(fanScreen, 16, 51, "Fan-32x32-animated.gif").activate();
        GIconWidget.construct(fanScreen, 16, 86, "Fan-32x32-animated.gif").activate();
    }

    @Override
    public boolean isAvailable() {
        return mLCD != null;
    }

    @Override
    public IScreen addScreen(String name) {
        // Dereferences mLCD, so it must only be called when isAvailable is true, as the
        // constructor ensures.
        return mLCD.addScreen(name);
    }

    @Override
    public Submenu getRootMenu() {
        // Returning null makes addRCUMenu return early, so no menu exists on this display.
        return null;
    }

    @Override
    public void update(Master model) {
        if (!isAvailable()) {
            return;
        }
        if (model instanceof RCU) {
            IHealthProvider.HealthStatus health = ((RCU) model).getHealth().getStatus();
            mHealth.setText("Status: " + health.toString());
            // OK is drawn green and WARNING yellow; any other status falls through to red.
            if (health.equals(IHealthProvider.HealthStatus.OK)) {
                mHealth.setColor(Color.GREEN);
            } else if (health.equals(IHealthProvider.HealthStatus.WARNING)) {
                mHealth.setColor(Color.YELLOW);
            } else {
                mHealth.setColor(Color.RED);
            }
            mIP.setText(((RCU) model).getIPAddress().getHostAddress());
        }
    }
}
