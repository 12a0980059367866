/*
 * Lookup that BridgeSubdevice queries to check for and fetch controllers by channel and responder
 * address.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.model.IManagementController;

public interface IBridgeRouting
{
	boolean getControllerExists(int channelNumber, int responderAddress);
	IManagementController getController(int channelNumber, int responderAddress);
}
