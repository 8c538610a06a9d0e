import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * ArticleCanvas is the Canvas on which an Booklet's Page content is displayed and 
 * interacted with by the reader. The body message is broken up into a Vector of 
 * lines that can fit on the Canvas. The first line of each page is cached
 * in the pageStarts Vector. The current page is maintained as an index into this pageStarts Vector.
 * Lines are all full width that do not extend off the side of the canvas. (There
 * are no horizontal scroll bars!)
 */
public final class ArticleCanvas extends WrappingCanvas implements CommandListener {

    /** album */
    private Album album;
    /** article */
    private Article article;

    /** font */
    private Font font;
    /** lineHeight */
    private int lineHeight;
    /** contentTop */
    private int contentTop;
    /** bottomBarHeight */
    private int bottomBarHeight;
    /** lineIndex */
    private int lineIndex;
    /** lastLineIndex */
    private int lastLineIndex;
    /** pageIndex */
    private int pageIndex;

    // Cached seperated title/body content
    /** titleLines */
    private Vector titleLines;
    /** bodyLines */
    private Vector bodyLines;
    /** pageStarts */
    private Vector pageStarts;

    /** backCommand */
    private Command backCommand;
    /** prevCommand */
    private Command prevCommand;
    /** nextCommand */
    private Command nextCommand;
    /** mmsCommand */
    private Command mmsCommand;
    /** prefsCommand */
    private Command prefsCommand;
    /** slideCommand */
    private Command slideCommand;
    /** aboutCommand */
    private Command aboutCommand;
    /** helpCommand */
    private Command helpCommand;

    /** upImage */
    private static Image upImage;
    /** downImage */
    private static Image downImage;
    /** leftImage */
    private static Image leftImage;

    /**
     * Creates a new <code>ArticleCanvas</code> object.
     * 
     * @param album The Album to use
     * @param article Article to display
     * @param slideshow Not used
     */
    public ArticleCanvas(Album album, Article article, boolean slideshow) {
        super();

        // Load any images
        if (upImage == null) {
            try {
                upImage = Image.createImage("/up.png");
                downImage = Image.createImage("/down.png");
                leftImage = Image.createImage("/left.png");
                // The right arrow image is loaded but never kept, so this line only fails if the
                // resource is missing.
                Image.createImage("/right.png");
            } catch (IOException e) {
                System.out.println(e);
            }
        }

        // Only upImage is checked before loading, so if any load throws, the later images stay
        // null and the getHeight calls here throw NullPointerException. contentTop is only a first
        // value; paint recomputes it under the title.
        contentTop = upImage.getHeight();
        bottomBarHeight = downImage.getHeight();

        // Save parameters
        this.album = album;
        this.article = article;

        // Use full screen mode if set
        setFullScreenMode(album.fullScreen);

        // Create commands
        backCommand = new Command(Album.getString("UI-Back"), Command.BACK, 0);
        nextCommand = new Command(Album.getString("UI-Next"), Command.OK, 1);
        prevCommand = new Command(Album.getString("UI-Prev"), Command.OK, 2);
        slideCommand = new Command(Album.getString("UI-Slide"), Command.SCREEN, 5);
        prefsCommand = new Command(Album.getString("UI-Preferences"), Command.SCREEN, 6);
        helpCommand = new Command(Album.getString("UI-Help"), Command.SCREEN, 7);
        aboutCommand = new Command(Album.getString("UI-About"), Command.SCREEN, 8);

        // Add commands to menu
        addCommand(backCommand);
        addCommand(prevCommand);
        addCommand(nextCommand);
        addCommand(slideCommand);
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

        // Set listener
        setCommandListener(this);
    }

    /**
     * Rebuilds font, page cache and wrapped lines for the current article and resets to the first
     * page. It runs on every show and every article change, so font size preferences take effect
     * when the canvas is shown again.
     */
    private void layoutPage() {

        // Set font size based on passed-in setting
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Album.FONT_SIZE_MAP[album.fontSize]);

        // Page 0 always starts at body line 0; later page starts are appended only as DOWN first
        // reaches each page.
        pageStarts = new Vector();
        pageStarts.addElement(new Integer(0));

        // Start at the first page
        lineIndex = pageIndex = 0;
        
        // Prepare caches
        if (titleLines == null) {
            titleLines = new Vector();
        }
        if (bodyLines == null) {
            bodyLines = new Vector();
        }

        // wrap the body to screen
        wrapText(article.getBody(), bodyLines, false);
        
        // wrap the title to the screen
        wrapText(article.getTitle(), titleLines, true);
    }

    /**
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public final void commandAction(Command c, Displayable d) {

        Display dt = Display.getDisplay(album);
        if (c == backCommand) {
            album.setDisplay(album.getLastScreen());
        } else if (c == slideCommand) {
            dt.setCurrent(album.getSlideCanvas(album.getCurrentArticle(), d));
        } else if (c == nextCommand) {
            // layoutPage resets lineIndex and pageIndex, so the next or previous article always
            // opens on its first page.
            nextArticle();
            repaint();
        } else if (c == prevCommand) {
            prevArticle();

            repaint();
        } else if (c == prefsCommand) {
            dt.setCurrent(new PreferencesScreen(album, d));
        } else if (c == aboutCommand) {            
            String aboutPage = album.getAppProperty(Album.CREATOR_INFO);
            if (aboutPage == null) {
                // This fallback text is shown when the application descriptor has no creator info
                // property.
                aboutPage = "http://www.reader.example";
            }
            
            dt.setCurrent(new ArticleViewCanvas(album, aboutPage, d));
        } else if (c == helpCommand) {
                String helpMessage = Album.getString("UI-Canvas-Help");
                dt.setCurrent(new ArticleViewCanvas(album, helpMessage, d));
        } else if (c == mmsCommand) {
            dt.setCurrent(new MmsSendForm(album, d));
        } else {
            System.out.println("Oops! What command is this???");
            System.out.println(c.toString()+" "+c.getLabel());
            
        }
    }

    /**
     * Moves to next article and laysout cache accordingly  
     */
    private void nextArticle() {
        article = album.getNextArticle();
        layoutPage();        
    }
    
    /**
     * Moves to previous article and laysout cache accordingly
     */
    private void prevArticle() {
        article = album.getPrevArticle();
        layoutPage();
    }
        
    /**
     * Lays out the screen based on the width of the canvas
     * 
     * @see javax.microedition.lcdui.Displayable#showNotify()
     */
    protected final void showNotify() {        
        layoutPage();
    }

    /**
     * @see javax.microedition.lcdui.Canvas#keyPressed(int)
     */
    protected final void keyPressed(int keyCode) {
        // Game actions are mapped by the device, so UP, DOWN, LEFT and RIGHT follow its own key
        // layout.
        int action = getGameAction(keyCode);

        switch (action) {
            case Canvas.UP:
                // Page 0 has no earlier entry in pageStarts, so UP does nothing there.
                if (pageIndex != 0) {
                    if (lineIndex >= 0) {
                        pageIndex--;
                        lineIndex = ((Integer) pageStarts.elementAt(pageIndex)).intValue();

                        repaint();
                    }
                }

                break;

            case Canvas.DOWN:
                // lastLineIndex is set by the last paint. DOWN moves on only while body lines
                // remain past the bottom of the current page.
                if (lastLineIndex < bodyLines.size() - 1) {
                    pageIndex++;
                    lineIndex = lastLineIndex + 1;

                    // A page start is stored only the first time a page is reached, so going back
                    // UP reads the same boundaries again. Example: pages starting at lines 0, 12
                    // and 24 keep those values.
                    if (pageStarts.size() <= pageIndex) {
                        pageStarts.addElement(new Integer(lineIndex));
                    }

                    repaint();
                }

                break;

            case Canvas.LEFT:
                prevArticle();
                repaint();
             break;

            case Canvas.RIGHT:
                nextArticle();
                repaint();
            break;
        }
    }
    
    /**
     * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
     */
    protected final void paint(Graphics g) {        
        // The line height comes from the font chosen in layoutPage, so paint must not run before
        // showNotify.
        lineHeight = font.getHeight();

        // Clear the screen
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Set black
        g.setColor(0x000000);
        g.setFont(font);

        int x = 0; 
        int y = 0;
        int w = leftImage.getWidth();
        
        // Draw the image
        g.drawImage(leftImage, x, y+lineHeight/2, Graphics.LEFT|Graphics.VCENTER);
        
        // Draw lines
        boolean drawNext = true;
        for (int i = 0; drawNext; i++) {
            if (i >= titleLines.size()) {
                drawNext = false;
            } else {
                char line[] = (char[]) titleLines.elementAt(i);
                g.drawChars(line, 0, line.length, x+w, y, Graphics.LEFT | Graphics.TOP);
                y += lineHeight;
                w = 0;
            }
        }
        g.drawLine(0, y, getWidth(), y);
        // Every paint starts the body at the current page's first line, so a repaint without a key
        // press draws the same page again.
        lineIndex = ((Integer) pageStarts.elementAt(pageIndex)).intValue();
        // Draw the image
        if (lineIndex != 0) {
            g.drawImage(upImage, getWidth() / 2, y+1, Graphics.TOP | Graphics.HCENTER);
        }
        
        // The body starts below the title, the separator line and the up arrow's height.
        // scaleToFit reads this value as the top of the free area.
        contentTop = y + upImage.getHeight() + 1; 
        
        // The image is drawn only on page 0. drawArticle moves lineIndex forward past the lines it
        // draws and sets lastLineIndex.
        g = drawArticle(g, 0, contentTop, pageIndex == 0);

        if (lastLineIndex < bodyLines.size() - 1) {
            g.drawImage(downImage, getWidth() / 2, getHeight()-bottomBarHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    /**
     * Draws the article image (on the first page only) and as many body lines as fit.
     */
    private Graphics drawArticle(Graphics g, int x , int y, boolean withImage){
        
        int w = getWidth();
        int h = getHeight();
        // Add an image
        if (withImage) {
            try {                
                String imgPath = article.getImagePath();
                // An empty path means the article has no image. A null path would throw here, and
                // only IOException is caught.
                // With no free height under the title there is no room to scale the image into,
                // so it is left out.
                if (!imgPath.equals("") && getHeight() - (contentTop + bottomBarHeight) > 0) {
                    Image image = Image.createImage(imgPath);
                    
                    Image scaled = scaleToFit(image);
                    
                    g.drawImage(scaled, w/2, y+1, Graphics.TOP | Graphics.HCENTER);
                    
                    // Body text starts one pixel below the scaled image.
                    y = contentTop + scaled.getHeight() + 1;
                }
            } catch (IOException e) {                 
                e.printStackTrace();
            }
        }
               
        // Draw lines
        boolean drawNext = true;
        for (; drawNext;) {
            if (lineIndex >= bodyLines.size()) {
                drawNext = false;
            } else if (y + lineHeight > h-bottomBarHeight) {
                drawNext = false;
            } else {
                char line[] = (char[]) bodyLines.elementAt(lineIndex);
                // A line holding only a newline still takes a row but draws nothing, which keeps
                // blank lines between paragraphs.
                if ((line.length == 1)&&(line[0] == '\n')) {
                    lineIndex++;
                    y += lineHeight;
                    continue;
                }
                
                g.drawChars(line, 0, line.length, x + 3, y, Graphics.LEFT | Graphics.TOP);
                lineIndex++;
                y += lineHeight;
            }
        }
        
        // This is the index of the last line taken on this page, or one before this page's start
        // if nothing fit. Both DOWN and the down arrow compare it against the body size.
        lastLineIndex = lineIndex -1;
        return g;
    }

    /**
     * Scales an image down so it fits between the title area and the bottom bar.
     * 
     * @param image The image to scale
     * 
     * @return The image itself if it fits, else a new scaled image
     */
    private Image scaleToFit(Image image) {
        int maxWidth = getWidth();
        // The free height is the screen minus the body top and the bottom bar. drawArticle calls
        // this only when it is above zero, as the divisions below need.
        int maxHeight = getHeight() - (contentTop + bottomBarHeight);

        int w0 = image.getWidth();
        int h0 = image.getHeight();

        // No scaling necessary
        if ((w0 <= maxWidth) && (h0 <= maxHeight)) {
            return image;
        }

        // Ratios in 16.16 fixed point
        int xRatio = (w0 << 16) / maxWidth;
        int yRatio = (h0 << 16) / maxHeight;

        int ratio = (xRatio > yRatio) ? xRatio : yRatio;
        // Starting at half a step samples from the middle of each source span rather than its
        // edge.
        int scale = ratio / 2;

        // Horizontal scaling
        Image wideImg = Image.createImage(maxWidth, h0);
        Graphics g = wideImg.getGraphics();

        for (int i = 0; i < maxWidth; i++) {
            // Each one-pixel clip copies a single source column to column i, shifted left by the
            // sampled source offset. This is nearest-neighbour scaling.
            g.setClip(i, 0, 1, h0);
            g.drawImage(image, i - (scale >> 16), 0, Graphics.TOP | Graphics.LEFT);

            scale += ratio;
        }

        // Vertical scaling
        Image fullImg = Image.createImage(maxWidth, maxHeight);
        g = fullImg.getGraphics();

        scale = ratio / 2;

        for (int i = 0; i < maxHeight; i++) {
            g.setClip(0, i, maxWidth, 1);
            g.drawImage(wideImg, 0, i - (scale >> 16), Graphics.TOP | Graphics.LEFT);

            scale += ratio;
        }

        // Crop to the size of the scaled picture
        double xScale = (double) image.getWidth() / getWidth();
        double yScale = (double) image.getHeight() / (getHeight() - (contentTop + bottomBarHeight));
        double scaleRatio = (xScale > yScale) ? xScale : yScale;

        int newWidth = (int) roundTo(image.getWidth() / scaleRatio, 4);
        int newHeight = (int) roundTo(image.getHeight() / scaleRatio, 4);

        Image newImg = Image.createImage(newWidth, newHeight);
        // The region copy needs MIDP 2.0 Graphics.drawRegion.
        newImg.getGraphics().drawRegion(fullImg, 0, 0, newWidth, newHeight, Sprite.TRANS_NONE, newWidth / 2, 0,
                Graphics.TOP | Graphics.HCENTER);

        return newImg;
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
        // The places argument is ignored and four decimals are always kept. The int cast limits d
        // to about 214748.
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

    /**
     * Wrap text on this screen
     * 
     * @param text Article text to be wrapped
     * @param v The Vector to save lines in
     * @param moveLines Whether room for the left image is kept on each line
     */
    private void wrapText(String text, Vector v, boolean moveLines) {
        // A null text leaves the cache holding the previous article's lines, because
        // removeAllElements is skipped.
        if (text == null) {
            return;
        }

        v.removeAllElements();

        // Lines are stored as char arrays cut from this buffer. paint draws them with drawChars,
        // with no String copies.
        char buf[] = text.toCharArray();
        int begin = 0;
        int copyPoint = -1;

        for (int i = 0; i < buf.length; i++) {
            int len = i - begin;
            int w = font.charsWidth(buf, begin, len);

            boolean bound = false;

            if (moveLines) {
                // The 5-pixel margin matches the 3-pixel indent used when drawing body lines.
                bound = (w + leftImage.getWidth()) > (getWidth() - 5);
            } else {
                bound = w > (getWidth() - 5);
            }

            // Copyback
            if (bound) {                
                // The line breaks after the last space, and the space stays at the end of that
                // line. copyPoint must be above 0, so a space at index 0 does not count as a break
                // point.
                if (copyPoint > 0) {
                    char line[] = copyChars(buf, begin, (copyPoint + 1) - begin);
                    v.addElement(line);
                    begin = copyPoint + 1;
                    copyPoint = -1;
                } else {
                    // With no space to break at, the word is cut one character short of the
                    // overflow point. The next line restarts at i - 1.
                    char line[] = copyChars(buf, begin, (i - begin) - 1);
                    v.addElement(line);
                    begin = i - 1;
                    copyPoint = -1;
                }
            }

            // Mark word boundaries
            if (isSpace(buf[i])) {
                copyPoint = i;
            }

            // Last character
            if (i == (buf.length - 1)) {
                // A trailing newline is drawn as a space, so the last line does not become an
                // empty line marker.
                if (buf[i] == '\n') {
                    buf[i] = ' ';
                }

                // The last character is measured too: if it overflows, the line breaks before it,
                // after the last space or else before that character.
                int tail = font.charsWidth(buf, begin, (i - begin) + 1) + (moveLines ? leftImage.getWidth() : 0);
                if (!isSpace(buf[i]) && tail > (getWidth() - 5)) {
                    int end = (copyPoint > 0) ? copyPoint + 1 : i;
                    v.addElement(copyChars(buf, begin, end - begin));
                    begin = end;
                }

                char line[] = copyChars(buf, begin, (i - begin) + 1);
                v.addElement(line);
                begin = i - 1;
                copyPoint = -1;
            }
            // New lines
            else if (isNewline(buf[i])) {
                // An empty span means two newlines in a row, and adds an empty line.
                char line[] = copyChars(buf, begin, i - begin);
                v.addElement(line);

                begin = i + 1;
                copyPoint = -1;
            }
        }
    }
}
