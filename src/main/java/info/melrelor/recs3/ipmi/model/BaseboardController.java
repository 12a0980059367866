package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.BridgeSubdevice;
import info.melrelor.recs3.ipmi.sdr.ISDRDevice;
import info.melrelor.recs3.ipmi.sdr.ISdr;
import info.melrelor.recs3.ipmi.sdr.ManagementControllerDeviceLocatorSdr;
import info.melrelor.recs3.ipmi.sdr.SdrRepositorySubdevice;
import info.melrelor.recs3.model.Baseboard;

/**
 * Control for the baseboard.
 */
public class BaseboardController extends AbstractManagementController {
    private final ISdr mSdr;
    
    /**
     * Constructor.
     * @param baseboard The baseboard.
     * @param address The address of the management controller.
     */
    public BaseboardController(Baseboard baseboard, int address) {
        final ISDRDevice sdr = new SdrRepositorySubdevice();
        addSubdevice(sdr);
        
        final NodeRouting routing = new NodeRouting(baseboard);
        addSubdevice(new BridgeSubdevice(routing));
        sdr.addDynamicSdr(routing);
        
        mSdr = new ManagementControllerDeviceLocatorSdr("Baseboard "
                + baseboard.getAddress(), address, 0, true,
                ISdr.EntityId.SYSTEM_BOARD, baseboard.getAddress(), this);
        sdr.addSdr(mSdr);
    }
    
    @Override
    public int getProductId()
    {
        return 0x0003;
    }
    
    @Override
    public void shutdown() {
        // Nothing.
    }

    @Override
    public SubdeviceType getType() {
        return null;
    }
    
    /**
     * Gets the SDR associated with this management controller.
     * @return The device locator SDR descriptor.
     */
    public ISdr getSdr() {
        return mSdr;
    }
}
