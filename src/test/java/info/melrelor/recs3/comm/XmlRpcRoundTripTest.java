/*
 * Runs XML-RPC calls end to end: redstone client proxies post over loopback HTTP to Jetty, where a
 * wrapper checks the Authorization header before two XML-RPC servlets dispatch to their handlers.
 * startServer must run before any test, because it sets sUrl and starts the server. It registers
 * the TOR servlet before the server starts and the RCU servlet after. The RCU handler is a dynamic
 * proxy that appends each call's name and arguments to the static CALLS list. It answers with a
 * fixed string or a boolean, or throws a fault or an unchecked exception, and the tests compare
 * what the client receives with what the handler recorded.
 */
package info.melrelor.recs3.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import info.melrelor.recs3.RPC.IRCUCommands;
import info.melrelor.recs3.RPC.ITORMasterCommands;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerWrapper;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;
import redstone.xmlrpc.XmlRpcProxy;

/**
 * Master to master calls: a proxy posts over loopback HTTP to an XML-RPC servlet in Jetty, which calls the handler.
 */
public class XmlRpcRoundTripTest {

	/**
	 * This exact header value is the only one the wrapper lets through; proxy() sends it on every
	 * request, and any other value, or none, gets 401.
	 */
	private static final String AUTH = "Basic UkVDU19NYXN0ZXI6c2VjcmV0";

	/**
	 * Holds an escaped ampersand, quotes, a newline and a non-ASCII character, so equality after
	 * the round trip shows the string is carried unchanged.
	 */
	private static final String STATUS = "<rcu name=\"a &amp; b\">\n  <temp>23.5 \u00b0C</temp>\n</rcu>";

	/**
	 * Flat log of each method name followed by its arguments, shared by all tests;
	 * carriesEachArgumentAndResultType clears it first because the fault test also appends to it.
	 */
	private static final List<Object> CALLS = new ArrayList<>();

	private static Server sServer;

	private static URL sUrl;

	@BeforeClass
	public static void startServer() throws Exception {
		sServer = new Server();
		// No port is set, so Jetty binds a free one; the real port is known only after start.
		ServerConnector connector = new ServerConnector(sServer);
		connector.setHost("127.0.0.1");
		sServer.addConnector(connector);
		ServletContextHandler context = new ServletContextHandler();
		// Answers 401 unless the master credentials are sent, as the web server's /xml-rpc/* constraint does
		HandlerWrapper auth = new HandlerWrapper() {
			@Override
			public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response)
					throws IOException, ServletException {
				// A missing header gives null, which fails the equality and is refused like a
				// wrong value.
				if (AUTH.equals(request.getHeader("Authorization"))) {
					super.handle(target, base, request, response);
				} else {
					response.sendError(401);
					// Marks the request as answered so Jetty does not treat it as unhandled.
					base.setHandled(true);
				}
			}
		};
		// The context sits inside the check, so both servlet paths require the header.
		auth.setHandler(context);
		sServer.setHandler(auth);
		// Added before the server starts
		XmlRpcServletWrapper torServlet = new XmlRpcServletWrapper();
		context.addServlet(new ServletHolder(torServlet), "/xml-rpc/tor/*");
		torServlet.getXmlRpcServer().addInvocationHandler("ITORMasterCommands", new TorHandler());
		sServer.start();
		sUrl = new URL("http://127.0.0.1:" + connector.getLocalPort() + "/xml-rpc/rcu/");

		// Added to the running server, as the TOR master adds its servlets
		IRCUCommands handler = (IRCUCommands) Proxy.newProxyInstance(IRCUCommands.class.getClassLoader(),
				new Class<?>[]{IRCUCommands.class}, (proxy, method, args) -> {
					CALLS.add(method.getName());
					CALLS.addAll(Arrays.asList(args == null ? new Object[0] : args));
					switch (method.getName()) {
					case "getSerializedStatus":
						return STATUS;
					case "getRECSMasterVersion":
						throw new XmlRpcFault(7, "no version");
					case "nodePowerOn":
						throw new IllegalStateException("node locked");
					default:
						// Calls not named above answer true unless their last argument is
						// Boolean.FALSE: setBootSource(2, 3, "pxe <&>", false) gives false,
						// setSwitchPortVlanIDs(1, 5, list) gives true.
						return !Boolean.FALSE.equals(args[args.length - 1]);
					}
				});
		XmlRpcServletWrapper servlet = new XmlRpcServletWrapper();
		context.addServlet(new ServletHolder(servlet), "/xml-rpc/rcu/*");
		servlet.getXmlRpcServer().addInvocationHandler("IRCUCommands", handler);
		// One handler under two names, so calls addressed to either name reach the same proxy.
		servlet.getXmlRpcServer().addInvocationHandler("IMasterCommands", handler);
	}

	/** Like the TOR master, a handler with more public methods than its interface, some with types off the wire. */
	public static class TorHandler implements ITORMasterCommands {

		@Override
		public boolean appendToSerialConsole(String text, String rcuId) {
			return text.equals("boot ok") && rcuId.equals("RCU_0");
		}

		@Override
		public boolean startNode(String rcuId, String nodeId) {
			return false;
		}

		public boolean lockNode(Thread node) {
			return true;
		}
	}

	@AfterClass
	public static void stopServer() throws Exception {
		sServer.stop();
	}

	private static IRCUCommands proxy(String auth) {
		IRCUCommands rcu = (IRCUCommands) XmlRpcProxy.createProxy(sUrl, new Class[]{IRCUCommands.class}, false);
		((XmlRpcProxy) Proxy.getInvocationHandler(rcu)).setRequestProperty("Authorization", auth);
		return rcu;
	}

	@Test
	public void carriesEachArgumentAndResultType() {
		IRCUCommands rcu = proxy(AUTH);
		CALLS.clear();
		assertEquals(STATUS, rcu.getSerializedStatus());
		assertTrue(rcu.setSwitchPortVlanIDs(1, 5, Arrays.asList(10, 4094)));
		assertFalse(rcu.setBootSource(2, 3, "pxe <&>", false));
		assertEquals(Arrays.asList("getSerializedStatus", "setSwitchPortVlanIDs", 1, 5, Arrays.asList(10, 4094),
				"setBootSource", 2, 3, "pxe <&>", false), CALLS);
	}

	@Test
	public void faultComesBackAsDeclaredFaultOrUncheckedException() {
		IRCUCommands rcu = proxy(AUTH);
		try {
			rcu.getRECSMasterVersion();
			fail();
		} catch (XmlRpcFault e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no version"));
		}
		try {
			rcu.nodePowerOn(1, 2);
			fail();
		} catch (XmlRpcException e) {
			// A plain runtime exception on the server arrives as an XmlRpcException whose message
			// includes its text.
			assertTrue(e.getMessage(), e.getMessage().contains("node locked"));
		}
	}

	@Test
	public void handlerAddedBeforeStartWithMethodsOffTheWireIsServed() throws Exception {
		ITORMasterCommands tor = (ITORMasterCommands) XmlRpcProxy.createProxy(new URL(sUrl, "/xml-rpc/tor/"),
				new Class[]{ITORMasterCommands.class}, false);
		((XmlRpcProxy) Proxy.getInvocationHandler(tor)).setRequestProperty("Authorization", AUTH);
		assertTrue(tor.appendToSerialConsole("boot ok", "RCU_0"));
	}

	@Test(expected = XmlRpcException.class)
	public void wrongCredentialsFailUnchecked() {
		proxy("Basic d3Jvbmc6d3Jvbmc=").getSerializedStatus();
	}
}
