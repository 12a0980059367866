/*
 * Starts RCUMaster either in simulation mode with no window, or in "atlas" mode behind a Swing
 * frame that mirrors log output and can hide in the system tray. The constructor builds that
 * frame, shows it minimized, and attaches a log4j appender to the root logger. main sets the log4j
 * configuration path, checks for a running instance unless simulating, and then hands control to
 * RCUMaster.main. Each startup failure ends with an error dialog and its own exit code.
 */
package info.melrelor.recs3;

import gnu.io.NoSuchPortException;

import info.melrelor.recs3.comm.HTTPServer;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Font;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.JTextAreaAppender;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.layout.PatternLayout;
import org.eclipse.jetty.util.MultiException;

public class Standalone extends JFrame {
	
	private static final long serialVersionUID = -4498201680272244706L;
	
	/** Singular local instance of the system tray icon, or null if not supported */
	private transient TrayIcon mTrayIcon;
	
	/**
	 * Standalone main frame.
	 * 
	 * Instantiates a JFrame with an info-label directing to the WebGUI.
	 * 
	 * If SystemTray is supported, the icon is handled and shown/hidden when minimized.
	 */
	public Standalone() {
		/* Build UI */
		
		this.getContentPane().setLayout(new BorderLayout());
		
		JTextArea jLoggingConsole = new JTextArea();
		jLoggingConsole.setLineWrap(false);
		jLoggingConsole.setWrapStyleWord(false);
		jLoggingConsole.setEditable(false);
		jLoggingConsole.setFont(new Font("Monospaced",Font.PLAIN,11));
		JScrollPane jConsoleScroll = new JScrollPane(jLoggingConsole);
		jConsoleScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jConsoleScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		// Registers the console with JTextAreaAppender; the appender built from the same class at
		// the end of this constructor is what feeds log lines into it.
		JTextAreaAppender.addTextArea(jLoggingConsole);
		
		// The label text and the URL opened on click are built from the same protocol and port
		// values, so the hint always names the address that a click opens.
		JLabel hint = new JLabel("RECS_Master is running. Click here to open " + 
				HTTPServer.getPreferredProtocol() + "localhost:" +
				HTTPServer.getPreferredPort() + " to access WebGUI.");
		hint.setFont(new Font("SansSerif", Font.PLAIN, 20));
		hint.setForeground(new Color(0,128,0));
		hint.setHorizontalAlignment(SwingConstants.CENTER);
		hint.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				super.mouseClicked(e);
				// Without Desktop support a click does nothing; browse failures go to standard
				// output rather than the logger.
				if (Desktop.isDesktopSupported()) {
					String webGuiUrl = HTTPServer.getPreferredProtocol() + "localhost:" + HTTPServer.getPreferredPort();
					Desktop desktop = Desktop.getDesktop();
				    try {
				    	desktop.browse(new URI(webGuiUrl));
				    } catch (IOException ioException) {
				    	System.out.println("IOException opening WebGUI in browser. Possible causes: User default browser is not found, or it fails to be launched, or the default handler application failed to be launched.");
				    } catch (URISyntaxException syntaxException) {
				    	System.out.println("Error in URI syntax: '" + webGuiUrl + "'.");
				    }

				}
			}
		});
		getContentPane().add(hint, BorderLayout.NORTH);
		getContentPane().add(jConsoleScroll, BorderLayout.CENTER);
		
		this.setTitle("RECS_Master");
		/* Load icon */
		try {
			URL iconUrl = getClass().getClassLoader().getResource("RECSBox-32.png");
			// getResource returns null for a missing resource, so a missing icon just leaves the
			// default frame icon without raising an error.
			if (iconUrl != null) {
				BufferedImage image = ImageIO.read(iconUrl);      	        
	      	    this.setIconImage(image);
			}
		} catch (IOException e) {
			System.out.println("Could not load icon");
		}
		
		/* Initialize tray icon, if supported */
		mTrayIcon = null;
		
		// mTrayIcon stays null when the tray is unsupported, the resource is missing or loading
		// fails; the window state listener then does nothing and minimizing behaves as usual.
		if (SystemTray.isSupported()) {
			try {
				URL iconUrl = getClass().getClassLoader().getResource("RECSBox-16.png");
				if (iconUrl != null) {
						BufferedImage image = ImageIO.read(iconUrl);
						mTrayIcon = new TrayIcon(image, "RECS_Master running");
						mTrayIcon.setImageAutoSize(true);
						
						mTrayIcon.addMouseListener(new MouseAdapter() {
							@Override
							public void mouseClicked(MouseEvent e) {
								super.mouseClicked(e);
								// Restoring the frame out of the ICONIFIED state triggers the else
								// branch of the window state listener, which takes the icon back
								// out of the tray.
								setVisible(true);
								setState(JFrame.NORMAL);
							}
						});
					}
				} catch (IOException e) {
					System.out.println("Could not load systray icon");
				}
		}

		addWindowStateListener(new WindowStateListener() {
		       @Override
		       public void windowStateChanged(WindowEvent e) {
		    	   if (mTrayIcon != null) {
			    	   // The state is a bit mask, so ICONIFIED is tested by bit rather than by
			    	   // equality to catch combinations such as iconified plus maximized.
			    	   if ((e.getNewState() & JFrame.ICONIFIED) != 0) {
			    		   try {
			    			   // Removing first keeps repeated minimizes from adding the same icon
			    			   // twice, which SystemTray.add rejects; removing an icon that is not
			    			   // in the tray is harmless.
			    			   SystemTray.getSystemTray().remove(mTrayIcon);
				    		   SystemTray.getSystemTray().add(mTrayIcon);
			    			   // If add throws AWTException this line is skipped, so the frame
			    			   // stays minimized on the taskbar instead of vanishing without a
			    			   // tray icon.
			    			   setVisible(false);
			               } catch (AWTException ex) {
			               }
			    	   } else if ((e.getOldState() & JFrame.ICONIFIED) != 0) {
			    		   setVisible(true);
			    		   SystemTray.getSystemTray().remove(mTrayIcon);
			    	   }   
		    	   }
		       }
		 });
		
		/* Customize default settings   */

		this.setSize(800, 500);
		// Closing the window ends the whole JVM, including the master started from main.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		this.setLocationRelativeTo(null);
		this.setVisible(true);
		// Minimizing after making the frame visible fires the state listener, so at startup the
		// window goes straight to the tray when one is available.
		this.setState(JFrame.ICONIFIED);
		
		/* Add log4j Logger, output to JTextArea */
		LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
		Configuration config = ctx.getConfiguration();
		// Pattern gives time with milliseconds, thread, level padded to five characters, an
		// abbreviated logger name and the message.
		Layout<?> layout = PatternLayout.createLayout(
				"%d{HH:mm:ss.SSS} [%t] %-5level %logger{3.} - %msg%n", 
				config, null, Charset.defaultCharset(), false, false, null, null);
		Appender appender = JTextAreaAppender.createAppender("TextAreaLogger", 
				0, false, layout, null);
		appender.start();
		config.addAppender(appender);
		// The empty name selects the root logger configuration; with no level or filter the
		// appender receives every event the root passes on.
		LoggerConfig loggerConfig = config.getLoggerConfig("");
		loggerConfig.addAppender(appender, null, null);
		// Without this refresh, loggers that already exist would keep their old appender set and
		// never write to the console.
		ctx.updateLoggers();
	}
	
	/**
	 * The tray icon is transient, so after deserialization it is reset to null and the tray
	 * handling is switched off.
	 */
	private Object readResolve() {
		mTrayIcon = null;
		return this;
	}
	
	public static void main(String[] args) {
		String[] mainArgs;
		
		Properties p = System.getProperties();
	    // Set before any log4j use in this method so the configuration file is found when log4j
	    // first initializes.
	    p.setProperty("log4j.configurationFile", "conf/log4j.xml");
	    
	    /* If parameter "--simulation" was supplied, just start in simulation mode, otherwise check for already running instances and open GUI*/
	    boolean simulation = false;
	    // Only the first argument is checked; "--simulation" in any other position is ignored.
	    if (args.length >= 1 && "--simulation".equals(args[0])) {
	    		simulation = true;
	    }
	    
		// Simulation skips the single-instance check, so a simulated instance may run beside a
		// real one.
		if (RECSMaster.isAlreadyRunning() && !simulation) {
			/* If already a version running, display GUI error and exit */
			
			JOptionPane.showMessageDialog(null, 
				    "Another instance of RECS_Master is already running. Exiting.",
				    "Already running", 
				    JOptionPane.ERROR_MESSAGE);
			
			// Exit codes used here: -3 already running, 50 no serial port, 51 I/O error, 52
			// timeout, 53 port bind failure, 54 anything else.
			System.exit(-3);
		}
		
	    // main stays null in simulation, so error dialogs get no parent frame and the restore
	    // steps below are skipped.
	    Standalone main = null;
	    if (simulation) {
	    		/* Start as Antares in simulation mode */
	    		mainArgs = new String[] { "antares", "--simulation" };
	    } else {
	    		/* No parameters: Start frame for showing console-log */
	    		main = new Standalone();
	    		/* Run main routine of RCUMaster in atlas mode */
	    		mainArgs = new String[] { "atlas" };
	    }
		
		// The inner try only rewraps exceptions so the outer catches can pick the matching dialog;
		// BindException is caught before IOException because it is a subclass of it.
		try {
			try {
				RCUMaster.main(mainArgs);
			} catch (MultiException e) {
				// Only the first collected throwable is considered; an Error is wrapped in a plain
				// Exception and so lands in the generic handler.
				Throwable t = e.getThrowable(0);
				if (t instanceof Exception) {
					throw (Exception)t;
				} else {
					throw new Exception(t);
				}
			} catch (IOException e) {
				// Jetty reports a failed bind as an IOException around the BindException
				throw e.getCause() instanceof BindException ? (BindException)e.getCause() : e;
			} catch (Exception e) {
				/* Rethrow to be handled below */
				throw e;
			} 
		} catch (BindException e) {
			/* Show error */
			
			if (SystemTray.isSupported() && main != null) {
				// Brings the frame back from the tray so the dialog is not tied to a hidden
				// window.
				main.setVisible(true);
				main.setState(JFrame.NORMAL);
			}
			
			JOptionPane.showMessageDialog(main, 
				    "Could not start local webserver, please check port is not already in use.",
				    "Port in use", 
				    JOptionPane.ERROR_MESSAGE);
			System.exit(53);
		} catch (NoSuchPortException e) {
			/* Show error */

			if (SystemTray.isSupported() && main != null) {
				main.setVisible(true);
				main.setState(JFrame.NORMAL);
			}
			
			JOptionPane.showMessageDialog(main, 
				    "Could not find RECS|Box Atlas USB adapter.\nPlease check connection and try again!",
				    "USB adapter not found", 
				    JOptionPane.ERROR_MESSAGE);
			System.exit(50);
		} catch (IOException e) {
			/* Show error */
			
			if (SystemTray.isSupported() && main != null) {
				main.setVisible(true);
				main.setState(JFrame.NORMAL);
			}

			JOptionPane.showMessageDialog(main, 
				    "Could not access connected baseboard.\nPlease check connection and try again!",
				    "Communication error", 
				    JOptionPane.ERROR_MESSAGE);
			
			System.exit(51);
		} catch (TimeoutException e) {
			/* Show error */
			
			if (SystemTray.isSupported() && main != null) {
				main.setVisible(true);
				main.setState(JFrame.NORMAL);
			}

			JOptionPane.showMessageDialog(main, 
				    "Could not communicate with connected baseboard.\nPlease check power connection and try again!",
				    "Communication error", 
				    JOptionPane.ERROR_MESSAGE);
			
			System.exit(52);
		} catch (Exception e) {
			/* Show error */
			if (SystemTray.isSupported() && main != null) {
				main.setVisible(true);
				main.setState(JFrame.NORMAL);
			}
			
			JOptionPane.showMessageDialog(main, 
				    "An unknown error occured: " + e.toString(),
				    "Unknown error",
				    JOptionPane.ERROR_MESSAGE);
			
			System.exit(54);
		}
	}

}
