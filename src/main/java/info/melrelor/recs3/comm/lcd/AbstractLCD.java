/*
 * Base class for the RCU and RPU front-panel displays. Subclasses report whether their display
 * opened, create screens, expose a root menu and push model values to widgets in update.
 * addRCUMenu builds one fixed menu tree under that root menu. Its items carry listeners that act
 * on the RCU's nodes, or run the system poweroff or reboot commands. The static getLCD factories
 * choose the subclass from the RCU type, or always use RPULCD for an RPU.
 */
package info.melrelor.recs3.comm.lcd;

import info.melrelor.recs3.RECSMaster;
import info.melrelor.recs3.comm.lcd.interfaces.IScreen;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.UnsupportedNodeException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.naming.CommunicationException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.boncey.lcdjava.ActionMenuItem;
import org.boncey.lcdjava.Submenu;

public abstract class AbstractLCD {
    /**
     * Upper bound in seconds for the post-shutdown wait. The wait loop sleeps one second per pass,
     * so this allows at most 20 passes.
     */
    private final static int DAEMON_SHUTDOWN_TIMEOUT = 20; /* s */
    private static final Logger mLog = LogManager.getLogger();

    /**
     * addRCUMenu returns without building anything when this is false, so subclasses return false
     * when their display could not be opened.
     */
    public abstract boolean isAvailable();

    public abstract IScreen addScreen(String name);

    /**
     * May return null; addRCUMenu then builds no menu at all.
     */
    public abstract Submenu getRootMenu();

    /**
     * Receives a model object and copies its values into this display's widgets.
     */
    public abstract void update(Master model);

    /**
     * Builds Main menu > Node control (All nodes, one submenu per baseboard, per-node submenus),
     * Firmware vers., Shutdown RCU and Exit, then installs Main menu as the main menu. It does
     * nothing when the display is unavailable or has no root menu.
     */
    public void addRCUMenu(final RCU rcu) {
        if (!isAvailable()) {
            return;
        }

        Submenu root = getRootMenu();
        // DenebLCD returns null here, so a framebuffer display gets no menu.
        if (root == null) {
            return;
        }
        Submenu mainMenu = Submenu.construct(root, "Main menu");
        mainMenu.activate();
        Submenu nodeControlMenu = Submenu.construct(mainMenu, "Node control");
        nodeControlMenu.activate();
        // The All nodes group is only created when the RCU has at least one node, so an empty
        // group is never shown.
        if (!rcu.getNodes().isEmpty()) {
            Submenu allNodesMenu = Submenu.construct(nodeControlMenu, "All nodes");
            allNodesMenu.activate();
            ActionMenuItem on = ActionMenuItem.construct(allNodesMenu, "On", ActionMenuItem.MenuResult.Close);
            on.activate();
            // On is sent through the TOR master instance, not to the Node directly. Each node's
            // failure is caught and logged inside the loop, so one failing node does not stop the
            // remaining nodes from being started.
            on.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The node list is read when the item is triggered, not when the menu is
                    // built, so it reflects the nodes present at that moment.
                    for (Node n : rcu.getNodes()) {
                        try {
                            rcu.getCluster().getTORMasterInstance().startNode(rcu.getID(), n.getID());
                        } catch (IllegalStateException e1) {
                            mLog.info("Node '{}' @ RCU '{}' is in an illegal state for action '{}'.", n.getID(), rcu.getID(), "On");
                        } catch (UnsupportedNodeException e1) {
                            mLog.info("Node '{}' @ RCU '{}' does not support action '{}'.", n.getID(), rcu.getID(), "On");
                        } catch (CommunicationException e1) {
                            mLog.info("Error communicating with Node '{}' @ RCU '{}'. (Action: '{}')", n.getID(), rcu.getID(), "On");
                        }
                    }
                }
            });
            ActionMenuItem hardOff = ActionMenuItem.construct(allNodesMenu, "Hard off", ActionMenuItem.MenuResult.Close);
            hardOff.activate();
            hardOff.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : rcu.getNodes()) {
                        n.powerHardOff();
                    }
                }
            });
            ActionMenuItem powerButton = ActionMenuItem.construct(allNodesMenu, "Power button", ActionMenuItem.MenuResult.Close);
            powerButton.activate();
            powerButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : rcu.getNodes()) {
                        // Only nodes reported as on get a power-button press; nodes that are off
                        // are skipped.
                        if (n.isOn()) {
                            n.powerButton();
                        }
                    }
                }
            });
            ActionMenuItem reset = ActionMenuItem.construct(allNodesMenu, "Reset", ActionMenuItem.MenuResult.Close);
            reset.activate();
            reset.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : rcu.getNodes()) {
                        n.reset();
                    }
                }
            });
            ActionMenuItem sleep = ActionMenuItem.construct(allNodesMenu, "Sleep", ActionMenuItem.MenuResult.Close);
            sleep.activate();
            sleep.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (Node n : rcu.getNodes()) {
                        n.sleep();
                    }
                }
            });
            ActionMenuItem.construct(allNodesMenu, "Back", ActionMenuItem.MenuResult.Close).activate();
        }

        // One submenu per baseboard, labelled with its address, all hanging under Node control.
        for (Baseboard b : rcu.getBaseboards().values()) {
            Submenu baseboardMenu = Submenu.construct(nodeControlMenu, "Baseboard " + b.getAddress());
            baseboardMenu.activate();

            // n is final because each listener below captures it. Each listener acts on exactly
            // this node.
            for (final Node n : b.getNodes().values()) {
                Submenu nodeMenu;
                // Only a baseboard with two or more nodes gets a submenu per node, labelled
                // address plus one (address 0 shows as "Node 1"). With a single node, its actions
                // go straight into the baseboard menu.
                if (b.getNodes().size() > 1) {
                    nodeMenu = Submenu.construct(baseboardMenu, "Node " + (n.getAddress() + 1));
                    nodeMenu.activate();
                } else {
                    nodeMenu = baseboardMenu;
                }

                ActionMenuItem kvm = ActionMenuItem.construct(nodeMenu, "To KVM", ActionMenuItem.MenuResult.Close);
                kvm.activate();
                kvm.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        n.selectKVM();
                    }
                });
                ActionMenuItem on = ActionMenuItem.construct(nodeMenu, "On", ActionMenuItem.MenuResult.Close);
                on.activate();
                on.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        try {
                            rcu.getCluster().getTORMasterInstance().startNode(rcu.getID(), n.getID());
                        } catch (IllegalStateException e1) {
                            mLog.info("Node '{}' @ RCU '{}' is in an illegal state for action '{}'.", n.getID(), rcu.getID(), "On");
                        } catch (UnsupportedNodeException e1) {
                            mLog.info("Node '{}' @ RCU '{}' does not support action '{}'.", n.getID(), rcu.getID(), "On");
                        } catch (CommunicationException e1) {
                            mLog.info("Error communicating with Node '{}' @ RCU '{}'. (Action: '{}')", n.getID(), rcu.getID(), "On");
                        }
                    }
                });
                ActionMenuItem hardOff = ActionMenuItem.construct(nodeMenu, "Hard off", ActionMenuItem.MenuResult.Close);
                hardOff.activate();
                hardOff.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        n.powerHardOff();
                    }
                });
                ActionMenuItem powerButton = ActionMenuItem.construct(nodeMenu, "Power button", ActionMenuItem.MenuResult.Close);
                powerButton.activate();
                powerButton.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        if (n.isOn()) {
                            n.powerButton();
                        }
                    }
                });
                ActionMenuItem reset = ActionMenuItem.construct(nodeMenu, "Reset", ActionMenuItem.MenuResult.Close);
                reset.activate();
                reset.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        n.reset();
                    }
                });
                ActionMenuItem sleep = ActionMenuItem.construct(nodeMenu, "Sleep", ActionMenuItem.MenuResult.Close);
                sleep.activate();
                sleep.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        n.sleep();
                    }
                });

                // A node submenu gets its own Back item. In the single-node case nodeMenu is the
                // baseboard menu, which receives its Back item after the loop, so no second Back
                // is added.
                if (!nodeMenu.equals(baseboardMenu)) {
                    ActionMenuItem.construct(nodeMenu, "Back", ActionMenuItem.MenuResult.Close).activate();
                }

            }
            // A baseboard without nodes shows a placeholder item with no listener instead of an
            // empty submenu.
            if (b.getNodes().isEmpty()) {
                ActionMenuItem.construct(baseboardMenu, "No nodes found").activate();
            }
            ActionMenuItem.construct(baseboardMenu, "Back", ActionMenuItem.MenuResult.Close).activate();
        }
        ActionMenuItem.construct(nodeControlMenu, "Back", ActionMenuItem.MenuResult.Close).activate();

        /* Version */
        Submenu firmwareMenu = Submenu.construct(mainMenu, "Firmware vers.");
        firmwareMenu.activate();
        // The firmware version string is shown as a plain item without a listener.
        ActionMenuItem.construct(firmwareMenu, RECSMaster.RECS_MASTER_VERSION).activate();
        ActionMenuItem.construct(firmwareMenu, "Back", ActionMenuItem.MenuResult.Close).activate();

        Submenu shutdownMenu = Submenu.construct(mainMenu, "Shutdown RCU");
        shutdownMenu.activate();
        ActionMenuItem.construct(shutdownMenu, "Cancel", ActionMenuItem.MenuResult.Close).activate();
        // Unlike the other action items, the shutdown and reboot items use MenuResult.Quit instead
        // of Close.
        ActionMenuItem shutdownWithNodes = ActionMenuItem.construct(shutdownMenu, "Shutdown +Nodes", ActionMenuItem.MenuResult.Quit);
        shutdownWithNodes.activate();
        shutdownWithNodes.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                /* Node shutdown */
                for (Node n : rcu.getNodes()) {
                    // Only nodes whose daemon is active are sent the shutdown command; other nodes
                    // are left as they are before the RCU powers off.
                    if (n.isDeaemonActive()) {
                        mLog.info("Shutting down node " + n.toString() + " via RECSDaemon...");
                        n.executeDaemonCommand("shutdown", "");
                    }
                }

                /* Wait for pending control tasks, but at most DAEMON_SHUTDOWN_TIMEOUT seconds */
                mLog.debug("Waiting for commands beeing processed...");
                int counter = 0;
                // Waits until the management's pending control task list is empty, or until
                // DAEMON_SHUTDOWN_TIMEOUT one-second passes have elapsed, whichever comes first.
                while ((counter < DAEMON_SHUTDOWN_TIMEOUT) && (!rcu.getManagement().isPendingControlTaskListEmpty())) {
                    try {
                        // An interruption is ignored and the counter still advances, so the loop
                        // stays bounded by the timeout.
                        Thread.sleep(1000);
                    } catch (InterruptedException e1) {
                    }
                    counter++;
                }

                /* RCU shutdown */
                try {
                    // poweroff runs as an external process and the listener waits for it. Failure
                    // to start it or an interrupted wait is only logged.
                    Process p = Runtime.getRuntime().exec("poweroff");
                    p.waitFor();
                } catch (InterruptedException ex) {
                    mLog.error("Could not execute poweroff: " + ex.toString());
                } catch (IOException e1) {
                    mLog.error("Could not execute poweroff: " + e1.toString());
                }
            }
        });
        ActionMenuItem shutdown = ActionMenuItem.construct(shutdownMenu, "Shutdown", ActionMenuItem.MenuResult.Quit);
        shutdown.activate();
        shutdown.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Same as Shutdown +Nodes but without notifying nodes or waiting for pending
                    // tasks.
                    Process p = Runtime.getRuntime().exec("poweroff");
                    p.waitFor();
                } catch (InterruptedException ex) {
                    mLog.error("Could not execute poweroff: " + ex.toString());
                } catch (IOException e1) {
                    mLog.error("Could not execute poweroff: " + e1.toString());
                }
            }
        });
        ActionMenuItem reboot = ActionMenuItem.construct(shutdownMenu, "Reboot", ActionMenuItem.MenuResult.Quit);
        reboot.activate();
        reboot.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    Process p = Runtime.getRuntime().exec("reboot");
                    p.waitFor();
                } catch (InterruptedException ex) {
                    mLog.error("Could not execute reboot: " + ex.toString());
                } catch (IOException e1) {
                    mLog.error("Could not execute reboot: " + e1.toString());
                }
            }
        });

        ActionMenuItem.construct(mainMenu, "Exit", ActionMenuItem.MenuResult.Quit).activate();

        // Runs after the whole tree has been built, so the installed main menu already holds every
        // item.
        mainMenu.setAsMainMenu();
    }

    /**
     * ANTARES maps to AntaresLCD and DENEB to DenebLCD, the only one that receives the simulation
     * flag. Any other type falls back to RCULCD.
     */
    public static AbstractLCD getLCD(RCU rcu, boolean simulation) {
        if (rcu.getType().equals(RCU.RcuType.ANTARES)) {
            return new AntaresLCD(rcu);
        } else if (rcu.getType().equals(RCU.RcuType.DENEB)) {
            return new DenebLCD(rcu, simulation);
        } else {
            // Unknown RCU type
            return new RCULCD(rcu);
        }
    }

    public static AbstractLCD getLCD(RPU rpu) {
        return new RPULCD(rpu);
    }
}
