/*
 * Drives a two-line LCDproc text display for an Antares RCU. It has four screens: the device IP,
 * health with CPU and PSU counts, on-node count with power and temperature, and per-baseboard
 * on-node counts with power-supply state. update accepts either the RCU or the RPU model. The RPU
 * branch stores the PSU count, which the RCU branch then displays, so the shown PSU count lags
 * until the RCU is updated after an RPU update.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;

import org.boncey.lcdjava.StringWidget;

/**
 * LCD for the Antares system.
 */
public class AntaresLCD extends AbstractLcdProc {

    private final StringWidget mIP;
    private final StringWidget mHealth;
    private final StringWidget mCPUCount;
    private final StringWidget mCPUOnUsage;
    private final StringWidget mAvgTemp;
    private final StringWidget mOnLine1;
    private final StringWidget mOnLine2;
    private final StringWidget mOnLinePsu1;
    private final StringWidget mOnLinePsu2;
    /**
     * Shared between update branches: written from the RPU and read when the RCU text is built. It
     * is 0 until the first RPU update.
     */
    private int mPSUCount;

    public AntaresLCD(RCU rcu) {
        super();
        // The final widget fields must still be assigned, so they are set to null. update checks
        // isAvailable before touching them.
        if (!isAvailable()) {
            mOnLinePsu2 = null;
            mOnLinePsu1 = null;
            mOnLine2 = null;
            mOnLine1 = null;
            mAvgTemp = null;
            mCPUOnUsage = null;
            mCPUCount = null;
            mHealth = null;
            mIP = null;
            return;
        }

        IScreen deviceScreen = addScreen("deviceScreen");
        StringWidget.construct(deviceScreen, 3, 1, "RECS|Box RCU").activate();
        mIP = StringWidget.construct(deviceScreen, 1, 2, rcu.getIPAddress().getHostAddress());
        mIP.activate();

        IScreen healthScreen = addScreen("healthScreen");
        StringWidget.construct(healthScreen, 1, 1, "Health:").activate();
        // Places the value one blank after the label: "Health:" has 7 characters, so with the
        // label at column 1 the value starts at column 9.
        mHealth = StringWidget.construct(healthScreen, 1 + "Health:".length() + 1, 1, "?");
        mHealth.activate();

        mCPUCount = StringWidget.construct(healthScreen, 1, 2, "? CPUs, ? PSUs");
        mCPUCount.activate();


        IScreen powerScreen = addScreen("powerScreen");
        mCPUOnUsage = StringWidget.construct(powerScreen, 1, 1, "? on, ? W");
        mCPUOnUsage.activate();
        StringWidget.construct(powerScreen, 1, 2, "Avg. Temp:").activate();
        // "Avg. Temp:" has 10 characters, so the temperature starts at column 12.
        mAvgTemp = StringWidget.construct(powerScreen, 1 + "Avg. Temp:".length() + 1, 2, "? \u00b0C");
        mAvgTemp.activate();

        IScreen onScreen = addScreen("onScreen");
        StringWidget.construct(onScreen, 1, 1, "0=Off  L").activate();
        // The 8-character legend fills columns 1 to 8, so the three-digit baseboard field takes
        // columns 9 to 11. The PSU digit at offset plus 4 lands in column 13, leaving column 12
        // blank.
        mOnLine1 = StringWidget.construct(onScreen, 1 + "0=Off  L".length(), 1, "000");
        mOnLine1.activate();
        mOnLinePsu1 = StringWidget.construct(onScreen, 1 + "0=Off  L".length() + 4, 1, "0");
        mOnLinePsu1.activate();
        StringWidget.construct(onScreen, 1, 2, ">0=On  R").activate();
        mOnLine2 = StringWidget.construct(onScreen, 1 + ">0=On  R".length(), 2, "000");
        mOnLine2.activate();
        mOnLinePsu2 = StringWidget.construct(onScreen, 1 + ">0=On  R".length() + 4, 2, "0");
        mOnLinePsu2.activate();

        mPSUCount = 0;
    }


    @Override
    public void update(Master model) {
        if (!isAvailable()) {
            return;
        }

        if (model instanceof RCU) {
            mIP.setText(((RCU) model).getIPAddress().getHostAddress());
            mHealth.setText(((RCU) model).getHealth().toString());
            mCPUCount.setText(Integer.toString(((RCU) model).getNodes().size()) + " CPUs, " + Integer.toString(mPSUCount) + " PSUs");
            mCPUOnUsage.setText(Integer.toString((int) ((RCU) model).getOnNodeCount().getValue()) + " on, " + (int) ((RCU) model).getPowerUsage().getValue() + " W");
            mAvgTemp.setText(Integer.toString((int) ((RCU) model).getAverageTemperature().getValue()) + " C");

            /* Left side: BBs 1..3 - Right side: BBs 6..4 */
            StringBuilder state1 = new StringBuilder();
            StringBuilder state2 = new StringBuilder();
            for (int i = 1; i <= 3; i++) {
                Baseboard b = ((RCU) model).getBaseboard(i);
                if (b == null) {
                    state1.insert(0, "-");
                } else {
                    state1.insert(0, (int) b.getOnNodes().getValue());
                }

                b = ((RCU) model).getBaseboard(7 - i);
                if (b == null) {
                    state2.insert(0, "-");
                } else {
                    state2.insert(0, (int) b.getOnNodes().getValue());
                }
            }
            mOnLine1.setText(state1.toString());
            mOnLine2.setText(state2.toString());
        } else if (model instanceof RPU) {
            // Only stored here; it appears on screen at the next RCU update.
            mPSUCount = ((RPU) model).getPowersupplies().size();
            Powersupply p = ((RPU) model).getPowersupply(1);
            if (p == null) {
                mOnLinePsu1.setText("-");
            } else {
                // A power-good value above zero shows "1", otherwise "0". A missing supply shows
                // "-".
                mOnLinePsu1.setText(((p.isPowerGood().getValue() > 0) ? "1" : "0"));
            }
            p = ((RPU) model).getPowersupply(2);
            if (p == null) {
                mOnLinePsu2.setText("-");
            } else {
                mOnLinePsu2.setText(((p.isPowerGood().getValue() > 0) ? "1" : "0"));
            }
        }
    }
}
