/*
 * Shows a text as pages of wrapped lines and lets the user page through them with the up and down
 * keys. The constructor turns two-character backslash-n sequences into real line breaks, then
 * wraps the text into a Vector of char arrays. Each paint draws from the current page start until
 * the screen or the lines run out, and records the last line drawn. Paging down starts the next
 * page after that line and pushes its start onto a history, so paging up can return to earlier
 * starts. Fire, left or right goes back to the given screen.
 */
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A Canvas to show an article.
 */
public final class ArticleViewCanvas extends WrappingCanvas {
	private Album album;
	private String text;
	/**
	 * Index of the first line of the text; it is the start of the first page and the first history
	 * entry.
	 */
	private int pageStart = 0;
	private int lineIndex;
	/**
	 * Position in lineHistory of the page now shown; it is 0 on the first page.
	 */
	private int historyPos;
	/**
	 * Set by each paint to the index of the last line drawn; paging down uses it to find where the
	 * next page starts.
	 */
	private int lastLineShown;
	/**
	 * Holds the starting line index of each page visited, as Integer objects, in the order they
	 * were reached.
	 */
	private Vector lineHistory;
	private Font font;
	private Vector lines;
	private Displayable returnScreen;

	public ArticleViewCanvas(Album anAlbum, String aText, Displayable aReturnScreen) {
		super();
		album = anAlbum;
		font = Font.getDefaultFont();
		returnScreen = aReturnScreen;

		lineHistory = new Vector();
		lineHistory.addElement(new Integer(pageStart));
		historyPos = 0;

		// Newlines are normalized before wrapping because wrapText only breaks on real newline
		// characters.
		text = normalizeNewlines(aText);
		lines = new Vector();
		wrapText(text, lines);
	}

	/**
	 * Paint method to draw text
	 * 
	 * @param g
	 *            Graphics to paint with
	 */
	protected final void paint(Graphics g) {
		g.setColor(255, 255, 255);
		g.fillRect(0, 0, this.getWidth(), this.getHeight());
		g.setColor(0, 0, 0);
		g.setFont(font);
		int lineHeight = font.getHeight();
		int position = 0;
		boolean drawNext = true;
		// Draw from the page start without moving it, so repeated repaints show the same page
		int index = lineIndex;

		while (drawNext) {
			if (index >= lines.size()) {
				drawNext = false;
			} else if (position + lineHeight > this.getHeight()) {
				drawNext = false;
			} else {
				char[] line = (char[]) lines.elementAt(index);
				// A line holding only a newline is left blank but still takes up a line height.
				if (line.length == 1 && line[0] == '\n') {
					index++;
					position += lineHeight;
					continue;
				}

				g.drawChars(line, 0, line.length, 3, position, Graphics.LEFT | Graphics.TOP);
				index++;
				position += lineHeight;
			}
		}

		// index is one past the last line drawn; when every line fits, this equals the last line
		// of the text.
		lastLineShown = index - 1;
	}

	private static String normalizeNewlines(String aString) {
		StringBuffer result = new StringBuffer();
		// This matches a backslash followed by n, two characters, not a newline; for example a,
		// backslash, n, b becomes a, newline, b.
		String separator = "\\n"; //$NON-NLS-1$
		int nextPos = aString.indexOf(separator);
		int startPos = 0;
		int separatorLen = separator.length();

		while (nextPos != -1) {
			result.append(aString.substring(startPos, nextPos)).append('\n');
			startPos = nextPos + separatorLen;
			nextPos = aString.indexOf(separator, startPos);
		}

		// The text after the last separator is appended, or the whole string when there was none.
		result.append(aString.substring(startPos, aString.length()));

		return result.toString();
	}

	/**
	 * Key event handling method
	 * 
	 * @param keyCode
	 *            key pressed
	 */
	protected final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		switch (action) {
		case UP:
			System.out.println("UP:"); //$NON-NLS-1$
			// On the first page there is no earlier start to go back to.
			if (historyPos == 0)
				return;
			if (lineIndex < 0)
				return;

			historyPos--;
			lineIndex = ((Integer) lineHistory.elementAt(historyPos)).intValue();

			repaint();
			return;
		case DOWN:
			System.out.println("DOWN:"); //$NON-NLS-1$

			// Paging down is ignored when the last paint already reached the final line.
			if (lastLineShown >= lines.size() - 1)
				return;
			historyPos++;
			lineIndex = lastLineShown + 1;
			// A start is added only when this page has not been visited before; after paging up,
			// the existing entry is reused.
			if (lineHistory.size() <= historyPos) {
				lineHistory.addElement(new Integer(lineIndex));
			}

			repaint();
			return;

		case FIRE:
		case RIGHT:
		case LEFT:
			returnToPrevious();
			return;
		}
	}

	/**
	 * Attempts to return to the previous screen, if this object is on the
	 * screen.
	 */
	private void returnToPrevious() {
		// The screen changes only while this canvas is visible.
		if (this.isShown())
			album.setDisplay(returnScreen);
	}
}
