import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image to show before the main window is shown.
 * 
 * 
 */
public final class SplashScreen extends Canvas implements Runnable {
	private Image image;
	private Display display;
	private Displayable nextScreen;

	/**
	 * Creates a new <code>SplashScreen</code> window, which shows until
	 * timeout, or a key or the cursor is released.
	 */
	public SplashScreen(String anImageName, Display aDisplay, Displayable aNextScreen) throws IOException {
		super();
		image = Image.createImage(anImageName);
		display = aDisplay;
		nextScreen = aNextScreen;
		// The timer starts when the screen is created, not when it is first shown.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Paint method to draw image
	 * 
	 * @param g
	 *            Graphics to paint with
	 */
	public final void paint(Graphics g) {
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		g.drawImage(image, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
	}

	private void showNext() {
		// The timer and a key or pointer release can both call this; it only switches while the
		// splash is on screen, so it has no effect once the next screen has been shown.
		if (this.isShown()) {
			display.setCurrent(nextScreen);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		try {
			// The splash shows for at most 5 seconds; an interrupt moves on at once.
			Thread.sleep(5000);
		} catch (InterruptedException ie) {
			// Do nothing.
		}
		showNext();
	}

	public final void keyReleased(int keyCode) {
		showNext();
	}

	public final void pointerReleased(int x, int y) {
		showNext();
	}
}
