/*
 * Builds a settings tab of four stacked panels: enabled services, HTTP(S) ports, HTTPS certificate
 * and allowed Nagios IPs. Each panel has its own Save button, and its click listener reads that
 * panel's fields when clicked. The listener then writes to Config, calls TORMaster or HTTPServer,
 * or restarts the JNRPE server. Initial field values are read from Config or HTTPServer once, when
 * the panels are built. CertUploader keeps an uploaded file in memory so the certificate panel's
 * Save can hand it to HTTPServer later. Port and certificate changes are only stored and announced
 * as needing a restart.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.data.Property;
import com.vaadin.data.util.ObjectProperty;
import com.vaadin.data.util.converter.StringToIntegerConverter;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.server.Page;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.PasswordField;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.comm.HTTPServer;
import info.melrelor.recs3.tor_master.TORMaster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;

import it.jnrpe.server.JNRPEServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.text.NumberFormat;
import java.util.Locale;

import uk.co.mccnet.keyutil.JKSKeyStoreUtilException;

/**
 * Global Settings Tab - Interfaces
 * 
 * Allows for configuration of:
 *  - Webinterface/REST API
 *  - IPMI interface
 *  - NRPE interface
 * 
 *
 */
public class GlbSettingsTabInterfaces extends VerticalLayout {

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = 1146761622439820312L;
	
	/** TextField: IP addresses allowed to query the NRPE interface */
	private TextField mNagiosAllowIPs = null;

	/*
	 * Custom certificate upload receiver
	 */
	static class CertUploader implements Upload.Receiver, Upload.SucceededListener {
		/**
		 * serialVersionUID
		 */
		private static final long serialVersionUID = -8814850925092700601L;
		
		/** Buffer for reading data from upload stream */
		private transient ByteArrayOutputStream mData = new ByteArrayOutputStream();
		
		/** flag: upload has completed */
		private boolean mUploadSuccessful = false;
		
		/** Status indicator label */
		private final Label mStatusLabel;
        
        /**
         * A cert uploader which sets the filename as status text
         * 
         * @param statusLabel status label
         */
        public CertUploader(Label statusLabel) {
        	// A null label is allowed; receiveUpload then skips setting the caption.
        	mStatusLabel = statusLabel;
        }
        
        /**
         * A cert uploader which does not set status text
         */
        public CertUploader(){
        	// Passes null, so no caption is ever set.
        	this(null);
        }
		
        /**
         * Upload calls this at the start of every upload and writes the file's bytes into the
         * returned buffer. Clearing the flag and the buffer first keeps a previous file's bytes or
         * success from carrying over into a failed or partial new attempt.
         */
        @Override
        public OutputStream receiveUpload(String filename, String mimeType) {
        	if(mStatusLabel != null)
        		mStatusLabel.setCaption(filename);
        		
        	mUploadSuccessful = false;
        	mData.reset();
            return mData;
        }
        
        /**
         * This only takes effect because the same object is also registered with
         * addSucceededListener. Without that registration the flag stays false and the certificate
         * Save always refuses.
         */
        @Override
        public void uploadSucceeded(Upload.SucceededEvent event) {
        	mUploadSuccessful = true;
        }
        
        /**
         * Each call wraps the bytes currently in the buffer in a new stream. Reading it does not
         * empty the buffer, so repeated Save clicks each get the whole file.
         */
        public InputStream getUploadedData(){
        	return new ByteArrayInputStream(mData.toByteArray());
        }
        
        /**
         * This is false before any upload and from the start of each new upload until it succeeds.
         */
        public boolean isUploadSuccessful(){
        	return mUploadSuccessful;
        }
        
		/*
		 * The transient buffer is not restored by deserialization,
		 * so it has to be recreated here.
		 */
		private Object readResolve() {
			mData = new ByteArrayOutputStream();

			return this;
		}
	};

	/**
	 * @param app App reference
	 */
	public GlbSettingsTabInterfaces(final TORMasterWebinterface app) {
		// Enabled interfaces
		addComponent(getInterfacesEnabledComponent(app));
		
		// HTTP ports settings
		addComponent(getHttpPortSettingsComponent());
		
		// Certificate settings
		addComponent(getCertificateComponent());

		// Nagios settings
		Component nagiosSettingsComp = getNagiosSettingsComponent(app);
		addComponent(nagiosSettingsComp);
		
		// Whitespace
		Whitespace ws = new Whitespace();
		// A full-size filler with expand ratio 1 takes all spare height, so the settings panels
		// stay packed at the top of the tab.
		ws.setSizeFull();
		addComponent(ws);
		setExpandRatio(ws, 1.0f);	
	}

	/**
	 * Create component for interfaces enabling and disabling
	 * @return Interfaces Component
	 */
	private Component getInterfacesEnabledComponent(final TORMasterWebinterface app) {
		// Enabled interfaces panel
		final Panel panel = new Panel("Enabled interfaces");
		panel.setWidth(100, Unit.PERCENTAGE);

		// Layout
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);

		final FormLayout settings = new FormLayout();
		vertLayout.addComponent(settings);
		
		// If a key is missing from Config, the checkboxes default to REST on, IPMI off and NRPE
		// on.
		final CheckBox restEnabled = new CheckBox("REST API",
				Config.getPropertyBool("enableREST", true));        
		settings.addComponent(restEnabled);
		
		final CheckBox ipmiEnabled = new CheckBox("IPMI",
			Config.getPropertyBool("enableIPMI", false));        
		settings.addComponent(ipmiEnabled);

		final CheckBox nagiosEnabled = new CheckBox("Nagios NRPE", 
			Config.getPropertyBool("enableNRPE", true));
		settings.addComponent(nagiosEnabled);

		Button btnSave = new Button("Save");
		btnSave.setIcon(Resources.ICON_SAVE);
		btnSave.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 4640436966897697496L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The master is looked up at click time rather than when the tab is built.
				TORMaster master = TORMasterAccessSingleton.getInstance()
					.getTORMaster();
				// All three flags go in one call, in the order REST, IPMI, NRPE, whether or not
				// they changed.
				master.setServiceStatus(restEnabled.getValue(), 
					ipmiEnabled.getValue(), nagiosEnabled.getValue());
			}
		});
		vertLayout.addComponent(btnSave);
		vertLayout.setComponentAlignment(btnSave, Alignment.BOTTOM_RIGHT);
			
		panel.setContent(vertLayout);

		return panel;
	}

	/**
	 * Create component for nagios alert settings
	 * @return Settings Component
	 */
	private Component getNagiosSettingsComponent(final TORMasterWebinterface app) {
		// Nagios settings panel
		final Panel nagiosSettingsPanel = new Panel("Nagios settings");
		nagiosSettingsPanel.setWidth(100, Unit.PERCENTAGE);

		// Layout
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);

		final FormLayout nagiosSettings = new FormLayout();
		vertLayout.addComponent(nagiosSettings);
		
		// This field is a member, so the anonymous listener below can read it. It starts from the
		// stored value, or "localhost" if none is stored.
		mNagiosAllowIPs = new TextField("Allowed IPs:", 
				Config.getProperty("NagiosAllowedAddresses", "localhost"));
		mNagiosAllowIPs.setWidth(100, Unit.PERCENTAGE);
		nagiosSettings.addComponent(mNagiosAllowIPs);
		
		Button btnSaveNagios = new Button("Save");
		btnSaveNagios.setIcon(Resources.ICON_SAVE);
		btnSaveNagios.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 3082029801487001802L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Comparing with the stored value (same "localhost" default) means an unchanged
				// entry causes no write, no restart and no notification.
				if (!mNagiosAllowIPs.getValue().equals(Config.getProperty("NagiosAllowedAddresses", "localhost"))) {
					// Save new setting
					Config.setProperty("NagiosAllowedAddresses", (String) mNagiosAllowIPs.getValue());
					
					// Get current JNRPE server instance
					JNRPEServer server = TORMasterAccessSingleton.getInstance().getTORMaster().getJnrpeServer();
					// When no JNRPE server instance exists, only the Config value is written.
					if (server != null)
						server.restart();
					
					Notification.show("Allowed Nagios IP Adresses saved.", "Nagios NRPE Server restarted.", Notification.Type.TRAY_NOTIFICATION);
				}
			}
		});
		vertLayout.addComponent(btnSaveNagios);
		vertLayout.setComponentAlignment(btnSaveNagios, Alignment.BOTTOM_RIGHT);
			
		nagiosSettingsPanel.setContent(vertLayout);

		return nagiosSettingsPanel;
	}
	
	/**
	 * Create component for HTTP/HTTPS port settings 
	 * @return Port settings Component
	 */
	private Component getHttpPortSettingsComponent() {
		// http port settings panel
		final Panel httpPortsSettingsPanel = new Panel("HTTP(S) ports");
		httpPortsSettingsPanel.setWidth(100, Unit.PERCENTAGE);

		// Layout
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);
		
		vertLayout.addComponent(new Label("Set port to 0 to disable protocol"));

		
		// Integer Converted without grouping (1,234 but 1234)
		final StringToIntegerConverter plainIntegerConverter = new StringToIntegerConverter() {
			private static final long serialVersionUID = 8985347281496904164L;

			@Override
			protected NumberFormat getFormat(Locale locale) {
				NumberFormat format = super.getFormat(locale);
				format.setGroupingUsed(false);
				return format;
			}
		};

		final FormLayout httpPortSettings = new FormLayout();
		vertLayout.addComponent(httpPortSettings);
		
		// The ObjectProperty<Integer> holds the converted port. The Save listener reads this
		// Integer from the data source, not the field's text.
		final TextField httpPort = new TextField("HTTP port:", 
				new ObjectProperty<Integer>(HTTPServer.getInstance().getPort()));
		httpPort.setConverter(plainIntegerConverter);
		// The range is inclusive, so 0 and 65535 pass. Per the label above, 0 means that protocol
		// is disabled.
		httpPort.addValidator(new IntegerRangeValidator(
				"Port must be an integer between 0 (disabled) and 65535", 0, 65535));
		httpPort.setWidth(100, Unit.PERCENTAGE);
		httpPortSettings.addComponent(httpPort);
		
		final TextField httpsPort = new TextField("HTTPS port:", 
				new ObjectProperty<Integer>(HTTPServer.getInstance().getSecurePort()));
		httpsPort.setConverter(plainIntegerConverter);
		httpsPort.addValidator(new IntegerRangeValidator(
				"Port must be an integer between 0 (disabled) and 65535", 0, 65535));
		httpsPort.setWidth(100, Unit.PERCENTAGE);
		httpPortSettings.addComponent(httpsPort);
		
		Button btnSaveHttpPorts = new Button("Save");
		btnSaveHttpPorts.setIcon(Resources.ICON_SAVE);
		btnSaveHttpPorts.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 6348546342297523927L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Validate port arguments
				
				// HTTP and HTTPS can not be on the same port
				if (httpPort.getPropertyDataSource().getValue().equals(httpsPort.getPropertyDataSource().getValue())) {
					Notification.show("Invalid ports", "HTTP and HTTPS ports can not be the same value",
							Notification.Type.ERROR_MESSAGE);
					return;
				}
				
				// Disabling both HTTP and HTTPS not allowed
				if ((Integer) httpPort.getPropertyDataSource().getValue() == 0 &&
					(Integer) httpsPort.getPropertyDataSource().getValue() == 0) {
					Notification.show("Invalid ports", "Can not disable both HTTP and HTTPS",
							Notification.Type.ERROR_MESSAGE);
					return;
				}
				
				// Only continue if something changed
				if ((Integer) httpPort.getPropertyDataSource().getValue() !=
						HTTPServer.getInstance().getPort() ||
					(Integer) httpsPort.getPropertyDataSource().getValue() !=
						HTTPServer.getInstance().getSecurePort()) {
					
					// Both ports are written to Config even if only one changed. The running
					// HTTPServer is not touched, hence the restart notice.
					Config.setProperty("webServerPort", 
						(Integer) httpPort.getPropertyDataSource().getValue());
					Config.setProperty("webServerSecurePort", 
						(Integer) httpsPort.getPropertyDataSource().getValue());

					Notification n = new Notification("HTTP(S) ports saved. Restart to apply.",
							Notification.Type.HUMANIZED_MESSAGE);
					// A delay of -1 keeps the notification on screen until the user clicks it.
					n.setDelayMsec(-1);
					n.show(Page.getCurrent());
				} else {
					Notification.show("HTTP(S) ports already up to date", Notification.Type.HUMANIZED_MESSAGE);
				}
			}
		});
		vertLayout.addComponent(btnSaveHttpPorts);
		vertLayout.setComponentAlignment(btnSaveHttpPorts, Alignment.BOTTOM_RIGHT);
			
		httpPortsSettingsPanel.setContent(vertLayout);

		return httpPortsSettingsPanel;
	}

	/**
	 * Create certificate custom/built-in component
	 * @return certificate component
	 */
	private Component getCertificateComponent(){
		final Panel certificatePanel = new Panel("HTTPS Certificate");
		certificatePanel.setWidth(100, Unit.PERCENTAGE);
		
		// Layout
		final VerticalLayout vertLayout = new VerticalLayout();
		vertLayout.setMargin(true);
		vertLayout.setSpacing(true);
		
		// The two caption strings are the item ids. The isSelected and select calls below must use
		// exactly the same strings.
		final OptionGroup certType = new OptionGroup();
		certType.addItems(new Object[]{"Use built-in certificate", "Use custom certificate"});
		vertLayout.addComponent(certType);
		
		final HorizontalLayout uploadBox = new HorizontalLayout();
		uploadBox.setSpacing(true);
		final Label uploadStatus = new Label();
		final CertUploader receiver = new CertUploader(uploadStatus);
		final Upload upload = new Upload("Select your certificate file:", receiver);
		// In immediate mode the upload starts as soon as a file is chosen, without a separate
		// submit button.
		upload.setImmediate(true);
		upload.addSucceededListener(receiver);
		
		uploadBox.addComponent(upload);
		uploadBox.addComponent(uploadStatus);
		vertLayout.addComponent(uploadBox);
		
		final PasswordField password = new PasswordField("Password: ");
		vertLayout.addComponent(password);
		
		// Ensure forms are disabled/enabled depending on the selection
		certType.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -6100705333304086021L;

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Only the custom choice enables the upload and password inputs.
				boolean enabled = certType.isSelected("Use custom certificate"); 
				upload.setEnabled(enabled);
				password.setEnabled(enabled);
			}
		});
		
		// Load initial certificate type selection
		if(Config.getPropertyBool("useCustomCert", false))
			certType.select("Use custom certificate");
		else
			certType.select("Use built-in certificate");
		
		// Save button
		Button save = new Button("Save", new Button.ClickListener() {
			private static final long serialVersionUID = -6956190224753037978L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// setCustomCert can throw four checked exceptions. Each is shown as an error with
				// its message, and the "saved" notification is reached only if no exception
				// occurs.
				try {
					// Are we using a custom certificate at all?
					if (certType.isSelected("Use custom certificate")) {
						// Get InputStream from the upload
						InputStream i = receiver.getUploadedData();
						
						// User selected "custom" but didn't upload file
						if(!receiver.isUploadSuccessful()){
							// This covers choosing "custom" without a completed upload, including
							// a failed or interrupted one.
							Notification.show("Please upload certificate first", Notification.Type.ERROR_MESSAGE);
							return;
						}
						
						// Pass Stream and password to HTTPServer instance
						HTTPServer.setCustomCert(i, password.getValue());
					}else
						// Set "null" to use built-in cert
						HTTPServer.setCustomCert(null, "");
					
					// As with ports, the certificate is only handed to HTTPServer here, and a
					// restart is needed to use it.
					Notification n = new Notification("Certificate settings saved. Restart to apply.",
						Notification.Type.HUMANIZED_MESSAGE);
					n.setDelayMsec(-1);
					n.show(Page.getCurrent());
				} catch (NoSuchAlgorithmException e) {
					Notification.show("Could not install certificate", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				} catch (CertificateException e) {
					Notification.show("Could not install certificate", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				} catch (IOException e) {
					Notification.show("Could not install certificate", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				} catch (JKSKeyStoreUtilException e) {
					Notification.show("Could not install certificate", e.getMessage(), Notification.Type.ERROR_MESSAGE);
				}
			}
		});
		
		vertLayout.addComponent(save);
		
		certificatePanel.setContent(vertLayout);
		
		return certificatePanel;
	}
}
