package info.melrelor.recs3.model.mutable;

import com.thoughtworks.xstream.XStream;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.RPC.IMasterCommands;
import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.model.TORServer;

import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcProxy;

/**
 * Model of a TOR server master, which has no hardware of its own.
 */
public class MutableTORServer extends MutableMaster implements TORServer {
	/** Instance to use for communicating with the master. */
	private transient IMasterCommands mMasterInstance;
	/** XStream instance used to deserialize the model received from the master. */
	private transient XStream mXStream;

	/**
	 * Creates a new MutableTORServer
	 * @param name name of new TOR server
	 * @param ip IP address of the new TOR server
	 */
	public MutableTORServer(String name, InetAddress ip) {
		super(name, ip);
		mMasterInstance = null;
		mXStream = RECSMaster.getNewXStream();
	}

	/**
	 * Connects the model to the RPC implementation of the TORMaster running in this process.
	 * @param masterInstance the local RPC implementation
	 */
	public void connectLocal(IMasterCommands masterInstance) {
		mMasterInstance = masterInstance;
	}

	@Override
	public IMasterCommands getMasterInstance() {
		if (mMasterInstance == null) {
			// local access to remote master requested -> create proxy
			try {
				mMasterInstance = (IMasterCommands)XmlRpcProxy.createProxy(new URL(HTTPServer.getPreferredProtocol() + HTTPServer.getUrlHost(getIPAddress()) + ":" + HTTPServer.getPreferredPort() + "/xml-rpc/torserver/"), new Class[]{IMasterCommands.class}, false);
				((XmlRpcProxy)Proxy.getInvocationHandler(mMasterInstance)).setRequestProperty("Authorization", "Basic " + HTTPServer.getRpcHttpAuthString());
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return mMasterInstance;
	}

	@Override
	public final void setIPAddress(InetAddress ip) {
		super.setIPAddress(ip);
		// a proxy still calls the old address, the next getMasterInstance() creates a new one
		if (mMasterInstance != null && Proxy.isProxyClass(mMasterInstance.getClass()) && Proxy.getInvocationHandler(mMasterInstance) instanceof XmlRpcProxy)
			mMasterInstance = null;
	}

	/**
	 * @param serialized "name|ip", as written by {@link #serialize()} after "TOR|"
	 * @return a new TOR server with that name and address
	 */
	public static MutableMaster deserialize(String serialized) {
		String[] fields = serialized.split("\\|");
		if (fields.length >= 2) {
			try {
				return new MutableTORServer(fields[0], InetAddress.getByName(fields[1]));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		throw new IllegalArgumentException("No valid serialized data");
	}

	@Override
	public String serialize() {
		return "TOR|" + getName() + '|' + getIPAddress().getHostAddress();
	}

	@Override
	public synchronized void update() throws XmlRpcException {
		updateModel((MutableTORServer) mXStream.fromXML(getMasterInstance().getSerializedStatus()));
	}

	@Override
	public String toString() {
		return "TOR server " + getIPAddress().getHostAddress();
	}
}
