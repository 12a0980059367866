package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Button;
import com.vaadin.ui.Label;

import info.melrelor.recs3.model.Powersupply;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

/**
 * Represents a power supply of an RPU in management mode.
 *
 */
public class PowerSupplyMgmtCell extends AbstractPowerSupplyCell {

	/** Part of the Serializable interface. */
	private static final long serialVersionUID = 5634308078397904742L;

	/** The label to display the health status. */
	private final StatusLabel mStatus;

	/** The label to display the current load of the power supply. */
	private final Label mLoad;

	/** The label to display the current fan speed of the power supply if monitored. */
	private final Label mFan;

	/** The button to change the state (on/off) of the power supply. It is hidden by default. */
	private final Button mBtnOnOff;

	/**
	 * Creates a new power supply cell in management mode.
	 * 
	 * @param rpu The partner RPU of this power supply.
	 * @param p The represented power supply.
	 * @param app The central web interface.
	 */
	public PowerSupplyMgmtCell(RPU rpu, final Powersupply p, final TORMasterWebinterface app) {
		super(p);

		// The caption shows the supply address, and clicking it selects this supply in the web
		// interface.
		Button btnNode = new Button("Supply " + p.getAddress());
		// Antares uses landscape power supplies.
		if (rpu.getType() == RPU.RpuType.ANTARES) {
			setWidth(104, Unit.PIXELS);
			setHeight(94, Unit.PIXELS);
			btnNode.setWidth(86, Unit.PIXELS);
		} else {
			setWidth(112, Unit.PIXELS);
			setHeight(110, Unit.PIXELS);
			btnNode.setWidth(90, Unit.PIXELS);
		}

		// Mark this power supply as selected
		btnNode.addClickListener(new Button.ClickListener() {
	
			/** Part of the Serializable interface. */
			private static final long serialVersionUID = -885063409839379418L;
	
			@Override
			public void buttonClick(Button.ClickEvent event) {
				app.selectPowersupply(rpu, p);					
			}			
		});

		/*
		 * On/off button
		 * This button is hidden by default and shows the icon matching the current state.
		 */
		mBtnOnOff = new Button();
		// Stays hidden until setManualMode(true). A positive isOn value counts as on.
		mBtnOnOff.setVisible(false);
		if (p.isOn().getValue() > 0) {
			mBtnOnOff.setIcon(Resources.ICON_POWER_ON);
		} else {
			mBtnOnOff.setIcon(Resources.ICON_POWER_OFF);
		}
		// Turn the power supply off or on
		mBtnOnOff.addClickListener(new Button.ClickListener() {
	
			/** Part of the Serializable interface. */
			private static final long serialVersionUID = 6794163652454089758L;
	
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The state is read from the model at click time. The icon is switched at once and
				// is set again from the model by the next updateValues.
				if (p.isOn().getValue() > 0) {
					p.powerOff();
					mBtnOnOff.setIcon(Resources.ICON_POWER_OFF);
				} else {
					p.powerOn();
					mBtnOnOff.setIcon(Resources.ICON_POWER_ON);
				}
			}			
		});

		mStatus = new StatusLabel(p.getHealth(), true);

		mLoad = new Label();
		mFan = new Label();
		
		// Antares uses landscape power supplies.
		if (rpu.getType() == RPU.RpuType.ANTARES) {
			addComponent(btnNode, "top: 5px; left: 8px;");
			addComponent(mLoad, "top: 35px; left: 8px;");
			// The fan label is only placed when the fan is monitored. updateValues fills it under
			// the same condition.
			if (mSupply.isMonitorFan()) {
				addComponent(mFan, "top: 50px; left: 8px;");
			}
			addComponent(mBtnOnOff, "top: 70px; left: 8px;");			
			addComponent(mStatus, "top: 70px; left: 79px");			
		} else {
			addComponent(btnNode, "top: 5px; left: 10px;");
			addComponent(mLoad, "top: 45px; left: 10px;");
			if (mSupply.isMonitorFan()) {
				addComponent(mFan, "top: 60px; left: 10px;");
			}
			addComponent(mBtnOnOff, "top: 79px; left: 10px;");			
			addComponent(mStatus, "top: 84px; left: 79px");
		}
	}

	/**
	 * Changes the shown state of the button to turn the power supply off or on.
	 * 
	 * @param value {@code true} to show this button or {@code false} to hide it.
	 */
	public void setManualMode(boolean value) {
		// Only the on/off button's visibility changes; its icon and the supply state stay as they
		// are.
		mBtnOnOff.setVisible(value);
	}

	/**
	 * @see AbstractPowerSupplyCell#updateValues()
	 */
	@Override
	public void updateValues() {
		mStatus.update(mSupply.getHealth());
		if (mSupply.isOn().getValue() > 0) {
			// The "powerOn" style is added or removed on every refresh so it follows the model
			// state.
			addStyleName("powerOn");
			mBtnOnOff.setIcon(Resources.ICON_POWER_ON);
		} else {
			removeStyleName("powerOn");
			mBtnOnOff.setIcon(Resources.ICON_POWER_OFF);
		}
		mLoad.setValue("Load: " + mSupply.getPower().toString());
		if (mSupply.isMonitorFan()) {
			mFan.setValue("Fan: " + mSupply.getFanSpeed().toString());			
		}
	}
}
