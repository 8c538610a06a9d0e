import java.io.IOException;
import java.io.Reader;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads XML with the kXML pull parser. Event numbers are XmlPull's; parser errors become
 * BookletExceptions that tell where in the source they are.
 */
public final class XmlPullReader {
    private KXmlParser parser = new KXmlParser();

    public final void setInput(Reader reader) throws BookletException {
        try {
            parser.setInput(reader);
        } catch (XmlPullParserException e) {
            throw error(e);
        }
    }

    /**
     * Moves to the next event, passing over text that is only whitespace.
     */
    public final int next() throws BookletException, IOException {
        try {
            int event = parser.next();
            while (event == XmlPullParser.TEXT && parser.isWhitespace()) {
                event = parser.next();
            }
            return event;
        } catch (XmlPullParserException e) {
            throw error(e);
        }
    }

    public final void require(int type, String namespace, String name) throws BookletException, IOException {
        try {
            parser.require(type, namespace, name);
        } catch (XmlPullParserException e) {
            throw error(e);
        }
    }

    /**
     * Reads the text of the current element and leaves the parser on its end tag.
     */
    public final String nextText() throws BookletException, IOException {
        try {
            return parser.nextText();
        } catch (XmlPullParserException e) {
            throw error(e);
        }
    }

    public final String getName() {
        return parser.getName();
    }

    public final int getEventType() throws BookletException {
        try {
            return parser.getEventType();
        } catch (XmlPullParserException e) {
            throw error(e);
        }
    }

    public final int getAttributeCount() {
        return parser.getAttributeCount();
    }

    public final String getAttributeName(int index) {
        return parser.getAttributeName(index);
    }

    public final String getAttributeValue(int index) {
        return parser.getAttributeValue(index);
    }

    private BookletException error(XmlPullParserException e) {
        return new BookletException("Bad XML", new SourcePosition(parser.getLineNumber(), parser.getColumnNumber()), e);
    }
}
