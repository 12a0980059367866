package info.melrelor.recs3.ipmi.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A generic message for responses, suitable for inner-layer protocols,
 * e.g. SMS/System or KCS or SMBus.
 */
public class IpmiResponse extends IpmiMessage {
    private final int mCompletionCode;

    protected IpmiResponse(IpmiMessage request, int completionCode,
                           byte[] data) {
        super(request.getResponderAddress(), request.getResponderLun(),
                request.getRequesterAddress(), request.getRequesterLun(),
                request.getRequesterSequence(), request.getNetworkFunction() | 0x01,
                request.getCommand(), data);
        mCompletionCode = completionCode;
    }

    public int getCompletionCode() {
        return mCompletionCode;
    }

    /**
     * This is here mostly so that it can be overridden. This base
     * class will return the getBasicIpmiPacket().
     *
     * @return The packet to send. This is useful only for full
     * responses and is virtual.
     */
    public byte[] getPacket() {
        return getBasicIpmiPacket();
    }

    /**
     * This gets a packet suitible for sending out. This is useful for
     * example if you need to manually construct a full packet, for
     * whatever reason. It is also used for RMCP messages.
     *
     * @return The packet to send.
     */
    protected byte[] getBasicIpmiPacket() {
        ByteBuffer buffer = ByteBuffer.allocate(7 + getLength() + 1);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        // Setup the header
        buffer.put((byte) getRequesterAddress());
        buffer.put((byte)((getNetworkFunction() << 2) | getRequesterLun()));

        int csum;
        csum = IpmiMessage.checksum(buffer.array(), 0, 2, 0);
        csum = -csum & 0xff;
        buffer.put((byte) csum);

        // Setup the body
        buffer.put((byte) getResponderAddress());
        buffer.put((byte)((getRequesterSequence() << 2) |
                getResponderLun()));
        buffer.put((byte) getCommand());
        buffer.put((byte) getCompletionCode());
        csum = IpmiMessage.checksum(buffer.array(), 3, 4, 0);
        csum = IpmiMessage.checksum(getData(), 0, getLength(),
                csum);
        csum = -csum & 0xff;
        buffer.put(getData());
        buffer.put((byte) csum);

        // Format the IPMI message and return it
        return buffer.array();
    }

    /**
     * For responses, this actually sends it. This is virtual, and the
     * base operation does nothing.
     */
    public void send() {
    }
}
