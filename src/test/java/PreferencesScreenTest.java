/*
 * Checks PreferencesScreen against the Preferences record store. OK writes the chosen font size
 * and full screen flag as record 1, and they take effect on the next article opened; Back leaves
 * both Album's fields and the record as they were. Item 0 of the form is the font size group,
 * whose row index is the size, and item 1 is the single full screen box.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class PreferencesScreenTest {
    private static Album album;

    @BeforeClass
    public static void startAlbum() throws Exception {
        album = Phone.start();
    }

    @Test
    public void okKeepsTheChoiceAndANewStartLoadsIt() throws Exception {
        List list = openPreferences();
        PreferencesScreen prefs = (PreferencesScreen) Phone.current();
        ((ChoiceGroup) prefs.get(0)).setSelectedIndex(Album.FONT_SIZE_LARGE, true);
        ((ChoiceGroup) prefs.get(1)).setSelectedIndex(0, true);
        Phone.command("UI-OK");
        assertSame(list, Phone.current());
        // The record is two bytes: the size index, then 1 for full screen.
        assertArrayEquals(new byte[] { Album.FONT_SIZE_LARGE, 1 }, record());

        Phone.display().commandAction(List.SELECT_COMMAND, list);
        ArticleCanvas canvas = (ArticleCanvas) Phone.current();
        // The large preference maps to the platform's Font.SIZE_LARGE.
        assertEquals(Font.SIZE_LARGE, ((Font) Phone.field(canvas, "font")).getSize());
        assertTrue(Phone.display().isFullScreenMode());

        // A fresh Album reads the record in startApp, so the choice outlives the running instance.
        Album again = new Album();
        again.startApp();
        assertEquals(Album.FONT_SIZE_LARGE, again.fontSize);
        assertTrue(again.fullScreen);
    }

    @Test
    public void backChangesNothing() throws Exception {
        openPreferences();
        int fontSize = album.fontSize;
        // Read before any change, so Back can be shown to leave the record untouched, whether or
        // not one exists.
        byte[] saved = record();
        PreferencesScreen prefs = (PreferencesScreen) Phone.current();
        ChoiceGroup size = (ChoiceGroup) prefs.get(0);
        assertEquals(fontSize, size.getSelectedIndex());
        // Moves to the next of the three sizes, wrapping from 2 to 0, so the selection always
        // differs from the stored one.
        size.setSelectedIndex((fontSize + 1) % 3, true);
        ((ChoiceGroup) prefs.get(1)).setSelectedIndex(0, !album.fullScreen);
        boolean fullScreen = album.fullScreen;

        Phone.command("UI-Back");
        assertSame(album.getArticleList(), Phone.current());
        assertEquals(fontSize, album.fontSize);
        assertEquals(fullScreen, album.fullScreen);
        assertArrayEquals(saved, record());
    }

    private static List openPreferences() throws Exception {
        List list = album.getArticleList();
        album.setDisplay(list);
        Phone.command("UI-Preferences");
        assertFalse(Phone.current() instanceof List);
        return list;
    }

    /** Record 1 of the Preferences store, or null when there is none. */
    private static byte[] record() throws Exception {
        // Opened with create set to true, so a missing store becomes an empty one and yields null
        // rather than an exception.
        RecordStore store = RecordStore.openRecordStore("Preferences", true);
        return store.getNumRecords() == 0 ? null : store.getRecord(1);
    }
}
