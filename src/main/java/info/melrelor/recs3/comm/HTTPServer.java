/*
 * Builds and owns one embedded Jetty server that serves a web application context behind HTTP
 * Basic authentication, listening over HTTP, HTTPS or both depending on the configured ports. The
 * constructor creates the connectors, a constraint security handler with role rules per path, a
 * login service backed by the user manager, and the WebAppContext. Callers then add servlets to
 * that context through the addRPC overloads and the enable methods, and call start. When HTTPS is
 * configured, the constructor also replaces the JVM-wide defaults for outgoing HttpsURLConnection.
 * getInstance creates the singleton lazily, and shutdown stops it and clears it, so the next
 * getInstance builds a fresh server that re-reads the configuration and certificate choice.
 */
package info.melrelor.recs3.comm;

import com.sun.jersey.spi.container.servlet.ServletContainer;
import com.vaadin.server.VaadinServlet;

import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.RPC.IRCUCommands;
import info.melrelor.recs3.RPC.IRPUCommands;
import info.melrelor.recs3.RPC.ITORMasterCommands;
import info.melrelor.recs3.user.UserManager;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.KeyLoader;
import info.melrelor.recs3.utils.UserManagerLoginServiceAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;
import javax.servlet.Servlet;
import javax.servlet.ServletException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.security.ConstraintMapping;
import org.eclipse.jetty.security.ConstraintSecurityHandler;
import org.eclipse.jetty.security.authentication.BasicAuthenticator;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.servlet.ServletMapping;
import org.eclipse.jetty.util.security.Constraint;
import org.eclipse.jetty.util.security.Credential;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.eclipse.jetty.webapp.WebAppContext;

import uk.co.mccnet.keyutil.JKSKeyStoreUtil;
import uk.co.mccnet.keyutil.JKSKeyStoreUtilException;
import uk.co.mccnet.keyutil.PEMFile;

public final class HTTPServer {

	/**
	 * The single instance, created by getInstance and cleared by shutdown; both methods
	 * synchronize on the class.
	 */
	private static HTTPServer mInstance;

	/**
	 * Connectors and handlers are attached in the constructor, and the server only listens after
	 * start.
	 */
	private final Server mServer = new Server();

	private final WebAppContext mWebAppContext;

	/**
	 * A port of zero or less disables that connector. mSecurePort is also set to -1 when HTTPS
	 * setup fails, which makes getPreferredPort and getPreferredProtocol fall back to plain HTTP.
	 */
	private int mPort = Config.getPropertyInt("webServerPort", 80);
	private int mSecurePort = Config.getPropertyInt("webServerSecurePort", 443);

	private static transient Logger mLog = LogManager.getLogger();

	private HTTPServer() {

		// This ensures at least one protocol is requested. For example, if both ports are
		// configured as 0, the server comes up with HTTP on port 80.
		if (mPort == 0 && mSecurePort == 0) {
			mLog.error("HTTP and HTTPS where disabled, enabling HTTP on port 80!");
			mPort = 80;
		}

		/* Setup HTTP/HTTPS services */
		HttpConfiguration http_config = new HttpConfiguration();
		// The output buffer is 32768 bytes (32 KiB) per response; the HTTPS configuration below
		// copies this setting.
		http_config.setOutputBufferSize(32768);

		// The secure scheme and port are stored on the shared configuration, so the HTTPS
		// configuration that copies it carries them too.
		if (mSecurePort > 0) {
			http_config.setSecureScheme("https");
			http_config.setSecurePort(mSecurePort);
		}

		List<Connector> connectors = new ArrayList<>(2);

		if (mPort > 0) {

			ServerConnector http = new ServerConnector(mServer, new HttpConnectionFactory(http_config));
			http.setPort(mPort);
			// The idle timeout is 30000 ms, i.e. plain HTTP connections are closed after 30
			// seconds without traffic.
			http.setIdleTimeout(30000);
			connectors.add(http);

		}

		if (mSecurePort > 0) {

			/* Try to create HTTPS connector */
			File keystoreFile;
			String keystorePw;

			// The same flag chooses both the keystore file and its password. setCustomCert saves
			// conf/keystore_user with the password used here, so the two must stay in step.
			if (Config.getPropertyBool("useCustomCert", false)) {
				keystoreFile = new File("conf/keystore_user");
				keystorePw = "CHANGE_ME_CUSTOM_KEYSTORE_PASSWORD";
				mLog.info("Using custom certificate");
			} else {
				keystoreFile = new File("conf/keystore");
				keystorePw = "CHANGE_ME_KEYSTORE_PASSWORD";
			}

			// If the keystore is missing, no HTTPS connector is added and mSecurePort becomes -1.
			if (keystoreFile.exists()) {
				SslContextFactory sslContextFactory = new SslContextFactory();
				sslContextFactory.setKeyStorePath(keystoreFile.getAbsolutePath());
				sslContextFactory.setKeyStorePassword(keystorePw);

				// This copies the plain configuration, including the buffer size and secure port,
				// and adds SecureRequestCustomizer so requests on this connector are marked
				// secure.
				HttpConfiguration https_config = new HttpConfiguration(http_config);
				https_config.addCustomizer(new SecureRequestCustomizer());

				// HTTPS Connector
				ServerConnector https = new ServerConnector(
						mServer,
						new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
						new HttpConnectionFactory(https_config));
				https.setPort(mSecurePort);
				// 500000 ms is about 8.3 minutes, much longer than the 30 s used for plain HTTP.
				https.setIdleTimeout(500000);
				connectors.add(https);

				// This block sets up client-side trust for outgoing connections from the server's
				// own keystore. With a custom certificate, the default keystore is merged in so
				// that the built-in certificate is still trusted alongside the custom one.
				try {
					/* Use the server keystore as truststore */
					JKSKeyStoreUtil jksKeyStoreUtil = new JKSKeyStoreUtil(keystoreFile, keystorePw);
					if (Config.getPropertyBool("useCustomCert", false)) {
						JKSKeyStoreUtil importJKSU = new JKSKeyStoreUtil(new File("conf/keystore"), "CHANGE_ME_KEYSTORE_PASSWORD");
						jksKeyStoreUtil.importJKSKeyStore(importJKSU);
					}
					TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					trustManagerFactory.init(jksKeyStoreUtil.getKeyStore()); // must use keystore loaded with your server certificate

					// No key managers are passed to init below, so this context presents no client
					// certificate and only checks peers against the keystore entries.
					SSLContext sslContext = SSLContext.getInstance("SSL");

					// Accept every host name
					HostnameVerifier hostnameVerifier = new HostnameVerifier() {
						@Override
						public boolean verify(String hostname, SSLSession session) {
							return true;
						}
					};

					sslContext.init(null, trustManagerFactory.getTrustManagers(), new java.security.SecureRandom());

					/* Set the JRE defaults used when creating new HTTPS connections */
					HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
					// Both defaults are process-wide and apply to every HttpsURLConnection created
					// after this point, not just to connections made by this class.
					HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					mLog.error("Could not configure client SSL certificates: " + e.toString());
					mSecurePort = -1;
				}
			} else {
				mLog.error("Could not find keystore, HTTPS will be unavailable!");
				mSecurePort = -1;
			}
		}

		mServer.setConnectors(connectors.toArray(new Connector[connectors.size()]));

		/* Set handler to secure the webinterface */
		ConstraintSecurityHandler security = new ConstraintSecurityHandler();
		// The security handler is the server's top-level handler and wraps the web app context
		// (set at the end of the constructor), so every request passes the constraints before
		// reaching a servlet.
		mServer.setHandler(security);

		/* URL authentication settings */
		Constraint webGuiConstraint = new Constraint();
		webGuiConstraint.setName("auth");
		webGuiConstraint.setAuthenticate(true);
		webGuiConstraint.setRoles(new String[]{"readonly", "user", "admin", "rpc"});

		Constraint rpcConstraint = new Constraint();
		rpcConstraint.setName("auth");
		rpcConstraint.setAuthenticate(true);
		rpcConstraint.setRoles(new String[]{"rpc"});

		Constraint restConstraint = new Constraint();
		restConstraint.setName("auth");
		restConstraint.setAuthenticate(true);
		restConstraint.setRoles(new String[]{"rest", "readonly", "user", "admin"});

		ConstraintMapping webGuiMapping = new ConstraintMapping();
		webGuiMapping.setPathSpec("/*");
		webGuiMapping.setConstraint(webGuiConstraint);

		ConstraintMapping rpcMapping = new ConstraintMapping();
		rpcMapping.setPathSpec("/xml-rpc/*");
		rpcMapping.setConstraint(rpcConstraint);

		ConstraintMapping restMapping = new ConstraintMapping();
		restMapping.setPathSpec("/REST/*");
		restMapping.setConstraint(restConstraint);

		security.setConstraintMappings(new ConstraintMapping[]{webGuiMapping, rpcMapping, restMapping});
		// With Basic authentication, credentials are sent with each request and checked by the
		// login service set below.
		security.setAuthenticator(new BasicAuthenticator());
		// The adapter checks logins against the UserManager singleton; the second argument is the
		// realm name shown in the Basic challenge.
		UserManagerLoginServiceAdapter adapter = new UserManagerLoginServiceAdapter(UserManager.getInstance(), "RECS|Box");

		/* Add virtual users */
		Credential rpcUser = KeyLoader.getRpcCredential();
		adapter.addVirtualUser("RECS_Master", rpcUser, new String[]{"rpc"});

		security.setLoginService(adapter);

		mWebAppContext = new WebAppContext();
		mWebAppContext.setContextPath("/");
		// Static files are resolved from the WebContent directory relative to the process's
		// working directory.
		mWebAppContext.setResourceBase("WebContent");

		/* Disable default webdefaults.xml to enable servlets */
		mWebAppContext.setDefaultsDescriptor(null);

		// This nests the web app context under the security handler, completing the chain server,
		// security handler, web app context.
		security.setHandler(mWebAppContext);
	}

	public void start() throws Exception {
		mServer.start();
	}

	/**
	 * stop is followed by join, which waits for the server threads to finish before the instance
	 * is cleared. If either call throws, the trace is printed and mInstance stays set.
	 */
	public static synchronized void shutdown() {
		try {
			if (mInstance != null) {
				mInstance.mServer.stop();
				mInstance.mServer.join();
				mInstance = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static synchronized HTTPServer getInstance() {
		if (mInstance == null) {
			mInstance = new HTTPServer();
		}
		return mInstance;
	}

	/**
	 * Each addRPC overload creates its own XML-RPC servlet under /xml-rpc/, which only the rpc
	 * role may reach. This overload registers the same object under both the IRCUCommands and
	 * IMasterCommands handler names.
	 */
	public void addRPC(IRCUCommands rpc) {

		XmlRpcServletWrapper xmlRpcServlet = new XmlRpcServletWrapper();
		ServletHolder rpcHolder = new ServletHolder(xmlRpcServlet);
		rpcHolder.setInitParameter("streamMessages", "1");

		mWebAppContext.addServlet(rpcHolder, "/xml-rpc/rcu/*");

		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("IRCUCommands", rpc);
		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("IMasterCommands", rpc);
	}

	public void addRPC(IRPUCommands rpc) {

		XmlRpcServletWrapper xmlRpcServlet = new XmlRpcServletWrapper();
		ServletHolder rpcHolder = new ServletHolder(xmlRpcServlet);
		rpcHolder.setInitParameter("streamMessages", "1");

		mWebAppContext.addServlet(rpcHolder, "/xml-rpc/rpu/*");

		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("IRPUCommands", rpc);
		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("IMasterCommands", rpc);
	}

	public void addRPC(IMasterCommands rpc) {

		XmlRpcServletWrapper xmlRpcServlet = new XmlRpcServletWrapper();
		ServletHolder rpcHolder = new ServletHolder(xmlRpcServlet);
		rpcHolder.setInitParameter("streamMessages", "1");

		mWebAppContext.addServlet(rpcHolder, "/xml-rpc/torserver/*");

		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("IMasterCommands", rpc);
	}

	public void addRPC(ITORMasterCommands rpc) {

		XmlRpcServletWrapper xmlRpcServlet = new XmlRpcServletWrapper();
		ServletHolder rpcHolder = new ServletHolder(xmlRpcServlet);
		rpcHolder.setInitParameter("streamMessages", "1");

		mWebAppContext.addServlet(rpcHolder, "/xml-rpc/tor/*");

		xmlRpcServlet.getXmlRpcServer().addInvocationHandler("ITORMasterCommands", rpc);
	}

	public void enableWebinterface() {
		ServletHolder vaadinLoader = new ServletHolder(new VaadinServlet());
		vaadinLoader.setInitParameter("UI", "info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface");
		vaadinLoader.setInitParameter("widgetset", "com.vaadin.DefaultWidgetSet");
		// productionMode comes from configuration as a string and defaults to "true".
		vaadinLoader.setInitParameter("productionMode", Config.getProperty("productionMode", "true"));
		mWebAppContext.addServlet(vaadinLoader, "/*");
		mWebAppContext.addServlet(vaadinLoader, "/VAADIN/*");
	}

	public void enableRESTInterface() {

		ServletHolder restHolder = new ServletHolder(ServletContainer.class);
		restHolder.setInitParameter("com.sun.jersey.config.property.resourceConfigClass", "com.sun.jersey.api.core.PackagesResourceConfig");
		restHolder.setInitParameter("com.sun.jersey.config.property.packages", "info.melrelor.recs3.tor_master.rest");

		mWebAppContext.addServlet(restHolder, "/REST/*");
	}

	/**
	 * This rebuilds the handler's servlet and mapping arrays without any Jersey ServletContainer.
	 * A holder whose servlet cannot be obtained is kept, and mappings are removed by the names of
	 * the dropped holders.
	 */
	public void disableRESTInterface() {

		ServletHandler handler = mWebAppContext.getServletHandler();
		List<ServletHolder> servlets = new ArrayList<>();
		Set<String> names = new HashSet<>();

		/* Iterate over all servlets and remember all jersey servlets */
		for (ServletHolder holder : handler.getServlets()) {
			try {
				Servlet servlet = holder.getServlet();

				if (ServletContainer.class.isInstance(servlet)) {
					names.add(holder.getName());
				} else {
					servlets.add(holder);
				}
			} catch (ServletException e) {
				// If getServlet fails, the holder's type is unknown, so it is kept rather than
				// removed.
				servlets.add(holder);
			}
		}

		/* Iterate over all mappings and filter the mappings of jersey servlets */
		List<ServletMapping> mappings = new ArrayList<>();
		for (ServletMapping mapping : handler.getServletMappings()) {
			if (!names.contains(mapping.getServletName())) {
				mappings.add(mapping);
			}
		}

		/* Set new mappings and servlets */
		handler.setServletMappings(mappings.toArray(new ServletMapping[mappings.size()]));
		handler.setServlets(servlets.toArray(new ServletHolder[servlets.size()]));
	}

	public int getSecurePort() {
		return mSecurePort;
	}

	public int getPort() {
		return mPort;
	}

	public static int getPreferredPort() {
		// For example, with mSecurePort 443 the result is 443. With mSecurePort -1 after a failed
		// HTTPS setup, the result is mPort, such as 80.
		return (getInstance().getSecurePort() > 0) ? getInstance().getSecurePort() : getInstance().getPort();
	}

	public static String getPreferredProtocol() {
		return (getInstance().getSecurePort() > 0) ? "https://" : "http://";
	}

	/**
	 * The address as the host part of a URL: an IPv6 address in brackets.
	 */
	public static String getUrlHost(InetAddress address) {
		return (address instanceof Inet6Address) ? "[" + address.getHostAddress() + "]" : address.getHostAddress();
	}

	public static String getRpcHttpAuthString() {
		return KeyLoader.getRpcAuthString();
	}

	/**
	 * A null stream switches back to the built-in certificate. Otherwise, the PEM data is imported
	 * into a new keystore saved as conf/keystore_user. Either way, only the config flag and the
	 * file change; the running server keeps its connectors until it is shut down and rebuilt
	 * through getInstance.
	 */
	public static void setCustomCert(InputStream pemStream, String keyPassword) throws NoSuchAlgorithmException, CertificateException, IOException, JKSKeyStoreUtilException {

		if (pemStream == null) {
			Config.setProperty("useCustomCert", false);
			mLog.info("Set to use built-in certificate");

			// A failed delete is only logged at debug level, for example when no custom keystore
			// existed. The flag is already false, so the constructor will not read the file.
			if (!new File("conf/keystore_user").delete()) {
				mLog.debug("Could not delete keystore_user");
			}
		} else {
			File keyStore = new File("conf/keystore_user");

			JKSKeyStoreUtil jksKeyStoreUtil = new JKSKeyStoreUtil();
			PEMFile pemFile = new PEMFile(pemStream);
			// The keystore password passed here must match the one the constructor uses to open
			// conf/keystore_user.
			jksKeyStoreUtil.importPEMFile(pemFile, keyPassword, "CHANGE_ME_CUSTOM_KEYSTORE_PASSWORD");
			jksKeyStoreUtil.save(keyStore, "CHANGE_ME_CUSTOM_KEYSTORE_PASSWORD");

			Config.setProperty("useCustomCert", true);
			mLog.info("Set to use custom certificate");
		}
	}
}
