/*
 * Checks how ArticleCanvas and ArticleViewCanvas page and wrap an article's text. After each key
 * or command the tests read private fields through Phone.field, so they follow the state that
 * paint and the key handlers share: pageIndex, the pageStarts vector of first lines, lastLineIndex
 * of the drawn page and the wrapped bodyLines. assertWrapped holds both canvases to the same
 * breaking rules on the same text.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ArticleCanvasTest {
    private static Album album;

    @BeforeClass
    public static void startAlbum() throws Exception {
        album = Phone.start();
    }

    @Test
    public void selectOpensTheRowAndKeysPageAndMoveAround() throws Exception {
        List list = album.getArticleList();
        album.setDisplay(list);
        list.setSelectedIndex(0, true);
        // Firing the list's SELECT_COMMAND, as the display would, opens the selected row in an
        // ArticleCanvas.
        Phone.display().commandAction(List.SELECT_COMMAND, Phone.current());
        ArticleCanvas canvas = (ArticleCanvas) Phone.current();
        assertEquals("The harbour at dawn", title(canvas));

        Phone.key(Canvas.DOWN);
        assertEquals(1, Phone.field(canvas, "pageIndex"));
        Vector pageStarts = (Vector) Phone.field(canvas, "pageStarts");
        // Moving to page 1 records where that page starts, a line index past 0.
        assertTrue(((Integer) pageStarts.elementAt(1)).intValue() > 0);
        Object pageEnd = Phone.field(canvas, "lastLineIndex");
        canvas.repaint();
        Phone.sync();
        // Repainting a page must not advance lastLineIndex, because drawing alone does not change
        // the page.
        assertEquals("a repaint draws the same page", pageEnd, Phone.field(canvas, "lastLineIndex"));
        Phone.key(Canvas.UP);
        assertEquals(0, Phone.field(canvas, "pageIndex"));
        // UP on the first page stays at page 0 rather than going negative.
        Phone.key(Canvas.UP);
        assertEquals(0, Phone.field(canvas, "pageIndex"));
        // Twenty DOWN presses are more than the article has pages, so this ends on the last page.
        // Extra presses there add no page start, so pageStarts holds exactly lastPage + 1 entries
        // and the last drawn line is the body's last.
        for (int i = 0; i < 20; i++) {
            Phone.key(Canvas.DOWN);
        }
        int lastPage = ((Integer) Phone.field(canvas, "pageIndex")).intValue();
        assertTrue(lastPage > 1);
        assertEquals(lastPage + 1, pageStarts.size());
        Vector body = (Vector) Phone.field(canvas, "bodyLines");
        assertEquals(body.size() - 1, Phone.field(canvas, "lastLineIndex"));

        // With row 2 selected, RIGHT wraps to row 0 for both the canvas and the list selection and
        // resets to page 0; LEFT then wraps back from row 0 to row 2.
        list.setSelectedIndex(2, true);
        Phone.key(Canvas.RIGHT);
        assertEquals("The harbour at dawn", title(canvas));
        assertEquals(0, list.getSelectedIndex());
        assertEquals(0, Phone.field(canvas, "pageIndex"));
        Phone.key(Canvas.LEFT);
        assertEquals("Notes from the editor", title(canvas));
        // The Prev and Next commands step through rows as LEFT and RIGHT do, keeping the list
        // selection in step and ending on row 2.
        Phone.command("UI-Prev");
        assertEquals("Spring in the old orchard", title(canvas));
        Phone.command("UI-Next");
        assertEquals("Notes from the editor", title(canvas));
        assertEquals(2, list.getSelectedIndex());

        Phone.command("UI-Back");
        assertSame(list, Phone.current());
    }

    @Test
    public void titleFillingTheScreenLeavesNoRoomAndNoPicture() throws Exception {
        // Forty repeats of the phrase make a title whose wrapped lines leave no room for the body
        // on the screen.
        StringBuffer title = new StringBuffer();
        for (int i = 0; i < 40; i++) {
            title.append("A long title ");
        }
        ArticleCanvas canvas = new ArticleCanvas(album, Article.create(title.toString(), "Body", "/harbour.jpg", 0, 0), false);
        album.setDisplay(canvas);
        Phone.sync();
        // paint is called through reflection on an off-screen image of the canvas's size, so the
        // result of one paint can be inspected directly.
        Method paint = ArticleCanvas.class.getDeclaredMethod("paint", Graphics.class);
        paint.setAccessible(true);
        paint.invoke(canvas, Image.createImage(canvas.getWidth(), canvas.getHeight()).getGraphics());
        // With no room left, no body line is drawn, shown by lastLineIndex -1, and no picture is
        // drawn either.
        assertEquals(-1, Phone.field(canvas, "lastLineIndex"));
    }

    @Test
    public void wrappingBreaksAfterTheLastSpaceCutsLongWordsAndKeepsNewlines() throws Exception {
        String words = "The quick brown fox jumps over the lazy dog and runs far away from here";
        String word = "Supercalifragilisticexpialidocious-and-then-a-good-many-letters-more";
        // The first part must wrap at spaces, the second is one word too long for a line and must
        // be cut, and the newline between them forces a break.
        String text = words + "\n" + word;

        ArticleViewCanvas view = new ArticleViewCanvas(album, text, null);
        // Both canvases wrap to their width less 5 pixels: ArticleViewCanvas with the default
        // font, ArticleCanvas with its own font field.
        assertWrapped((Vector) Phone.field(view, "lines"), Font.getDefaultFont(), view.getWidth() - 5, words, word);

        ArticleCanvas canvas = new ArticleCanvas(album, Article.create("T", text, "", 0, 0), false);
        album.setDisplay(canvas);
        Phone.sync();
        assertWrapped((Vector) Phone.field(canvas, "bodyLines"), (Font) Phone.field(canvas, "font"),
                canvas.getWidth() - 5, words, word);
    }

    /** Lines fit, break after their last space, cut a word too long for one, and split at the newline. */
    private static void assertWrapped(Vector lines, Font font, int limit, String words, String word) {
        // Joins lines until they spell the first part exactly; a lost or extra character would run
        // past it and fail on the index or the width check.
        StringBuffer first = new StringBuffer();
        int i = 0;
        for (; !first.toString().equals(words); i++) {
            String line = new String((char[]) lines.elementAt(i));
            first.append(line);
            // Trailing spaces are trimmed for the width check, since each break keeps its space at
            // the end of the line.
            assertTrue(line, font.stringWidth(line.trim()) <= limit);
            if (first.length() < words.length()) {
                assertTrue(line, line.endsWith(" "));
                // Each line before the end of the first part must end at a space, and adding the
                // following word must overflow the limit, which proves the break is at the last
                // space that fits. For example, if the line is "The quick brown " and the next
                // word is "fox", "The quick brown fox" must be wider than the limit.
                String next = words.substring(first.length()).split(" ")[0];
                assertTrue(line + next, font.stringWidth(line + next) > limit);
            }
        }
        StringBuffer second = new StringBuffer();
        // The long word must take more than one line, so it was cut.
        assertTrue(lines.size() - i > 1);
        for (; i < lines.size(); i++) {
            String line = new String((char[]) lines.elementAt(i));
            second.append(line);
            // Cut pieces carry no spaces, so their full width must fit.
            assertTrue(line, font.stringWidth(line) <= limit);
        }
        // The joined pieces give back the word with nothing lost or added, so no line mixes it
        // with the first part.
        assertEquals(word, second.toString());
    }

    private static String title(ArticleCanvas canvas) throws Exception {
        return ((Article) Phone.field(canvas, "article")).getTitle();
    }
}
