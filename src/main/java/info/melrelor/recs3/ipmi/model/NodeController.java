/*
 * Builds the IPMI management controller for one node. The constructor creates an SDR repository
 * subdevice and a sensor subdevice bound to it. It fills the sensor subdevice with wrappers around
 * the node's voltage, power and temperature readings, then stores a device locator record
 * describing the controller. Chassis status and chassis control requests are answered from the
 * node itself, and every other request goes to the base controller.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.SensorSubdevice;
import info.melrelor.recs3.ipmi.commands.ChassisControlCommand;
import info.melrelor.recs3.ipmi.commands.GetChassisStatusCommand;
import info.melrelor.recs3.ipmi.sdr.FullSensorSdr;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ManagementControllerDeviceLocatorSdr;
import info.melrelor.recs3.ipmi.sdr.SdrRepositorySubdevice;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NodeController extends AbstractManagementController {

    private final static Logger mLog = LogManager.getLogger();

    private final ISdr mSdr;

    private final Node mNode;

    public NodeController(Node node, int address) {
        mNode = node;

        // The repository is created first because the sensor subdevice is constructed with it and
        // the locator record is added to it at the end.
        final ISDRDevice sdr = new SdrRepositorySubdevice();
        addSubdevice(sdr);

        final SensorSubdevice sensors = new SensorSubdevice(sdr);
        addSubdevice(sensors);

        // Sensor numbers 1, 2, 3, 0x11 and 0x12 must stay distinct within this controller.
        sensors.addSensor(new SensorWrapper(node.getBaseboard().getVoltages().get(0), "+12 V", 0, 15, address, 0, 1, ISdr.EntityId.SYSTEM_BOARD,
                false, 1, FullSensorSdr.SensorType.VOLTAGE));
        sensors.addSensor(new SensorWrapper(node.getNodePower(), "Node power", 0, 100, address, 0, 2, ISdr.EntityId.SYSTEM_BOARD, false, 2,
                FullSensorSdr.SensorType.CURRENT));
        // PEG power is wrapped only on CXP baseboards, so sensor number 3 stays unused on other
        // baseboards.
        if (node.getBaseboard().getBaseboardType().equals(Baseboard.BaseboardType.CXP))
            sensors.addSensor(new SensorWrapper(node.getPEGPower(), "PEG power", 0, 350, address, 0, 3, ISdr.EntityId.SYSTEM_BOARD, false, 3,
                    FullSensorSdr.SensorType.CURRENT));
        sensors.addSensor(new SensorWrapper(node.getBaseboard().getInletTemperature(), "Inlet temp.", -20, 100, address, 0, 0x11,
                ISdr.EntityId.SYSTEM_BOARD, false, 11, FullSensorSdr.SensorType.TEMPERATURE));
        sensors.addSensor(new SensorWrapper(node.getBaseboard().getOutletTemperature(), "Outlet temp.", -20, 100, address, 0, 0x12,
                ISdr.EntityId.SYSTEM_BOARD, false, 12, FullSensorSdr.SensorType.TEMPERATURE));

        // Node addresses count from 0 while the record name and entity instance count from 1, so
        // node address 0 becomes "Node 1" with instance 1; passing this ties the record to this
        // controller.
        mSdr = new ManagementControllerDeviceLocatorSdr("Node " + (node.getAddress() + 1), address, 0, true, ISdr.EntityId.PROCESSING_BLADE,
                node.getAddress() + 1, this);
        sdr.addSdr(mSdr);
    }

    @Override
    public int getProductId() {
        return 2;
    }

    @Override
    public void shutdown() {
    }

    @Override
    public IIpmiSubdevice.SubdeviceType getType() {
        return IIpmiSubdevice.SubdeviceType.Chassis;
    }

    /**
     * Returns the locator record built in the constructor; NodeRouting collects these for its SDR
     * list.
     */
    public ISdr getSdr() {
        return mSdr;
    }

    /**
     * Each chassis command is built fresh per request around the node, and ChassisControlCommand
     * also receives the raw request bytes. Any other command, including other chassis commands,
     * falls through to the base class.
     */
    @Override
    public IIpmiCommand getCommand(int netFn, int command, byte[] data) {
        if (netFn == IIpmiCommand.IpmiNetFn.IPMI_CHASSIS_NETFN.value) {
            if (command == IIpmiCommand.IpmiCommand.IPMI_GET_CHASSIS_STATUS_CMD.value) {
                mLog.debug("Handling IPMI_GET_CHASSIS_STATUS_CMD");
                return new GetChassisStatusCommand(mNode);
            } else if (command == IIpmiCommand.IpmiCommand.IPMI_CHASSIS_CONTROL_CMD.value) {
                mLog.debug("Handling IPMI_CHASSIS_CONTROL_CMD");
                return new ChassisControlCommand(mNode, data);
            }
        }
        return super.getCommand(netFn, command, data);
    }

}
