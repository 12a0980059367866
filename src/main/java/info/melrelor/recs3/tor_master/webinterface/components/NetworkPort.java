package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Image;

import info.melrelor.recs3.model.Switch.PortLink;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

/**
 * Class representation of a network port.
 */
public class NetworkPort extends AbsoluteLayout {
    private static final long serialVersionUID = -4111476335130906770L;
    private Image mIcon;

    /**
     * Constructor. Sets the default values for a new network port
     */
    public NetworkPort() {
        // Fixed pixel size. The icon sits at the layout's default position.
        setWidth(27, Unit.PIXELS);
        setHeight(21, Unit.PIXELS);

        // Shows ICON_NONE until setPortLink is called with a known state.
        mIcon = new Image(null, Resources.ICON_NONE);
        addComponent(mIcon);
    }

    /**
     * Constructor.
     *
     * @param portLink the port state
     */
    public NetworkPort(PortLink portLink) {
        this();
        setPortLink(portLink);
    }

    /**
     * Constructor.
     *
     * @param portLink the port state
     * @param upsideDown the rotation of the graphic; true = upsidedown; false = normal
     */
    public NetworkPort(PortLink portLink, boolean upsideDown) {
        this(portLink);
        setUpsideDown(upsideDown);
    }

    /**
     * Sets the rotation of the graphic
     *
     * @param upsideDown true = upsidedown; false = normal
     */
    public void setUpsideDown(boolean upsideDown) {
        // Rotation is handled purely through this CSS style name.
        if (upsideDown) {
            addStyleName("eth-port-upsidedown");
        }
        else {
            removeStyleName("eth-port-upsidedown");
        }
    }

    /**
     * Sets the state of the port (speed and up/down state)
     *
     * @param portLink the port state
     */
    public void setPortLink(PortLink portLink) {
        // Full and half duplex share one icon and description, so only the speed is shown. A null
        // or any other value leaves the current icon and description unchanged.
        if (portLink == PortLink.UP_1000_FULL_DUPLEX ||
            portLink == PortLink.UP_1000_HALF_DUPLEX) {
            mIcon.setSource(Resources.ICON_ETH_PORT_1000_NOT_ACTIVE);
            mIcon.setDescription("Port up, 1 Gbit");
        }
        else if (portLink == PortLink.UP_100_FULL_DUPLEX ||
                 portLink == PortLink.UP_100_HALF_DUPLEX) {
            mIcon.setSource(Resources.ICON_ETH_PORT_100_NOT_ACTIVE);
            mIcon.setDescription("Port up, 100 mbit");
        }
        else if (portLink == PortLink.DOWN) {
            mIcon.setSource(Resources.ICON_ETH_PORT_DOWN);
            mIcon.setDescription("Port down");
        }
        else if (portLink == PortLink.UNKNOWN) {
            mIcon.setSource(Resources.ICON_ETH_PORT_UNKNOWN);
            mIcon.setDescription("Port status unknown");
        }
    }
}
