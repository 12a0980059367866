/*
 * Pause check box whose state is kept in one static volatile flag shared by every instance. The
 * no-argument constructor attaches a listener that copies the box's own value into that flag on
 * each change. getValue returns the flag, so any instance reports the last state set through any
 * instance. The caption constructors attach no listener.
 */
package info.melrelor.recs3.tor_master.webinterface.utils;

import com.vaadin.data.Property;
import com.vaadin.ui.CheckBox;

public class CheckBoxPause extends CheckBox {
	private static final long serialVersionUID = -7611353017136364560L;
	private static volatile boolean mPause;

	static class PauseValueChangeListener implements ValueChangeListener {
		private static final long serialVersionUID = -2084300304088608908L;

		@Override
		public void valueChange(Property.ValueChangeEvent event) {
			// Sets the shared flag from the new value of the box that changed.
			mPause = ((CheckBoxPause) event.getProperty()).isTicked();
		}
	}

	public CheckBoxPause() {
		super("Pause");
		// The value is set before the listener is added, so creating a new box does not reset the
		// shared flag.
		setValue(false);
		addValueChangeListener(new PauseValueChangeListener());
	}

	/**
	 * Reads the component's real value through super, because getValue is overridden to return the
	 * shared flag; a null value counts as unticked.
	 */
	private boolean isTicked() {
		return Boolean.TRUE.equals(super.getValue());
	}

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
