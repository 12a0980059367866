/*
 * Renders a set of screens to a framebuffer device and cycles through them in the manner of
 * LcdProc. addScreen and updateScreen only record state and drop a token into a one-slot queue. A
 * render thread takes those tokens and draws the current screen, while a screen-change thread
 * advances to the next screen once the current one's duration has passed. Both threads are daemons
 * and leave their loops after shutdown().
 */
package info.melrelor.recs3.comm.lcd.graphical;

import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import javax.swing.JFrame;

import org.tw.pi.framebuffer.FrameBuffer;

/**
 * A high-level graphical LCD driver modeled closely on the LcdProc API.
 */
public final class FramebufferLcd {
	
	private static final int FPS = 20;
	public static final int DEFAULT_SCREEN_DURATION = 5000;

	private final FrameBuffer mFb;
	
	private final Map<Integer,Screen> mScreens = new HashMap<Integer,Screen>();
	private Screen mCurrentScreen = null;
	private volatile boolean mShutdown;
	
	private long mLastScreenChangeTime = 0;
	
	/**
	 * Capacity one merges redraw requests: when a token is already waiting, add throws
	 * IllegalStateException, which callers ignore because the pending redraw covers the change.
	 */
	private final ArrayBlockingQueue<Boolean> mRenderQueue = new ArrayBlockingQueue<Boolean>(1);
	
	/** Create the LCD driver */
	public FramebufferLcd(String framebufferDevice) {
		mFb = new FrameBuffer(framebufferDevice, false);
		
		// A device name beginning with dummy_ also shows the framebuffer's panel in a window, for
		// development without hardware.
		if(framebufferDevice.startsWith("dummy_")) {
			// Create test JFrame for development
			final JFrame f = new JFrame("LCD");
			f.setSize(200, 200);
			f.setLocation(0, 0);
			f.getContentPane().add("Center", mFb.getScreenPanel());
			f.setVisible(true);
		}
		
		mShutdown = false;
		new ScreenChangeThread().start();
		new RenderThread().start();
	}

	/** Stop the screen change and render threads. */
	public void shutdown() {
		mShutdown = true;
		try {
			// The token wakes a render thread blocked in take() so it sees mShutdown and exits.
			mRenderQueue.add(true);
		} catch(IllegalStateException e) { }
	}
	
	public IScreen addScreen(String name) {
		synchronized(mScreens) {
			// Reuses the lowest free id: with ids {0,2} the loop finds 1; with {0,1} there is no
			// gap and the id becomes size(), which is 2.
			int id = -1;
			for(int i = 0; i < mScreens.size(); ++i)
				if(!mScreens.containsKey(i)) {
					id = i;
					break;
				}
			if(id == -1)
				id = mScreens.size();
			final Screen screen = new Screen(this, id, name);
			mScreens.put(id, screen);

			if(mScreens.size() == 1) { // force first added screen to be active
				mCurrentScreen = screen;
				// Starts the first screen's display period now, so the change thread waits its
				// full duration before moving on.
				mLastScreenChangeTime = System.currentTimeMillis();
				updateScreen(mCurrentScreen);
			}
			return screen;
		}
	}
	
	/** Inform LCD about the update of a screen. This will draw the screen if it is currently visible. */
	public boolean updateScreen(Screen screen) {
		// Redraw if current screen is active
		if(screen.equals(mCurrentScreen)) {
			try {
				mRenderQueue.add(true);
			} catch(IllegalStateException e) { }
			return true;
		}
		return false;
	}
	
	
	private class ScreenChangeThread extends Thread {
		ScreenChangeThread() {
			setDaemon(true);
			setName("FramebufferLcd screen change");
		}

		@Override
		public void run() {
			final int SLEEP_TIME = 100;
			while(!mShutdown) {
				try {
					// Change screen if necessary
					final long currentTime = System.currentTimeMillis();
					int duration = DEFAULT_SCREEN_DURATION;
					if(mCurrentScreen != null)
						duration = mCurrentScreen.getDuration();
					
					synchronized(mScreens) {
						// The next screen is the smallest id above the current one, wrapping to
						// the smallest id overall; e.g. ids {0,2,5} with current 5 go to 0, and
						// with current 2 go to 5.
						if(currentTime - mLastScreenChangeTime >= duration) {
							if(!mScreens.isEmpty()) { // Search for next screen
								int currentScreenId = 0;
								if(mCurrentScreen != null)
									currentScreenId = mCurrentScreen.getId();
								List<Integer> list = new ArrayList<Integer>(mScreens.keySet());
								Collections.sort(list);
								int nextScreenId = list.get(0);
								for(int i : list) {
									if(i > currentScreenId) {
										nextScreenId = i;
										break;
									}
								}
								mCurrentScreen = mScreens.get(nextScreenId);
								mLastScreenChangeTime = System.currentTimeMillis();
								updateScreen(mCurrentScreen);
							}
						}
					}
					sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
	
	
	private class RenderThread extends Thread {
		RenderThread() {
			setDaemon(true);
			setName("FramebufferLcd Renderer");
		}
		
		@Override
		public void run() {
			// Leave a small time between redrawing rounds.
			final int SLEEP_TIME = 1000 / FPS;
			while(!mShutdown) {
				try {
					mRenderQueue.take();
					
					// Redraw
					if(mCurrentScreen != null) {
						final BufferedImage img = mFb.getScreen();
						
						final int w = img.getWidth(), h = img.getHeight();
						final Graphics2D g = img.createGraphics();
						
						// Drawing holds the framebuffer's update lock; screenTime is the
						// milliseconds since the current screen was shown.
						synchronized(mFb.getUpdateLockForSync()) {
							mCurrentScreen.render(g, w, h, System.currentTimeMillis()-mLastScreenChangeTime);	
						}
						
						g.dispose();
						mFb.updateScreen();
					}
					// SLEEP_TIME is 1000/FPS = 50 ms, so at most about 20 redraws happen per
					// second however many requests arrive.
					sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}
}
