/*
 * Checks ArticleFeed's XML parsing on the bundled feed, on whitespace between tags, on a feed with
 * no items and on malformed XML. The parse helper swaps in an empty articles vector and calls the
 * private parse method on a string's UTF-8 bytes, so a test sees only the items of its own XML.
 * The filled feed stays in the feed field, so it can be checked after an exception. The timeout
 * rule fails any test that runs past ten seconds, such as a parse that never ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.xmlpull.v1.XmlPullParserException;

public class ArticleFeedTest {
    @Rule
    public Timeout noHang = Timeout.seconds(10);

    /**
     * Two items: the first has an enclosure for its picture, the second has none.
     */
    private static final String COMPACT = "<feed><title>News</title><copyright>Us</copyright>"
            + "<item><title>One</title><description>First text</description><enclosure url=\"/one.jpg\"/></item>"
            + "<item><title>Two</title><description>Second text</description></item></feed>";

    @Test
    public void bundledFeedGivesItsArticlesInFileOrder() {
        ArticleFeed feed = new ArticleFeed();
        assertEquals("Album", feed.getTitle());
        assertEquals(3, feed.getCount());
        assertEquals("The harbour at dawn", feed.getArticle(0).getTitle());
        assertTrue(feed.getArticle(0).getBody().startsWith("Before the town wakes,"));
        assertEquals("/harbour.jpg", feed.getArticle(0).getImagePath());
        assertEquals("Spring in the old orchard", feed.getArticle(1).getTitle());
        assertEquals("/orchard.jpg", feed.getArticle(1).getImagePath());
        assertEquals("Notes from the editor", feed.getArticle(2).getTitle());
        assertTrue(feed.getArticle(2).getBody().endsWith("with the next edition."));
        // An item with no enclosure gives an empty image path, not null.
        assertEquals("", feed.getArticle(2).getImagePath());
    }

    @Test
    public void indentedFeedParsesLikeCompactOne() throws Exception {
        // Putting a newline and four spaces between every pair of tags adds whitespace text that
        // the parser must skip.
        String indented = COMPACT.replace("><", ">\n    <");
        assertTrue(indented.contains("\n    <item>"));
        ArticleFeed compact = parse(COMPACT);
        ArticleFeed spaced = parse(indented);
        assertEquals("News", spaced.getTitle());
        assertEquals(2, spaced.getCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(compact.getArticle(i).getTitle(), spaced.getArticle(i).getTitle());
            assertEquals(compact.getArticle(i).getBody(), spaced.getArticle(i).getBody());
            assertEquals(compact.getArticle(i).getImagePath(), spaced.getArticle(i).getImagePath());
        }
        assertEquals("/one.jpg", spaced.getArticle(0).getImagePath());
        assertEquals("", spaced.getArticle(1).getImagePath());
    }

    @Test
    public void feedWithoutItemsEndsWithEmptyList() throws Exception {
        // A feed with no item throws IOException with this message, yet the channel title read
        // before it is kept.
        try {
            parse("<feed><title>Empty</title><copyright>Us</copyright><link>x</link></feed>");
            fail("no items, yet no error");
        } catch (IOException e) {
            assertEquals("No items in Album feed!", e.getMessage());
        }
        assertEquals(0, feed.getCount());
        assertEquals("Empty", feed.getTitle());
    }

    @Test
    public void brokenXmlTellsWhereAndKeepsTheItemsBefore() throws Exception {
        try {
            // The second item's title closes with a misspelled tag on the third line of the text.
            parse("<feed><title>T</title>\n<item><title>A</title><description>a</description></item>\n"
                    + "<item><title>B</tilte></item></feed>");
            fail("broken XML, yet no error");
        } catch (XmlPullParserException e) {
            // The error message gives the position as "@line:column", so "@3:" points at the third
            // line.
            assertTrue(e.getMessage(), e.getMessage().contains("@3:"));
        }
        // The item completed before the error stays in the feed.
        assertEquals(1, feed.getCount());
        assertEquals("A", feed.getArticle(0).getTitle());
    }

    /**
     * Set by parse, so a test can inspect the feed even after parse has thrown.
     */
    private ArticleFeed feed;

    /** Runs ArticleFeed's own parse on the given XML, with none of the bundled articles. */
    private ArticleFeed parse(String xml) throws Exception {
        // The constructor loads the bundled feed first, so the articles field is then replaced
        // with an empty vector and only the given XML's items count.
        feed = new ArticleFeed();
        Field articles = ArticleFeed.class.getDeclaredField("articles");
        articles.setAccessible(true);
        articles.set(feed, new Vector());
        Method parse = ArticleFeed.class.getDeclaredMethod("parse", InputStream.class);
        parse.setAccessible(true);
        try {
            parse.invoke(feed, new ByteArrayInputStream(xml.getBytes("UTF-8")));
        } catch (InvocationTargetException e) {
            // Reflection wraps the parser's exception; unwrapping it lets the tests catch
            // IOException or XmlPullParserException directly.
            throw (Exception) e.getCause();
        }
        return feed;
    }
}
