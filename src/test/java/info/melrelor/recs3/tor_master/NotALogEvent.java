package info.melrelor.recs3.tor_master;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * An object that a client may send to the TOR master's log server and that is no part of a log
 * event; notes when it is built.
 */
public class NotALogEvent implements Serializable {
	private static final long serialVersionUID = 1L;

	public static volatile boolean sBuilt;

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		sBuilt = true;
	}
}
