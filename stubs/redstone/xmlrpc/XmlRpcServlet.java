/*
 * Stand-in for redstone.xmlrpc.XmlRpcServlet of the redstone XML-RPC library, which no registry serves.
 * Only the members the project calls; the wire format is handed to Apache XML-RPC 3.1.3 (XmlRpcServer).
 */
package redstone.xmlrpc;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A servlet that answers XML-RPC calls (HTTP POST) with the handlers of its {@link XmlRpcServer}.
 */
public class XmlRpcServlet extends HttpServlet {

	private static final long serialVersionUID = 4005393526520475546L;

	/** Exists from construction on, so handlers may be added before the servlet container starts. */
	private final XmlRpcServer mXmlRpcServer = new XmlRpcServer();

	/**
	 * @return the server that holds this servlet's invocation handlers
	 */
	public XmlRpcServer getXmlRpcServer() {
		return mXmlRpcServer;
	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		mXmlRpcServer.execute(request, response);
	}
}
