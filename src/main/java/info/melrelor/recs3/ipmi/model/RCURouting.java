/*
 * Routes bridged IPMI addresses on channel 0 either to the baseboards of an RCU or to the power
 * supplies of its first partner, which is cast to RPU. A new controller is built for each request
 * and for each SDR listing. The two address ranges do not overlap, so at most one lookup can
 * match.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.IBridgeRouting;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ISdrProvider;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RCURouting implements IBridgeRouting, ISdrProvider {

    private final static Logger mLog = LogManager.getLogger();

    private final RCU mRcu;

    public RCURouting(RCU rcu) {
        mRcu = rcu;
    }

    @Override
    public boolean getControllerExists(int channelNumber, int responderAddress) {
        boolean ret = false;

        // The compound assignments always evaluate both lookups, so a non-zero channel logs two
        // warnings.
        ret |= getBaseboard(channelNumber, responderAddress) != null;
        ret |= getPowersupply(channelNumber, responderAddress) != null;

        return ret;
    }

    @Override
    public IManagementController getController(int channelNumber, int responderAddress) {
        Baseboard b = getBaseboard(channelNumber, responderAddress);
        if (b != null)
            return new BaseboardController(b, responderAddress);

        Powersupply p = getPowersupply(channelNumber, responderAddress);
        if (p != null)
            return new PowersupplyController(p, responderAddress);

        return null;
    }

    /**
     * Baseboard ids start at 1: 0x80 >> 1 = 64 gives id 1, and 0xbc gives id 31. A channel-0
     * address outside the range returns null without a warning.
     */
    private Baseboard getBaseboard(int channelNumber, int responderAddress) {
        if (channelNumber == 0) {
            if (responderAddress >= 0x80 && responderAddress <= 0xbc) {
                int bbId = (responderAddress >> 1) - 63;

                Baseboard b = mRcu.getBaseboard(bbId);
                if (b == null)
                    mLog.warn("Requested non-existent baseboard " + bbId);

                return b;
            }
        } else
            mLog.warn("Invalid channel number " + channelNumber);

        return null;
    }

    private Powersupply getPowersupply(int channelNumber, int responderAddress) {
        if (channelNumber == 0) {
            if (responderAddress >= 0x50 && responderAddress <= 0x72) {
                // Supply ids also start at 1: 0x50 >> 1 = 40 gives id 1, and 0x72 gives id 18.
                int psId = (responderAddress >> 1) - 39;

                // Without a partner there are no supplies, so the result is null and nothing is
                // logged.
                if (!mRcu.getPartners().isEmpty()) {
                    RPU rpu = (RPU) mRcu.getPartners().get(0);

                    Powersupply p = rpu.getPowersupply(psId);
                    if (p == null)
                        mLog.warn("Requested non-existent power supply " + psId);

                    return p;
                }
            }
        } else
            mLog.warn("Invalid channel number " + channelNumber);

        return null;
    }

    @Override
    public List<ISdr> getSdrs() {
        List<ISdr> list = new ArrayList<>();

        for (Map.Entry<Integer, Baseboard> e : mRcu.getBaseboards().entrySet()) {
            // Keys start at 1, so key 1 gives (0x40 + 0) << 1 = 0x80, the first address
            // getBaseboard accepts.
            list.add(new BaseboardController(e.getValue(), (0x40 + (e.getKey() - 1)) << 1).getSdr());
        }

        if (!mRcu.getPartners().isEmpty()) {
            RPU rpu = (RPU) mRcu.getPartners().get(0);

            for (Map.Entry<Integer, Powersupply> e : rpu.getPowersupplies().entrySet()) {
                // Key 1 gives (0x28 + 0) << 1 = 0x50, which getPowersupply maps back to supply 1.
                list.add(new PowersupplyController(e.getValue(), (0x28 + (e.getKey() - 1)) << 1).getSdr());
            }
        }

        return list;
    }
}
