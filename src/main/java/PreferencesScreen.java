import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * A form to choose the text size and full screen mode; OK keeps the choice in the record store.
 */
public final class PreferencesScreen extends Form implements CommandListener {
	private Album album;
	private Command okCommand = new Command(Album.getString("UI-OK"), Command.OK, 0); //$NON-NLS-1$
	private Command backCommand = new Command(Album.getString("UI-Back"), Command.BACK, 0); //$NON-NLS-1$
	private ChoiceGroup fontSizeGroup;
	private ChoiceGroup fullScreenGroup;
	private Displayable previousScreen;

	/**
	 * Creates a new <code>PreferencesScreen</code> showing the current preferences.
	 */
	public PreferencesScreen(Album anAlbum, Displayable aPreviousScreen) {
		super(Album.getString("UI-Preferences")); //$NON-NLS-1$

		album = anAlbum;
		previousScreen = aPreviousScreen;
		// The rows follow FONT_SIZE_SMALL, FONT_SIZE_MEDIUM and FONT_SIZE_LARGE, so a row index is a
		// font size preference.
		String[] sizes = { Album.getString("UI-Small"), Album.getString("UI-Medium"), Album.getString("UI-Large") }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fontSizeGroup = new ChoiceGroup(Album.getString("UI-Font-Size"), Choice.EXCLUSIVE, sizes, null); //$NON-NLS-1$
		// The stored font size is used as the row index, so it must be 0 to 2; MIDP throws
		// IndexOutOfBoundsException for any other value.
		fontSizeGroup.setSelectedIndex(album.fontSize, true);
		String[] fullScreen = { Album.getString("UI-Full-Screen") }; //$NON-NLS-1$
		// A MULTIPLE group with one row acts as a single check box, and isSelected(0) reads it.
		fullScreenGroup = new ChoiceGroup(null, Choice.MULTIPLE, fullScreen, null);
		fullScreenGroup.setSelectedIndex(0, album.fullScreen);
		this.append(fontSizeGroup);
		this.append(fullScreenGroup);
		this.addCommand(okCommand);
		this.addCommand(backCommand);
		this.setCommandListener(this);
	}

	/**
	 * OK stores and saves the choice; both commands return to the previous screen.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		if (aCommand == okCommand) {
			// An EXCLUSIVE group always has exactly one row selected, so this index is 0 to 2.
			album.fontSize = fontSizeGroup.getSelectedIndex();
			album.fullScreen = fullScreenGroup.isSelected(0);
			album.writePreferences();
		}
		// Back skips the block above, so the album fields and the record store keep their old
		// values.
		album.display.setCurrent(previousScreen);
	}
}
