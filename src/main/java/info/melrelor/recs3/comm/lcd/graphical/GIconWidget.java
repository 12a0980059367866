package info.melrelor.recs3.comm.lcd.graphical;

import info.melrelor.recs3.comm.lcd.interfaces.GraphicalWidget;
import info.melrelor.recs3.comm.lcd.interfaces.IScreen;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;

import javax.swing.ImageIcon;

import org.boncey.lcdjava.LCDException;
import org.boncey.lcdjava.PositionalWidget;

public class GIconWidget extends PositionalWidget implements GraphicalWidget, ImageObserver {

	private Image mImage;
	private BufferedImage mCurrentFrame;
	
	public GIconWidget(int id, IScreen screen) {
		super(id, screen);
	}

	/**
	 * Return the currently assigned image to this widget.
	 * 
	 * @return The assigned image
	 */
	public Image getImage() { return mImage; }
	
	/**
	 * Assign an image to the widget.
	 * 
	 * @param image The image to assign.
	 */
	public void setImage(Image image) {
		mImage = image;
		
		// A null image clears the cache, so render draws nothing.
		if(mImage == null)
			mCurrentFrame = null;
		else {
			// Prepare cache BufferedImage for better intermediate display.
			mCurrentFrame = new BufferedImage(
					mImage.getWidth(null), mImage.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = mCurrentFrame.createGraphics();
			// Passing this as observer makes AWT call imageUpdate when further frames arrive, as
			// with animated images.
			bGr.drawImage(mImage, 0, 0, this);
			bGr.dispose();
		}
		
		update();
	}
	
	@Override
	public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
		// A frame is loaded, cache it.
		if(infoflags == FRAMEBITS) {
			mCurrentFrame = new BufferedImage(
					mImage.getWidth(null), mImage.getHeight(null),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D bGr = mCurrentFrame.createGraphics();
			bGr.drawImage(mImage, 0, 0, null);
			bGr.dispose();
			update();
		}
		// Returning true keeps this observer registered for later frames.
		return true;
	}
	
	@Override
	public void render(Graphics2D graphics, int width, int height,
			long screenTime) {
		if(mCurrentFrame != null)
				graphics.drawImage(mCurrentFrame, getX(), getY(), null);
	}
	
	/**
	 * Construct a widget from an image file.
	 * 
	 * @param screen The screen where the widget will positioned in the future.
	 * @param x The left x coordinate the image will be placed at.
	 * @param y The top y coordinate the image will be placed at.
	 * @param filename The name of the image file to be displayed.
	 * @return The newly construct widget. You will have to add it manually to the Screen e.g. via activate.
	 */
	public static GIconWidget construct(IScreen screen, int x, int y, String filename) {
		// Load file by filename from the class path or from the local theme image directory.
		URL iconUrl = GIconWidget.class.getClassLoader().getResource(filename);
		ImageIcon icon;
		if(iconUrl == null) {
			File f = new File("WebContent/VAADIN/themes/tormaster/img/"+filename);
			if(!f.canRead())
				throw new IllegalArgumentException("Could not find resouce '" + filename + "'");
			icon = new ImageIcon(f.getAbsolutePath());
		} else {
			icon = new ImageIcon(iconUrl);
		}
		return construct(screen, x, y, icon.getImage());
	}
	
	/**
	 * Construct a widget from an already loaded image.
	 * 
	 * @param screen The screen where the widget will positioned in the future.
	 * @param x The left x coordinate the image will be placed at.
	 * @param y The top y coordinate the image will be placed at.
	 * @param image The image to be displayed. If null, no image is displayed.
	 * @return The newly construct widget. You will have to add it manually to the Screen e.g. via activate.
	 */
	public static GIconWidget construct(IScreen screen, int x, int y, Image image) {
		GIconWidget widget = null;
		try {
			// This relies on the screen returning a GIconWidget for "icon".
			widget = (GIconWidget)screen.constructWidget("icon");
			widget.setX(x);
			widget.setY(y);
			widget.setImage(image);
		} catch(LCDException e) {
			throw new IllegalStateException("Could not construct icon widget", e);
		}
		return widget;
	}

	@Override
	public String getType() {
		return "icon";
	}	
}
