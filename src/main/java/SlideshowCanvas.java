import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * SlideshowCanvas shows the article images one after another on a timer.
 * The images can be rotated in 90 degree steps.
 */
public final class SlideshowCanvas extends Canvas implements CommandListener {

    /////////////////////////////////////////////////////////////////////////////
    // Data Members
    /////////////////////////////////////////////////////////////////////////////

    /** album */
    private Album album;
    
    /** article */
    private Article article;
        
    /** rotation */
    private int rotation = 0;

    /** Width */
    private int width;

    /** Height */
    private int height;
    
    /** Menu items */    
    private Command aboutCommand;    
    private Command mmsCommand;
    private Command helpCommand;
    private Command prefsCommand;
    private Command backCommand;
    private Command startCommand;
    private Command stopCommand;
    
    /** The screen to return to */
    private Displayable returnScreen;
    
    /** The slide show timer */
    private Timer timer;
    
    /** The slide show timer task */
    private SlideTimerTask slideTask;
    
    /** Whether the slideshow is running */
    private boolean running = false;

    /////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new <code>SlideshowCanvas</code> object.
     * 
     * @param album Album for this slideshow
     * @param article Article to use
     * @param returnScreen The screen to return to
     */
    public SlideshowCanvas(Album album, Article article, Displayable returnScreen) {
        super();

        // Save parameters
        this.album = album;
        this.article = article;
        this.returnScreen = returnScreen;        

        // Toggle fullscreen
        setFullScreenMode(album.fullScreen);

        // Create the commands
        backCommand = new Command(Album.getString("UI-Back"), Command.BACK, 0);
        startCommand = new Command(Album.getString("UI-Start"), Command.OK, 3);
        stopCommand = new Command(Album.getString("UI-Stop"), Command.OK, 3);        
        prefsCommand = new Command(Album.getString("UI-Preferences"), Command.SCREEN, 6);
        helpCommand = new Command(Album.getString("UI-Help"), Command.SCREEN, 7);
        aboutCommand = new Command(Album.getString("UI-About"), Command.SCREEN, 8);

        // Add all of the commands to the screen
        addCommand(backCommand);
        
        // The stop command is added now because the show starts at once. startSlideshow removes
        // start and adds stop again.
        addCommand(stopCommand);
        
        addCommand(prefsCommand);
        addCommand(helpCommand);
        addCommand(aboutCommand);
        // Add to a Commmand class when using phone with MMS support
        if (album.sendSmsEnabled) {
            try {
                // check to see if the class is available
                Class.forName("javax.wireless.messaging.MessagePart");

                // if the class is available on this device
                mmsCommand = new Command(Album.getString("UI-Send-MMS"), Command.SCREEN, 4);
                addCommand(mmsCommand);
            } catch (ClassNotFoundException e) {
                // no-op
            }
        }

        // Set the command listener
        setCommandListener(this);
        
        // Start the show
        startSlideshow();
    }

    /////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////    

    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    protected final void paint(Graphics g) {        
        width = getWidth();
        height = getHeight();

        Image image = null;

        // Clear the screen
        g.setColor(0x000000);
        g.fillRect(0, 0, width, height);

        // Get the image
        try {
            // Draw image centered on the screen            
            image = Image.createImage(article.getImagePath());            
            
            // Rotate the image            
            Image scaled;
            double ratio;
            // Rotated copies are rebuilt on every paint, so each repaint costs a full pixel pass.
            if ((rotation > 0)) {
                Image rotated = rotateImage(image, rotation);
                scaled = scaleToFit(rotated);
                ratio = getScaleRatio(rotated);
            } else {
                scaled = scaleToFit(image);
                ratio = getScaleRatio(image);
            }            
            
            // Size of the scaled image               
            int regionWidth, regionHeight;
            // For quarter turns the image's own width is checked against the screen height, and
            // the result is swapped so regionWidth is the width on screen.
            if ((rotation == 90)||(rotation == 270)) {
                if ((image.getWidth()<=height) && (image.getHeight()<=width)) {                                            
                    regionWidth = image.getHeight();
                    regionHeight = image.getWidth();
                } else {
                    // The drawn region is the scaled size, so the blank parts of the full-screen
                    // scaled image are cut off. Example: with a ratio of 2.0, a 400x300 image
                    // gives 200x150.
                    regionWidth = (int) roundTo(image.getHeight() / ratio, 4);
                    regionHeight = (int) roundTo(image.getWidth() / ratio, 4);                    
                }
            } else {
                if ((image.getWidth()<=width) && (image.getHeight()<=height)) {                                            
                    regionWidth = image.getWidth();
                    regionHeight = image.getHeight();
                } else {
                    regionWidth = (int) roundTo(image.getWidth() / ratio, 4);
                    regionHeight = (int) roundTo(image.getHeight() / ratio, 4);                    
                }                
            }                   
            
            // Draw the final image
            g.drawRegion(scaled, 0, 0, regionWidth, regionHeight, Sprite.TRANS_NONE, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (IOException e) {            
            e.printStackTrace();
        }
    }
    
    /**
     * Starts the slideshow
     */
    private void startSlideshow() {
        if (running) return;

        // Switch commands
        removeCommand(startCommand);
        addCommand(stopCommand);
        
        running = true;
        timer = new Timer();
        slideTask = new SlideTimerTask(this);
        // The first slide change comes one pause after the start, then one comes every pause.
        // A cancelled Timer cannot be used again, so each start makes a new one.
        timer.schedule(slideTask, Album.SLIDE_SHOW_PAUSE * 1000, Album.SLIDE_SHOW_PAUSE * 1000);
    }

    /**
     * Stops the slideshow
     */
    private void stopSlideshow() {
        if (!running)  return;
        
        // Switch commands
        removeCommand(stopCommand);
        addCommand(startCommand);
        
        // Stop task
        running = false;
        // Cancelling stops future runs. A task already running may still finish.
        timer.cancel();
    }
    
    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {

        Display dt = Display.getDisplay(album);
        if (c == backCommand) {
            stopSlideshow();
            
            // Return to the return screen
            album.setDisplay(returnScreen);
            
        } else if (c == startCommand) {
            startSlideshow();
        } else if (c == stopCommand) {
            stopSlideshow();
        } else if (c == prefsCommand) {
            stopSlideshow();
                    
            dt.setCurrent(new PreferencesScreen(album, d));
        } else if (c == aboutCommand) {
            stopSlideshow();
            
            String aboutPage = album.getAppProperty(Album.CREATOR_INFO);
            if (aboutPage == null) {
                aboutPage = "http://www.reader.example";
            }
            dt.setCurrent(new ArticleViewCanvas(album, aboutPage, d));
        } else if (c == helpCommand) {
            stopSlideshow();
            
            String helpMessage = Album.getString("UI-Slide-Help");
            dt.setCurrent(new ArticleViewCanvas(album, helpMessage, d));        
        } else if (c == mmsCommand) {
            stopSlideshow();
            dt.setCurrent(new MmsSendForm(album, d));
        } else {
            System.out.println("Oops! What command is this???");
            System.out.println(c.toString()+" "+c.getLabel());
            
        }
    }
   
    /**
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);                        
        // The '1' key shows the body text in a modal alert. The switch below still runs, so an
        // action mapped to this key also takes effect.
        if (keyCode == KEY_NUM1) {
            stopSlideshow();
            
            String msg = article.getBody();
            Alert a = new Alert(Album.getString("UI-Caption"), msg, null, AlertType.INFO);
            a.setTimeout(Alert.FOREVER);

            // Will return to this screen
            Display dt = Display.getDisplay(album);
            dt.setCurrent(a);
        }
        
        switch (action) {
            case Canvas.FIRE:
                // Rotate right
                rotation = (rotation == 270) ? 0 : (rotation + 90);

                repaint();

                break;
                
            case Canvas.RIGHT:
                // Rotate right
                rotation = (rotation == 270) ? 0 : (rotation + 90);

                repaint();

                break;

            case Canvas.LEFT:
                // Rotate left
                rotation = (rotation == 0) ? 270 : (rotation - 90);

                repaint();

                break;

            case Canvas.UP:
                // Previous image             
                article = album.getPrevArticle();
                
                repaint();

                break;

            case Canvas.DOWN:
                // Next image
                nextArticle();
                
                repaint();
                break;
        }
    }        
    
    /**
     * Gets the next Article
     */
    public final void nextArticle() {
        article = album.getNextArticle();
    }
    
    /////////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Rotates an image clockwise by 90, 180 or 270 degrees.
     * 
     * @param image The image to rotate
     * @param angle The angle in degrees
     * 
     * @return A new rotated image
     */
    private Image rotateImage(Image image, int angle) {
        int w = image.getWidth();
        int h = image.getHeight();

        int[] row = new int[w];
        int[] pixels = new int[w * h];

        for (int y = 0; y < h; y++) {
            image.getRGB(row, 0, w, 0, y, w, 1);

            for (int x = 0; x < w; x++) {
                // Target indices: for 90 degrees, column h-1-y of row x in an h-wide image; for
                // 270 degrees, column y of row w-1-x; otherwise a 180-degree turn. Example: with w
                // = 2 and h = 3, pixel (0,0) goes to index 2 at 90 degrees.
                pixels[angle == 90 ? h - y - 1 + x * h
                        : angle == 270 ? y + h * (w - x - 1) : w * h - (y * w + x) - 1] = row[x];
            }
        }

        // Quarter turns swap width and height
        return angle != 90 && angle != 270 ? Image.createRGBImage(pixels, w, h, true)
                : Image.createRGBImage(pixels, h, w, true);
    }
    
    /**
     * Scales an image down so the image fits inside the screen area.
     * 
     * @param image The image to scale
     * 
     * @return A new scaled image
     */
    private Image scaleToFit(Image image) {
        Image newImg = null;

        int w0 = image.getWidth();
        int h0 = image.getHeight();

        // No scaling necessary
        if ((w0 <= width) && (h0 <= height)) {
            return image;
        }

        Graphics g = null;

        // Horizontal scaling
        int rw = width;
        int rh = h0;

        // Width uses the screen width directly and the height ratio uses the screen height, so the
        // image fits the whole canvas. The width and height fields must have been set by paint
        // first.
        int xRatio = (w0 << 16) / rw;
        int yRatio = (h0 << 16) / height;

        int ratio = (xRatio > yRatio) ? xRatio : yRatio;
        int scale = ratio / 2;

        Image wideImg = Image.createImage(rw, rh);
        g = wideImg.getGraphics();

        for (int i = 0; i < rw; i++) {
            g.setClip(i, 0, 1, rh);
            g.drawImage(image, i - (scale >> 16), 0, Graphics.TOP | Graphics.LEFT);

            scale += ratio;
        }

        // Vertical scaling
        rw = width;
        rh = height;
        
        newImg = Image.createImage(rw, rh);
        g = newImg.getGraphics();

        scale = ratio / 2;

        for (int i = 0; i < rh; i++) {
            g.setClip(0, i, rw, 1);
            g.drawImage(wideImg, 0, i - (scale >> 16), Graphics.TOP | Graphics.LEFT);

            scale += ratio;
        }

        return newImg;
    }


    /**
     * Gest the ratio between image and Canvas
     * 
     * @param image The image
     * 
     * @return The ratio
     */
    private double getScaleRatio(Image image) {
        double xRatio = (double) image.getWidth() / width;
        double yRatio = (double) image.getHeight() / height;
        // The larger ratio is the one that limits the size; it matches the fixed-point ratio in
        // scaleToFit.
        return (xRatio > yRatio) ? xRatio : yRatio;
    }

    /**
     * Rounds a double to four digits after the decimal point
     * 
     * @param d The number to round
     * @param places Not used; four digits are always kept
     * 
     * @return Rounded number
     */
    private static double roundTo(double d, int places) {
        return (double) ((int) Math.floor((d * powerOf10(10, 4)) + 0.5)) / powerOf10(10, 4);
    }

    /**
     * Raises 10 to a power
     * 
     * @param base Not used; the base is always 10
     * @param degree degree of the power
     * 
     * @return 10 raised to the given degree
     */
    private static int powerOf10(int base, int degree) {
        int ret = 1;

        for (int i = 1; i <= degree; i++) {
            ret *= 10;
        }

        return ret;
    }
    
}
