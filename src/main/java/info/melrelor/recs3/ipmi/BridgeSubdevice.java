/*
 * Forwards bridged IPMI requests to management controllers on other channels. getCommand turns an
 * App Send Message request into a SendMessageCommand bound to this object, which can then call
 * route. route asks the IBridgeRouting whether a controller exists at a channel and responder
 * address. It caches the controllers it obtains in a two-level map and evicts a cached controller
 * once the routing reports it gone. The cache is a plain HashMap with no locking.
 */
package info.melrelor.recs3.ipmi;

import info.melrelor.recs3.ipmi.commands.SendMessageCommand;
import info.melrelor.recs3.ipmi.model.IIpmiSubdevice;
import info.melrelor.recs3.ipmi.model.IManagementController;
import info.melrelor.recs3.ipmi.protocol.IpmiRequest;
import info.melrelor.recs3.ipmi.protocol.IpmiResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BridgeSubdevice implements IIpmiSubdevice
{
	private static final Logger mLog = LogManager.getLogger();

	private final IBridgeRouting mRouting;

	/**
	 * Keyed by channel number, then by responder address; a channel's inner map is removed as soon
	 * as it empties.
	 */
	private final Map<Integer, Map<Integer, IManagementController>> mSubDevices;

	public BridgeSubdevice(IBridgeRouting routing)
	{
		mRouting = routing;
		mSubDevices = new HashMap<>();
	}

	@Override
	public IIpmiCommand getCommand(int netFn, int command, byte[] data)
	{
		if (netFn == IIpmiCommand.IpmiNetFn.IPMI_APP_NETFN.value && command == IIpmiCommand.IpmiCommand.IPMI_SEND_MSG_CMD.value)
		{
			mLog.debug("Handling IPMI_SEND_MSG_CMD");
			return new SendMessageCommand(this, data);
		}

		return null;
	}

	public IpmiResponse route(int channelNumber, IpmiRequest request)
	{
		// Existence is checked on every call, even for cached controllers, so a controller that
		// disappears is noticed on the next request addressed to it.
		boolean exists = mRouting.getControllerExists(channelNumber, request.getResponderAddress());

		if (mSubDevices.containsKey(channelNumber))
		{
			Map<Integer, IManagementController> controllers = mSubDevices.get(channelNumber);

			if (controllers.containsKey(request.getResponderAddress()))
			{
				if (exists)
				{
					IManagementController controller = controllers.get(request.getResponderAddress());
					return controller.handleIpmiRequest(request);
				}
				else
				{
					// An evicted controller gets null for this request, the same result as an
					// unknown address.
					removeController(channelNumber, request.getResponderAddress());
					return null;
				}
			}
		}
		if (exists)
		{
			// Reached when nothing is cached for this address; a null from the routing is not
			// cached, so the lookup repeats on the next request.
			IManagementController controller = mRouting.getController(channelNumber, request.getResponderAddress());

			if (controller != null)
			{
				addController(channelNumber, request.getResponderAddress(), controller);
				return controller.handleIpmiRequest(request);
			}
		}

		return null;
	}

	private void addController(int channelNumber, int responderAddress, IManagementController controller)
	{
		Map<Integer, IManagementController> channel = mSubDevices.get(channelNumber);
		if (channel == null)
		{
			channel = new HashMap<>();
			mSubDevices.put(channelNumber, channel);
		}

		channel.put(responderAddress, controller);
	}

	private void removeController(int channelNumber, int responderAddress)
	{
		if (mSubDevices.containsKey(channelNumber))
		{
			Map<Integer, IManagementController> controllers = mSubDevices.get(channelNumber);
			controllers.remove(responderAddress);

			// Dropping the empty inner map means a channel key present in the cache always holds
			// at least one controller.
			if (controllers.isEmpty())
			{
				mSubDevices.remove(channelNumber);
			}
		}
	}

	@Override
	public SubdeviceType getType()
	{
		return SubdeviceType.Bridge;
	}
}
