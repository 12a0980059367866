/*
 * Acts as a facade for the management interface, splitting every call between a control object and
 * a monitoring object that are both built over one shared communicator. The constructor also
 * assembles a multipath daemon manager from an Arneb-specific path and a TCP path and hands it to
 * the monitoring object, which is where getDaemonManagement reads it back. Sensor reads, discovery
 * and the refresh calls for hardware configuration and sensor values go to monitoring. Power,
 * switch, flag, firmware, fan, KVM and lighting commands go to control. Apart from the
 * constructors, a fixed default VLAN ID and shutdown, each method is a single forwarding call.
 */
package info.melrelor.recs3.management.recs3;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.ReceiveTimeoutException;
import info.melrelor.recs3.management.BackplaneInitData;
import info.melrelor.recs3.management.BaseboardInitData;
import info.melrelor.recs3.management.IRCUManagementControlInterface;
import info.melrelor.recs3.management.IRCUManagementInterface;
import info.melrelor.recs3.management.IRCUManagementMonitoringInterface;
import info.melrelor.recs3.management.InvalidProtocolException;
import info.melrelor.recs3.management.daemon.AbstractDaemonManagement;
import info.melrelor.recs3.management.daemon.ArnebDaemonManagement;
import info.melrelor.recs3.management.daemon.MultipathDaemonManagement;
import info.melrelor.recs3.management.daemon.TCPDaemonManagement;
import info.melrelor.recs3.management.hardwareconfig.AbstractRcuHardwareConfiguration;
import info.melrelor.recs3.management.recs3.GPIO.GpioOutPin;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.Switch;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ArnebManagement implements IRCUManagementInterface {
    static final int[] I2C_ADDRS_BACKPLANES = { 19, 20, 21 };
    public static final int REVERSE_USB_GPIO = 19;
    /**
     * The same communicator is passed to the control object, the monitoring object and the Arneb
     * daemon path, and shutdown closes it.
     */
    private final AbstractCommunicator mComm;
    private final IRCUManagementMonitoringInterface mMonitoring;
    private final IRCUManagementControlInterface mControl;

    /**
     * Builds the same object as the full constructor, except that the control object receives a
     * null lighting pin.
     */
    public ArnebManagement(AbstractCommunicator comm, GpioOutPin usbModePin, AbstractRcuHardwareConfiguration hardwareConfig) {
        this(comm, usbModePin, hardwareConfig, null);
    }

    public ArnebManagement(AbstractCommunicator comm, GpioOutPin usbModePin, AbstractRcuHardwareConfiguration hardwareConfig, GpioOutPin lightingPin) {
        mComm = comm;
        // Paths are added Arneb first, then TCP. This object is passed to the Arneb path before
        // mControl and mMonitoring are assigned, so that path must not call back into these
        // delegates during construction.
        MultipathDaemonManagement daemonManagement = new MultipathDaemonManagement();
        daemonManagement.addPath(new ArnebDaemonManagement(mComm, this, hardwareConfig));
        daemonManagement.addPath(new TCPDaemonManagement());
        // Only control gets the GPIO pins; monitoring gets the daemon manager built above, and the
        // hardware configuration goes to both.
        mControl = new ArnebManagementControl(mComm, usbModePin, hardwareConfig, lightingPin);
        mMonitoring = new ArnebManagementMonitoring(mComm, daemonManagement, hardwareConfig);    }

    // MonitoringInterface:

    @Override
    public void updateHardwareConfig() throws InvalidProtocolException, ReceiveTimeoutException {
        // Forwards to monitoring and passes on the protocol and timeout exceptions it throws.
        mMonitoring.updateHardwareConfig();
    }

    @Override
    public void enableSwitch(int backplaneAddress) {
        // Listed among the monitoring methods but sent to the control object, like the other calls
        // that change backplane state.
        mControl.enableSwitch(backplaneAddress);
    }

    @Override
    public Map<Integer, BackplaneInitData> getAvailableBackplaneAddresses() {
        return mMonitoring.getAvailableBackplaneAddresses();
    }

    @Override
    public List<Double> getBackplaneTemperatures(int backplaneAddress) throws Exception {
        return mMonitoring.getBackplaneTemperatures(backplaneAddress);
    }

    @Override
    public List<Double> getBackplaneVoltages(int backplaneAddress) throws Exception {
        return mMonitoring.getBackplaneVoltages(backplaneAddress);
    }

    @Override
    public List<Double> getBackplaneCurrents(int backplaneAddress) throws Exception {
        return mMonitoring.getBackplaneCurrents(backplaneAddress);
    }

    @Override
    public int getBackplaneFlags(int backplaneAddress) throws Exception {
        return mMonitoring.getBackplaneFlags(backplaneAddress);
    }

    @Override
    public void setBackplaneFlag(int backplaneAddress, BaseboardFlag flag, boolean state) {
        mControl.setBackplaneFlag(backplaneAddress, flag, state);
    }

    @Override
    public void updateBackplaneFirmware(int backplaneAddress, File updateFile, String expectedID) {
        mControl.updateBackplaneFirmware(backplaneAddress, updateFile, expectedID);
    }

    @Override
    public Switch.PortLink getSwitchPortLink(int backplaneAddress, int port) throws Exception {
        return mMonitoring.getSwitchPortLink(backplaneAddress, port);
    }

    @Override
    public List<Integer> getSwitchPortVlanIds(int backplaneAddress, int port) throws Exception {
        return mMonitoring.getSwitchPortVlanIds(backplaneAddress, port);
    }

    @Override
    public void setSwitchPortVlanIds(int backplaneAddress, int port, List<Integer> vlanIDs) {
        mControl.setSwitchPortVlanIds(backplaneAddress, port, vlanIDs);
    }

    @Override
    public int getSwitchPortVlanDefaultID(int switchAddress, int port) throws Exception { return -1; }

    @Override
    public Map<Integer, BaseboardInitData> getAvailableBaseboardAddresses() {
        // Baseboard discovery is answered by monitoring, as is backplane discovery in
        // getAvailableBackplaneAddresses; both return maps keyed by an integer.
        return mMonitoring.getAvailableBaseboardAddresses();
    }

    @Override
    public double getBaseboardInfrastructurePower(int baseboardAddress, Baseboard.BaseboardType baseboardType) throws Exception {
        return mMonitoring.getBaseboardInfrastructurePower(baseboardAddress, baseboardType);
    }

    @Override
    public void setBaseboardID(int baseboardAddress, int id) {
        mControl.setBaseboardID(baseboardAddress, id);
    }

    @Override
    public void setBaseboardFlag(int baseboardAddress, BaseboardFlag flag, boolean state) {
        mControl.setBaseboardFlag(baseboardAddress, flag, state);
    }

    @Override
    public int getBaseboardFlags(int baseboardAddress) throws Exception {
        // Flags arrive from monitoring as one int, while setBaseboardFlag changes a single flag
        // through control instead.
        return mMonitoring.getBaseboardFlags(baseboardAddress);
    }

    @Override
    public void updateBaseboardFirmware(int baseboardId, File updateFile, String expectedID) {
        mControl.updateBaseboardFirmware(baseboardId, updateFile, expectedID);
    }

    @Override
    public List<Double> getNodeTemperatures(int baseboardAddress) throws Exception {
        return mMonitoring.getNodeTemperatures(baseboardAddress);
    }

    @Override
    public double getNodeCurrent(int baseboardAddress, int nodeAddress) throws Exception {
        return mMonitoring.getNodeCurrent(baseboardAddress, nodeAddress);
    }

    @Override
    public double getNodePEGCurrent(int baseboardAddress) throws Exception {
        return mMonitoring.getNodePEGCurrent(baseboardAddress);
    }

    @Override
    public int getNodePowerState(int baseboardAddress, int nodeAddress) throws Exception {
        return mMonitoring.getNodePowerState(baseboardAddress, nodeAddress);
    }

    @Override
    public List<Double> getNodeVoltages(int baseboardAddress) throws Exception {
        return mMonitoring.getNodeVoltages(baseboardAddress);
    }

    // ControlInterface:

    @Override
    public void nodePowerOn(int baseboardAddress, int nodeAddress) {
        mControl.nodePowerOn(baseboardAddress, nodeAddress);
    }

    @Override
    public void nodePowerButton(int baseboardAddress, int nodeAddress) {
        mControl.nodePowerButton(baseboardAddress, nodeAddress);
    }

    @Override
    public void nodePowerHardOff(int baseboardAddress, int nodeAddress) {
        mControl.nodePowerHardOff(baseboardAddress, nodeAddress);
    }

    @Override
    public void nodeReset(int baseboardAddress, int nodeAddress) {
        mControl.nodeReset(baseboardAddress, nodeAddress);
    }

    @Override
    public void nodeSleep(int baseboardAddress, int nodeAddress) {
        mControl.nodeSleep(baseboardAddress, nodeAddress);
    }

    @Override
    public void executePendingControlTasks() {
        // enqueueControlTask, executePendingControlTasks and isPendingControlTaskListEmpty all go
        // to mControl, so queuing and running tasks stay within one object.
        mControl.executePendingControlTasks();
    }

    @Override
    public boolean isPendingControlTaskListEmpty() {
        return mControl.isPendingControlTaskListEmpty();
    }

    @Override
    public void enqueueControlTask(Callable<Boolean> task) {
        mControl.enqueueControlTask(task);
    }

    // general interface:

    @Override
    public void updateSensorValues() throws InvalidProtocolException, ReceiveTimeoutException {
        // The getters forward to the same monitoring object that this call and
        // updateSensorValuesSeldom refresh.
        mMonitoring.updateSensorValues();
    }

    @Override
    public void updateSensorValuesSeldom() throws InvalidProtocolException, ReceiveTimeoutException {
        mMonitoring.updateSensorValuesSeldom();
    }

    @Override
    public List<Integer> getFanRpms(int baseboardAddress) throws Exception {
        return mMonitoring.getFanRpms(baseboardAddress);
    }

    @Override
    public void selectKVM(int baseboardAddress, int nodeAddress) {
        mControl.selectKVM(baseboardAddress, nodeAddress);
    }

    @Override
    public void setReverseUSBMode(int baseboardAddress, boolean status) {
        // Reverse USB mode goes to control, the only delegate given the USB mode GPIO pin at
        // construction.
        mControl.setReverseUSBMode(baseboardAddress, status);
    }

    @Override
    public void setFanSpeed(int baseboardAddress, int fanID, int percent) {
        mControl.setFanSpeed(baseboardAddress, fanID, percent);
    }

    @Override
    public void setLighting(boolean status) {
        mControl.setLighting(status);
    }

    @Override
    public void setBootSource(int baseboardAddress, int nodeAddress, Node.BootSource bootSource) {
        // Boot source, power, sleep and reset requests for a node pass both addresses unchanged to
        // control.
        mControl.setBootSource(baseboardAddress, nodeAddress, bootSource);
    }

    @Override
    public void shutdown() {
        // Control has no shutdown call of its own here; the communicator it shares is shut down
        // first, then monitoring.
        mComm.shutdown();
        mMonitoring.shutdown();
    }

    @Override
    public AbstractDaemonManagement getDaemonManagement() {
        // Reads the manager through monitoring, which received the multipath manager built in the
        // constructor; no field in this class keeps it.
        return mMonitoring.getDaemonManagement();
    }

    @Override
    public long getLastUpdateTimestamp() {
        return mMonitoring.getLastUpdateTimestamp();
    }
}
