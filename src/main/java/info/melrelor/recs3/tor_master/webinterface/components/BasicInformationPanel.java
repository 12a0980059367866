/*
 * Shows a host's name, daemon version, the MAC, IP and subnet mask of its compute and management
 * network interfaces, and the time of the last update, in a three-column Vaadin grid. The
 * constructor lays out fixed captions next to a "-" placeholder label for each value, and update
 * copies the fields of a BasicInformationBlock into those labels. Until update is first called
 * every value reads "-", and each later call replaces all nine values.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.Label;

import info.melrelor.recs3.management.daemon.BasicInformationBlock;

import java.text.DateFormat;

public class BasicInformationPanel extends GridLayout {
	private static final long serialVersionUID = 2817199752189098432L;

	private final Label mHostNameLabel;
	private final Label mManagementMACLabel;
	private final Label mManagementIPLabel;
	private final Label mManagementSubnetLabel;
	private final Label mComputeMACLabel;
	private final Label mComputeIPLabel;
	private final Label mComputeSubnetLabel;
	private final Label mVersionLabel;
	private final Label mLastUpdateLabel;

	/**
	 * Creates a {@link BasicInformationPanel}, which shows basic information
	 * such as hostname, daemon version and network interfaces.
	 */
	public BasicInformationPanel() {
		// Three columns by eleven rows, and rows 0 to 10 are all used: hostname, version, the
		// compute header with three value rows, the management header with three value rows, and
		// last update.
		super(3, 11);
		setStyleName("statusTable");
		// Column 0 only carries the start of spanned headers and captions, column 1 the
		// per-interface captions, column 2 the values; the 0.5:4:1 ratios give spare width mostly
		// to column 1.
		setColumnExpandRatio(0, 0.5f);
		setColumnExpandRatio(1, 4);
		setColumnExpandRatio(2, 1);
		setWidth(100, Unit.PERCENTAGE);
		setSpacing(true);


		{
			// The caption spans columns 0 and 1; the value label below is added without
			// coordinates, so it takes the grid's cursor cell, unlike the other value labels,
			// which name column 2 explicitly.
			addComponent(new Label("Hostname"), 0, 0, 1, 0);
			mHostNameLabel = new Label("-");
			// An undefined size lets the label shrink to its text, so the MIDDLE_RIGHT alignment
			// can push it to the right edge of its cell.
			mHostNameLabel.setSizeUndefined();
			addComponent(mHostNameLabel);
			setComponentAlignment(mHostNameLabel, Alignment.MIDDLE_RIGHT);
		}
		{
			addComponent(new Label("Daemon version"), 0, 1, 1, 1);
			mVersionLabel = new Label("-");
			mVersionLabel.setSizeUndefined();
			addComponent(mVersionLabel, 2, 1);
			setComponentAlignment(mVersionLabel, Alignment.MIDDLE_RIGHT);
		}
		{
			// The header spans all three columns, while its captions start in column 1 of rows 3
			// to 5, which indents them under the header.
			addComponent(new Label("Compute network"), 0, 2, 2, 2);
			// Compute network interface.
			addComponent(new Label("MAC address"), 1, 3);
			mComputeMACLabel = new Label("-");
			mComputeMACLabel.setSizeUndefined();
			addComponent(mComputeMACLabel, 2, 3);
			setComponentAlignment(mComputeMACLabel, Alignment.MIDDLE_RIGHT);
			addComponent(new Label("IP"), 1, 4);
			mComputeIPLabel = new Label("-");
			mComputeIPLabel.setSizeUndefined();
			addComponent(mComputeIPLabel, 2, 4);
			setComponentAlignment(mComputeIPLabel, Alignment.MIDDLE_RIGHT);
			addComponent(new Label("Subnet mask"), 1, 5);
			mComputeSubnetLabel = new Label("-");
			mComputeSubnetLabel.setSizeUndefined();
			addComponent(mComputeSubnetLabel, 2, 5);
			setComponentAlignment(mComputeSubnetLabel, Alignment.MIDDLE_RIGHT);
		}
		{
			addComponent(new Label("Management network"), 0, 6, 2, 6);
			// Management network interface
			addComponent(new Label("MAC address"), 1, 7);
			mManagementMACLabel = new Label("-");
			mManagementMACLabel.setSizeUndefined();
			addComponent(mManagementMACLabel, 2, 7);
			setComponentAlignment(mManagementMACLabel, Alignment.MIDDLE_RIGHT);
			addComponent(new Label("IP"), 1, 8);
			mManagementIPLabel = new Label("-");
			mManagementIPLabel.setSizeUndefined();
			addComponent(mManagementIPLabel, 2, 8);
			setComponentAlignment(mManagementIPLabel, Alignment.MIDDLE_RIGHT);
			addComponent(new Label("Subnet mask"), 1, 9);
			mManagementSubnetLabel = new Label("-");
			mManagementSubnetLabel.setSizeUndefined();
			addComponent(mManagementSubnetLabel, 2, 9);
			setComponentAlignment(mManagementSubnetLabel, Alignment.MIDDLE_RIGHT);
		}
		{
			addComponent(new Label("Last updated"), 0, 10, 1, 10);
			mLastUpdateLabel = new Label("-");
			mLastUpdateLabel.setSizeUndefined();
			addComponent(mLastUpdateLabel, 2, 10);
			setComponentAlignment(mLastUpdateLabel, Alignment.MIDDLE_RIGHT);
		}
	}

	/**
	 * Reads the block's hostname, both interfaces, the version and the last update time and
	 * dereferences them without checks, so each must be present in the block.
	 */
	public void update(BasicInformationBlock bib) {
		mHostNameLabel.setValue(bib.getHostname());

		mComputeMACLabel.setValue(BasicInformationBlock.macToString(bib.getComputeInterface().mac));
		mComputeIPLabel.setValue(bib.getComputeInterface().address.getHostAddress());
		mComputeSubnetLabel.setValue(bib.getComputeInterface().subnetmask.getHostAddress());

		mManagementMACLabel.setValue(BasicInformationBlock.macToString(bib.getManagementInterface().mac));
		mManagementIPLabel.setValue(bib.getManagementInterface().address.getHostAddress());
		mManagementSubnetLabel.setValue(bib.getManagementInterface().subnetmask.getHostAddress());

		mVersionLabel.setValue(bib.getVersion().toString());

		// Short date with medium time, in the JVM's default locale; a new formatter is made on
		// each call.
		DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
		mLastUpdateLabel.setValue(format.format(bib.getLastUpdate()));
	}

}
