package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.server.Page;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.ProgressBar;
import com.vaadin.ui.Table;
import com.vaadin.ui.UI;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Backplane;
import info.melrelor.recs3.model.Baseboard;
import info.melrelor.recs3.model.Master;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.TORMaster;
import info.melrelor.recs3.tor_master.webinterface.TORMasterAccessSingleton;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.Utils;
import info.melrelor.recs3.utils.firmware.Deploy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.vaadin.dialogs.ConfirmDialog;

import redstone.xmlrpc.XmlRpcException;
import redstone.xmlrpc.XmlRpcFault;

/**
 * Settings tab listing the firmware versions of every master in the cluster and, when the
 * configuration allows it, offering a firmware upload followed by a cluster-wide update.
 */
public class GlbSettingsTabFirmware extends VerticalLayout {
	private static final long serialVersionUID = 1146761622439820312L;


	/** Deals with reading the file as it is transmitted from an {@link Upload} component. */
	static class FileReceiver implements Upload.Receiver, Upload.SucceededListener {
		private static final long serialVersionUID = 5829111313553637056L;
		
		/** Generated file to store the received data. */
		public File file;
		
		/**
		 * Always writes to the fixed temporary firmware path, replacing any earlier file there.
		 * Returns null after showing an error when the file cannot be opened.
		 */
		@Override
		public OutputStream receiveUpload(String filename, String mimeType) {
			FileOutputStream fos = null; // Output stream to write to
			try {
				// Create new temporary file.
				file = new File(Resources.LOCAL_TEMP_FIRMWARE_FILE);
				
				// Create firmware file path, if it does not exist
				File path = new File(Resources.LOCAL_FIRMWARE_FILE_PATH);
				// The old file is only looked for when the directory already exists; a new
				// directory cannot hold it. Failing to delete or create is only logged, so the
				// open below decides whether the upload proceeds.
				if (path.exists()) {
					// Path already exists. If old firmware file exists, remove it.
					if (file.exists()) {
						if (!file.delete())
							mLog.error("Could not delete old firmware file " + file.getAbsolutePath() + " " + file.getName());
					}
				} else if (!path.mkdirs()) {
					mLog.error("Could not create directory "+Resources.LOCAL_FIRMWARE_FILE_PATH);
				}
				
				fos = new FileOutputStream(file);
			} catch (final FileNotFoundException e) {
				// The file is assigned before anything that can throw, so the path in this message
				// is always available.
				new Notification("Could write firmware file to " + file.getAbsolutePath(), e.getMessage(), Notification.Type.ERROR_MESSAGE).show(Page.getCurrent());
				return null;
			}
			return fos; // Return the output stream to write to
		}
		@Override
		public void uploadSucceeded(Upload.SucceededEvent event) {
			// Firmware file has been transmitted completely.
		}
	};
	/** Text field containing the state of running firmware update */
	private final Label mFirmwareUpdateState = new Label();
	/** Text showing the progress of the upload */
	private final Label mProgressText = new Label();
	/** Progress bar for displaying the progress of the upload */
	private final ProgressBar mProgressBar = new ProgressBar();
	/** Checkbox to disable firmware update and only update TOR-Master management software for development use. */
	private CheckBox mDoNotUpdateFirmware;
	/** Initiate the reception of an uploaded file. */
	private final FileReceiver mReceiver = new FileReceiver();
	/** Create an upload component to receive firmware update files. */
	private final Upload mUpload = new Upload("", mReceiver);
	/** Reference to the webinterface instance. */
	private final TORMasterWebinterface mApp;
	
	/** Initialize logger. */
	private static final Logger mLog = LogManager.getLogger();
	
	/**
	 * Creates a widget which shows information about the currently running firmware.
	 */
	public GlbSettingsTabFirmware(final TORMasterWebinterface app) {
		// Reference to instance of TORMasterWebinterface class.
		mApp = app;
		
		// Module components
		final Component firmwareInfoComp = getFirmwareInfoComponent(app);
		// The info panel sits above the update panel. The whitespace added last takes all spare
		// height through its expand ratio of 1, keeping both panels at the top.
		final Component firmwareUpdateComp = getFirmwareUpdateComponent(app);
		
		addComponent(firmwareInfoComp);
		addComponent(firmwareUpdateComp);
		
		// Whitespace
		final Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		setExpandRatio(ws, 1.0f);
	}
	
	/** Returns the module containing information on installed firmware */
	private Component getFirmwareInfoComponent(final TORMasterWebinterface app) {
		//Firmware version panel
		
		final Panel firmwareInfoPanel = new Panel("Firmware version");
		firmwareInfoPanel.setWidth(100, Unit.PERCENTAGE);
    	
    	final VerticalLayout firmwareInfoLayout = new VerticalLayout();
    	firmwareInfoPanel.setContent(firmwareInfoLayout);
		firmwareInfoLayout.setMargin(true);
		firmwareInfoLayout.setSpacing(true);
		firmwareInfoLayout.addComponent(new Label("Installed firmware version:"));
		
		// Table containing information about versions of firmware of alls nodes
		final Table versionTable = new Table();
		versionTable.setSizeFull();
		versionTable.addContainerProperty("Name", String.class, null);
		versionTable.addContainerProperty("Management version", String.class, null);
		versionTable.addContainerProperty("Backplane version", String.class, null);
		versionTable.addContainerProperty("Baseboard version", String.class, null);
		
		// Iterate over all masters in cluster to create table rows containing information
		for (Master m : TORMasterAccessSingleton.getInstance().getTORMaster().getCluster().getMasters()) {
			// Holds each distinct version in first-seen order. Masters that are not RCUs keep both
			// lists empty and show "-".
			List<String> backplaneVers = new ArrayList<>();
			List<String> baseboardVers = new ArrayList<>();
			if (m instanceof RCU) {
				// Master is RCU type -> has backplanes and baseboards
				for (Backplane bp : ((RCU)m).getBackplanes().values()) {
					String fw = bp.getFirmwareVersion().toString();
					// Skips duplicates, so ten backplanes on one version yield a single entry.
					if (!backplaneVers.contains(fw))
						backplaneVers.add(fw);
				}
				for (Baseboard b : ((RCU)m).getBaseboards().values()) {
					String fw = b.getFirmwareVersion().toString();
					if (!baseboardVers.contains(fw))
						baseboardVers.add(fw);
				}
			}
			
			// Stays "?" when the XML-RPC call fails; the failure is only logged at info level and
			// the row is still added.
			String recsMasterVersion = "?";
			try {
				recsMasterVersion = m.getRECSMasterVersion();
			}  catch (XmlRpcFault e) {
				mLog.info("Error reading RECS-Master version: XML-RPC fault response. The call was successfully made but the response contained a fault message.");
			} catch (XmlRpcException e) {
				mLog.info("Error reading RECS-Master version: XML-RPC serialization or network problem");
			}
			
			// Joins the versions with ", ", for example ["1.2", "1.3"] becomes "1.2, 1.3". An
			// empty list becomes "-".
			StringBuilder backplaneVersString = new StringBuilder();
			if (backplaneVers.isEmpty()) {
				backplaneVersString.append("-");
			} else {
				boolean first = true;
				for (String ver : backplaneVers) {
					if (!first)
						backplaneVersString.append(", ");
					first = false;
					backplaneVersString.append(ver);
				}
			}
			StringBuilder baseboardVersString = new StringBuilder();
			if (baseboardVers.isEmpty()) {
				baseboardVersString.append("-");
			} else {
				boolean first = true;
				for (String ver : baseboardVers) {
					if (!first)
						baseboardVersString.append(", ");
					first = false;
					baseboardVersString.append(ver);
				}
			}
			
			// The master ID is the row's item ID, so each master needs its own ID to get its own
			// row.
			versionTable.addItem(new Object[] {m.getName(), recsMasterVersion, backplaneVersString.toString(), baseboardVersString.toString()}, m.getID());

		}

		firmwareInfoLayout.addComponent(versionTable);
		return firmwareInfoPanel;
	}
	
	/**
	 * Returns module containing status message and widgets for uploading a firmware file and interacting with firmware update procedure.
	 * @param app Instance of TORMasterWebinterface
	 * @return Component containing the firmware update UI.
	 */
	private Component getFirmwareUpdateComponent(final TORMasterWebinterface app) {
		
		//Firmware update panel
		
		final Panel firmwareUpdatePanel = new Panel("Firmware update");
		firmwareUpdatePanel.setWidth(100, Unit.PERCENTAGE);
		
		// The upload controls are built only when "allowExperimentalFirmwareUpdate" is true, and
		// it defaults to false. Otherwise mUpload is never placed in the layout and
		// mDoNotUpdateFirmware stays null. Only the listeners registered in the else branch read
		// it.
		if (!Config.getPropertyBool("allowExperimentalFirmwareUpdate", false)) { // Check if firmware update is not enabled
	        final HorizontalLayout firmwareInfoLayout = new HorizontalLayout();
	        firmwareUpdatePanel.setContent(firmwareInfoLayout);
	        firmwareInfoLayout.setMargin(true);
	        firmwareInfoLayout.setSpacing(true);
	        firmwareInfoLayout.addComponent(new Label("Firmware updates are not allowed, please contact Example Systems for support."));
		} else {
			VerticalLayout vl = new VerticalLayout();
			vl.setMargin(true);
			firmwareUpdatePanel.setContent(vl);

			// Configure upload component
			mUpload.addSucceededListener(mReceiver);
			// In immediate mode the upload starts as soon as a file is chosen, without a separate
			// submit.
			mUpload.setImmediate(true);
			mUpload.setButtonCaption("Upload Firmware File");
			
			vl.addComponent(mUpload);
			
			final Button cancelProcessing = new Button("Cancel");
	        cancelProcessing.addClickListener(new Button.ClickListener() {
				public void buttonClick(final Button.ClickEvent event) {
	                mUpload.interruptUpload(); // Cancel corresponding upload event in case the "cancel" button was pressed
	            }
	        });
	        // Shown only while an accepted upload runs. The finished listener hides it again.
	        cancelProcessing.setVisible(false);
	        cancelProcessing.setStyleName("small");
	        
	        mDoNotUpdateFirmware = new CheckBox("Do not update firmware, management only");
	        vl.addComponent(mDoNotUpdateFirmware);
	        
			final FormLayout statusForm = new FormLayout();
			final HorizontalLayout stateLayout = new HorizontalLayout();
	        stateLayout.addComponent(mFirmwareUpdateState);
	        stateLayout.addComponent(cancelProcessing);
	        stateLayout.setCaption("Current state:");
	        mFirmwareUpdateState.setValue("Idle");
	        statusForm.addComponent(stateLayout);
	        
	        // Show progress bar, initially hidden
	        mProgressBar.setCaption("Progress");
	        mProgressBar.setVisible(false);
	        statusForm.addComponent(mProgressBar);
	        mProgressText.setVisible(false);
	        statusForm.addComponent(mProgressText);
	        
			vl.addComponent(statusForm);
			
			// Only firmware file can be uploaded
			mUpload.addStartedListener(new Upload.StartedListener() {
				public void uploadStarted(final Upload.StartedEvent event) {
					// Only these two MIME types are accepted. Any other type is interrupted right
					// after it starts.
					if (!("application/octet-stream".equals(event.getMIMEType()) || "application/x-msdownload".equals(event.getMIMEType()))) { // Check if right file extension/MIME type was uploaded as firmware file
						new Notification("Firmware file has wrong format.\nPlease verify you downloaded the right file and it is not corrupted.", Notification.Type.ERROR_MESSAGE).show(Page.getCurrent());
						if (mLog.isErrorEnabled())
							mLog.error("Firmware file has wrong format " + event.getMIMEType());
						mUpload.interruptUpload(); // Interrupt automatic upload of the upload component
						mFirmwareUpdateState.setValue("Failed");
					} else {
						// Firmware file started to be transmitted
						mLog.info("Receiving firmware file " + event.getFilename() + " of type " + event.getMIMEType());
						mProgressBar.setValue(0f); // Reset the progress bar and make it visible
						mProgressBar.setVisible(true);
						// Polling every 500 ms lets server-side progress changes reach the browser
						// while the upload runs.
						UI.getCurrent().setPollInterval(500); // Make sure we are polling (each 500mS), so we can update the progress bar
						mProgressText.setVisible(true);
						mFirmwareUpdateState.setValue("Uploading...");
						cancelProcessing.setVisible(true);
					}
				}
			});
			mUpload.addProgressListener(new Upload.ProgressListener() {
				public void updateProgress(final long readBytes, final long contentLength) {
					// Used by the progress bar to show the upload progress to the user
					mProgressBar.setValue(readBytes / (float) contentLength);
					// Integer division truncates to whole MiB, so 1,500,000 bytes shows as 1 MB
					// and files under 1 MiB show "0/0 MB".
					mProgressText.setValue("Processed " + readBytes / 1024 / 1024 + "/" + contentLength / 1024 / 1024 + " MB...");
				}
			});
			mUpload.addFinishedListener(new Upload.FinishedListener() {
			    
				public void uploadFinished(final Upload.FinishedEvent event) {
					mProgressBar.setVisible(false);
					mProgressText.setVisible(false);
					cancelProcessing.setVisible(false);
					if (event instanceof Upload.FailedEvent) {
						// Interrupted (wrong type, Cancel) or broken off: what was received is dropped unchecked
						new File(Resources.LOCAL_TEMP_FIRMWARE_FILE).delete();
						mFirmwareUpdateState.setValue("Failed");
						return;
					}
					mFirmwareUpdateState.setValue("Upload finished");
					
	                final File tempFirmwareFile = new File(Resources.LOCAL_TEMP_FIRMWARE_FILE);
	                // Check for enough free disk space in local firmware file folder
					try {
						// Calculate free space for firmware folder
						final File firmwarePath =  new File(Resources.LOCAL_FIRMWARE_FILE_PATH);
						// Besides the free space, the space taken by the installed program and web
						// folders counts as available.
						long usableSpace = firmwarePath.getUsableSpace();
						usableSpace += Utils.folderSize(new File("bin")); // + RECS-Master
						usableSpace += Utils.folderSize(new File("libs")); // + RECS-Master
						usableSpace += Utils.folderSize(new File("WebContent/VAADIN/themes")); // + WebInterface
						usableSpace += Utils.folderSize(new File("WebContent/VAADIN/widgetsets")); // + WebInterface
						// A rejected archive surfaces as IllegalAccessError, which is caught
						// separately below.
						final long neededSpace = Deploy.getExtractedFileSizeCheckEncryption(tempFirmwareFile);
						// Make sure we have enough space, with a margin of 2MiB
						if (neededSpace + 2 * 1024 * 1024 >= usableSpace) {
							mLog.debug("Extracting firmware files needs " + (neededSpace / 1024) + " kB - " + (usableSpace / 1024) + " kB are free. That's bad, aborting.");
							Notification.show("Error: Not enough space on device.", "\nExtracting firmware files needs " + (neededSpace / 1024) + " kB - " + (usableSpace / 1024) + " kB are free. That's bad, aborting.", Notification.Type.ERROR_MESSAGE);
							mFirmwareUpdateState.setValue("Failed - not enough space");
							return;
						} else {
							mLog.debug("Extracting firmware files needs " + (neededSpace / 1024) + " kB - " + (usableSpace / 1024) + " kB are free. That's good.");
						}
					} catch (IllegalAccessError e) { // The provided archive is illegal
						mLog.error("Detected illegal update archive: " + e.toString());
						mFirmwareUpdateState.setValue("Failed - Illegal update archive");
					} catch (IOException e) {
						mFirmwareUpdateState.setValue("Failed");						
						mLog.error("Could not check for free space: " + e.getMessage());
					}
					
					// The state text is the only failure signal. Every error path above must set a
					// value containing "Failed", or the temporary file is kept and the
					// confirmation dialog appears.
					if (mFirmwareUpdateState.getValue().contains("Failed")) {
						// for all failed actions, delete file from disk
						if (!tempFirmwareFile.delete())
							mLog.error("Could not delete temporary firmware update file!");
					} else {
						// The reboot warning is shown only when the firmware itself will be
						// updated, not for a management-only update.
						ConfirmDialog.show(mApp, "Are you sure you want to update the firmware on the whole cluster?" + (mDoNotUpdateFirmware.getValue() ? "" : "\nThis will reboot/reset all nodes. Please ensure all data is saved before proceeding."), new ConfirmDialog.Listener() {
						    public void onClose(final ConfirmDialog dialog) {
						        // The temporary file becomes the final firmware file only after
						        // confirmation. Any other outcome deletes it.
						        if (dialog.isConfirmed()) {
						            // User confirmed
									if (tempFirmwareFile.renameTo(new File(Resources.LOCAL_FIRMWARE_FILE))) {
										// Actually update firmware
										mFirmwareUpdateState.setValue("Updating...");
										// The checkbox is read when the user confirms, not when
										// the upload started.
										startFirmwareUpdate(mDoNotUpdateFirmware.getValue());
									} else {
										mLog.error("Could not rename temporary firmware update file!");
										mFirmwareUpdateState.setValue("Failed - could not rename temporary update file");
										if (!tempFirmwareFile.delete())
											mLog.error("Could not delete temporary firmware update file!");
									}
						        } else {
						            // User cancelled, delete temporary file
						    		if (!tempFirmwareFile.delete())
										mLog.error("Could not delete temporary firmware update file!");
						    		mFirmwareUpdateState.setValue("User abort");
						        }

						    }
						});
					}
			    }
			});
		}
		
		return firmwareUpdatePanel;
	}
	
	/**
	 * Runs the update on its own thread so the UI request returns. It first distributes the files,
	 * then updates the remote nodes, and updates this host last.
	 */
	private void startFirmwareUpdate(final boolean doNotUpdateFirmware) {
		final Thread fwUpdate = new Thread("FirmwareUpdateThread") {
			@Override
			public void run() {
				final TORMaster torMaster = TORMasterAccessSingleton.getInstance().getTORMaster();
				Deploy.distributeFirmwareFile(torMaster.getHost().getModelRepresentation(), torMaster.getCluster()); // Distribute firmware files to clients
				Deploy.updateAllRemoteFirmware(torMaster.getHost().getModelRepresentation(), torMaster.getCluster(), doNotUpdateFirmware); // Update firmware on remote nodes
				try {
					torMaster.getHost().getModelRepresentation().updateLocalFirmware(doNotUpdateFirmware); // Last step is updating local firmware
				} catch (XmlRpcFault e) {
					mLog.error("Could not update local firmware: " + e.toString());
				}
				// Also set when the local update fails with an XML-RPC fault; that failure is only
				// logged.
				mFirmwareUpdateState.setValue("Finished");
			}
		};
		final Notification n = new Notification("Updating firmware. Please reload website in a few minutes.", Notification.Type.HUMANIZED_MESSAGE);
		// A negative delay keeps the notification visible until the user clicks it.
		n.setDelayMsec(-1);
		n.show(Page.getCurrent());
		
		fwUpdate.start();
	}
}
