package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

import java.security.GeneralSecurityException;
import java.util.List;

/**
 * Interface to all management controllers.
 */
public interface IManagementController {
    /**
     * Handles a raw IPMI request.
     * @param request The request to handle.
     * @return The IPMI response to send back to the client.
     */
    IpmiResponse handleIpmiRequest(IpmiRequest request);
    
    /**
     * Gets the subdevices in this management controller.
     * @return The subdevices in this management controller.
     */
    List<IIpmiSubdevice> getSubdevices();
    
    /**
     * Gets the IANA Private Enterprise Number for the manufacturer,
     * in order to identify system-specific IPMI features.
     * 
     * If the manufacturer ID is not specified, then either 0, 0xFFFFFF
     * or a defined "invalid" constant should be specified.
     * 
     * @return The IANA Private Enterprise Number for the manufacturer,
     *         or another defined "invalid" constant.
     */
    int getManufacturerId();
    
    /**
     * Gets the IPMI product ID.
     * @return The IPMI product ID.
     */
    int getProductId();
    
    /**
     * Gets the BMC key. The maximum length of the key is 20 ASCII
     * characters. An empty zero-length byte array is returned if
     * no BMC key is available.
     * @return The BMC key.
     */
    byte[] getBmcKey();
    
    /**
     * Sets the BMC key. The maximum length of the key is 20 ASCII
     * characters.
     * 
     * If the BMC key contains only null bytes ("\0"), then the BMC key will
     * be removed.
     * 
     * @param bmcKey The new BMC key. The array is automatically normalized to
     *               20 bytes by inserting zeroes.
     * @throws GeneralSecurityException If encryption failed or used algorithms
     *                                  are not available.
     */
    void setBmcKey(byte[] bmcKey) throws GeneralSecurityException;
    
    /**
     * Called when the management controller should shut down
     * and release resources to the operating system.
     */
    void shutdown();
}
