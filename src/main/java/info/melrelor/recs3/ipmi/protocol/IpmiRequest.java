/*
 * Represents one IPMI request decoded from bytes and builds replies to it. parse checks both
 * checksums, splits the header fields out of the bytes and keeps the whole input array as the raw
 * packet. The respond overloads all route through respond(int, byte[]), so a subclass that
 * overrides it, as RmcpRequest does, changes the response type that every overload produces.
 */
package info.melrelor.recs3.ipmi.protocol;

import info.melrelor.recs3.ipmi.IIpmiCommand;

import java.util.Arrays;

/**
 * A class for a single IPMI request packet. This is given to
 * various command handlers.
 */
public class IpmiRequest extends IpmiMessage {
    private final byte[] mRawPacket;

    protected IpmiRequest(int responderAddress, int responderLun,
                          int requesterAddress, int requesterLun,
                          int requesterSequence, int networkFunction,
                          int command, byte[] data,
                          byte[] rawPacket) {
        super(responderAddress, responderLun, requesterAddress, requesterLun,
                requesterSequence, networkFunction, command, data);
        mRawPacket = rawPacket;
    }


    /**
     * Creates a new IpmiResponse object to respond to this request.
     *
     * @param completionCode The completion code for the entire
     *                       message.
     * @param data           The data that this command responds with.
     * @return The response
     */
    public IpmiResponse respond(int completionCode, byte[] data) {
        return new IpmiResponse(this, completionCode, data);
    }

    public final IpmiResponse respond(int completionCode, byte[] data, int dataLength) {
        // Arrays.copyOf cuts data to dataLength, or pads it with zero bytes when dataLength is
        // larger; for example, 4 bytes with dataLength 6 gives two trailing zeros.
        return respond(completionCode, Arrays.copyOf(data, dataLength));
    }

    public final IpmiResponse respondError(IIpmiCommand.IpmiError error) {
        // An error reply carries the error's value as its completion code and no data bytes.
        return respond(error.value, new byte[0]);
    }

    public byte[] getRawPacket() {
        return mRawPacket.clone();
    }

    public static IpmiRequest parse(byte[] data, int offset) throws IllegalArgumentException {
        // Seven bytes is the smallest frame: six header bytes plus the trailing checksum, with no
        // data.
        if(data.length - offset < 7) {
            throw new IllegalArgumentException("Length field too short");
        }
        // Bytes 0 to 2 (responder address, netFn/LUN byte and header checksum) must sum to zero
        // modulo 256. The second check does the same from byte 3 to the end of the array, so the
        // last byte must be the body checksum.
        if(IpmiRequest.checksum(data, offset, 3, 0) != 0) {
            throw new IllegalArgumentException("Checksum 1 failed");
        }
        if (IpmiRequest.checksum(data, offset + 3, data.length - 3 - offset, 0) != 0) {
            throw new IllegalArgumentException("Checksum 2 failed");
        }

        int responderAddress = (data[offset + 0]) & 0xff;
        int responderLun = (data[offset + 1]) & 0x03;
        int requesterAddress = (data[offset + 3]) & 0xff;
        int requesterLun = (data[offset + 4]) & 0x03;
        // Byte 4 holds the sequence in its top six bits and the requester LUN in the low two, so
        // 0x0A gives sequence 2 and LUN 2. Byte 1 splits the same way into network function and
        // responder LUN.
        int requesterSequence = ((data[offset + 4]) & 0xff) >> 2;
        int networkFunction = ((data[offset + 1] & 0xff) >> 2);
        int command = (data[offset + 5]) & 0xff;

        // The data runs from byte 6 up to, but not including, the final checksum byte.
        return new IpmiRequest(responderAddress, responderLun,
                requesterAddress, requesterLun,
                requesterSequence, networkFunction, command,
                Arrays.copyOfRange(data, offset + 6, data.length - 1),
                data);
    }
}
