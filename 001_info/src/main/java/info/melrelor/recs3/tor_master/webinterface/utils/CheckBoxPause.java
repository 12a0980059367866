package info.melrelor.recs3.tor_master.webinterface.utils;

import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;

public class CheckBoxPause extends CheckBox {
	private static final long serialVersionUID = -7611353017136364560L;
	/**
	 * Static, so one pause state is shared by every instance in the JVM.
	 */
	private static boolean mPause;

	static class PauseValueChangeListener implements ValueChangeListener {
		private static final long serialVersionUID = -2084300304088608908L;

		@Override
		public void valueChange(Property.ValueChangeEvent event) {
			// Flips the shared flag on each change event without reading the box's new value.
			if (mPause)
				mPause = false;
			else
				mPause = true;
		}
	}

	public CheckBoxPause() {
		super("Pause");
		setValue(false);
		addValueChangeListener(new PauseValueChangeListener());
	}

	/**
	 * Returns the shared flag, not this component's own state.
	 */
	@Override
	public Boolean getValue() {
		return mPause;
	}

	// The following constructors shall not be used:
	public CheckBoxPause(String caption) {
		super(caption);
	}

	public CheckBoxPause(String caption, boolean initialState) {
		super(caption, initialState);
	}

	public CheckBoxPause(String caption, Property<?> dataSource) {
		super(caption, dataSource);
	}
}
