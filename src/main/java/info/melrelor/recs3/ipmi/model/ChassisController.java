/*
 * Builds the chassis management controller: an SDR repository, an event log and a bridge to the
 * routing over the RCU are added as subdevices. A LAN interface on channel 1 is also created.
 * Constructing it does not start the network; start must be called to open the LAN interface, and
 * shutdown stops it.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.BridgeSubdevice;
import info.melrelor.recs3.ipmi.EventLogSubdevice;
import info.melrelor.recs3.ipmi.ISELDevice;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ManagementControllerDeviceLocatorSdr;
import info.melrelor.recs3.ipmi.sdr.SdrRepositorySubdevice;
import info.melrelor.recs3.model.RCU;

import java.net.SocketException;

/**
 * Controller for the chassis.
 */
public class ChassisController extends AbstractManagementController {
    private static final int PRODUCT_ID = 0x0001;
    private static final byte CHANNEL_NUMBER = 0x01;
    private final LanInterface mLan;
    
    /**
     * Constructor.
     */
    public ChassisController(RCU rcu) {
        // Only created here; nothing reaches the network until start calls mLan.start.
        mLan = new LanInterface(CHANNEL_NUMBER, this);
        
        final ISDRDevice sdr = new SdrRepositorySubdevice();
        addSubdevice(sdr);
        
        final ISELDevice sel = new EventLogSubdevice();
        // Subdevices are searched in the order added, after the controller's own commands: SDR
        // repository, then event log, then bridge.
        addSubdevice(sel);
        
        final RCURouting routing = new RCURouting(rcu);
        addSubdevice(new BridgeSubdevice(routing));
        // The routing serves both as the bridge target and as a dynamic SDR source for the
        // repository.
        sdr.addDynamicSdr(routing);
        
        // Registers this controller's own device locator record at address 0x20 as the system
        // chassis entity, instance 1.
        final ManagementControllerDeviceLocatorSdr mcSdr = new ManagementControllerDeviceLocatorSdr(
                "Chassis", 0x20, 0, true, ISdr.EntityId.SYSTEM_CHASSIS, 1, this);
        sdr.addSdr(mcSdr);
    }
    
    /**
     * Starts or restarts the controller.
     * @throws SocketException If LAN interface startup fails.
     */
    public void start() throws SocketException {
        // Can be called again to restart; any socket failure from the LAN server is passed to the
        // caller.
        mLan.start();
    }
    
    /**
     * Gets the channel number assigned to this chassis controller.
     * @return The channel number assigned to this chassis controller.
     */
    public byte getChannelNumber() {
        return CHANNEL_NUMBER;
    }

    @Override
    public int getProductId() {
        return PRODUCT_ID;
    }
    
    @Override
    public void shutdown() {
        if(mLan != null) {
            mLan.shutdown();
        }
    }

    @Override
    public SubdeviceType getType() {
        return null;
    }

}
