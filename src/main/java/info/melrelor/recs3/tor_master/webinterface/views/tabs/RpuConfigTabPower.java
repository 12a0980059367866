/*
 * Lets the user choose how many of an RPU's power supplies are kept as hot spares, using a slider
 * inside a panel. The slider's range comes from the hardware database entry for the RPU. A label
 * beside it shows the chosen count in words, and a listener updates it on every slider move. Save
 * copies the slider's integer value into the RPU with setRedundancy.
 */
package info.melrelor.recs3.tor_master.webinterface.views.tabs;

import com.vaadin.data.Property;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Slider;
import com.vaadin.ui.VerticalLayout;

import info.melrelor.recs3.management.hardwareconfig.HardwareDatabase;
import info.melrelor.recs3.model.RPU;
import info.melrelor.recs3.tor_master.webinterface.TORMasterWebinterface;
import info.melrelor.recs3.tor_master.webinterface.components.Whitespace;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

public class RpuConfigTabPower extends VerticalLayout {
	private static final long serialVersionUID = 4211844845479188552L;

	public RpuConfigTabPower(TORMasterWebinterface app, final RPU rpu) {
		// Power supply redundancy
		Component fanSpeedComp = getRedundancyComponent(rpu);
		addComponent(fanSpeedComp);
		
		// Push everything to the top
		Whitespace ws = new Whitespace();
		ws.setSizeFull();
		addComponent(ws);
		// The filler takes all the spare height, so the panel stays at the top of the tab.
		setExpandRatio(ws, 1.0f);
	}
	
	private Component getRedundancyComponent(final RPU rpu) {
		Panel redundancyPanel = new Panel("Power supply redundancy");
		VerticalLayout l = new VerticalLayout();
		l.setWidth(300, Sizeable.Unit.PIXELS);
		l.setStyleName("10px-padding");
		redundancyPanel.setContent(l);
		
		HorizontalLayout redundancyLayout = new HorizontalLayout();
		redundancyLayout.setSizeFull();
		redundancyLayout.addComponent(new Label("Hot spares:"));
		final Label lblCurrentRedundancy = new Label("?");
		redundancyLayout.addComponent(lblCurrentRedundancy);
		redundancyLayout.setComponentAlignment(lblCurrentRedundancy, Alignment.MIDDLE_RIGHT);
		l.addComponent(redundancyLayout);
		
		int maxPowerSupplies = HardwareDatabase.getConfiguration(rpu).getMaxPowersupplies();
		
		// One supply must stay active, so the maximum number of spares is one less than the supply
		// count. For example, 4 supplies give a range of 0 to 3. If the count is 0, the range is 0
		// to 0 instead of ending at -1.
		final Slider sldRedundancy = new Slider(0, maxPowerSupplies > 0 ? maxPowerSupplies - 1 : maxPowerSupplies);
		sldRedundancy.setSizeFull();
		// A stored redundancy above the range is clamped. For example, 5 with a maximum of 3 puts
		// the slider at 3.
		if(rpu.getRedundancy() <= sldRedundancy.getMax()) {
			sldRedundancy.setValue((double)rpu.getRedundancy());
		}
		else {
			sldRedundancy.setValue(sldRedundancy.getMax());
		} 
		
		// The label is set here for the starting value, since the listener only fires on later
		// changes.
		lblCurrentRedundancy.setValue(getDescription(sldRedundancy.getValue().intValue()));
		
		sldRedundancy.addValueChangeListener(new Property.ValueChangeListener() {
			private static final long serialVersionUID = -4844434792042412861L;
			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				lblCurrentRedundancy.setValue(getDescription(sldRedundancy.getValue().intValue()));
			}
		});
		l.addComponent(sldRedundancy);
		
		Button cmdSave = new Button("Save");
		cmdSave.setIcon(Resources.ICON_SAVE);
		cmdSave.addClickListener(new Button.ClickListener() {
			private static final long serialVersionUID = 396708802455023610L;

			@Override
			public void buttonClick(Button.ClickEvent event) {
				// Only the whole-number part of the slider value is stored.
				rpu.setRedundancy(sldRedundancy.getValue().intValue());
				Notification.show("Settings saved", Notification.Type.HUMANIZED_MESSAGE);
			}
		});
		l.addComponent(cmdSave);
		l.setComponentAlignment(cmdSave, Alignment.BOTTOM_RIGHT);
		
		return redundancyPanel;
	}
	
	/**
	 * Turns a spare count into label text: 0 gives "No redundancy", 1 gives "1 hot spare", and 3
	 * gives "3 hot spares". The slider's minimum of 0 keeps negative values out of the last
	 * branch.
	 */
	private String getDescription(int spares) {
		if(spares == 0) {
			return "No redundancy";
		}
		else if(spares == 1) {
			return "1 hot spare";
		}
		else {
			return spares + " hot spares";
		}
	}
}
