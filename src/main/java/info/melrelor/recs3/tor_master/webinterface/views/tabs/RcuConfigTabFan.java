package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.github.wolfie.refresher.Refresher;
import com.vaadin.data.Property;
import com.vaadin.data.Property.ValueChangeEvent;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.OptionGroup;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Slider;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.model.Fan.FanPosition;
import info.melrelor.recs3.model.RCU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.utils.Config;

import java.util.Set;

/** Shows the fan tab with information about the fans and allows to change
 * which fans are plugged in and the fan speed.
 *
 */
public class RcuConfigTabFan
extends VerticalLayout
implements Property.ValueChangeListener {

    private static final long serialVersionUID = 1146761622439820312L;

    /** Option group for fans installed. */
    private final OptionGroup mFansInstalled = new OptionGroup("");
    /** The RCU this view is for. */
    private transient RCU mRCU;
    /** Shows the fan speed in percent. */
    private final Label mLblFanSpeedPercent = new Label("? %");
    /** Fan speed slider from the configured minimum fan speed to 100%;
     * values below the minimum are shown as the minimum. */
    private final Slider mSldFanSpeed =
                    new Slider(Config.getPropertyInt("minimumFanSpeed", 30), 100);


    /** Constructor. Creates the panel and registers the refresher.
     * @param app The App which holds this view
     * @param rcu The rcu which this panel should be about
     */
    public RcuConfigTabFan(TORMasterWebinterface app, final RCU rcu) {
        mRCU = rcu;

        // mRCU must be assigned first, because getFansInstalledComponent reads the field, not its
        // parameter.
        Component fanInstalledComp = getFansInstalledComponent(rcu);
        Component fanSpeedComp = getFanSpeedComponent(rcu);


        addComponent(fanInstalledComp);
        addComponent(fanSpeedComp);
        // Base lighting exists only on ATLAS RCUs.
        if(rcu.getType().equals(RCU.RcuType.ATLAS)) {
            Component lightingComp = getLightingComponent(rcu);
            addComponent(lightingComp);
        }

        Whitespace ws = new Whitespace();
        ws.setSizeFull();
        addComponent(ws);
        setExpandRatio(ws, 1f);

        updateValues();

        final Refresher refresher = new Refresher();
        // The refresher polls at the application's view interval and re-reads the fan speed each
        // time.
        refresher.setRefreshInterval(app.getViewRefreshInterval());
        refresher.addListener(new Refresher.RefreshListener() {
            private static final long serialVersionUID = -2938977191697854593L;

            @Override
            public void refresh(final Refresher source) {
                updateValues();
            }
        });
        addExtension(refresher);
    }

    /** Creates the information component for fans.
     * @param rcu The RCU for which the fan details are shown
     * @return Vaadin component
     */
    private Component getFansInstalledComponent(RCU rcu) {
        Panel fansPanel = new Panel("Fans installed");

        GridLayout fanInstalledGrid = new GridLayout(2, 1);
        fanInstalledGrid.setStyleName("statusTable");
        fanInstalledGrid.setHeight(100f, Unit.PERCENTAGE);
        fanInstalledGrid.setSpacing(true);
        fansPanel.setContent(fanInstalledGrid);

        mFansInstalled.setMultiSelect(true);
        // One option per fan position. A position whose Fan is null is listed but starts
        // unselected.
        for(FanPosition position : mRCU.getFans().keySet()) {
            mFansInstalled.addItem(position);
            if((mRCU.getFans().get(position) != null &&
            mRCU.getFans().get(position).isInstalled()))
            {
                mFansInstalled.select(position);
            }
        }
        // The listener is attached after the initial selection, so preselecting does not call
        // setFanInstalled.
        mFansInstalled.addValueChangeListener(this);

        fanInstalledGrid.addComponent(mFansInstalled, 0, 0);

        mFansInstalled.setSizeFull();
        fansPanel.setSizeFull();
        return fansPanel;
    }

    /** Creates the fan speed view.
     * @param rcu Rcu whose fans should be shown
     * @return Vaadin component
     */
    private Component getFanSpeedComponent(final RCU rcu) {
        Panel fansPanel = new Panel("Fan speed");
        VerticalLayout l = new VerticalLayout();
        l.setWidth(300f, Unit.PIXELS);
        l.setStyleName("10px-padding");
        fansPanel.setContent(l);

        HorizontalLayout fanSpeedLayout = new HorizontalLayout();
        fanSpeedLayout.setSizeFull();
        Label lblFanSpeed = new Label("Fan speed:");
        fanSpeedLayout.addComponent(lblFanSpeed);
        fanSpeedLayout.addComponent(mLblFanSpeedPercent);
        fanSpeedLayout.setComponentAlignment(mLblFanSpeedPercent, Alignment.MIDDLE_RIGHT);
        l.addComponent(fanSpeedLayout);

        mSldFanSpeed.setSizeFull();
        // The slider cannot go below the configured minimum (30 by default). An RCU reporting 20
        // is shown as 30.
        if(rcu.getOverallFanSpeed() >= Config.getPropertyInt("minimumFanSpeed", 30)) {
            mSldFanSpeed.setValue((double)rcu.getOverallFanSpeed());
        }
        else {
            mSldFanSpeed.setValue((double)Config.getPropertyInt("minimumFanSpeed", 30));
        }
        mLblFanSpeedPercent.setValue(mSldFanSpeed.getValue().intValue() + " %");

        mSldFanSpeed.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = -3387691200894417572L;

            public void valueChange(ValueChangeEvent event) {
                // Writes only when the value differs from the RCU. If a clamped value differs, it
                // is sent to the RCU, e.g. a reported 20 becomes 30 when the slider moves to 30.
                if(mRCU.getOverallFanSpeed() != mSldFanSpeed.getValue().intValue()) {
                    mRCU.setOverallFanSpeed(mSldFanSpeed.getValue().intValue());
                }
                mLblFanSpeedPercent.setValue(mSldFanSpeed.getValue().intValue() + " %");
            }
        });
        l.addComponent(mSldFanSpeed);

        return fansPanel;
    }

    /** Creates the base lighting component.
     * @param rcu Rcu whose lighting should be shown
     * @return Vaadin component
     */
    private Component getLightingComponent(final RCU rcu) {
        Panel lightPanel = new Panel("Lighting");
        VerticalLayout l = new VerticalLayout();
        l.setWidth(300f, Unit.PIXELS);
        l.setStyleName("10px-padding");
        lightPanel.setContent(l);

        final CheckBox chkLight = new CheckBox("Base lighting");
        chkLight.addValueChangeListener(new Property.ValueChangeListener() {
            private static final long serialVersionUID = 103707991642499703L;

            public void valueChange(ValueChangeEvent event) {
                // Every toggle is sent straight to the RCU.
                mRCU.setLighting((Boolean)chkLight.getValue());
            }
        });
        l.addComponent(chkLight);

        return lightPanel;
    }

    /** Refreshes the fan speed slider from the RCU's current fan speed.
     * @param fanSpeed The fan speed in percent
     */
    public void setFanSpeed(double fanSpeed) {
        // Same clamp as on creation. setValue fires the slider listener only if the value actually
        // changes.
        if(mRCU.getOverallFanSpeed() >= Config.getPropertyInt("minimumFanSpeed", 30)) {
            mSldFanSpeed.setValue((double)mRCU.getOverallFanSpeed());
        }
        else {
            mSldFanSpeed.setValue((double)Config.getPropertyInt("minimumFanSpeed", 30));
        }
    }

    /** Called when value of fan checkbox has changed.
     * @param event Change event that occurred
     */
    @Override
    public void valueChange(ValueChangeEvent event) {
        // Both passes compare the current selection with the RCU's installed fans, so one
        // selection change can install and remove fans in one event.
        addMissingFans(mFansInstalled);
        removeFans(mFansInstalled);
    }

    /** Takes an option group and adds all selected fans which are not installed
     * yet as new fans.
     * @param optGroup Option group which may contain fans to add
     */
    private void addMissingFans(OptionGroup optGroup) {
        // The installed set is read once, before any fan is installed in this pass.
        Set<FanPosition> fansInstalled = mRCU.getInstalledFans().keySet();

        for(Object selectedFanPos : optGroup.getItemIds()) {
            if(optGroup.isSelected(selectedFanPos)) {
                boolean alreadyInstalled = false;
                for(FanPosition installedFanPos : fansInstalled) {
                    if(installedFanPos.equals(selectedFanPos)) {
                        alreadyInstalled = true;
                    }
                }
                // If it is selected as fan but not installed
                if(!alreadyInstalled) {
                    mRCU.setFanInstalled((FanPosition)selectedFanPos, true);
                }
            }
        }

    }


    /** Takes an option group and removes all fans which are installed but
     * not selected.
     * @param optGroup Option group holding the fans which should be configured
     * via optGroup.isSelected(field)
     */
    private void removeFans(OptionGroup optGroup) {
        Set<FanPosition> fansInstalled = mRCU.getInstalledFans().keySet();

        for(FanPosition installedFanPos : fansInstalled) {
            boolean shouldBeRemoved = false;
            for(Object selectedFanPos : optGroup.getItemIds()) {
                if(installedFanPos.equals(selectedFanPos)) {
                    // Only positions listed in the option group can be removed. An installed fan
                    // at an unlisted position stays installed.
                    if(!optGroup.isSelected(selectedFanPos))
                        shouldBeRemoved = true;
                }
            }
            // If it is not selected as fan but is installed
            if(shouldBeRemoved) {
                mRCU.setFanInstalled(installedFanPos, false);
            }
        }

    }

    /** Called from refresher and updates fan speed.
     */
    private void updateValues() {
        setFanSpeed(mRCU.getOverallFanSpeed());
    }

    /**
	 * Called on deserialization, drops the RCU reference.
	 * @return This
	 */
	private Object readResolve() {
	    mRCU = null;
		return this;
	}
}
