package info.melrelor.recs3.management.recs3.RPC;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The command id a board firmware knows an RPC method by. I2cRpcProxy sends it as the first byte
 * of each request.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface I2cRpcId {
	/**
	 * @return the command id, 0 to 255
	 */
	int value();
}
