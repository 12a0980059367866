/*
 * Bundles the input widgets for editing one switch port's VLAN settings with that port's name, as
 * one Serializable row object. The settings covered are VLAN type, ingress filter, frame type,
 * VLAN mode, VLAN ID list, PVID and transmit tagging. The constructor fills each select with its
 * fixed choices and removes the empty choice. The getters return the live widgets so callers can
 * read or place them, and the setters swap in other widgets.
 */
package info.melrelor.recs3.tor_master.webinterface.utils;

import com.vaadin.ui.CheckBox;
import com.vaadin.ui.NativeSelect;
import com.vaadin.ui.TextField;

import info.melrelor.recs3.model.Switch;

import java.io.Serializable;

public class VaadinTableVlanBean implements Serializable {
	private static final long serialVersionUID = -3290145677656608964L;
	/**
	 * Starts as an empty string, not null, until setPortName is called.
	 */
	String portName = new String();
	NativeSelect portVlanTypeSelect = new NativeSelect();
	CheckBox portIngressFilterCheckBox = new CheckBox();
	NativeSelect portFrameTypeSelect = new NativeSelect();
	NativeSelect portVlanModeSelect = new NativeSelect();
	/**
	 * The VLAN ID list and PVID are plain text fields; no validator is attached to them here.
	 */
	TextField portVIDs = new TextField();
	TextField portPVID = new TextField();
	NativeSelect portTxTagSelect = new NativeSelect();

	public VaadinTableVlanBean() {
		// The VLAN type and mode choices are Switch enum constants, so their selected values are
		// enums. The frame type and transmit-tag choices are plain strings, so code reading those
		// selections must match the exact strings added below.
		getPortVlanTypeSelect().addItems(Switch.PortVlanType.UNAWARE, Switch.PortVlanType.C_PORT, Switch.PortVlanType.S_PORT, Switch.PortVlanType.S_CUSTOM_PORT);
		// Disallowing null removes the empty entry from the list, so users can only choose one of
		// the listed options.
		getPortVlanTypeSelect().setNullSelectionAllowed(false);

		getPortFrameTypeSelect().addItems("Tagged", "Untagged");
		// The tooltip states this rule, but nothing in this class enforces it.
		getPortFrameTypeSelect().setDescription("Must be 'Tagged' if more than one VLAN ID is set");
		getPortFrameTypeSelect().setNullSelectionAllowed(false);

		getPortVlanModeSelect().addItems(Switch.PortVlanMode.NONE, Switch.PortVlanMode.SPECIFIC);
		getPortVlanModeSelect().setNullSelectionAllowed(false);

		getPortTxTagSelect().addItems("Untag PVID", "Untag all", "Tag all");
		getPortTxTagSelect().setNullSelectionAllowed(false);
	}

	/**
	 * @return the portPVID
	 */
	public final TextField getPortPVID() {
		return portPVID;
	}

	/**
	 * @param portPVID the portPVID to set
	 */
	public final void setPortPVID(TextField portPVID) {
		this.portPVID = portPVID;
	}

	/**
	 * @return the portName
	 */
	public final String getPortName() {
		return portName;
	}

	/**
	 * @param portName the portName to set
	 */
	public final void setPortName(String portName) {
		this.portName = portName;
	}

	/**
	 * @return the portVlanTypeSelect
	 */
	public final NativeSelect getPortVlanTypeSelect() {
		return portVlanTypeSelect;
	}

	/**
	 * @param portVlanTypeSelect the portVlanTypeSelect to set
	 */
	public final void setPortVlanTypeSelect(NativeSelect portVlanTypeSelect) {
		// A replacement widget does not inherit the choices or null setting applied in the
		// constructor; the caller must set them on the new widget.
		this.portVlanTypeSelect = portVlanTypeSelect;
	}

	public final CheckBox getPortIngressFilterCheckBox() {
		return portIngressFilterCheckBox;
	}

	public final void setPortIngressFilterCheckBox(CheckBox portIngressFilterCheckBox) {
		this.portIngressFilterCheckBox = portIngressFilterCheckBox;
	}

	/**
	 * @return the portFrameTypeSelect
	 */
	public final NativeSelect getPortFrameTypeSelect() {
		return portFrameTypeSelect;
	}

	/**
	 * @param portFrameTypeSelect the portFrameTypeSelect to set
	 */
	public final void setPortFrameTypeSelect(NativeSelect portFrameTypeSelect) {
		this.portFrameTypeSelect = portFrameTypeSelect;
	}

	/**
	 * @return the portVlanModeSelect
	 */
	public final NativeSelect getPortVlanModeSelect() {
		return portVlanModeSelect;
	}

	/**
	 * @param portVlanModeSelect the portVlanModeSelect to set
	 */
	public final void setPortVlanModeSelect(NativeSelect portVlanModeSelect) {
		this.portVlanModeSelect = portVlanModeSelect;
	}

	/**
	 * @return the portVIDs
	 */
	public final TextField getPortVIDs() {
		return portVIDs;
	}

	/**
	 * @param portVIDs the portVIDs to set
	 */
	public final void setPortVIDs(TextField portVIDs) {
		this.portVIDs = portVIDs;
	}

	/**
	 * @return the portTxTagSelect
	 */
	public final NativeSelect getPortTxTagSelect() {
		return portTxTagSelect;
	}

	/**
	 * @param portTxTagSelect the portTxTagSelect to set
	 */
	public final void setPortTxTagSelect(NativeSelect portTxTagSelect) {
		this.portTxTagSelect = portTxTagSelect;
	}
}
