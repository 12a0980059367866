package info.melrelor.recs3.ipmi.protocol;

/**
 * General class for a single IPMI message.
 * This is given to various command handlers.
 * This is an superclass to Request and Response
 * messages. It forms the base of the message, and can
 * also be used to reprocess a message (possibly
 * flowing in the wrong direction) after modification.
 */
public class IpmiMessage implements Cloneable {
    /**
     * Code of the software entity that is to receive this IPMI message.
     */
    private int mResponderAddress;
    /**
     * LUN of the software entity that is to receive this IPMI message.
     */
    private int mResponderLun;
    /**
     * Code of the software entity that sent this IPMI message.
     * Responses need to be sent to this address.
     */
    private int mRequesterAddress;
    /**
     * LUN of the software entity that sent this IPMI message.
     */
    private int mRequesterLun;
    /**
     * Sequence number of this IPMI message.
     */
    private int mRequesterSequence;
    /**
     * Network function for this IPMI command.
     */
    private int mNetworkFunction;
    /**
     * Command ID for this IPMI message.
     */
    private int mCommand;
    /**
     * A byte array of the data associated with this IPMI message. null is
     * ok.
     */
    private byte[] mData;

    protected IpmiMessage(int responderAddress, int responderLun,
                          int requesterAddress, int requesterLun,
                          int requesterSequence, int networkFunction,
                          int command, byte[] data) {
        mResponderAddress = responderAddress;
        mResponderLun = responderLun;
        mRequesterAddress = requesterAddress;
        mRequesterLun = requesterLun;
        mRequesterSequence = requesterSequence;
        mNetworkFunction = networkFunction;
        mCommand = command;
        if(data == null) {
            mData = null;
        } else {
            mData = data.clone();
        }
    }

    public int getResponderAddress() {
        return mResponderAddress;
    }

    public int getResponderLun() {
        return mResponderLun;
    }

    public int getRequesterAddress() {
        return mRequesterAddress;
    }

    public int getRequesterLun() {
        return mRequesterLun;
    }

    public int getRequesterSequence() {
        return mRequesterSequence;
    }

    public int getNetworkFunction() {
        return mNetworkFunction;
    }

    public void setNetworkFunction(int networkFunction) {
        mNetworkFunction = networkFunction;
    }

    public int getCommand() {
        return mCommand;
    }

    public void setCommand(int command) {
        mCommand = command;
    }

    public byte[] getData() {
        if(mData == null) {
            return new byte[0];
        }

        return mData.clone();
    }

    public int getLength() {
        if(mData == null) {
            return 0;
        }

        return mData.length;
    }

    /**
     * Wraps this message, so that it is used on the return path from a request.
     * This lets you reuse the same data for several layers of wrapping.
     *
     * @param request The request to take from
     * @return A new copy of the IpmiMessage adjusted
     */
    public IpmiMessage wrap(IpmiMessage request) throws CloneNotSupportedException {
        IpmiMessage ret = (IpmiMessage)clone();

        ret.mResponderAddress = request.mResponderAddress;
        ret.mResponderLun = request.mResponderLun;
        ret.mRequesterAddress = request.mRequesterAddress;
        ret.mRequesterLun = request.mRequesterLun;
        ret.mRequesterSequence = request.mRequesterSequence;
        ret.mNetworkFunction = request.mNetworkFunction;
        ret.mCommand = request.mCommand;
        ret.mData = request.mData;

        return ret;
    }

    public int getUInt16(int offset) {
        return getUInt16(mData, offset);
    }

    public long getUInt32(int offset) {
        return getUInt32(mData, offset);
    }

    public static int getUInt16(byte[] _data, int offset) {
        return ((_data[offset + 0] & 0xff)) |
                ((_data[offset + 1] & 0xff) << 8);
    }

    public static long getUInt32(byte[] _data, int offset) {
        return ((_data[offset + 0] & 0xffL)) |
                ((_data[offset + 1] & 0xffL) << 8) |
                ((_data[offset + 2] & 0xffL) << 16) |
                ((_data[offset + 3] & 0xffL) << 24);
    }

    public static void setUInt16(byte[] _data, int offset, int value) {
        _data[offset + 0] = (byte) ((value >> 0) & 0xff);
        _data[offset + 1] = (byte) ((value >> 8) & 0xff);
    }

    public static void setUInt32(byte[] _data, int offset, long value) {
        _data[offset + 0] = (byte) ((value >> 0) & 0xffL);
        _data[offset + 1] = (byte) ((value >> 8) & 0xffL);
        _data[offset + 2] = (byte) ((value >> 16) & 0xffL);
        _data[offset + 3] = (byte) ((value >> 24) & 0xffL);
    }

    public static int checksum(byte[] data, int offset, int length, int start) {
        int csum = start;
        int len = length;
        int off = offset;

        while(len > 0) {
            csum = csum + data[off] & 0xff;
            len--;
            off++;
        }

        return csum;
    }
}
