// Stand-in for org.tw.pi.framebuffer.FrameBuffer (a JNI Linux framebuffer library no registry serves):
// only the "dummy_<W>x<H>" device, an image shown in a Swing panel; real devices such as /dev/fb0 are not opened.
package org.tw.pi.framebuffer;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * A framebuffer device drawn through a {@link BufferedImage}. Only the dummy device
 * "dummy_&lt;width&gt;x&lt;height&gt;" exists here: its screen is shown by {@link #getScreenPanel()}.
 */
public class FrameBuffer {
	private static final Pattern DUMMY = Pattern.compile("dummy_(\\d+)x(\\d+)");
	private static final int AUTO_UPDATE_INTERVAL = 50; /* ms */

	private final BufferedImage mScreen;
	private final Object mUpdateLock = new Object();
	private JPanel mPanel;

	/**
	 * @param device "dummy_&lt;width&gt;x&lt;height&gt;"
	 * @param autoUpdate whether the panel is redrawn every 50 ms, rather than on {@link #updateScreen()} only
	 * @throws IllegalArgumentException for any other device
	 */
	public FrameBuffer(String device, boolean autoUpdate) {
		Matcher m = DUMMY.matcher(device);
		if (!m.matches()) {
			throw new IllegalArgumentException("Framebuffer device " + device + " is not supported, only dummy_<W>x<H>");
		}
		mScreen = new BufferedImage(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), BufferedImage.TYPE_INT_ARGB);
		if (autoUpdate) {
			new Timer(AUTO_UPDATE_INTERVAL, new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					updateScreen();
				}
			}).start();
		}
	}

	/**
	 * @return the panel that shows the screen image
	 */
	public synchronized JPanel getScreenPanel() {
		if (mPanel == null) {
			mPanel = new JPanel() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void paintComponent(Graphics g) {
					super.paintComponent(g);
					synchronized (mUpdateLock) {
						g.drawImage(mScreen, 0, 0, null);
					}
				}
			};
			mPanel.setPreferredSize(new Dimension(mScreen.getWidth(), mScreen.getHeight()));
		}
		return mPanel;
	}

	/**
	 * @return the screen image to draw on
	 */
	public BufferedImage getScreen() {
		return mScreen;
	}

	/**
	 * @return the lock to hold while drawing on the screen image
	 */
	public Object getUpdateLockForSync() {
		return mUpdateLock;
	}

	/**
	 * Shows what was drawn on the screen image.
	 */
	public synchronized void updateScreen() {
		if (mPanel != null) {
			mPanel.repaint();
		}
	}
}
