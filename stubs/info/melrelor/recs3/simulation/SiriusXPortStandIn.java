package info.melrelor.recs3.simulation;

import info.melrelor.recs3.comm.Command;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for a Sirius board behind its XPort serial-to-Ethernet adapter: a TCP server on the
 * XPort's port 10001 that hands each request (bytes up to the 'x' terminator) to the project's
 * own SiriusSimulationCommunicator and writes back its reply. RCUMaster sirius reaches it through
 * SocketCommunicatorXPortRecs2 when serialPortLinux is 127.0.0.1.
 * Start: RCUMaster's class path, main class info.melrelor.recs3.simulation.SiriusXPortStandIn.
 */
public class SiriusXPortStandIn {

	private static final int XPORT_PORT = 10001;

	/**
	 * Serves one connection after the other until the process is ended.
	 * @param args none
	 * @throws Exception if the port cannot be bound
	 */
	public static void main(String[] args) throws Exception {
		SiriusSimulationCommunicator board = new SiriusSimulationCommunicator();
		try (ServerSocket server = new ServerSocket(XPORT_PORT)) {
			System.out.println("Serving the Sirius board on port " + XPORT_PORT);
			while (true) {
				try (Socket client = server.accept()) {
					InputStream in = client.getInputStream();
					OutputStream out = client.getOutputStream();
					ByteArrayOutputStream request = new ByteArrayOutputStream();
					int b;
					while ((b = in.read()) >= 0) {
						request.write(b);
						if (b != 'x')
							continue;
						byte[] data = request.toByteArray();
						request.reset();
						if (data[0] != '4')
							System.out.println("Command " + new String(data, "ISO-8859-1"));
						// commands without a reply act in the first call, status requests answer in the second
						board.executeCommand(new Command(0, data, false));
						Command query = new Command(0, data, true);
						board.executeCommand(query);
						if (query.getReturn() != null && query.getReturn().length > 0) {
							out.write(query.getReturn());
							out.flush();
						}
					}
				} catch (java.io.IOException e) {
					System.out.println("Connection ended: " + e.getMessage());
				}
			}
		}
	}
}
