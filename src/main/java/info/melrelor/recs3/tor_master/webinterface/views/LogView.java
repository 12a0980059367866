/*
 * Builds a log viewer screen: a tab sheet with one read-only text area per log source, five level
 * checkboxes laid over it, and a button that downloads a ZIP of the logs. The health log tab is
 * always present. The Java log tab and the download box appear only when the "disableControl"
 * property is false and the user is not in the ReadOnly role. Tab changes and checkbox changes
 * both call updateValues, which reloads only the text area whose caption matches the selected tab
 * and filters it by the checked levels. An Enter shortcut on the panel logs and announces the
 * value of the mail address field.
 */
package info.melrelor.recs3.tor_master.webinterface.views;

import com.vaadin.data.Property;
import com.vaadin.event.Action;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.Sizeable;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;

import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.AbstractView;
import info.melrelor.recs3.tor_master.webinterface.components.Log;
import info.melrelor.recs3.tor_master.webinterface.components.MainVerticalShadowLayout;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;
import info.melrelor.recs3.utils.Config;
import info.melrelor.recs3.utils.LogUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.LogMarkers;
import org.apache.logging.log4j.Logger;
import org.vaadin.alump.fancylayouts.FancyCssLayout;
import org.vaadin.jouni.restrain.Restrain;

/**
 * Shows the logs, filtered by level, and offers a ZIP archive of them for download.
 */
public class LogView extends AbstractView implements Action.Handler {

  private static final long serialVersionUID = 3478900792126835364L;

  /**
   * The view name / ID: "log"
   */
  public static final String NAME = "log";

  /**
   * Read by logSaveHandler when Enter is pressed while this field is the action target.
   */
  private final TextField mMailAdrLogTo = new TextField("Mail critical & error messages to:");
  private final List<Log> mLogList = new ArrayList<>();
  /**
   * Caption of the selected tab. updateValues compares it with each Log caption, so two logs with
   * the same caption would both be reloaded.
   */
  private String mSelectedLogTabSheet;
  private final CheckBox mCBtrace = new CheckBox("Trace");
  private final CheckBox mCBdebug = new CheckBox("Debug");
  private final CheckBox mCBinfo = new CheckBox("Info");
  private final CheckBox mCBwarning = new CheckBox("Warning");
  private final CheckBox mCBerror = new CheckBox("Error"); 
  private static final Logger mLog = LogManager.getLogger();  
  /**
   * getActions offers this action for every target, and handleAction compares incoming actions
   * against this instance with equals.
   */
  private final Action mActionLogSave = new ShortcutAction("Enter", ShortcutAction.KeyCode.ENTER, null);

  /**
   * Constructs the view.
   */
  public LogView() {
    setSizeFull();

    // Panel
    final Panel panel = new Panel();
    panel.addStyleName("light");
    panel.setSizeFull();

    // Restrain wraps the panel and keeps it at least 750 by 400 pixels.
    final Restrain restrain = new Restrain(panel);
    restrain.setMinWidth("750px").setMinHeight("400px");

    addComponent(panel);

    // Fancy CSS layout
    final FancyCssLayout cssLayout = new FancyCssLayout();
    cssLayout.setSlideEnabled(true);
    cssLayout.setSizeFull();
    addComponent(cssLayout);
    // An expand ratio of 1 gives the sliding CSS layout all the space left over in this view.
    setExpandRatio(cssLayout, 1.0f);

    // Left side - Show Logs
    final MainVerticalShadowLayout logViewLayout = new MainVerticalShadowLayout("Show logs", true, true, false, true);
    logViewLayout.addStyleName("fullSize");
    logViewLayout.setSizeFull();
    cssLayout.addComponent(logViewLayout);

    final AbsoluteLayout logTabsAbs = new AbsoluteLayout();
    final TabSheet logTabs = new TabSheet();
    // Anchoring all four edges at 0% makes the tab sheet fill the absolute layout, so the checkbox
    // row added later at fixed offsets sits on top of it.
    logTabsAbs.addComponent(logTabs, "left: 0%; right: 0%; top: 0%; bottom: 0%;");
    logTabs.setSizeFull();

    // add logs to the list, the first one listed will be the start page
    mLogList.add(new Log("System Health", Log.LOG_TYPE.HEALTH, LogMarkers.HEALTH));
    
    // Same condition as the one guarding the download box below. A read-only user, or a setup with
    // control disabled, sees only the health log.
    if (!Config.getPropertyBool("disableControl", false)
            && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
      mLogList.add(new Log("Java Messages", Log.LOG_TYPE.JAVA, null));
    }

    // add Log-Textarea as tab 
    for (Log log : mLogList) {
      log.getTextArea().setSizeFull();
      log.getTextArea().setWordwrap(false);
      log.getTextArea().setStyleName("log");
      // The JAVA type gets the Java icon; every other type, including HEALTH, gets the health
      // icon.
      if (log.getLogType() == Log.LOG_TYPE.JAVA) {
        logTabs.addTab(log.getTextArea(), log.getCaption()).setIcon(Resources.ICON_JAVA);
      } else {
        logTabs.addTab(log.getTextArea(), log.getCaption()).setIcon(Resources.ICON_HEALTH);
      }
    }

    
    // Must be set before the first updateValues call, because a null caption matches no Log and
    // nothing would load. At this point the tab sheet has the first added tab selected.
    mSelectedLogTabSheet = logTabs.getTab(logTabs.getSelectedTab()).getCaption();

    logTabs.addSelectedTabChangeListener(new TabSheet.SelectedTabChangeListener() {
      @Override
      public void selectedTabChange(TabSheet.SelectedTabChangeEvent event) {
        // Find the tabsheet
        final TabSheet tabsheet = event.getTabSheet();

        // Find the selected tab
        Component tab = tabsheet.getSelectedTab();

        // Get the tab caption from the tab object
        mSelectedLogTabSheet = tabsheet.getTab(tab).getCaption();

        // Reloads on each switch, so a tab's text reflects the current level filter only once it
        // is selected; unselected tabs keep the text they had.
        updateValues();
      }
    });

    mCBtrace.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(final Property.ValueChangeEvent event) {
        updateValues();
      }
    });

    mCBdebug.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(final Property.ValueChangeEvent event) {
        updateValues();
      }
    });

    mCBinfo.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(final Property.ValueChangeEvent event) {
        updateValues();
      }
    });

    mCBwarning.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(final Property.ValueChangeEvent event) {
        updateValues();
      }
    });

    mCBerror.addValueChangeListener(new Property.ValueChangeListener() {
      @Override
      public void valueChange(final Property.ValueChangeEvent event) {
        updateValues();
      }
    });

    // The defaults show INFO, WARN and ERROR. The listeners are already attached, so any default
    // that changes a box's value also runs updateValues.
    mCBtrace.setValue(false);
    mCBdebug.setValue(false);
    mCBinfo.setValue(true);
    mCBwarning.setValue(true);
    mCBerror.setValue(true);

    mCBtrace.setIcon(Resources.ICON_FOOTPRINT);
    mCBdebug.setIcon(Resources.ICON_DEBUG);
    mCBinfo.setIcon(Resources.ICON_INFO);
    mCBwarning.setIcon(Resources.ICON_WARNING);
    mCBerror.setIcon(Resources.ICON_CRITICAL);

    final HorizontalLayout logLevelChooserLayout = new HorizontalLayout();
    logLevelChooserLayout.setSpacing(true);

    // Shown from most to least severe, the reverse of the order in which updateValues reads them.
    logLevelChooserLayout.addComponent(mCBerror);
    logLevelChooserLayout.addComponent(mCBwarning);
    logLevelChooserLayout.addComponent(mCBinfo);
    logLevelChooserLayout.addComponent(mCBdebug);
    logLevelChooserLayout.addComponent(mCBtrace);

    logTabsAbs.addComponent(logLevelChooserLayout, "top: 7 px; left: 260px;");

    // add tabsheet to layout
    logTabsAbs.setSizeFull();
    logViewLayout.addComponentExpanded(logTabsAbs);

    // Right side - Download logs ----------------------------------------------------------------------------------------
    final MainVerticalShadowLayout logDownloadLayout = new MainVerticalShadowLayout("Download logs", true, true, true, true);

    logDownloadLayout.setWidth(280, Sizeable.Unit.PIXELS);
    logDownloadLayout.setHeight(140, Sizeable.Unit.PIXELS);

    final FormLayout logDownloadForm = new FormLayout();

    final Button logCmdDownload = new Button("Download ZIP log archive");
    logCmdDownload.setIcon(Resources.ICON_DOWNLOAD);

    // Create logs Zip download resource from LogUtils and add it to logCmdDownload
    final StreamResource.StreamSource logFileStream = new StreamResource.StreamSource() {
      @Override
      public InputStream getStream() {
        // The FileDownloader asks for the stream on each download request, so every download packs
        // the current log files.
        return LogUtils.getLogZipInputStream();
      }
    };
    final StreamResource logFileResource = new StreamResource(logFileStream, "logs.zip");
    final FileDownloader logZipDownloader = new FileDownloader(logFileResource);
    // extend binds the download to clicks on the button and serves the stream under the name
    // logs.zip.
    logZipDownloader.extend(logCmdDownload);

    logDownloadForm.addComponent(logCmdDownload);

    logDownloadLayout.addComponent(logDownloadForm);

    // When control is disabled or the user is read-only, the download box is built but never added
    // to the layout.
    if (!Config.getPropertyBool("disableControl", false)
            && !TORMasterWebinterface.isUserInRole(TORMasterWebinterface.UserRole.ReadOnly)) {
      cssLayout.addComponent(logDownloadLayout);
    }

    // add shortcut listener ---------------------------------------------------------------------------
    panel.addActionHandler(this);

    // update all values --------------------------------------------------------------------------------------------
    updateValues();
  }

  // shortcut keys -------------------------------------------------------------------------
  @Override
  public Action[] getActions(final Object target, final Object sender) {
    // The Enter action is offered regardless of target; filtering happens in handleAction.
    return new Action[]{mActionLogSave};
  }

  @Override
  public void handleAction(final Action action, final Object sender, final Object target) {
    // Only Enter pressed while the mail address field is the target reaches logSaveHandler; every
    // other combination is ignored.
    if (action.equals(mActionLogSave) && target.equals(mMailAdrLogTo)) {
      logSaveHandler();
    }
  }

  //shortcut --------------------------------------------------------------------------------------------------------------------
  private void logSaveHandler() {
    // The guard skips building the concatenated message when INFO logging is off.
    if (mLog.isInfoEnabled()) {
      mLog.info("Error message mail address changed to " + mMailAdrLogTo.getValue());
    }
    Notification.show("Log error message receiver saved.", "Error message will be send to " + mMailAdrLogTo.getValue(), Notification.Type.TRAY_NOTIFICATION);
  }

  /**
   * Rebuilds the level filter from the checkboxes in the fixed order TRACE, DEBUG, INFO, WARN,
   * ERROR and reloads only the selected tab's log. With the defaults the list is [INFO, WARN,
   * ERROR]; with every box unchecked an empty list is passed to LogUtils.
   */
  public final void updateValues() {
    // log
    final List<String> status = new ArrayList<>();
    if ((Boolean) mCBtrace.getValue()) {
      status.add("TRACE");
    }
    if ((Boolean) mCBdebug.getValue()) {
      status.add("DEBUG");
    }
    if ((Boolean) mCBinfo.getValue()) {
      status.add("INFO");
    }
    if ((Boolean) mCBwarning.getValue()) {
      status.add("WARN");
    }
    if ((Boolean) mCBerror.getValue()) {
      status.add("ERROR");
    }

    for (Log log : mLogList) {
      if (log.getCaption().equals(mSelectedLogTabSheet)) {
        final String logText = LogUtils.readLogFileToString(log.getFileName(), status);
        // Read-only is lifted so the programmatic setValue is accepted, then restored so the user
        // cannot edit the log text.
        log.getTextArea().setReadOnly(false);
        log.getTextArea().setValue(logText);
        log.getTextArea().setReadOnly(true);
      }
    }
  }

  @Override
  public String getName() {
    return NAME;
  }
}
