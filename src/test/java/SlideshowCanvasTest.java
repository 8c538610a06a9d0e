/*
 * Checks SlideshowCanvas. A timer moves to the next article's picture and the list follows; Stop
 * and Start swap places and pause or resume the timer; keys turn the picture by quarter turns; key
 * 1 shows the article text in an alert; Back returns to the screen the show came from. rotateImage
 * is called directly through reflection on a tiny image with known pixels.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlideshowCanvasTest {
    private static Album album;

    @BeforeClass
    public static void startAlbum() throws Exception {
        album = Phone.start();
    }

    @Test
    public void timerShowsTheNextPictureUntilStopped() throws Exception {
        List list = album.getArticleList();
        album.setDisplay(list);
        list.setSelectedIndex(0, true);
        Phone.command("UI-Slide");
        SlideshowCanvas show = (SlideshowCanvas) Phone.current();
        assertEquals("/harbour.jpg", picture(show));

        // After 4.5 seconds the show has moved on once, from the harbour picture to the orchard,
        // and the list selection has followed to row 1.
        Thread.sleep(4500);
        assertEquals("/orchard.jpg", picture(show));
        assertEquals(1, list.getSelectedIndex());

        Phone.command("UI-Stop");
        assertNull(Phone.find("UI-Stop"));
        // While stopped, 3.5 seconds pass with no change of picture.
        Thread.sleep(3500);
        assertEquals("/orchard.jpg", picture(show));
        Phone.command("UI-Start");
        // Only one of Start and Stop is on the screen at a time.
        assertNull(Phone.find("UI-Start"));
        assertNotNull(Phone.find("UI-Stop"));

        Phone.command("UI-Back");
        assertSame(list, Phone.current());
    }

    @Test
    public void keysTurnThePictureAndKeyOneShowsTheText() throws Exception {
        List list = album.getArticleList();
        album.setDisplay(list);
        list.setSelectedIndex(1, true);
        Phone.display().commandAction(List.SELECT_COMMAND, Phone.current());
        ArticleCanvas article = (ArticleCanvas) Phone.current();
        // Opened from an article this time, so Back returns to that ArticleCanvas rather than the
        // list.
        Phone.command("UI-Slide");
        SlideshowCanvas show = (SlideshowCanvas) Phone.current();
        // Stopped so the timer cannot change the article while the keys are checked.
        Phone.command("UI-Stop");

        int[] turns = { Canvas.FIRE, Canvas.RIGHT, Canvas.RIGHT, Canvas.FIRE, Canvas.LEFT };
        // FIRE and RIGHT turn 90 degrees clockwise and LEFT turns 90 back: 270 plus 90 wraps to 0,
        // and LEFT from 0 wraps to 270.
        int[] rotations = { 90, 180, 270, 0, 270 };
        for (int i = 0; i < turns.length; i++) {
            Phone.key(turns[i]);
            assertEquals(rotations[i], Phone.field(show, "rotation"));
        }

        Phone.command("UI-Start");
        // 0x31 is the character '1', MIDP's KEY_NUM1 code.
        Phone.press(0x31);
        Alert text = (Alert) Phone.current();
        assertEquals(((Article) Phone.field(show, "article")).getBody(), text.getString());
        // Showing the text stopped the show, so after the alert is dismissed the show is back and
        // Start is offered again.
        Phone.display().commandAction(Alert.DISMISS_COMMAND, text);
        assertSame(show, Phone.current());
        assertNotNull(Phone.find("UI-Start"));

        Phone.command("UI-Back");
        assertSame(article, Phone.current());
    }

    @Test
    public void quarterTurnsAreClockwise() throws Exception {
        SlideshowCanvas show = new SlideshowCanvas(album, album.getCurrentArticle(), null);
        // Stopped at once so its timer does not run during the test.
        Phone.display().commandAction((Command) Phone.field(show, "stopCommand"), show);
        Method rotate = SlideshowCanvas.class.getDeclaredMethod("rotateImage", Image.class, int.class);
        rotate.setAccessible(true);
        // 1 2 3
        // 4 5 6
        Image image = Image.createRGBImage(pixels(new int[] { 1, 2, 3, 4, 5, 6 }), 3, 2, false);
        // A 3 by 2 image turned 90 degrees clockwise is 2 wide and 3 high; its first row is the
        // left column read bottom up, 4 then 1.
        assertArrayEquals(pixels(new int[] { 4, 1, 5, 2, 6, 3 }), rgb((Image) rotate.invoke(show, image, 90), 2, 3));
        // Half a turn reverses the pixel order and keeps the size.
        assertArrayEquals(pixels(new int[] { 6, 5, 4, 3, 2, 1 }), rgb((Image) rotate.invoke(show, image, 180), 3, 2));
        assertArrayEquals(pixels(new int[] { 3, 6, 2, 5, 1, 4 }), rgb((Image) rotate.invoke(show, image, 270), 2, 3));
    }

    private static int[] pixels(int[] values) {
        for (int i = 0; i < values.length; i++) {
            // Adds opaque alpha and scales 1 to 6 by 0x20 into distinct blue levels, up to 0xC0,
            // so each pixel stays identifiable in the image.
            values[i] = 0xFF000000 | values[i] * 0x20;
        }
        return values;
    }

    private static int[] rgb(Image image, int width, int height) {
        assertEquals(width, image.getWidth());
        assertEquals(height, image.getHeight());
        int[] rgb = new int[width * height];
        // Reads the whole image row by row, with the scan length equal to its width.
        image.getRGB(rgb, 0, width, 0, 0, width, height);
        return rgb;
    }

    private static String picture(SlideshowCanvas show) throws Exception {
        return ((Article) Phone.field(show, "article")).getImagePath();
    }
}
