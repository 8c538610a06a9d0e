import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * A canvas that wraps text into lines.
 */
public abstract class WrappingCanvas extends Canvas {
	/**
	 * Appends wrapped lines to aVector as char arrays; a null string adds nothing. Widths come
	 * from the default font, while the limit is the canvas width less 5 pixels.
	 */
	protected final void wrapText(String aString, Vector aVector) {
		if (aString == null)
			return;
		char[] chars = aString.toCharArray();
		int startIndex = 0;
		int lastWhite = -1;

		for (int i = 0; i < chars.length; i++) {
			int w = Font.getDefaultFont().charsWidth(chars, startIndex, i - startIndex);
			// TODO: Why -5 here?
			boolean tooBig = (w > (this.getWidth() - 5));

			if (tooBig) {
				if (lastWhite > 0) {
					// Breaks after the last space, so the space stays at the end of this line and
					// the next line starts on the following word.
					aVector.addElement(copyChars(chars, startIndex, lastWhite + 1 - startIndex));
					startIndex = lastWhite + 1;
					lastWhite = -1;
				} else {
					// With no space to break at, the line ends two characters before i and the
					// next one starts at i - 1.
					aVector.addElement(copyChars(chars, startIndex, i - startIndex - 1));
					startIndex = i - 1;
					lastWhite = -1;
				}
			}

			if (isSpace(chars[i])) {
				lastWhite = i;
			}

			// The last character always closes the final line, so the tail is added even when it
			// fits.
			if (i == chars.length - 1) {
				// Cut off the final newline
				if (chars[i] == '\n')
					chars[i] = ' ';

				// The last character is measured too: if it overflows, the line breaks before it,
				// after the last space or else before that character.
				if (!isSpace(chars[i]) && Font.getDefaultFont().charsWidth(chars, startIndex, i - startIndex + 1) > (this.getWidth() - 5)) {
					int end = (lastWhite > 0) ? lastWhite + 1 : i;
					aVector.addElement(copyChars(chars, startIndex, end - startIndex));
					startIndex = end;
				}

				// Add a chop for the rest of the string
				aVector.addElement(copyChars(chars, startIndex, i - startIndex + 1));
				startIndex = i - 1;
				lastWhite = -1;
			} else if (isNewline(chars[i])) {
				aVector.addElement(copyChars(chars, startIndex, i - startIndex));
				startIndex = i + 1;
				lastWhite = -1;
			}
		}

	}

	protected static boolean isSpace(char aCharacter) {
		return (aCharacter == ' ');
	}

	protected static boolean isNewline(char aCharacter) {
		return (aCharacter == '\n');
	}

	protected static char[] copyChars(char[] orig, int start, int size) {
		char[] result = new char[size];
		for (int i = 0; i < size; i++)
			result[i] = orig[start + i];
		return result;
	}
}
