/*
 * Stand-in for the Vaadin add-on "Refresher" (com.github.wolfie.refresher), server side only.
 * The add-on had a client part that polled the server; this one uses the UI's own poll
 * interval and poll events of Vaadin 7, so it needs no widgetset.
 */
package com.github.wolfie.refresher;

import com.vaadin.event.UIEvents;
import com.vaadin.server.AbstractExtension;
import com.vaadin.ui.UI;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Calls its listeners every refresh interval while the component it extends is attached.
 * The UI polls at the shortest interval of its attached refreshers and stops polling when none
 * is left.
 */
public class Refresher extends AbstractExtension {
	private static final long serialVersionUID = 4410785423108461212L;

	/** The attached refreshers of each UI. */
	private static final Map<UI, List<Refresher>> mAttached = new WeakHashMap<>();

	/**
	 * Receives the refresh calls.
	 */
	public interface RefreshListener extends Serializable {
		/**
		 * Called once every refresh interval, under the session lock.
		 *
		 * @param source the refresher that fired
		 */
		void refresh(Refresher source);
	}

	private final List<RefreshListener> mListeners = new ArrayList<>();
	private int mRefreshInterval = 1000;
	private long mLastRefresh = System.currentTimeMillis();

	private final UIEvents.PollListener mPollListener = new UIEvents.PollListener() {
		private static final long serialVersionUID = -2914512716254310843L;

		@Override
		public void poll(UIEvents.PollEvent event) {
			long now = System.currentTimeMillis();
			// A refresher slower than the UI's poll skips polls; half a poll of slack keeps
			// jitter from skipping one more.
			if (now - mLastRefresh + event.getUI().getPollInterval() / 2 >= mRefreshInterval) {
				mLastRefresh = now;
				for (RefreshListener listener : new ArrayList<>(mListeners)) {
					listener.refresh(Refresher.this);
				}
			}
		}
	};

	/**
	 * Sets the time between two refresh calls.
	 *
	 * @param milliseconds interval in milliseconds
	 */
	public void setRefreshInterval(int milliseconds) {
		mRefreshInterval = milliseconds;
		if (getUI() != null) {
			updatePollInterval(getUI());
		}
	}

	/**
	 * Adds a listener that is called every refresh interval.
	 *
	 * @param listener the listener
	 */
	public void addListener(RefreshListener listener) {
		mListeners.add(listener);
	}

	@Override
	public void attach() {
		super.attach();
		UI ui = getUI();
		ui.addPollListener(mPollListener);
		synchronized (mAttached) {
			if (!mAttached.containsKey(ui)) {
				mAttached.put(ui, new ArrayList<Refresher>());
			}
			mAttached.get(ui).add(this);
		}
		updatePollInterval(ui);
	}

	@Override
	public void detach() {
		UI ui = getUI();
		ui.removePollListener(mPollListener);
		synchronized (mAttached) {
			if (mAttached.containsKey(ui)) {
				mAttached.get(ui).remove(this);
			}
		}
		updatePollInterval(ui);
		super.detach();
	}

	private static void updatePollInterval(UI ui) {
		int interval = -1;
		synchronized (mAttached) {
			if (mAttached.containsKey(ui)) {
				for (Refresher r : mAttached.get(ui)) {
					if (interval < 0 || r.mRefreshInterval < interval) {
						interval = r.mRefreshInterval;
					}
				}
			}
		}
		ui.setPollInterval(interval);
	}
}
