/*
 * Dispatches IPMI requests for a management controller to an ordered list of subdevices and keeps
 * the BMC key and system GUID in the configuration. A request goes to handleIpmiRequest, which
 * asks each subdevice in turn for a command object and runs the first one found, or answers with
 * an invalid command code. The controller registers itself first, so its own application commands
 * win over subdevices that subclasses add later. The BMC key is held only as Base64 AES
 * ciphertext, encrypted in setBmcKey and decrypted in getBmcKey.
 */
package info.melrelor.recs3.ipmi.model;

import info.melrelor.recs3.ipmi.IIpmiCommand;
import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiCommand;
import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiError;
import info.melrelor.recs3.ipmi.IIpmiCommand.IpmiNetFn;
import info.melrelor.recs3.ipmi.commands.GetDeviceIdCommand;
import info.melrelor.recs3.ipmi.commands.GetSelfTestResultsCommand;
import info.melrelor.recs3.ipmi.commands.GetUserAccessCommand;
import info.melrelor.recs3.ipmi.commands.GetUserNameCommand;
import info.melrelor.recs3.ipmi.commands.SetChannelSecurityKeyCommand;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.KeyLoader;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Abstract class for managing IPMI request handlers.
 */
public abstract class AbstractManagementController implements
        IManagementController, IIpmiSubdevice {
    /** The IANA enterprise number of the manufacturer. */
    private static final int MANUFACTURER_ID = 47597;
    /**
     * Search order for dispatch: this controller first, then subdevices in the order addSubdevice
     * was called.
     */
    private final List<IIpmiSubdevice> mSubdevices;
    /**
     * Base64 text of the encrypted key as read from the configuration; an empty string means no
     * key is set.
     */
    private String mBmcKey = Config.getProperty("bmcKey", "");

    private static final Logger mLog = LogManager.getLogger();
    
    /**
     * Constructor.
     */
    public AbstractManagementController() {
        mSubdevices = new ArrayList<IIpmiSubdevice>();
        mSubdevices.add(this);
    }
    
    @Override
    public IpmiResponse handleIpmiRequest(IpmiRequest request) {
        IIpmiCommand cmd = null;
        
        // The first subdevice that returns a non-null command handles the request; later ones are
        // never asked.
        for (IIpmiSubdevice sd : mSubdevices) {
            cmd = sd.getCommand(request.getNetworkFunction(),
                    request.getCommand(), request.getData());
            
            if (cmd != null) {
                break;
            }
        }
        
        if (cmd == null) {
            if (request.getNetworkFunction() == IpmiNetFn.IPMI_GROUP_EXTENSION_NETFN.value) {
                mLog.warn("Unknown group extension command 0x"
                        + Integer.toHexString(request.getCommand()) + " (group 0x"
                        + Integer.toHexString(request.getData()[0]) + ")");
                // Unknown group extension commands echo the group byte from the first data byte
                // back as response data alongside the invalid command code.
                return request.respond(
                        IpmiError.IPMI_INVALID_CMD_CC.value,
                        new byte[] { request.getData()[0] });
            } else if(request.getNetworkFunction() >= 0x30 && request.getNetworkFunction() <= 0x3F) {
                mLog.warn("Unknown OEM command 0x"
                        + Integer.toHexString(request.getCommand()));
            } else {
                mLog.warn("Unknown command 0x"
                        + Integer.toHexString(request.getCommand())
                        + " with netFn=0x"
                        + Integer.toHexString(request.getNetworkFunction()));
            }
                return request.respondError(IpmiError.IPMI_INVALID_CMD_CC);
        }
        
        return cmd.execute(request);
    }
    
    /**
     * Adds a new subdevice to the management controller.
     * @param subDev New subdevice to add.
     */
    protected void addSubdevice(IIpmiSubdevice subDev) {
        mSubdevices.add(subDev);
    }
    
    @Override
    public List<IIpmiSubdevice> getSubdevices() {
        // Callers get a read-only view, so subdevices can only be added through addSubdevice.
        return Collections.unmodifiableList(mSubdevices);
    }
    
    @Override
    public abstract SubdeviceType getType();
    
    @Override
    public IIpmiCommand getCommand(int netFn, int command, byte[] data) {
        if (netFn == IpmiNetFn.IPMI_APP_NETFN.value) {
            if (command == IpmiCommand.IPMI_GET_DEVICE_ID_CMD.value) {
                mLog.debug("Handling IPMI_GET_DEVICE_ID_CMD");
                // A new command object is built for every request, carrying the request data it
                // parsed in its constructor.
                return new GetDeviceIdCommand(this);
                
            } else if (command == IpmiCommand.IPMI_GET_SELF_TEST_RESULTS_CMD
                    .value) {
                mLog.debug("Handling IPMI_GET_SELF_TEST_RESULTS_CMD");
                return new GetSelfTestResultsCommand();
                
            } else if(command == IpmiCommand.IPMI_GET_USER_ACCESS_CMD.value) {
                mLog.debug("Handling IPMI_GET_USER_ACCESS_CMD");
                return new GetUserAccessCommand(data);
            } else if(command == IpmiCommand.IPMI_GET_USER_NAME_CMD.value) {
                mLog.debug("Handling IPMI_GET_USER_NAME_CMD");
                return new GetUserNameCommand(data);
            } else if(command == IpmiCommand.IPMI_SET_CHANNEL_SECURITY_KEY_CMD.value) {
                mLog.debug("Handling IPMI_SET_CHANNEL_SECURITY_KEY_CMD");
                return new SetChannelSecurityKeyCommand(this, data);
            }
        }
        
        return null;
    }
    
    /**
     * Gets the SMBIOS system GUID for this group of subdevices.
     * @return The GUID for this group of subdevices.
     */
    public static byte[] getSystemGuid() {
        String strGuid = Config.getProperty("systemGuid", "");
        if(strGuid.isEmpty()) {
            // The first call with no stored GUID generates a random one and saves it, so later
            // calls and restarts return the same value.
            strGuid = UUID.randomUUID().toString();
            Config.setProperty("systemGuid", strGuid);
        }
        
        UUID uuid = UUID.fromString(strGuid);
        final ByteBuffer bb = ByteBuffer.wrap(new byte[16]);
        // ByteBuffer writes big-endian, so the result is the 16 UUID bytes in the order they
        // appear in the textual form.
        bb.putLong(uuid.getMostSignificantBits());
        bb.putLong(uuid.getLeastSignificantBits());
        return bb.array();
    }

    @Override
    public int getManufacturerId()
    {
        return MANUFACTURER_ID;
    }
    
    @Override
    public byte[] getBmcKey() {
        if(mBmcKey == null || mBmcKey.isEmpty()) {
            // Callers treat an empty array as no key; the channel security key read turns it into
            // 20 zero bytes.
            return new byte[0];
        } else {
            try {
                // Decrpyt the BMC Key value
                Key key = new SecretKeySpec(KeyLoader.getIpmiPwKey(), "AES");
                Cipher cipher = Cipher.getInstance("AES");
                cipher.init(Cipher.DECRYPT_MODE, key);
                byte[] encValue = DatatypeConverter.parseBase64Binary(mBmcKey);
                
                return cipher.doFinal(encValue);
            } catch(GeneralSecurityException e) {
                mLog.error("Failed to decrypt IPMI password: " + e.toString());
                // A corrupt or unreadable stored value is reported like a missing key rather than
                // thrown.
                return new byte[0];
            }
        }
    }
    
    @Override
    public void setBmcKey(byte[] bmcKey) throws GeneralSecurityException {
        // Normalize the key
        if(bmcKey != null && bmcKey.length != 20) {
            // Pads with zeros or truncates to 20 bytes; a 5-byte key becomes the 5 bytes followed
            // by 15 zeros.
            bmcKey = Arrays.copyOf(bmcKey, 20);
        }
        
        boolean isNull = true;
        if(bmcKey != null) {
            for(int i=0; i<bmcKey.length; ++i) {
                if(bmcKey[i] != 0) {
                    isNull = false;
                    break;
                }
            }
        } else {
            isNull = true;
        }
        
        // A null key or one of all zero bytes clears the stored key, so it later reads back as
        // empty.
        if(isNull) {
            mBmcKey = "";
        } else {
            // Encrypt the BMC Key value
            Key key = new SecretKeySpec(KeyLoader.getIpmiPwKey(), "AES");
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] encValue = cipher.doFinal(bmcKey);
            mBmcKey = DatatypeConverter.printBase64Binary(encValue);
        }
        // Persists the new value, or the empty string when cleared, so the key survives a restart.
        Config.setProperty("bmcKey", mBmcKey);
    }
}
