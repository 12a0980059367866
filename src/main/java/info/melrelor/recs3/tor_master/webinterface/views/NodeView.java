/*
 * Builds the Vaadin detail page for one node of an RCU in a cluster, laid out as three sliding
 * columns: the node image with its controls and information, the current status with daemon
 * sensors, and history plots. The constructor wires breadcrumbs back to cluster, master and node
 * selection. It creates control buttons that hand their commands to the application's
 * checkAndExecuteNodeCommand and keeps the status labels and plots in fields. updateValues copies
 * the node's power, health, baseboard, information and daemon sensor values into those fields; it
 * runs once at the end of the constructor and again on each Refresher tick at the application's
 * view refresh interval. getTemperaturePopup must run before the first updateValues because it
 * fills mLblSensorTemp, which updateValues writes to.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Item;
import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.server.ThemeResource;
import com.vaadin.shared.ui.label.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Embedded;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PopupView;
import com.vaadin.ui.Table;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.comm.SerialConsole;
import info.melrelor.recs3.management.daemon.DaemonSensor;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.IHealthProvider;
import info.melrelor.recs3.model.ISensorValueProvider;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.SensorValue;
import info.melrelor.recs3.model.util.HealthSensor;
import info.melrelor.recs3.model.util.SensorFilter;
import info.melrelor.recs3.model.util.SensorValueAggregate;
import info.melrelor.recs3.model.util.SensorValueHealthAggregate;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.BasicInformationPanel;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.components.SensorCellTemp;
import info.melrelor.recs3.tor_master.webinterface.components.StatusLabel;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.components.flot.Flot;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import java.nio.file.AccessDeniedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vaadin.alump.fancylayouts.FancyCssLayout;

/**
 * View node details
 */
public class NodeView extends BreadcrumbView {
    private static final long serialVersionUID = 296488324894576668L;

    /**
     * Application instance used for navigation (cluster, master, node, console) and for running
     * node commands; unlike the model references it is not transient.
     */
    private final TORMasterWebinterface mApp;

    /**
     * Model references are transient, so they are not written when the view is serialized;
     * readResolve sets them to null on the way back in.
     */
    private transient RECSCluster mCluster;
    private transient RCU mRCU;
    private transient Node mNode;
    private final StatusLabel mLblHealth;
    private final StatusLabel mLblPowerState;
    /**
     * Not final because it is only created for CXP nodes and stays null otherwise; updateValues
     * touches it only behind the same isCXP check.
     */
    private StatusLabel mLblTotalPower;
    private final StatusLabel mLblNodePower;
    /**
     * Like mLblTotalPower, only created for CXP nodes and null for every other node type.
     */
    private StatusLabel mLblPEGPower;
    private final StatusLabel mLblVoltage;
    private final StatusLabel mLblInletTemp;
    private final StatusLabel mLblOutletTemp;
    /**
     * Always five entries, one per "Baseboard temp." row, whatever number of temperatures the
     * baseboard reports.
     */
    private final StatusLabel[] mLblTemp;
    /**
     * Assigned inside getTemperaturePopup rather than directly in the constructor; holds the five
     * sensor cells placed on the board picture.
     */
    private SensorCellTemp[] mLblSensorTemp;
    private final Button mBtnKvm;
    private final Button mBtnShutdown;
    private final PopupView mPopup;
    private final Label mLblNoDaemonActive;
    private final Table mDaemonSensorsTable;
    private final BasicInformationPanel mBasicInformation;
    /**
     * Only built for CXP nodes; combines node power and PEG power in Sum mode and feeds both the
     * total power label and the "Total" power plot series.
     */
    private transient SensorValueHealthAggregate mTotalPowerAggregate;
    /**
     * Three history plots filled with complete value histories by updateValues on every refresh.
     */
    private final Flot mStatusPlot;
    private final Flot mPowerUsagePlot;
    private final Flot mTemperaturePlot;

    /**
     * Construct node view
     *
     * @param app
     *            application instance
     * @param cluster
     *            cluster object
     * @param rcu
     *            active rcu object
     * @param node
     *            active node object
     */
    public NodeView(final TORMasterWebinterface app, final RECSCluster cluster, final RCU rcu, final Node node) {
        super();
        // reference application and model
        mApp = app;
        mCluster = cluster;
        mRCU = rcu;
        mNode = node;

        // add breadcrumbs for cluster, rcu and node selection
        addBreadcrumb(Arrays.asList(new String[] { "Cluster" }), "Cluster", new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(final Object selection) {
                mApp.selectCluster();
            }
        });
        // Second level lists the user-visible masters with the current RCU preselected; the
        // listener casts the selection to Master, so every entry of that list must be a Master.
        addBreadcrumb(mCluster.getUserVisibleMasters(), rcu, new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(final Object selection) {
                Master master = (Master) selection;
                mApp.selectMaster(master);
            }
        });
        // Third level lists the RCU's nodes; picking another node opens it through selectNode
        // under the same RCU.
        addBreadcrumb(mRCU.getNodes(), node, new BreadcrumbSelectedListener() {
            @Override
            public void breadcrumbSelected(final Object selection) {
                Node node = (Node) selection;
                mApp.selectNode(mRCU, node);
            }
        });

        // CSS layout holds all the UI elements (in three columns)
        final FancyCssLayout cssLayout = new FancyCssLayout();
        // Slide is enabled so the columns animate when added to or removed from the layout.
        cssLayout.setSlideEnabled(true);
        cssLayout.setSizeFull();
        addComponent(cssLayout);

        // main layouts - three in total
        final MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout(mNode.toString());
        final MainVerticalShadowLayout controlMainLayout = new MainVerticalShadowLayout("Status");
        final MainVerticalShadowLayout historyMainLayout = new MainVerticalShadowLayout("History");

        // left column is smaller...
        leftMainLayout.setWidth(340, Sizeable.Unit.PIXELS);
        controlMainLayout.setWidth(340, Sizeable.Unit.PIXELS);

        cssLayout.addComponent(leftMainLayout);
        cssLayout.addComponent(controlMainLayout);
        cssLayout.addComponent(historyMainLayout);

        // panel with node image
        final Panel nodeImagePanel = new Panel("Node image");
        nodeImagePanel.addStyleName("PanelCenter");
        // Image path is built from the node type string, so a type string of "x" loads
        // "img/node_x.jpg" from the theme.
        nodeImagePanel.setContent(new Embedded("",
                new ThemeResource("img/node_" + mNode.getNodeType().getTypeString() + ".jpg")));
        leftMainLayout.addComponent(nodeImagePanel);

        // control panel
        final Panel nodeControlPanel = new Panel("Controls");
        final VerticalLayout nodeControlLayout = new VerticalLayout();
        nodeControlPanel.setContent(nodeControlLayout);

        // on button for node - available in general
        final Button btnOn = new Button("On");
        btnOn.setId("node_on");
        // The On command is the only one sent with a null confirmation text; every listener turns
        // a thrown exception into an error notification instead of letting it escape.
        btnOn.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                try {
                    mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.Start, null);
                } catch (final Exception e) {
                    Notification.show("Could not start node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });

        // for CXP, display a warning if the type is not supported
        if (mNode.getNodeType().isCXP() && !mNode.getNodeType().equals(Node.NodeType.CXP_TYPE_6)
                && !mNode.getNodeType().equals(Node.NodeType.CXP_TYPE_7) && !mNode.getNodeType().equals(Node.NodeType.CXP_TYPE_10)
                && !mRCU.getType().equals(RCU.RcuType.SIRIUS)) {
            final Label l = new Label();
            l.setCaption("<div style='text-align: center; font-weight: bold; width: 100%;'>Wrong CXP type " + mNode.getNodeType() + " detected,<br />type 6 or 10 required!</div>");
            l.setCaptionAsHtml(true);
            l.setIcon(Resources.ICON_WARNING);
            nodeControlLayout.addComponent(l);
            nodeControlLayout.setComponentAlignment(l, Alignment.MIDDLE_CENTER);

            btnOn.setEnabled(false);
        }

        btnOn.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nodeControlLayout.addComponent(btnOn);

        // button to press power button in case of a CXP, depending on the user
        // action will turn node off or on
        Button btnPowerButton = null;
        if (mNode.getNodeType().isCXP()) {
            btnPowerButton = new Button("Press power button");
            btnPowerButton.setId("node_power_button");
            btnPowerButton.addClickListener(new Button.ClickListener() {
                public void buttonClick(final Button.ClickEvent event) {
                    try {
                        mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.Powerbutton,
                                "Are you sure you want to press the power button?");
                    } catch (final Exception e) {
                        Notification.show("Could not press power button\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                    }
                }
            });
            btnPowerButton.setWidth(100, Sizeable.Unit.PERCENTAGE);
            nodeControlLayout.addComponent(btnPowerButton);
        }

        // shutdown button - only visible if RECSDaemon is running
        mBtnShutdown = new Button("Shutdown");
        mBtnShutdown.setId("node_shutdown");
        mBtnShutdown.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                try {
                    mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.Shutdown,
                            "Are you sure you want to shut down the node?");
                } catch (final Exception e) {
                    Notification.show("Could not shutdown node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });
        mBtnShutdown.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nodeControlLayout.addComponent(mBtnShutdown);

        // button to press sleep button in case of a CXP
        Button btnSleepButton = null;
        if (mNode.getNodeType().isCXP()) {
            btnSleepButton = new Button("Press sleep button");
            btnSleepButton.setId("node_sleep");
            btnSleepButton.addClickListener(new Button.ClickListener() {
                public void buttonClick(final Button.ClickEvent event) {
                    try {
                        mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.Sleep,
                                "Are you sure you want to press the sleep button?");
                    } catch (final Exception e) {
                        Notification.show("Could not press sleep button\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                    }
                }
            });
            btnSleepButton.setWidth(100, Sizeable.Unit.PERCENTAGE);
            nodeControlLayout.addComponent(btnSleepButton);
        }

        // hard off turns off power to the node
        final Button btnHardOff = new Button("Hard off");
        btnHardOff.setId("node_hard_off");
        btnHardOff.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                try {
                    mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.HardOff,
                            "Are you sure you want to turn off power to the node?");
                } catch (final Exception e) {
                    Notification.show("Could not turn off node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });
        btnHardOff.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nodeControlLayout.addComponent(btnHardOff);

        // reset node resets the running node
        final Button btnReset = new Button("Reset node");
        btnReset.setId("node_reset");
        btnReset.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                try {
                    mApp.checkAndExecuteNodeCommand(mRCU, mNode, TORMasterWebinterface.NodeCommand.Reset,
                            "Are you sure you want to reset the node?");
                } catch (final Exception e) {
                    Notification.show("Could not reset node\n", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });
        btnReset.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nodeControlLayout.addComponent(btnReset);

        // button to enable KVM mode for the node
        mBtnKvm = new Button("To KVM" + (mNode.equals(mRCU.getKVMNode()) ? " (is on KVM)" : ""));
        mBtnKvm.setId("node_to_kvm");
        mBtnKvm.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                // The KVM switch happens first and the caption is then rebuilt from the RCU's
                // answer, so it reflects the actual KVM node after the call.
                mNode.selectKVM();
                mBtnKvm.setCaption("To KVM" + (mNode.equals(mRCU.getKVMNode()) ? " (is on KVM)" : ""));
            }
        });
        mBtnKvm.setWidth(100, Sizeable.Unit.PERCENTAGE);
        nodeControlLayout.addComponent(mBtnKvm);

        // button to open a serial console for the node (via reverse USB mode)
        final Button btnConsole = new Button("Open console");
        btnConsole.setId("node_to_console");
        btnConsole.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                // Opening a console always moves the KVM to this node first; ATLAS RCUs then find
                // the new serial port locally, while other types open the application's console
                // view.
                mNode.selectKVM();
                if (RCU.RcuType.ATLAS.equals(mRCU.getType())) {
                    // Reverse USB is switched off before the baseline is taken so the node's own
                    // port is not already in the list of existing ports.
                    mNode.setReverseUSBMode(false);
                    try {
                        // delay a little bit
                        Thread.sleep(500);
                    } catch (final InterruptedException e) {
                        // ignored
                    }
                    // get list of COM ports currently available
                    List<String> existingComPorts = SerialConsole.getSerialPorts();

                    // setReverseUSBMode(true) returning false skips the port search and reports
                    // that the serial port could not be opened.
                    if (mNode.setReverseUSBMode(true)) {
                        // list available serial ports, substract the ones we
                        // found before and try to claim the new/additional port
                        String port = "";
                        // try up to 20 times, checking every 500ms
                        for (int i = 0; i < 20; ++i) {
                            List<String> comPorts = SerialConsole.getSerialPorts();
                            // removeAll leaves only ports that appeared after the baseline;
                            // baseline [A, B] and current [A, B, C] leave [C], and the first such
                            // port is taken.
                            comPorts.removeAll(existingComPorts);
                            if (!comPorts.isEmpty()) {
                                port = comPorts.get(0);
                                break;
                            }
                            try {
                                // delay a little bit
                                Thread.sleep(500);
                            } catch (final InterruptedException e) {
                                // ignored
                            }
                        }
                        // An empty string here means none of the 20 polls found a new port.
                        if (!port.isEmpty()) {
                            // tell the user which port to open
                            Notification.show("Serial console ready",
                                    "Serial console is now available as port '" + port
                                    + "'.\nPlease use a terminal program (e.g. PuTTY) to open this port (most probably using 115200 Baud, 8N1).",
                                    Notification.Type.TRAY_NOTIFICATION);

                        } else {
                            Notification.show("Failed to open console",
                                    "Could not find serial port. Please check device manager to manually look for newly added serial port.",
                                    Notification.Type.ERROR_MESSAGE);
                        }
                    } else {
                        Notification.show("Failed to open console", "Could not open serial port", Notification.Type.ERROR_MESSAGE);
                    }

                } else {
                    // Non-ATLAS RCUs need only the reverse USB switch to succeed before the in-app
                    // console view is opened for this RCU and node.
                    if (mNode.setReverseUSBMode(true)) {
                        mApp.selectConsole(mRCU, mNode);
                    } else {
                        Notification.show("Failed to open console", "Could not open serial port", Notification.Type.ERROR_MESSAGE);
                    }
                }
            }
        });
        btnConsole.setWidth(100, Sizeable.Unit.PERCENTAGE);
        // console only offered for APLS nodes with PCB revision >= 3
        if (mNode.getNodeType().equals(Node.NodeType.APLS) && (mNode.getBaseboard().getPCBRevision() >= 3)) {
            nodeControlLayout.addComponent(btnConsole);
        }

        // node locking - restricts who has access to a certain node
        final String lockedUser = TORMasterAccessSingleton.getInstance().getTORMaster().getNodeLocked(mNode);
        // Starts checked only when the current user already holds the lock.
        final CheckBox lockNode = new CheckBox("Lock node to this user",
                lockedUser != null && lockedUser.equals(TORMasterWebinterface.getCurrentUser()));
        if (lockedUser != null && !lockedUser.equals(TORMasterWebinterface.getCurrentUser())) {
            // The value is forced before the change listener is attached below, so showing
            // another user's lock does not call lockNode on behalf of the current user.
            lockNode.setValue(true);
            // Read-only stops the current user from toggling another user's lock; the power,
            // sleep, hard off, shutdown, reset and On buttons are disabled too, while the KVM and
            // console buttons stay enabled.
            lockNode.setReadOnly(true);
            lockNode.setCaption("Locked by user " + lockedUser);
            // lock other users from functions
            btnOn.setEnabled(false);
            if (btnPowerButton != null) {
                btnPowerButton.setEnabled(false);
            }
            if (btnSleepButton != null) {
                btnSleepButton.setEnabled(false);
            }
            btnHardOff.setEnabled(false);
            mBtnShutdown.setEnabled(false);
            btnReset.setEnabled(false);
        }
        // Each toggle sends the new checkbox value to lockNode for the current user; an
        // AccessDeniedException reverts the checkbox and shows the reason.
        lockNode.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(final Property.ValueChangeEvent event) {
                try {
                    TORMasterAccessSingleton.getInstance().getTORMaster().lockNode(mNode,
                            TORMasterWebinterface.getCurrentUser(), lockNode.getValue());
                } catch (final AccessDeniedException e) {
                    // The listener is removed while the value is flipped back so the revert does
                    // not fire valueChange and call lockNode a second time; it is attached again
                    // straight after.
                    lockNode.removeValueChangeListener(this);
                    lockNode.setValue(!lockNode.getValue());
                    lockNode.addValueChangeListener(this);
                    Notification.show("Failed to lock node", e.getMessage(), Notification.Type.ERROR_MESSAGE);
                }
            }
        });
        nodeControlLayout.addComponent(lockNode);
        nodeControlLayout.setComponentAlignment(lockNode, Alignment.MIDDLE_CENTER);

        // All buttons are built either way, but the control panel is only shown when the
        // "disableControl" setting is false (its default) and the user is not in the ReadOnly
        // role.
        if (!Config.getPropertyBool("disableControl", false)
                && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
            leftMainLayout.addComponent(nodeControlPanel);
        }

        // status panel - current values
        final Panel status = new Panel("Status");
        // Components fill the grid two per row, caption then value; the grid grows past the six
        // rows given here as more components are added.
        final GridLayout statGridL = new GridLayout(2, 6);
        statGridL.setStyleName("statusTable");
        // Expand ratios of 4 and 1 give the caption column four fifths of the spare width.
        statGridL.setColumnExpandRatio(0, 4);
        statGridL.setColumnExpandRatio(1, 1);
        statGridL.setWidth(100, Sizeable.Unit.PERCENTAGE);
        statGridL.setSpacing(true);
        status.setContent(statGridL);
        status.setWidth(280, Sizeable.Unit.PIXELS);

        statGridL.addComponent(new Label("System health"));
        mLblHealth = new StatusLabel();
        statGridL.addComponent(mLblHealth);
        statGridL.setComponentAlignment(mLblHealth, Alignment.MIDDLE_RIGHT);
        statGridL.addComponent(new Label("Power state"));
        mLblPowerState = new StatusLabel();
        mLblPowerState.setId("node_power_state");
        statGridL.addComponent(mLblPowerState);
        statGridL.setComponentAlignment(mLblPowerState, Alignment.MIDDLE_RIGHT);

        // A pair of Whitespace cells fills one whole row and acts as a separator.
        statGridL.addComponent(new Whitespace());
        statGridL.addComponent(new Whitespace());

        // CXP nodes get the extra total power row and the aggregate behind it, so non-CXP nodes
        // show one power row fewer.
        if (node.getNodeType().isCXP()) {
            mTotalPowerAggregate = new SensorValueHealthAggregate(ISensorValueProvider.Unit.POWER,
                    SensorValueAggregate.Mode.Sum, "Node total power",
                    mNode.getNodePower(), mNode.getPEGPower());
            statGridL.addComponent(new Label("Total power consumption"));
            mLblTotalPower = new StatusLabel();
            statGridL.addComponent(mLblTotalPower);
            statGridL.setComponentAlignment(mLblTotalPower, Alignment.MIDDLE_RIGHT);
        }
        statGridL.addComponent(new Label("Node power consumption"));
        mLblNodePower = new StatusLabel();
        statGridL.addComponent(mLblNodePower);
        statGridL.setComponentAlignment(mLblNodePower, Alignment.MIDDLE_RIGHT);

        if (node.getNodeType().isCXP()) {
            statGridL.addComponent(new Label("PEG card power consumption"));
            mLblPEGPower = new StatusLabel();
            statGridL.addComponent(mLblPEGPower);
            statGridL.setComponentAlignment(mLblPEGPower, Alignment.MIDDLE_RIGHT);
        }
        statGridL.addComponent(new Label("+12V supply voltage"));
        mLblVoltage = new StatusLabel();
        statGridL.addComponent(mLblVoltage);
        statGridL.setComponentAlignment(mLblVoltage, Alignment.MIDDLE_RIGHT);

        statGridL.addComponent(new Whitespace());
        statGridL.addComponent(new Whitespace());

        statGridL.addComponent(new Label("Inlet temperature"));
        mLblInletTemp = new StatusLabel();
        statGridL.addComponent(mLblInletTemp);
        statGridL.setComponentAlignment(mLblInletTemp, Alignment.MIDDLE_RIGHT);
        statGridL.addComponent(new Label("Outlet temperature"));
        mLblOutletTemp = new StatusLabel();
        statGridL.addComponent(mLblOutletTemp);
        statGridL.setComponentAlignment(mLblOutletTemp, Alignment.MIDDLE_RIGHT);

        // Five baseboard temperature rows are created for every node, indexed 0 to 4 to match
        // mLblSensorTemp.
        mLblTemp = new StatusLabel[5];
        for (int i = 0; i <= 4; ++i) {
            statGridL.addComponent(new Label("Baseboard temp. " + i));
            mLblTemp[i] = new StatusLabel();
            statGridL.addComponent(mLblTemp[i]);
            statGridL.setComponentAlignment(mLblTemp[i], Alignment.MIDDLE_RIGHT);
        }

        // help depending on board type - a picture showing where the sensors
        // are
        mPopup = new PopupView("", getTemperaturePopup(rcu, node));
        mPopup.setSizeUndefined();
        final Button btnTemperaturePopup = new Button("Sensor positions");
        btnTemperaturePopup.setIcon(Resources.ICON_TEMPERATURE);
        btnTemperaturePopup.addClickListener(new Button.ClickListener() {
            public void buttonClick(final Button.ClickEvent event) {
                // The PopupView has an empty minimized caption, so this button is what opens it.
                mPopup.setPopupVisible(true);
            }
        });
        statGridL.addComponent(btnTemperaturePopup);
        statGridL.addComponent(mPopup);

        // add status panel to second main column
        controlMainLayout.addComponent(status);

        // basic node information
        final Panel basicInformation = new Panel("Node information");
        mBasicInformation = new BasicInformationPanel();
        mBasicInformation.setSizeFull();
        basicInformation.setContent(mBasicInformation);
        leftMainLayout.addComponent(basicInformation);

        // RECSDaemon sensors table
        final Panel daemonSensors = new Panel("Daemon sensors");
        mDaemonSensorsTable = new Table();
        mDaemonSensorsTable.setWidth(100, Sizeable.Unit.PERCENTAGE);
        mDaemonSensorsTable.setHeight(null);
        // Page length 0 shows every row without paging, and the null height lets the table grow
        // with its content.
        mDaemonSensorsTable.setPageLength(0);
        // Item ids are daemon sensor keys; updateValues adds and removes rows by key and rewrites
        // only the Value column of rows that remain.
        mDaemonSensorsTable.addContainerProperty("Name", String.class, null);
        mDaemonSensorsTable.addContainerProperty("Value", String.class, null);
        // label for the default case - no RECSDaemon active
        final VerticalLayout daemonSensorsLayout = new VerticalLayout();
        mLblNoDaemonActive = new Label("<i>No RECSDaemon running on node</i>", ContentMode.HTML);
        // Hidden at start; updateValues decides on every refresh whether the message is shown.
        mLblNoDaemonActive.setVisible(false);
        mLblNoDaemonActive.setSizeUndefined();
        daemonSensorsLayout.addComponent(mLblNoDaemonActive);
        daemonSensorsLayout.setComponentAlignment(mLblNoDaemonActive, Alignment.MIDDLE_CENTER);
        daemonSensorsLayout.addComponent(mDaemonSensorsTable);
        daemonSensors.setContent(daemonSensorsLayout);

        // add to Control main layout
        controlMainLayout.addComponent(daemonSensors);

        // history node sensors graph
        final VerticalLayout verticalGraphLayout = new VerticalLayout();
        verticalGraphLayout.addStyleName("graphLayout");
        verticalGraphLayout.setSpacing(true);

        // first graph: Node on, Warnings, Critical health
        mStatusPlot = new Flot();
        // The status plot uses a fixed 0 to 1 range with a tick step of 1, so its series read as
        // off or on.
        mStatusPlot.setAxisScale(Flot.AxisID.Y, 0.0, 1.0);
        mStatusPlot.setAxisTicks(Flot.AxisID.Y, 1);
        verticalGraphLayout.addComponent(mStatusPlot);
        // second graph: Power usage (total, PEG, node)
        mPowerUsagePlot = new Flot("sw");
        // A null upper bound leaves the maximum of the power axis open.
        mPowerUsagePlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
        mPowerUsagePlot.setAxisLabel(Flot.AxisID.Y, "Power [W]");
        mPowerUsagePlot.setIsAreaChart(true);
        verticalGraphLayout.addComponent(mPowerUsagePlot);
        // third graph: Temperature (highest)
        mTemperaturePlot = new Flot("sw");
        mTemperaturePlot.setAxisScale(Flot.AxisID.Y, 0.0, null);
        mTemperaturePlot.setAxisLabel(Flot.AxisID.Y, "Temperature [°C]");
        mTemperaturePlot.setIsAreaChart(true);
        verticalGraphLayout.addComponent(mTemperaturePlot);

        historyMainLayout.addComponent(verticalGraphLayout);

        // update values and initiate auto-refresh
        updateValues();

        // enable refresher extension
        final Refresher refresher = new Refresher();
        // The Refresher extension triggers a server round-trip at the application's interval, and
        // each one calls updateValues.
        refresher.setRefreshInterval(mApp.getViewRefreshInterval());
        refresher.addListener(new Refresher.RefreshListener() {
            @Override
            public void refresh(final Refresher source) {
                updateValues();
            }
        });
        addExtension(refresher);

    }

    /**
     * Creates a popup component which shows the node layout
     * and sensor positions which node's have
     *
     * @param rcu
     *            active rcu
     * @param node
     *            active node
     * @return popup component showing node layout and sensor positions
     */
    private Component getTemperaturePopup(final RCU rcu, final Node node) {
        // Fixed 620 by 450 pixel canvas; the board picture and the sensor cells are positioned on
        // it by absolute pixel offsets.
        final AbsoluteLayout absLayout = new AbsoluteLayout();
        absLayout.setHeight(450, Sizeable.Unit.PIXELS);
        absLayout.setWidth(620, Sizeable.Unit.PIXELS);

        // Five cells are always created so updateValues can index them the same way as mLblTemp.
        mLblSensorTemp = new SensorCellTemp[5];

        final List<SensorValue> temps = mNode.getBaseboard().getTemperatures();
        for (int i = 0; i <= 4; ++i) {
            SensorValue sensor = null;
            // Baseboards with fewer than five temperatures leave the remaining cells without a
            // sensor; with three temperatures, cells 3 and 4 get null.
            if (i < temps.size()) {
                sensor = temps.get(i);
            }
            mLblSensorTemp[i] = new SensorCellTemp("temp. " + i, sensor, i);
        }

        // APLS baseboard
        if (Baseboard.BaseboardType.APLS.equals(node.getBaseboard().getBaseboardType())) {
            absLayout.addComponent(new Embedded("", Resources.BB_APLS));
            // Sensor 0 is the one cell that is marked to draw below its position.
            mLblSensorTemp[0].setSensorBelow(true);
            // Offsets are pixels from the top-left corner of the layout, matching the picture
            // added just before.
            absLayout.addComponent(mLblSensorTemp[0], "top: 372px; left: 22px;");
            absLayout.addComponent(mLblSensorTemp[1], "top: 117px; left: 66px;");
            absLayout.addComponent(mLblSensorTemp[2], "top: 333px; left: 64px;");
            absLayout.addComponent(mLblSensorTemp[3], "top: 333px; left: 456px;");
            absLayout.addComponent(mLblSensorTemp[4], "top: 143px; left: 456px;");

            // all other baseboards use the CXP layout
        } else {
            absLayout.addComponent(new Embedded("", Resources.BB_CXP));
            // Positions for the CXP board picture; the same five cells are used, only their
            // coordinates differ.
            absLayout.addComponent(mLblSensorTemp[0], "top: 150px; left: 290px;");
            absLayout.addComponent(mLblSensorTemp[1], "top: 307px; left: 207px;");
            absLayout.addComponent(mLblSensorTemp[2], "top: 352px; left: 504px;");
            absLayout.addComponent(mLblSensorTemp[3], "top: 208px; left: 434px;");
            absLayout.addComponent(mLblSensorTemp[4], "top: 97px; left: 386px;");
        }
        return absLayout;
    }

    /**
     * Update values on screen
     */
    final void updateValues() {
        // Labels are updated from the model on every call, so this method can run repeatedly on
        // the refresh timer.
        mLblHealth.update(mNode.getHealth());
        mLblPowerState.update(mNode.getPowerState());
        mLblNodePower.update(mNode.getNodePower());
        // The total and PEG labels exist only for CXP nodes, so they are updated only inside this
        // check.
        if (mNode.getNodeType().isCXP()) {
            mLblTotalPower.update(mTotalPowerAggregate);
            mLblPEGPower.update(mNode.getPEGPower());
            mLblPEGPower.update(mNode.getPEGPower());
        }
        // Only the first baseboard voltage is shown; when the list is empty the label keeps
        // whatever it showed before.
        if (!mNode.getBaseboard().getVoltages().isEmpty()) {
            mLblVoltage.update(mNode.getBaseboard().getVoltages().get(0));
        }
        mLblInletTemp.update(mNode.getBaseboard().getInletTemperature());
        mLblOutletTemp.update(mNode.getBaseboard().getOutletTemperature());
        final List<SensorValue> temps = mNode.getBaseboard().getTemperatures();
        // Loops over the temperatures the baseboard reports, writing each value to the grid label
        // and to the popup cell with the same index.
        for (int i = 0; i < temps.size(); ++i) {
            mLblTemp[i].update(temps.get(i));
            mLblSensorTemp[i].update(temps.get(i));
        }

        // show the basic information block if it is available (otherwise hide)
        if (mNode.getBasicInformationBlock() == null) {
            mBasicInformation.setVisible(false);
        } else {
            mBasicInformation.update(mNode.getBasicInformationBlock());
            mBasicInformation.setVisible(true);
        }

        // if preset RECSDaemon sensors, show them. otherwise show 'no daemon
        // active' message
        // create a mapping from indices to sensor objects, remove all that are
        // not in the map, update the other
        if (!mNode.getDaemonSensors().isEmpty()) {
            mLblNoDaemonActive.setVisible(false);
            mDaemonSensorsTable.setVisible(true);
            // Works on a copy of the node's sensor map so the later loops all see one snapshot.
            final Map<Integer, DaemonSensor> sensors = new HashMap<Integer, DaemonSensor>(mNode.getDaemonSensors());
            List<Object> toDelete = new ArrayList<Object>();
            // Removal is deferred to a second loop so the table's item ids are not changed while
            // they are being iterated.
            for (final Object id : mDaemonSensorsTable.getItemIds()) {
                Integer key = (Integer)id;
                if (!sensors.containsKey(key)) {
                    toDelete.add(id);
                }
            }
            for (final Object id : toDelete) {
                mDaemonSensorsTable.removeItem(id);
            }
            // With map keys {1, 2} and table rows {2, 3}, row 3 was removed above, key 1 becomes a
            // new row with name and value, and row 2 only gets its Value rewritten.
            for (final Map.Entry<Integer, DaemonSensor> s : sensors.entrySet()) {
                final Item item = mDaemonSensorsTable.getItem(s.getKey());
                if (item == null) {
                    mDaemonSensorsTable.addItem(new Object[] { s.getValue().getName(), s.getValue().toString() },
                            s.getKey());
                } else {
                    item.getItemProperty("Value").setValue(s.getValue().toString());
                }
            }
        } else {
            // Without daemon sensors the table is hidden, and the "no daemon" message appears only
            // when no daemon is active, so an active daemon with no sensors shows neither.
            mDaemonSensorsTable.setVisible(false);
            if (mNode.isDeaemonActive()) {
                mLblNoDaemonActive.setVisible(false);
            } else {
                mLblNoDaemonActive.setVisible(true);
            }
        }
        // in order to prevent calling the shutdown command when RECSDaemon is
        // not running, show/hide the button
        mBtnShutdown.setVisible(mNode.isDeaemonActive());

        // graph: status
        mStatusPlot.addSeries("Node on", new SensorFilter(mNode.getPowerState(),
                SensorFilter.FilterMode.LargerThanOneAsZero).getValueHistory(), Resources.COLOR_ON);
        // Warning and critical series come from HealthSensor wrappers around the same health
        // provider, one per status.
        mStatusPlot.addSeries("Warning", new HealthSensor(mNode.getHealth(), IHealthProvider.HealthStatus.WARNING).getValueHistory(),
                Resources.COLOR_WARNING);
        mStatusPlot.addSeries("Critical",
                new HealthSensor(mNode.getHealth(), IHealthProvider.HealthStatus.CRITICAL).getValueHistory(),
                Resources.COLOR_CRITICAL);
        // graph: power usage
        if (mNode.getNodeType().isCXP()) {
            // CXP nodes plot the aggregate total and PEG power in addition to node power.
            mPowerUsagePlot.addSeries("Total", mTotalPowerAggregate.getValueHistory(),
                    Resources.COLOR_TOTAL_POWER_USAGE);
            mPowerUsagePlot.addSeries("PEG", mNode.getPEGPower().getValueHistory(),
                    Resources.COLOR_PEG_POWER_USAGE);
        }
        // For non-CXP nodes node power is the only power series, so it takes the total power
        // colour.
        mPowerUsagePlot.addSeries("Node", mNode.getNodePower().getValueHistory(), mNode.getNodeType().isCXP() ? Resources.COLOR_NODE_POWER_USAGE : Resources.COLOR_TOTAL_POWER_USAGE);
        // graph: temperature
        mTemperaturePlot.addSeries("Highest temperature", mNode.getBaseboard().getHighestTemperature()
                .getValueHistory(), Resources.COLOR_WARNING);
    }

    @Override
    public String getName() {
        // The name joins the RCU's host address with the node's string form minus its first five
        // characters.
        return "mgmt_rcu-" + mRCU.getIPAddress().getHostAddress() + "_node-" + mNode.toString().substring(5);
    }

    @SuppressWarnings("unused")
    private Object readResolve() {
        mCluster = null;
        mRCU = null;
        mNode = null;
        mTotalPowerAggregate = null;
        return this;
    }
}
