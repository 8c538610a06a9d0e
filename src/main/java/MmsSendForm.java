/*
 * Gets a phone number and a message, then sends the current article by MMS on a background thread.
 * The form asks for the number; Next opens a text box for the message with Back and Send. Cancel
 * returns to the screen that opened the form. Send builds an MmsSender from the number, the
 * message and the article, starts it on a new thread stored on the album, and shows a short alert
 * before returning to that screen.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * A form to get MMS recipients' phone number(s) and send a message.
 * 
 * 
 */
public final class MmsSendForm extends Form implements CommandListener {
	private Album album;
	private Article article;
	private Command sendCommand = new Command(Album.getString("UI-Send"), Command.OK, 0); //$NON-NLS-1$
	private Command cancelCommand = new Command(Album.getString("UI-Cancel"), Command.CANCEL, 0); //$NON-NLS-1$
	private Command nextCommand = new Command(Album.getString("UI-Next"), Command.OK, 0); //$NON-NLS-1$
	private Command backCommand = new Command(Album.getString("UI-Back"), Command.BACK, 0); //$NON-NLS-1$
	private TextField phoneField;
	private TextBox messageBox;
	private Displayable previousScreen;

	/**
	 * Creates a new <code>MmsSendForm</code>.
	 */
	public MmsSendForm(Album anAlbum, Displayable aPreviousScreen) {
		super(Album.getString("UI-Send-As-MMS")); //$NON-NLS-1$

		album = anAlbum;
		previousScreen = aPreviousScreen;
		// The article is taken once, when the form is built, so it is the one sent even if the
		// album's current article changes later.
		article = album.getCurrentArticle();
		phoneField = new TextField(Album.getString("UI-Phone-Number"), null, 20, TextField.PHONENUMBER); //$NON-NLS-1$
		this.append(phoneField);
		this.addCommand(nextCommand);
		this.addCommand(cancelCommand);
		this.setCommandListener(this);
	}

	/**
	 * Commands are told apart by identity as well as type, because Next and Send are both of type
	 * OK.
	 */
	public final void commandAction(Command aCommand, Displayable aDisplayable) {
		switch (aCommand.getCommandType()) {
		case Command.BACK:
			if (aCommand == backCommand) {
				album.display.setCurrent(this);
			}
			break;
		case Command.CANCEL:
			if (aCommand == cancelCommand) {
				album.display.setCurrent(previousScreen);
			}
			break;
		case Command.OK:
			if (aCommand == nextCommand) {
				// A new text box is made each time Next is pressed, so a message typed before
				// going back is not kept.
				messageBox = new TextBox(Album.getString("UI-Message-Hint"), null, 512, TextField.ANY); //$NON-NLS-1$
				messageBox.addCommand(backCommand);
				messageBox.addCommand(sendCommand);
				messageBox.setCommandListener(this);
				album.display.setCurrent(messageBox);
			} else if (aCommand == sendCommand) {
				// The number is read when Send is pressed, so edits made after Next still count.
				String phoneNumber = phoneField.getString();
				String text = messageBox.getString();
				Alert a = null;
				try {
					album.sender = new MmsSender(phoneNumber, text, article);
					album.sending = new Thread(album.sender);
					// The sent alert is built as soon as the thread starts; it does not wait for
					// delivery to finish.
					album.sending.start();
					a = new Alert(Album.getString("UI-Send-MMS"), Album.getString("UI-Message-Sent"), null, //$NON-NLS-1$ //$NON-NLS-2$
							AlertType.INFO);
				} catch (SecurityException se) {
					a = new Alert("SecurityException", se.getMessage(), null, AlertType.ERROR); //$NON-NLS-1$
				} catch (IllegalArgumentException iae) {
					a = new Alert("IllegalArgumentException", iae.getMessage(), null, AlertType.ERROR); //$NON-NLS-1$
				} catch (Throwable t) {
					a = new Alert("Throwable", t.toString(), null, AlertType.ERROR); //$NON-NLS-1$
				} finally {
					System.out.println("Before showing alert in Send SMS"); //$NON-NLS-1$
					a.setTimeout(2000);
					// The alert shows for two seconds, then the display moves to the screen that
					// opened the form.
					album.display.setCurrent(a, previousScreen);
				}
			}
			break;
		}
	}
}
