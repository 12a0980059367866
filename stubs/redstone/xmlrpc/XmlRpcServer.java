/*
 * Stand-in for redstone.xmlrpc.XmlRpcServer of the redstone XML-RPC library, which no registry serves.
 * Only the members the project calls, on Apache XML-RPC 3.1.3: a call of "Name.method" goes by reflection to the
 * public method of the handler object added under "Name". Methods returning void, and methods with types that
 * XML-RPC cannot carry, are not served.
 */
package redstone.xmlrpc;

import java.lang.reflect.Method;

import org.apache.xmlrpc.server.PropertyHandlerMapping;
import org.apache.xmlrpc.webserver.XmlRpcServletServer;

/**
 * Dispatches XML-RPC calls to invocation handlers by name.
 */
public class XmlRpcServer extends XmlRpcServletServer {

	private final PropertyHandlerMapping mHandlers = new PropertyHandlerMapping() {
		@Override
		protected boolean isHandlerMethod(Method method) {
			// A public method whose types XML-RPC cannot carry is left out instead of failing the registration
			try {
				for (Class<?> type : method.getParameterTypes()) {
					getTypeConverterFactory().getTypeConverter(type);
				}
				getTypeConverterFactory().getTypeConverter(method.getReturnType());
			} catch (IllegalStateException e) {
				return false;
			}
			return super.isHandlerMethod(method);
		}
	};

	/**
	 * Creates a server without handlers.
	 */
	public XmlRpcServer() {
		setHandlerMapping(mHandlers);
	}

	/**
	 * Serves the public methods of the handler as "name.method".
	 * @param name The handler name, the part before the dot of a method name
	 * @param handler The object whose methods are called
	 */
	public synchronized void addInvocationHandler(String name, final Object handler) {
		// The factory is read while the handler's methods are registered, so each name keeps its own object.
		mHandlers.setRequestProcessorFactoryFactory(type -> request -> handler);
		try {
			mHandlers.addHandler(name, handler.getClass());
		} catch (org.apache.xmlrpc.XmlRpcException e) {
			throw new XmlRpcException(e.getMessage(), e);
		}
	}
}
