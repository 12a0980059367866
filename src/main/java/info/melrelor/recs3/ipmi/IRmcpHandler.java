/*
 * Contract for a handler of one RMCP message class; RmcpServer dispatches datagrams by
 * getRmcpMessageClass.
 */
package info.melrelor.recs3.ipmi;

import java.net.InetAddress;

public interface IRmcpHandler
{
	int getRmcpMessageClass();

	void handleRmcpMessage(byte[] data, RmcpServer server, InetAddress address, int port);
}
