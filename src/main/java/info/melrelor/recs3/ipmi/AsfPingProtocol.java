/*
 * Answers ASF presence pings that arrive over RMCP. The server dispatches messages of class 0x06
 * to handleRmcpMessage. A message whose ASF type byte is 0x80 gets a fixed-layout pong built from
 * the server's RMCP version and the controller's manufacturer id, sent back to the sender's
 * address and port. Every other message type is ignored without a reply.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.model.IManagementController;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AsfPingProtocol implements IRmcpHandler
{
    private final static Logger mLog = LogManager.getLogger();

    private final static byte MESSAGE_CLASS = 0x06;
    private final static int ASF_IANA_NUMBER = 0x000011be;

    private final IManagementController mController;

    public AsfPingProtocol(IManagementController controller)
    {
        mController = controller;
    }

    @Override
    public int getRmcpMessageClass()
    {
        return MESSAGE_CLASS;
    }

    @Override
    public void handleRmcpMessage(byte[] message, RmcpServer server, InetAddress sourceIp, int sourcePort)
    {
        // Twelve bytes cover the 4-byte RMCP header, the 4-byte IANA number and the type, tag,
        // reserved and length bytes read at offsets 8 and 9; shorter messages are logged and
        // dropped.
        if (message.length < 12)
        {
            mLog.warn("LAN msg failure: message too short");
            return;
        }

        // Offset 8 is the ASF message type, following the RMCP header and the IANA number.
        if ((message[8] & 0xFF) == 0x80)
        {
            byte messageTag = message[9];
            // this is a presence ping
            ByteBuffer buffer = ByteBuffer.allocate(28);
            // The pong writes 21 bytes into a 28-byte buffer; the remaining bytes stay zero and
            // are still sent, because the full capacity is passed to sendPacket.
            buffer.order(ByteOrder.BIG_ENDIAN);

            buffer.put(server.getRmcpVersion());    // RMCP version
            buffer.put((byte) 0);                   // RMCP Reserved
            buffer.put((byte) 0xFF);                // RMCP sequence number (no ack requested here)
            buffer.put(MESSAGE_CLASS);              // RMCP message class (ASF)

            buffer.putInt(ASF_IANA_NUMBER);         // ASF IANA Enterprise Number

            buffer.put((byte) 0x40);                // ASF message type (ASF pong)
            buffer.put(messageTag);                 // copied tag from original ping
            buffer.put((byte) 0x00);                // ASF reserved
            buffer.put((byte) 0x10);                // ASF data length

            // The manufacturer id fills the first four data bytes in big-endian order.
            buffer.putInt(mController.getManufacturerId());
            buffer.putInt(0);
            buffer.put((byte) 0x81);

            server.sendPacket(buffer.array(), buffer.capacity(), sourceIp, sourcePort);
        }
    }

    /**
     * Returns the same enterprise number that is written into every pong.
     */
    public int getAsfIanaNumber()
    {
        return ASF_IANA_NUMBER;
    }
}
