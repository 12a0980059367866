package info.melrelor.recs3.management.recs3.RPC;

import info.melrelor.recs3.comm.AbstractCommunicator;
import info.melrelor.recs3.comm.Command;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Turns calls on a command interface (IBaseboardCommands, IBackplaneCommands) into requests to a
 * board on the bus.
 * <p>
 * A request is the method's {@link I2cRpcId} as one byte, followed by the arguments in order: a
 * byte as one byte, a short as two bytes low byte first (the byte order of the words in the
 * boards' replies), a byte[] as it is (it carries its own length). A method returning byte[]
 * waits for the reply and returns it unchanged, including its two leading bytes; a void method
 * only sends. A board that does not answer raises {@link I2cRpcException}.
 */
public final class I2cRpcProxy {

	private I2cRpcProxy() {
	}

	/**
	 * @param comm the communicator the requests go through
	 * @param address bus address of the board
	 * @param interfaces the command interfaces the proxy implements
	 * @return a proxy implementing the interfaces; cast it to the one needed
	 */
	public static Object createProxy(final AbstractCommunicator comm, final int address, Class<?>... interfaces) {
		InvocationHandler handler = new InvocationHandler() {
			@Override
			public Object invoke(Object proxy, Method method, Object[] args) {
				I2cRpcId id = method.getAnnotation(I2cRpcId.class);
				if (id == null)
					throw new I2cRpcException("No RPC id on " + method.getName());

				ByteArrayOutputStream request = new ByteArrayOutputStream();
				request.write(id.value());
				if (args != null) {
					for (Object arg : args) {
						if (arg instanceof Byte) {
							request.write((Byte) arg);
						} else if (arg instanceof Short) {
							short s = (Short) arg;
							request.write(s & 0xFF);
							request.write((s >> 8) & 0xFF);
						} else if (arg instanceof byte[]) {
							byte[] b = (byte[]) arg;
							request.write(b, 0, b.length);
						} else {
							throw new I2cRpcException("Argument type not supported by " + method.getName() + ": " + arg);
						}
					}
				}

				boolean hasReturn = method.getReturnType() != void.class;
				Command cmd = new Command(address, request.toByteArray(), hasReturn);
				comm.executeCommand(cmd);
				if (cmd.getReturnStatus() == Command.ReturnStatus.TIMEOUT)
					throw new I2cRpcException(method.getName() + " to address 0x" + Integer.toHexString(address)
							+ " timed out", cmd.getException());
				return hasReturn ? cmd.getReturn() : null;
			}
		};
		return Proxy.newProxyInstance(I2cRpcProxy.class.getClassLoader(), interfaces, handler);
	}
}
