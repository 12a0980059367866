/*
 * Shows an interactive serial console for one node reached through an RCU, with a breadcrumb trail
 * of cluster, master and node above it. Lines typed into the console are rebuilt from their
 * arguments and sent to the RCU with sendConsoleText. Text coming back arrives through
 * dataReceived, which the master calls only while this view is registered as a serial console
 * listener, between attach and detach. Buttons below the console send ESC, resize the console,
 * pick the baud rate and toggle the telnet server, and a Refresher extension is added at the
 * application's view refresh interval.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;

import info.melrelor.recs3.comm.SerialTelnetServer;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.Node;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.model.RECSCluster;
import info.melrelor.recs3.model.util.SerialConsoleListener;
import info.melrelor.recs3.tor_master.webinterface.BreadcrumbSelectedListener;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;

import java.util.Arrays;
import java.util.Set;

import org.vaadin.alump.fancylayouts.FancyCssLayout;
import org.vaadin7.console.Console;

@SuppressWarnings("serial")
public class ConsoleView extends BreadcrumbView implements SerialConsoleListener {
	private static final long serialVersionUID = 296488324894576668L;

	private final TORMasterWebinterface mApp;
	/**
	 * Transient and cleared again in readResolve, so after deserialization these model references
	 * are null; mApp and mConsole are the state that is serialized.
	 */
	private transient RECSCluster mCluster;
	private transient RCU mRCU;
	private transient Node mNode;
	private final Console mConsole;

	public ConsoleView(final TORMasterWebinterface app, RECSCluster cluster,
			final RCU rcu, Node node) {
		mApp = app;
		mCluster = cluster;
		mRCU = rcu;
		mNode = node;

		addBreadcrumb(Arrays.asList("Cluster"), "Cluster",
				new BreadcrumbSelectedListener() {
					@Override
					public void breadcrumbSelected(Object selection) {
						mApp.selectCluster();
					}
				});
		// The masters list is the option set and rcu is the current step; a choice is cast to
		// Master before it is selected.
		addBreadcrumb(mCluster.getUserVisibleMasters(), rcu,
				new BreadcrumbSelectedListener() {
					@Override
					public void breadcrumbSelected(Object selection) {
						Master master = (Master) selection;
						mApp.selectMaster(master);
					}
				});
		// Node choices pass the mRCU field, not the rcu parameter, together with the chosen node.
		addBreadcrumb(mRCU.getNodes(), node, new BreadcrumbSelectedListener() {
			@Override
			public void breadcrumbSelected(Object selection) {
				Node node = (Node) selection;
				mApp.selectNode(mRCU, node);
			}
		});

		setSizeFull();

		FancyCssLayout cssLayout = new FancyCssLayout();
		cssLayout.setSlideEnabled(true);
		cssLayout.setSizeFull();
		this.addComponent(cssLayout);
		setExpandRatio(cssLayout, 1F);

		MainVerticalShadowLayout leftMainLayout = new MainVerticalShadowLayout(
				"Console of " + mNode.toString(), true, true, false, true);
		leftMainLayout.addStyleName("fullSize");

		cssLayout.addComponent(leftMainLayout);

		mConsole = new Console();
		mConsole.setImmediate(true);
		mConsole.setCols(80);
		mConsole.setRows(24);
		mConsole.setMaxBufferSize(2000);
		mConsole.setPs("");
		mConsole.setGreeting("");
		mConsole.setWrap(true);
		mConsole.setPrintPromptOnInput(false);
		mConsole.setScrollLock(true);
		mConsole.setConvertANSIToCSS(true);
		mConsole.reset();
		mConsole.focusInput();

		// The provider returns a new pass-through command for any command name, so nothing is
		// interpreted locally and every input line goes to the RCU.
		mConsole.addCommandProvider(new Console.CommandProvider() {

			private static final long serialVersionUID = -8677424841609272615L;

			@Override
			public Console.Command getCommand(final Console console, String commandName) {
				return new Console.Command() {

					private static final long serialVersionUID = 5539602095477758589L;

					@Override
					public Object execute(Console console, String[] argv)
							throws Exception {
						// Non-blank arguments are joined with single spaces and sent with a
						// trailing newline; blank ones are skipped, and the others are appended
						// untrimmed. Example: argv {"ls", "", "-l"} gives "ls -l\n". When argv[0]
						// is blank and argv[1] is "x", the space before index 1 is still added,
						// giving " x\n".
						StringBuilder cmd = new StringBuilder();
						for (int i = 0; i < argv.length; i++) {
							if (argv[i].trim().length() != 0) {
								if (i > 0) {
									cmd.append(' ');
								}
								cmd.append(argv[i]);
							}
						}
						rcu.sendConsoleText(cmd.toString() + "\n");
						return null;
					}

					@Override
					public String getUsage(Console console, String[] argv) {
						return null;
					}
				};
			}

			@Override
			public Set<String> getAvailableCommands(Console console) {
				return null;
			}
		});
		leftMainLayout.addComponentExpanded(mConsole);

		HorizontalLayout sendArea = new HorizontalLayout();
		sendArea.setSpacing(true);
		sendArea.addComponent(new Button("Send ESC", new Button.ClickListener() {
			private static final long serialVersionUID = 780600678017499877L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Character 27 is ESC, sent on its own without a newline.
				rcu.sendConsoleText(((char) 27) + "");
			}
		}));
		final ComboBox cmbBaudrate = new ComboBox();
		cmbBaudrate.addItem("9600 Baud");
		cmbBaudrate.addItem("19200 Baud");
		cmbBaudrate.addItem("38400 Baud");
		cmbBaudrate.addItem("57600 Baud");
		cmbBaudrate.addItem("115200 Baud");
		// The default is set before the listener is attached, so building the view does not send a
		// baud rate to the RCU.
		cmbBaudrate.setValue("115200 Baud");
		cmbBaudrate.setNullSelectionAllowed(false);
		cmbBaudrate.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -4107174930911487486L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Strips the " Baud" suffix from the caption and parses the rest, so "57600 Baud"
				// becomes 57600.
				int baudrate = Integer.parseInt(cmbBaudrate.getValue()
						.toString().replace(" Baud", ""));
				rcu.setConsoleBaudrate(baudrate);
			}
		});
		sendArea.addComponent(cmbBaudrate);
		sendArea.addComponent(new Button("80x25", new Button.ClickListener() {
			private static final long serialVersionUID = 780600678017499877L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				mConsole.setCols(80);
				mConsole.setRows(25);
			}
		}));
		sendArea.addComponent(new Button("132x50", new Button.ClickListener() {
			private static final long serialVersionUID = 4142295861286967326L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				mConsole.setCols(132);
				mConsole.setRows(50);
			}
		}));
		final Button telnet = new Button();
		telnet.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = -4908310832670416240L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The button reads the server state on each click rather than keeping its own
				// flag, so the caption follows whatever state the master reports.
				if (TORMasterAccessSingleton.getInstance().getTORMaster()
						.isSerialTelnetServerRunning()) {
					TORMasterAccessSingleton.getInstance().getTORMaster()
							.stopSerialTelnetServer();
					telnet.setCaption("Start telnet server");
					Notification.show("Telnet server stopped",
							Notification.Type.HUMANIZED_MESSAGE);
				} else {
					TORMasterAccessSingleton.getInstance().getTORMaster()
							.startSerialTelnetServer(rcu);
					telnet.setCaption("Stop telnet server");
					Notification
							.show("You can now connect to "
									+ TORMasterAccessSingleton.getInstance()
											.getTORMaster().getHost()
											.getMyIPAddress().getHostAddress()
									+ " on port "
									+ SerialTelnetServer.TELNET_LISTEN_PORT,
									Notification.Type.HUMANIZED_MESSAGE);
				}
			}
		});
		// The initial caption comes from the current state, since the server may already be
		// running when the view is built.
		if (TORMasterAccessSingleton.getInstance().getTORMaster()
				.isSerialTelnetServerRunning()) {
			telnet.setCaption("Stop telnet server");
		} else {
			telnet.setCaption("Start telnet server");
		}
		sendArea.addComponent(telnet);
		leftMainLayout.addComponent(sendArea);

		// Registration is tied to attach and detach, so this view receives console data only while
		// attached and is removed from the listener list when it leaves the UI.
		this.addAttachListener(new AttachListener() {
			private static final long serialVersionUID = 5786143309708325736L;

			@Override
			public void attach(AttachEvent event) {
				TORMasterAccessSingleton.getInstance().getTORMaster()
						.addSerialConsoleListener(ConsoleView.this);
			}
		});
		this.addDetachListener(new DetachListener() {
			private static final long serialVersionUID = -5373523125234497642L;

			@Override
			public void detach(DetachEvent event) {
				TORMasterAccessSingleton.getInstance().getTORMaster()
						.removeSerialConsoleListener(ConsoleView.this);
			}
		});

		Refresher refresher = new Refresher();
		refresher.setRefreshInterval(app.getViewRefreshInterval());
		addExtension(refresher);

		mConsole.focus();
	}

	@Override
	public void dataReceived(final String msg) {
		mApp.access(new Runnable() {
			public void run() {
				// The append and the scroll run inside mApp.access rather than directly in
				// dataReceived.
				mConsole.append(msg);
				mConsole.scrollToEnd();
			}
		});
	}

	@Override
	public String getName() {
		// substring(5) drops the first five characters of the node's text; a text shorter than
		// five characters would throw StringIndexOutOfBoundsException.
		return "mgmt_rcu-" + mRCU.getIPAddress().getHostAddress() + "_console-"
				+ mNode.toString().substring(5);
	}

	/***************************************************************************
	 * Java Serialization
	 **************************************************************************/
	private Object readResolve() {
		mCluster = null;
		mRCU = null;
		mNode = null;
		return this;
	}
}
