package info.melrelor.recs3.ipmi.model;

/**
 * Interface for all messaging services that can route messages to 
 * a management controller.
 */
public interface IIpmiMessageInterface {
    /**
     * Shuts down the message interface.
     */
    void shutdown();
}
