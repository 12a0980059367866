/*
 * Stand-in for redstone.xmlrpc.XmlRpcProxy of the redstone XML-RPC library, which no registry serves.
 * Only the members the project calls; the wire format and HTTP are handed to Apache XML-RPC 3.1.3.
 */
package redstone.xmlrpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;
import org.apache.xmlrpc.client.XmlRpcClientException;
import org.apache.xmlrpc.client.XmlRpcSunHttpTransport;
import org.apache.xmlrpc.common.TypeConverterFactoryImpl;

/**
 * The invocation handler of a proxy whose calls are posted to an XML-RPC server as "Interface.method".
 */
public class XmlRpcProxy implements InvocationHandler {

	private final XmlRpcClient mClient = new XmlRpcClient();

	private final Map<String, String> mRequestProperties = new ConcurrentHashMap<>();

	private XmlRpcProxy(URL url) {
		XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();
		config.setServerURL(url);
		mClient.setConfig(config);
		mClient.setTransportFactory(() -> new XmlRpcSunHttpTransport(mClient) {
			@Override
			protected void initHttpHeaders(org.apache.xmlrpc.XmlRpcRequest request) throws XmlRpcClientException {
				super.initHttpHeaders(request);
				for (Map.Entry<String, String> e : mRequestProperties.entrySet()) {
					setRequestHeader(e.getKey(), e.getValue());
				}
			}
		});
	}

	/**
	 * Creates a proxy that calls the methods of the interfaces on the server at the URL.
	 * @param url The URL of the XML-RPC servlet
	 * @param interfaces The interfaces the proxy implements
	 * @param streamMessages Not used: requests are always sent whole
	 * @return The proxy; its invocation handler is an XmlRpcProxy
	 */
	public static Object createProxy(URL url, Class<?>[] interfaces, boolean streamMessages) {
		return Proxy.newProxyInstance(interfaces[0].getClassLoader(), interfaces, new XmlRpcProxy(url));
	}

	/**
	 * Sets an HTTP header sent with every later call.
	 * @param name The header name
	 * @param value The header value
	 */
	public void setRequestProperty(String name, String value) {
		mRequestProperties.put(name, value);
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		if (method.getDeclaringClass() == Object.class) {
			return method.invoke(this, args);
		}
		String name = method.getDeclaringClass().getSimpleName() + "." + method.getName();
		Object result;
		try {
			result = mClient.execute(name, args == null ? new Object[0] : args);
		} catch (org.apache.xmlrpc.XmlRpcException e) {
			// A fault answer is a plain XmlRpcException without a cause; everything else failed on the way.
			if (e.getClass() != org.apache.xmlrpc.XmlRpcException.class || e.getCause() != null) {
				throw new XmlRpcException(name + ": " + e.getMessage(), e);
			}
			XmlRpcFault fault = new XmlRpcFault(e.code, e.getMessage());
			for (Class<?> declared : method.getExceptionTypes()) {
				if (declared.isInstance(fault)) {
					throw fault;
				}
			}
			throw new XmlRpcException(name + ": " + fault.getMessage(), fault);
		}
		return new TypeConverterFactoryImpl().getTypeConverter(method.getReturnType()).convert(result);
	}
}
