/*
 * Draws one fan as a small absolutely positioned cell, an icon with a status indicator, for
 * placement in a chassis diagram. The constructor uses the sensorMode flag and the prefix of the
 * fan position's name to pick a pixel offset, an orientation letter, an icon and a cell size. The
 * owning layout reads the offset and orientation through getXYoffset and getOrientation. update
 * refreshes the status from the fan's health and sets a tooltip with the speed, and setInstalled
 * switches status visibility and style.
 */
package info.melrelor.recs3.tor_master.webinterface.components;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Embedded;

import info.melrelor.recs3.model.Fan;
import info.melrelor.recs3.tor_master.webinterface.utils.Resources;

public class FanCell extends AbsoluteLayout {
	private static final long serialVersionUID = -2653661116638174607L;
	/**
	 * Size of the fan icon box: E icons are 19 wide by 26 tall and N icons 26 by 19; the long side
	 * also sets the vertical spacing of ATLAS and DENEB fans.
	 */
	private static final int longSidePixels = 26;
	private static final int shortSidePixels = 19;

	private int mTopOffset;
	private int mLeftOffset;
	/**
	 * One of "N", "E" or "S". If no branch matches the position name it stays null, the offsets
	 * stay 0, and no icon is added.
	 */
	private String mOrientation;
	private transient Fan mFan;
	protected final StatusLabel mStatus;

	public FanCell(Fan fan, boolean sensorMode) {
		mFan = fan;
		mStatus = new StatusLabel(fan.getHealth(), true);

		if(sensorMode) {
			// SENSOR MODE FANS
			if(fan.getFanPosition().toString().startsWith("ARNEB")) {
				// Parses the characters after the first six, that is, the five-letter name plus
				// one more character; a non-numeric rest makes parseInt throw
				// NumberFormatException.
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(6));
				// Positions 0 to 9 run left to right along the top at a 128 px pitch, and 10 to 19
				// run back right to left along the bottom. For example, pos 3 gives top 12, left
				// 393, and pos 12 gives top 502, left 128*7+9 = 905.
				if(pos < 10) {
					mTopOffset = 12;
					mLeftOffset = 128 * pos + 9;
				} else {
					mTopOffset = 502;
					mLeftOffset = 128 * (19 - pos) + 9;
				}
				mOrientation = "S";
				addComponent(new Embedded("", Resources.FAN_SENSOR_S));
				addComponent(mStatus, "top: 10px; left: 17px;");
				setWidth(52, Unit.PIXELS);
				setHeight(38, Unit.PIXELS);
			} else if(fan.getFanPosition().toString().startsWith("ATLAS")) {
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(6));
				// ATLAS positions count from 1: pos 1 gives left 24 and pos 3 gives left 128, all
				// at top 350.
				mLeftOffset = 24 + 52 * (pos - 1);
				mTopOffset = 350;
				mOrientation = "S";
				addComponent(new Embedded("", Resources.FAN_SENSOR_S));
				addComponent(mStatus, "top: 10px; left: 17px;");
				setWidth(52, Unit.PIXELS);
				setHeight(38, Unit.PIXELS);
			}
		} else {
			// NORMAL MODE FANS
			if(fan.getFanPosition().toString().startsWith("ARNEB")) {
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(6));
				// In normal mode ARNEB fans 0 to 9 go down the left column at a 64 px pitch, and
				// 10 to 19 go back up the right column. For example, pos 2 gives left 6, top 137,
				// and pos 18 gives left 251, top 73.
				if(pos < 10) {
					mLeftOffset = 6;
					mTopOffset = 64 * pos + 9;
				} else {
					mLeftOffset = 251;
					mTopOffset = 64 * (19 - pos) + 9;
				}
				mOrientation = "E";
				addComponent(new Embedded("", Resources.FAN_E));
				addComponent(mStatus, "top: 4px; left: 2px;");
				setWidth(shortSidePixels, Unit.PIXELS);
				setHeight(longSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().startsWith("ANTARES_BACK")) {
				// Skips the twelve characters of "ANTARES_BACK" plus one more; pos 1 gives left 32
				// and pos 4 gives left 107, at a 25 px pitch.
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(13));
				mTopOffset = 112;
				mLeftOffset = 32 + 25 * (pos - 1 );
				mOrientation = "N";
				addComponent(new Embedded("", Resources.FAN_N));
				addComponent(mStatus, "top: 1px; left: 6px;");
				setWidth(longSidePixels, Unit.PIXELS);
				setHeight(shortSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().startsWith("ANTARES_FRONT")) {
				// Skips the thirteen characters of "ANTARES_FRONT" plus one more; pos 1 gives left
				// 20 and pos 2 gives left 235.
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(14));
				mTopOffset = 400;
				mLeftOffset = 20 + 215 * (pos - 1 );
				mOrientation = "S";
				addComponent(new Embedded("", Resources.FAN_N));
				addComponent(mStatus, "top: 1px; left: 6px;");
				setWidth(longSidePixels, Unit.PIXELS);
				setHeight(shortSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().equals("ANTARES_PCIE_FRONT")) {
				mTopOffset = 146;
				mLeftOffset = 40;
				mOrientation = "E";
				addComponent(new Embedded("", Resources.FAN_E));
				addComponent(mStatus, "top: 4px; left: 2px;");
				setWidth(shortSidePixels, Unit.PIXELS);
				setHeight(longSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().equals("ANTARES_PCIE_BACK")) {
				mTopOffset = 174;
				mLeftOffset = 40;
				mOrientation = "E";
				addComponent(new Embedded("", Resources.FAN_E));
				addComponent(mStatus, "top: 4px; left: 2px;");
				setWidth(shortSidePixels, Unit.PIXELS);
				setHeight(longSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().startsWith("ATLAS")) {
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(6));
				mLeftOffset = 224;
				// ATLAS and DENEB fans stack down one column at a pitch equal to the long side:
				// pos 1 gives top 28 and pos 5 gives top 132.
				mTopOffset = 2 + longSidePixels * pos;
				mOrientation = "E";
				addComponent(new Embedded("", Resources.FAN_E));
				addComponent(mStatus, "top: 4px; left: 2px;");
				setWidth(shortSidePixels, Unit.PIXELS);
				setHeight(longSidePixels, Unit.PIXELS);
			} else if (fan.getFanPosition().toString().startsWith("DENEB")) {
				int pos = Integer.parseInt(fan.getFanPosition().toString().substring(6));
				mLeftOffset = 224;
				mTopOffset = 2 + longSidePixels * pos;
				mOrientation = "E";
				addComponent(new Embedded("", Resources.FAN_E));
				addComponent(mStatus, "top: 4px; left: 2px;");
				setWidth(shortSidePixels, Unit.PIXELS);
				setHeight(longSidePixels, Unit.PIXELS);
			}
		}

		// Same visibility and style rule as setInstalled, applied once from the fan's state at
		// construction.
		mStatus.setVisible(fan.isInstalled());
		if(fan.isInstalled())
			setStyleName("fan");
		else
			setStyleName("fanInactive");
	}

	/**
	 * Builds the CSS position string that AbsoluteLayout.addComponent takes; offsets top 12, left
	 * 393 give "top: 12px; left: 393px".
	 */
	public String getXYoffset() {
		return "top: " + mTopOffset + "px; left: " + mLeftOffset + "px";
	}

	public String getOrientation() {
		return mOrientation;
	}

	/**
	 * Uses the fan held since construction. The tooltip joins the position name and either the
	 * current rpm or "(not installed)" with a break tag.
	 */
	public void update() {
		mStatus.update(mFan.getHealth());
		if(mFan.isInstalled()) {
			setDescription("FAN " + mFan.getFanPosition().toString() + "</br>"
					+ mFan.getRotationalSpeed().getValue() + " rpm");
		} else {
			setDescription("FAN " + mFan.getFanPosition().toString() + "</br>"
					+ "(not installed)");
		}
	}

	public void setInstalled(boolean installed) {
		mStatus.setVisible(installed);
		if(installed)
			setStyleName("fan");
		else
			setStyleName("fanInactive");
	}

	/**
	 * Java serialization calls this after reading the object and clears the fan reference, which
	 * is transient anyway.
	 */
	private Object readResolve()  {
		mFan = null;
		return this;
	}

}
