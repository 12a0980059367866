package info.melrelor.recs3.management.daemon;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.DataFormatException;

import org.apache.commons.cli2.validation.InvalidArgumentException;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Access to the RECSDaemon via TCP communication. Both methods (UART/TCP) may be used
 * simultaneously.
 * 
 */
public final class TCPDaemonManagement extends AbstractDaemonManagement implements Runnable {

  private static final int DAEMON_LISTEN_PORT = 2022;

  private static final int SERVER_ENABLE_DELAY = 10;

  private final Thread mThread;

  private volatile boolean mShutdown = false;

  private ServerSocket mServerSocket;

  private final List<TCPDaemonClient> mClients = new CopyOnWriteArrayList<TCPDaemonClient>();

  private final Map<String, TCPDaemonClient> mConnectedClients = new ConcurrentHashMap<String, TCPDaemonClient>();

  /** Logger object */
  private static final Logger mLog = LogManager.getLogger();

  /**
   * Create a new TCPRECSDaemon management object, which listens on port 2022 for a new
   * RECSDaemon TCP connection
   */
  public TCPDaemonManagement() {
    mThread = new Thread(this, "TCPDaemonManagement");
    mThread.start();
  }

  @Override
  public void updateSensorValues() {
    return; // Sensors are getting updated by there own
  }

  @Override
  public void sendDaemonMessage(final int baseboardID, final int moduleID, final byte[] message) {
    final String nodeId = baseboardID + "-" + moduleID;
    final TCPDaemonClient client = mConnectedClients.get(nodeId);
    if (client != null) {
      client.sendMessage(message);
    } else {
      mLog.error("No message yet received from " + nodeId + ", could not determine connection");
    }
  }

  @Override
  public void run() {
    mLog.debug("Waiting 10 s before enabling...");
    for (int i = 0; i < SERVER_ENABLE_DELAY; i++) {
      try {
        Thread.sleep(1000);
      }
      catch (final InterruptedException e) {
      }
      if (mShutdown) {
        return;
      }
    }

    mServerSocket = null;
    try {
      mServerSocket = new ServerSocket(DAEMON_LISTEN_PORT);
      mLog.info("Listening for RECSDaemons on port " + DAEMON_LISTEN_PORT + "...");

      do {
        try {
          final Socket connection = mServerSocket.accept();
          mClients.add(new TCPDaemonClient(this, connection));
        }
        catch (final IOException e) {
          if (!mShutdown) {
            mLog.error("Could not accept incomming connection: " + e.getMessage());
          }
        }
      } while (!mShutdown);
    }
    catch (final IOException e) {
      mLog.error("Could not create listening socket: " + e.getMessage());
    }

    if (mServerSocket != null) {
      try {
        mServerSocket.close();
      }
      catch (final IOException e) {
      }
    }
  }

  @Override
  public void shutdown() {
    mShutdown = true;
    for (TCPDaemonClient c : mClients) {
      c.shutdown();
    }
    if (mServerSocket != null) {
      try {
        mServerSocket.close();
      }
      catch (final IOException e) {
      }
    }
    try {
      mThread.join();
    }
    catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /**
   * Handles a client connected via TCP
   * 
   * 
   */
  private static class TCPDaemonClient implements Runnable {
    private static final int TCP_HEADER_SIZE = 8; // 'R' 'E' 'C' 'S' <baseboardID> <slotID> <length high> <length low>

    private static final int MSG_HEADER_SIZE = 4; // <type> <baseboardID> <slotID>

    private final TCPDaemonManagement mManagement;

    private final Socket mConnection;

    private final Thread mThread;

    private volatile boolean mShutdown;

    public TCPDaemonClient(final TCPDaemonManagement management, final Socket connection) {
      mManagement = management;
      mConnection = connection;
      mShutdown = false;

      mThread = new Thread(this, "TCPDaemonClient");
      mThread.start();
    }

    public void sendMessage(final byte[] message) {
      if (mConnection.isConnected() && !mShutdown) {
        try {
          final OutputStream s = mConnection.getOutputStream();

          // Send standard TCP header
          s.write(82); // 'R'
          s.write(69); // 'E'
          s.write(67); // 'C'
          s.write(83); // 'S'
          s.write(0x00);
          s.write(0x00);
          s.write((message.length >> 8) & 0xff);
          s.write((message.length) & 0xff);

          // Send actual data
          s.write(message);
          s.flush();
        }
        catch (final IOException e) {
          mLog.error("Could not send message: " + e.getMessage());
        }
      }
    }

    @Override
    public void run() {
      try {
        final BufferedInputStream is = new BufferedInputStream(mConnection.getInputStream());

        // Our position in the buffer
        int bufferPos = 0;
        int read;

        byte[] data = new byte[65768]; // receive buffer

        do {
          // Read as much as possible from the stream
          read = is.read(data, bufferPos, data.length - bufferPos);

          if (read > 0) {
            bufferPos += read;
            // Handle every complete message in the buffer before reading again
            int before;
            do {
            before = bufferPos;

            //noinspection StatementWithEmptyBody
            if (bufferPos <= TCP_HEADER_SIZE) {
              // Nothing to read
            } else if (data[0] == 0x52 && data[1] == 0x45 && data[2] == 0x43 && data[3] == 0x53) {
              // Header set, might at least have header + some data now

              final int length = ((data[6] & 0xff) << 8) | (data[7] & 0xff);

              //noinspection StatementWithEmptyBody
              if (length < MSG_HEADER_SIZE) {
                // Length cannot hold a message header: clear the buffer and wait for our next chance
                mLog.error("Invalid message length " + length + " from " + mConnection.getInetAddress().getHostAddress());
                bufferPos = 0;
              } else if (bufferPos < TCP_HEADER_SIZE + length) {
                // We might have read parts of the message, but not the
                // whole yet
              } else {
                // Read at least one message, proceed...
                final int msgType = data[TCP_HEADER_SIZE];
                final int baseboardId = data[TCP_HEADER_SIZE - 4];
                final int slot = data[TCP_HEADER_SIZE - 3];

                final String nodeId = baseboardId + "-" + slot;

                if (mManagement.mConnectedClients.putIfAbsent(nodeId, this) == null) {
                  // We did not know this node yet, it was added to the lookup
                  // table
                  mLog.debug("Added connection with " + mConnection.getInetAddress() + " as connection for node " + nodeId);
                }

                try {
                  mManagement.parseMessageWithoutHeader(msgType, baseboardId, slot,
                      Arrays.copyOfRange(data, TCP_HEADER_SIZE + MSG_HEADER_SIZE, TCP_HEADER_SIZE + length));
                }
                catch (final DataFormatException e) {
                  mLog.error("Error parsing data from " + mConnection.getInetAddress().getHostAddress() + ": " + e.getMessage());
                }
                catch (final InvalidArgumentException e) {
                  mLog.error("Error parsing data from " + mConnection.getInetAddress().getHostAddress() + ": " + e.getMessage());
                }
                System.arraycopy(data, TCP_HEADER_SIZE + length, data, 0,
                    bufferPos - (TCP_HEADER_SIZE + length));

                bufferPos -= TCP_HEADER_SIZE + length;
              }
            } else {
              // No valid header: clear the buffer and wait for our next chance
              bufferPos = 0;
            }
            } while (bufferPos > 0 && bufferPos < before);
          } else if (read == -1) {
            // Disconnected
            mLog.debug(mConnection.getInetAddress().getHostAddress() + " disconnected");
            break;
          }
        } while (mConnection.isConnected() && !mShutdown);

      }
      catch (final IOException e) {
        mLog.catching(e);
      } finally {
        try {
          mConnection.close();
        }
        catch (final IOException e) {
        }
        mManagement.mClients.remove(this);
        mManagement.mConnectedClients.values().remove(this);
      }
    }

    public void shutdown() {
      mShutdown = true;
      try {
        mConnection.close();
      }
      catch (final IOException e) {
      }
    }
  }
}
