package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.PCIeSwitch;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PCIeSwitch")
@XmlAccessorType(XmlAccessType.NONE)
public class MutablePCIeSwitch implements PCIeSwitch {

    @XmlAttribute(name = "position")
    private final int mAddress;
    private transient RCU mMaster;
    /**
     * There is one entry per port, indexed 0 to portCount-1. Each entry stays null until it is
     * set.
     */
    private final Switch.PortLink[] mPortLinks;
    private final int mPortCount;

    /**
     * Creates a new PCIeSwitch instance.
     *
     * @param master Reference to the RCU this switch is attached to
     * @param address Address of the switch
     * @param portCount The number of ports
     */
    public MutablePCIeSwitch(RCU master, int address, int portCount) {
        mMaster = master;
        mAddress = address;
        mPortCount = portCount;
        mPortLinks = new Switch.PortLink[mPortCount];
    }

    @Override
    public int getAddress() {
        return mAddress;
    }

    @Override
    @XmlAttribute(name = "id")
    public String getID() {
        return mMaster.getID() + "_SW_Eth_" + mAddress;
    }

    public void setPortLink(int port, Switch.PortLink portLink) {
        // A port outside 0 to portCount-1 throws ArrayIndexOutOfBoundsException.
        mPortLinks[port] = portLink;
    }

    @Override
    public Switch.PortLink getPortLink(int port) {
        return mPortLinks[port];
    }

    /**
     * Updates the port links of this switch.
     *
     * @param updatedSwitch switch object having the current values
     */
    public void updateModel(EthernetSwitch updatedSwitch) {
        // Every local port is copied, so the given switch must answer for ports 0 to portCount-1.
        for (int port = 0; port < mPortCount; port++) {
            setPortLink(port, updatedSwitch.getPortLink(port));
        }
    }

    @Override
    public IHealthProvider getHealth() {
        // This switch supplies no health status, and callers receive null.
        return null;
    }
}
