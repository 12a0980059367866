/*
 * Holds the per-port state of one Ethernet switch on an RCU: link status and VLAN settings such as
 * mode, type, ID list, default ID, ingress filter, frame type and transmit tag. Each scalar
 * setting sits in its own array indexed directly by port number, while the VLAN ID lists live in a
 * map keyed by port. Setters only store values; updateModel copies link state and VLAN ID lists
 * from another switch.
 */
package info.melrelor.recs3.model.mutable;

import info.melrelor.recs3.model.EthernetSwitch;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "EthSwitch")
@XmlAccessorType(XmlAccessType.NONE)
public class MutableEthernetSwitch implements EthernetSwitch {

	@XmlAttribute(name = "position")
	private final int mAddress;
	private transient RCU mMaster;
	private final int mPortCount;

	private final Switch.PortLink[] mPortLinks;
	private final Switch.PortVlanMode[] mPortModes;
	private final Switch.PortVlanType[] mPortTypes;
	private final Map<Integer, List<Integer>> mPortVlanIds;
	private final int[] mPortVlanDefaultID;
	private final boolean[] mPortVlanIngressFilterActive;
	private final Switch.VlanFrameType[] mPortVlanFrameType;
	private final Switch.PortVlanTxTag[] mPortVlanTxTag;

	public MutableEthernetSwitch(RCU master, int address, int portCount) {
		mMaster = master;
		mAddress = address;
		mPortCount = portCount;

		// Arrays get portCount + 1 entries so index portCount is valid: with 8 ports indices 0 to
		// 8 work, and a port outside that range throws ArrayIndexOutOfBoundsException.
		mPortLinks = new Switch.PortLink[mPortCount + 1];
		mPortModes = new Switch.PortVlanMode[mPortCount + 1];
		mPortTypes = new Switch.PortVlanType[mPortCount + 1];
		// The size is only an initial capacity; any port key is accepted, and get returns null for
		// a port never set.
		mPortVlanIds = new HashMap<Integer, List<Integer>>(mPortCount);
		mPortVlanDefaultID = new int[mPortCount + 1];
		mPortVlanIngressFilterActive = new boolean[mPortCount + 1];
		mPortVlanFrameType = new Switch.VlanFrameType[mPortCount + 1];
		mPortVlanTxTag = new Switch.PortVlanTxTag[mPortCount + 1];
	}

	@Override
	public int getAddress() {
		return mAddress;
	}

	@XmlAttribute(name = "id")
	@Override
	public String getID() {
		// Master "R1" with address 3 gives "R1_SW_Eth_3".
		return mMaster.getID() + "_SW_Eth_" + mAddress; //$NON-NLS-1$
	}

	public void setPortLink(int port, Switch.PortLink portLink) {
		mPortLinks[port] = portLink;
	}

	@Override
	public Switch.PortLink getPortLink(int port) {
		return mPortLinks[port];
	}

	@Override
	public List<Integer> getPortVlanIDs(int port) {
		return mPortVlanIds.get(port);
	}

	@Override
	public void setPortVlanIDs(int port, List<Integer> vlanIDs) {
		// Stores the given list as is, replacing any earlier list for that port.
		mPortVlanIds.put(port, vlanIDs);
	}

	@Override
	public int getPortVlanDefaultID(int port) {
		return mPortVlanDefaultID[port];
	}

	public void setPortVlanDefaultID(int port, int vlanDefaultID) {
		mPortVlanDefaultID[port] = vlanDefaultID;
	}

	@Override
	public Switch.PortVlanType getPortVlanType(int port) {
		return mPortTypes[port];
	}

	public void setPortVlanType(int port, Switch.PortVlanType mode) {
		mPortTypes[port] = mode;
	}

	@Override
	public Switch.PortVlanMode getPortVlanMode(int port) {
		return mPortModes[port];
	}

	public void setPortVlanMode(int port, Switch.PortVlanMode mode) {
		mPortModes[port] = mode;
	}

	@Override
	public boolean isIngressFilterActive(int port) {
		return mPortVlanIngressFilterActive[port];
	}

	public void setIngressFilterActive(int port, boolean isActive) {
		mPortVlanIngressFilterActive[port] = isActive;
	}

	@Override
	public Switch.VlanFrameType getPortFrameType(int port) {
		return mPortVlanFrameType[port];
	}

	public void setPortFrameType(int port, Switch.VlanFrameType vlanFrameType) {
		mPortVlanFrameType[port] = vlanFrameType;
	}

	@Override
	public Switch.PortVlanTxTag getPortTxTag(int switchPortPosition) {
		return mPortVlanTxTag[switchPortPosition];
	}

	public void setPortTxTag(int switchPortPosition, Switch.PortVlanTxTag vlanTxTag) {
		mPortVlanTxTag[switchPortPosition] = vlanTxTag;
	}

	public void updateModel(EthernetSwitch updatedSwitch) {
		// Only ports 0 to portCount - 1 are copied, and only link and VLAN ID lists; mode, type,
		// default ID, filter, frame type and tag keep their current values.
		for (int port = 0; port < mPortCount; port++) {
			setPortLink(port, updatedSwitch.getPortLink(port));
			setPortVlanIDs(port, updatedSwitch.getPortVlanIDs(port));
		}
	}

	@Override
	public IHealthProvider getHealth() {
		// No health is tracked for this switch, so callers always get null.
		return null;
	}
}
