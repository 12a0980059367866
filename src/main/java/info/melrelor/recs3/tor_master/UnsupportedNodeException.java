/*
 * Checked exception for a node that a TORMaster implementation cannot handle; callers of methods
 * declaring it must catch or rethrow it.
 */
package info.melrelor.recs3.tor_master;

/**
 * An unsupported node was passed to a generic TORMaster implementation.
 */
public class UnsupportedNodeException extends Exception {

    // ----------------------------------------------------------------------------------------------------------------
    // Constants
    // ----------------------------------------------------------------------------------------------------------------

    private static final long serialVersionUID = 5931511074993506278L;

    // ----------------------------------------------------------------------------------------------------------------
    // Constructors
    // ----------------------------------------------------------------------------------------------------------------
    public UnsupportedNodeException(String message) {
        // The message becomes the detail message returned by getMessage.
        super(message);
    }

}
