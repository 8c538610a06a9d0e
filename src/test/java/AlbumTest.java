/*
 * Drives the running Album through Phone and checks the opening article list, the ui.properties
 * lookup, the help and about text screens, and the preferences write on exit. One Album serves the
 * whole class, so a @Before step puts the article list back on screen before each test. Every
 * check reads the screen only after Phone has handled the queued events.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class AlbumTest {
    private static Album album;

    @BeforeClass
    public static void startAlbum() throws Exception {
        album = Phone.start();
    }

    @Before
    public void showList() throws Exception {
        // Earlier tests can leave another screen shown, so this reset makes each test start from
        // the list whatever ran before.
        album.setDisplay(album.getArticleList());
        Phone.sync();
    }

    @Test
    public void startShowsTheFeedAsList() throws Exception {
        List list = (List) Phone.current();
        assertEquals("Album", list.getTitle());
        // Three rows, one per item of the bundled feed, in file order.
        assertEquals(3, list.size());
        assertEquals("The harbour at dawn", list.getString(0));
        assertEquals("Spring in the old orchard", list.getString(1));
        assertEquals("Notes from the editor", list.getString(2));
        assertEquals("Exit", Phone.find("UI-Exit").getLabel());
    }

    @Test
    public void nameMissingFromUiPropertiesComesBackAsItself() {
        assertEquals("Slide show", Album.getString("UI-Slide"));
        // A name absent from ui.properties comes back unchanged, not as null or an error.
        assertEquals("UI-No-Such-Name", Album.getString("UI-No-Such-Name"));
    }

    @Test
    public void helpOpensFromListAndAKeyReturns() throws Exception {
        Phone.command("UI-Help");
        ArticleViewCanvas help = (ArticleViewCanvas) Phone.current();
        assertTrue(((String) Phone.field(help, "text")).startsWith("Articles\nUp and down choose an article"));

        Phone.key(Canvas.DOWN);
        // DOWN on the help text scrolls it by at least one line, and UP then brings it back to the
        // first line.
        assertTrue((Integer) Phone.field(help, "lineIndex") > 0);
        Phone.key(Canvas.UP);
        assertEquals(0, Phone.field(help, "lineIndex"));

        Phone.key(Canvas.FIRE);
        assertSame(album.getArticleList(), Phone.current());
    }

    @Test
    public void aboutShowsCreatorInfoWithLineBreaksAndPagesNoFurther() throws Exception {
        Phone.command("UI-About");
        ArticleViewCanvas about = (ArticleViewCanvas) Phone.current();
        assertEquals("Album 1.0\nArticles and pictures\nby the Album developers", Phone.field(about, "text"));

        // The about text fits on one screen, so DOWN leaves lineIndex at 0 and UP stays on the
        // same screen; only LEFT returns to the list.
        Phone.key(Canvas.DOWN);
        assertEquals(0, Phone.field(about, "lineIndex"));
        Phone.key(Canvas.UP);
        assertSame(about, Phone.current());

        Phone.key(Canvas.LEFT);
        assertSame(album.getArticleList(), Phone.current());
    }

    @Test
    public void endingThroughDestroyAppWritesThePreferences() throws Exception {
        album.fontSize = Album.FONT_SIZE_SMALL;
        album.fullScreen = true;
        // destroyApp alone must store the preferences: one record, with byte 0 the font size and
        // byte 1 the full screen flag as 1.
        album.destroyApp(true);

        RecordStore store = RecordStore.openRecordStore("Preferences", false);
        assertEquals(1, store.getNumRecords());
        byte[] record = store.getRecord(1);
        assertEquals(Album.FONT_SIZE_SMALL, record[0]);
        assertEquals(1, record[1]);
    }
}
