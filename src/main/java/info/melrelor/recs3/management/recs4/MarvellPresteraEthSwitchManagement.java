package info.melrelor.recs3.management.recs4;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import info.melrelor.recs3.comm.SocketCommunicatorEthSwitch;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.Switch;
import info.melrelor.recs3.model.SwitchportConfigBean;
import info.melrelor.recs3.model.VlanConfigBean;
import info.melrelor.recs3.model.util.EthSwitchNumberRange;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Talks to the Deneb Ethernet switches over socket connections using text commands whose replies
 * are JSON.
 */
public class MarvellPresteraEthSwitchManagement {

    /** Map with all currently available Ethernet switches. */
    private final Map<Integer, SocketCommunicatorEthSwitch> mConnections;

    /**
     * VLAN configuration of each switch, keyed by the switch address.
     */
    private final Map<Integer, List<VlanConfigBean>> mAvailableSwitchVlanConfig;

    /**
     * JSON Bean of the config of switch ports.
     */
    private final Map<String, SwitchportConfigBean> mAvailableSwitchportConfigBean;

    /** The GSON instance that is used for JSON (Eth switch specific) serialization */
    private final Gson mGson;


    /** Logger instance */
    private static final Logger mLog = LogManager.getLogger();

    /** The hardware configuration */
    private final AbstractRcuHardwareConfiguration mHardwareConfig =
            (AbstractRcuHardwareConfiguration) HardwareDatabase.getConfiguration(RCU.RcuType.DENEB);

    /**
     * Creates and initializes the management class with the Deneb hardware configuration.
     */
    public MarvellPresteraEthSwitchManagement() {
        // Capacities come from the Deneb hardware configuration: one entry per switch and one per
        // virtual Ethernet port.
        mAvailableSwitchVlanConfig = new HashMap<>(mHardwareConfig.getMaxEthernetSwitches());
        mAvailableSwitchportConfigBean = new HashMap<>(mHardwareConfig.getVirtualEthPorts().size());
        mConnections = new HashMap<>(mHardwareConfig.getMaxEthernetSwitches());
        mGson = new Gson();
    }

    /**
     * Adds a switch to the list of switches that can be controlled.
     * @param switchAddress The absolute address of the switch.
     * @throws IOException In case of errors regarding the socket connection.
     */
    @SuppressWarnings("SameParameterValue")
    public void addSwitch(int switchAddress) throws IOException {
        SocketCommunicatorEthSwitch ethSwitch = new SocketCommunicatorEthSwitch(
                switchAddress,
                mHardwareConfig.getSwitchIpAddress(switchAddress));
        mConnections.put(switchAddress, ethSwitch);
        // The connection is stored before connect, so a switch whose connect throws still stays in
        // mConnections and is queried by later updates.
        ethSwitch.connect();
    }

    /**
     * Gets the VLAN IDs associated with the VLAN of the in the parameters defined switch.
     * @param switchAddress The absolute address of the switch on the given baseboard.
     * @param port The local port number of the port.
     * @return A list of {@link Integer} with all VLAN IDs defined in the port's VLAN.
     * @throws Exception If there is no data from the switch.
     */
    public List<Integer> getSwitchPortVlanIds(int switchAddress, int port) throws Exception {
        List<Integer> ret = new LinkedList<>();
        if (mAvailableSwitchVlanConfig.containsKey(switchAddress)) {
            for (VlanConfigBean config : mAvailableSwitchVlanConfig.get(switchAddress)) {
                EthSwitchNumberRange numRange = new EthSwitchNumberRange(config.ports);
                // The port matches only if it falls within the ranges for this switch's local ID,
                // so the same port number on another switch does not count.
                if (numRange.isNrInRanges(mHardwareConfig.getLocalSwitchId(switchAddress), port)) {
                    ret.add(config.vlan);
                }
            }
            // This list is empty when the switch has data but no VLAN includes the port.
            return ret;
        } else {
            throw new Exception("Could not get VLAN IDs for switch " + switchAddress + ", there is no data from switch");
        }
    }

    /**
     * Eth Switch Specific: Meant to set the VLAN IDs of a switch port.
     * Only looks up the switch connection; no data is sent to the switch.
     * @param switchAddress The absolute address of the switch.
     * @param switchPort The number of the switch port.
     * @param vlanIds The list of all VLAN IDs that belong to the VLAN associated with the virtual switch port.
     */
    public void setSwitchPortVlanIds(int switchAddress, int switchPort, @SuppressWarnings("unused") List<Integer> vlanIds) {
        mConnections.get(switchAddress);
    }

    /**
     * Gets the default VLAN ID of a port from the JSON config bean.
     * @param port The identifier of the virtual switch port.
     * @return The default PVID.
     */
    public int getPortVlanDefaultID(Switch.VirtualSwitchPort port) throws Exception
    {
        // A port whose switchport config was never read has no bean here, which ends in a
        // NullPointerException.
        return mAvailableSwitchportConfigBean.get(port.name).PVID;
    }

    /**
    * Reads the VLAN configuration of all switches and the switch port configuration of all virtual Ethernet ports.
    * This data update happens rarely.
    */
    public void updateSensorValuesSeldom() {
        // Cleared so that a switch whose query fails has no entry, and getSwitchPortVlanIds then
        // throws for it instead of returning old data.
        mAvailableSwitchVlanConfig.clear();
        for (Map.Entry<Integer, SocketCommunicatorEthSwitch> entry : mConnections.entrySet()) {
            try {
                /* Before starting a command sequence, we end the session. */
                entry.getValue().sendGetMessage("end\r\n");
                String message = entry.getValue().sendGetMessage("show vlan-json device all\r\n");

                VlanConfigBean[] parsedConfig = mGson.fromJson(message, VlanConfigBean[].class);
                if (parsedConfig == null) {
                    throw new IOException("Empty VLAN config reply from switch " + entry.getKey());
                }
                List<VlanConfigBean> vlanConfig = Arrays.asList(parsedConfig);
                mAvailableSwitchVlanConfig.put(entry.getKey(), vlanConfig);
                if (mLog.isTraceEnabled()) {
                    mLog.trace("Got VLAN info from Eth switch " + entry.getKey() + ":");
                    for (int i = 0; i < vlanConfig.size(); i++) {
                        mLog.trace("     " + mGson.fromJson(message, VlanConfigBean[].class)[i].toString());
                    }
                }
            } catch (IOException | JsonParseException e) {
                mLog.error("Could not get VLAN config of switch " + entry.getKey(), e.getCause());
            }
        }

        for (Switch.VirtualSwitchPort virtEthPort : mHardwareConfig.getVirtualEthPorts()) {
            AbstractRcuHardwareConfiguration.SwitchPortConfig switchPort = mHardwareConfig.getSwitchPortConfig(virtEthPort);
            try {
                mLog.debug("getting info for " + switchPort.switchAddress + " " + mHardwareConfig.getLocalSwitchId(switchPort.switchAddress) + "/" + switchPort.switchPortPosition);
                // Ports on switches without a connection are skipped. Their earlier bean, if any,
                // is removed first, so a skipped or failed read leaves no old data.
                mAvailableSwitchportConfigBean.remove(virtEthPort.name);
                if (mConnections.containsKey(switchPort.switchAddress)) {
                    String message = mConnections.get(switchPort.switchAddress).sendGetMessage(
                            "show interfaces switchport-json ethernet "
                                    + mHardwareConfig.getLocalSwitchId(switchPort.switchAddress) + "/" + switchPort.switchPortPosition + "\r\n");
                    mAvailableSwitchportConfigBean.put(virtEthPort.name, mGson.fromJson(message, SwitchportConfigBean.class));
                    if (mLog.isTraceEnabled()) {
                        mLog.trace(virtEthPort.name + " " + mGson.fromJson(message, SwitchportConfigBean.class));
                    }
                }
            } catch (IOException | JsonParseException e) {
                mLog.error("Could not get switchport config of port " + virtEthPort.name + " on Eth switch " + switchPort.switchAddress, e.getCause());
            }
        }
    }
}
