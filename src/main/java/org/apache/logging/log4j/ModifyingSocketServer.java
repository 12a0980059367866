/*
 * Listens on a TCP port for serialized log events from remote socket appenders, and logs each one
 * again with its logger name prefixed by "(REMOTE host) ". run() accepts connections until
 * shutdown() clears the flag and closes the server socket. For each client it starts one
 * SocketHandler thread and keeps it in a map keyed by thread id, and each handler removes itself
 * when its read loop ends. Deserialization builds only classes whose names start with a fixed set
 * of package prefixes. Once the accept loop stops, run() shuts down and joins every handler still
 * registered.
 */
package org.apache.logging.log4j;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.io.OptionalDataException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LogEventListener;
import org.apache.logging.log4j.core.impl.Log4jLogEvent;

public class ModifyingSocketServer extends LogEventListener implements Runnable {
	

    /**
     * Packages of the classes in a serialized log event (arrays of them included), as the socket
     * appender of a remote master writes it.
     */
    private static final String[] LOG_EVENT_PACKAGES = { "java.lang.", "java.util.", "org.apache.logging.log4j.",
        "[Ljava.lang.", "[Lorg.apache.logging.log4j." };

    private final Logger mLog;

    /**
     * Volatile because shutdown() runs on a different thread than the accept loop in run().
     */
    private volatile boolean mIsActive = true;

    private final ServerSocket mServer;

    /**
     * A concurrent map, because handlers remove themselves from their own threads while run() may
     * be adding entries or iterating.
     */
    private final ConcurrentMap<Long, SocketHandler> mHandlers = new ConcurrentHashMap<Long, SocketHandler>();

    public ModifyingSocketServer(final int port) throws IOException {
    	super();
        // Binds at construction, so a port already in use fails here with an IOException.
        mServer = new ServerSocket(port);
        mLog = LogManager.getLogger(getClass().getName() + '.' + port);
    }

    public void shutdown() {
        mIsActive = false;
        try {
            // Closing the server socket makes a blocked accept() throw, so the loop wakes up and
            // sees the cleared flag.
            mServer.close();
        } catch (final IOException e) {
            // Ignore
        }
    }

    @Override
    public void run() {
        while (mIsActive) {
            try {
                final Socket clientSocket = mServer.accept();
                // Linger with timeout 0 makes a close reset the connection and discard unsent data
                // instead of waiting.
                clientSocket.setSoLinger(true, 0);
                final SocketHandler handler;
                try {
                    // Creating the ObjectInputStream reads the client's stream header, so this can
                    // block until the client writes and can fail with an IOException.
                    handler = new SocketHandler(clientSocket);
                } catch (final IOException e) {
                    mLog.error("Unable to open stream from client socket", e);
                    clientSocket.close();
                    continue;
                }
                // Registered before start(), so the handler's own removal in its finally block
                // can't happen before the put.
                mHandlers.put(handler.getId(), handler);
                handler.start();
            } catch (final IOException e) {
                // Accept errors, including the one caused by shutdown(), just return to the check
                // of the flag.
                continue;
            }
        }
        // Only handlers that haven't finished are still in the map, because finished ones removed
        // themselves.
        for (final Map.Entry<Long, SocketHandler> entry : mHandlers.entrySet()) {
            final SocketHandler handler = entry.getValue();
            handler.shutdown();
            try {
                handler.join();
            } catch (final InterruptedException ie) {
                // Ignore the exception.
            }
        }

    }

    /**
     * Handles socket requests.
     */
    private class SocketHandler extends Thread {
        private final ObjectInputStream ois;
        private final Socket socket;
        /**
         * Set by shutdown(), which also closes the socket, so a readObject blocked on it fails
         * with an IOException and ends the loop.
         */
        private boolean shutdown = false;

        public SocketHandler(final Socket socket) throws IOException {
            this.socket = socket;
            ois = new ObjectInputStream(socket.getInputStream()) {
                /**
                 * Builds only the classes that a log event is made of, so a client can't have other
                 * classes built.
                 */
                @Override
                protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    final String name = desc.getName();
                    for (final String allowed : LOG_EVENT_PACKAGES) {
                        // A prefix check: "java.util.HashMap" passes. A class outside these
                        // prefixes raises an InvalidClassException, which run() catches as an
                        // IOException, ending the connection.
                        if (name.startsWith(allowed)) {
                            return super.resolveClass(desc);
                        }
                    }
                    throw new InvalidClassException(name, "not part of a log event");
                }
            };
        }

        public void shutdown() {
            shutdown = true;
            interrupt();
            try {
                socket.close();
            } catch (final IOException e) {
                // Ignore this.
            }
        }

        @Override
        public void run() {
            boolean closed = false;
            try {
                while (!shutdown) {
                    try {
                        final LogEvent event = (LogEvent) ois.readObject();
                        // A null object from the stream is skipped and reading goes on.
                        if (event != null) {
                            // Copies every field except the logger name, which gets the client's
                            // host as a prefix, so "app.Service" becomes "(REMOTE host1)
                            // app.Service".
                            final LogEvent t = new Log4jLogEvent("(REMOTE "+((InetSocketAddress)socket.getRemoteSocketAddress()).getHostString()+") " + event.getLoggerName(), event.getMarker(), event.getLoggerFqcn(), event.getLevel(), event.getMessage(),
                            		event.getThrown(), event.getContextMap(), event.getContextStack(), event.getThreadName(), event.getSource(), event.getTimeMillis());
                        	log(t);
                        }
                    } catch (final EOFException eof) {
                        // End of stream means the client closed the connection, so the object
                        // stream is not closed separately; the finally block still closes the
                        // socket.
                        closed = true;
                        break;
                    } catch (final OptionalDataException opt) {
                        mLog.error("OptionalDataException eof="
                                + opt.eof
                                + " length="
                                + opt.length, opt);
                        break;
                    } catch (final ClassNotFoundException cnfe) {
                        mLog.error("Unable to locate LogEvent class", cnfe);
                        break;
                    } catch (final IOException ioe) {
                        mLog.error("IOException encountered while reading from socket", ioe);
                        break;
                    }
                }
                // Every other way out of the loop closes the object stream here, ignoring any
                // error.
                if (!closed) {
                    try {
                        ois.close();
                    } catch (final Exception ex) {
                        // ignore
                    }
                }
            } finally {
                try {
                    socket.close();
                } catch (final IOException e) {
                    // ignore
                }
                // Uses the same thread-id key that run() used, so finished handlers don't stay in
                // the map or get joined at shutdown.
                mHandlers.remove(Long.valueOf(getId()));
            }
        }
    }

}
