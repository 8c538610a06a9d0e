import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet entry point: builds the article list from the bundled feed on first start and routes
 * every command from the screens it creates.
 */
public class Album extends MIDlet implements CommandListener {

     /** Use MIDP 2.0 if available */
     public static final boolean USE_MIDP20 = true;
     
     /** Name of properties file */
     public static final String UI_PROPERTIES_FILE_NAME = "/ui.properties";
     
	 /** Name of splash icon file */
	 public static final String SPLASH_ICON_FILE_NAME = "/splash.jpg";

	 /** Name of XML file with albums and images */
     public static final String DATA_FILE_NAME = "/z.dat";
     
     /** Font size preferences */
     public static final int FONT_SIZE_SMALL = 0;
     /**
      * These values index FONT_SIZE_MAP, so a stored preference outside 0..2 would fail the
      * lookup.
      */
     public static final int FONT_SIZE_MEDIUM = 1;
     public static final int FONT_SIZE_LARGE = 2;
     
     /** Device font size for each preference */
     public static final int[] FONT_SIZE_MAP = {
     	Font.SIZE_SMALL,
     	Font.SIZE_MEDIUM,
     	Font.SIZE_LARGE
     };
     
     /** Slide show interval in seconds */
     public static final int SLIDE_SHOW_PAUSE = 3;

     /** Font size preference */
     public static int PREFS_FONT_SIZE = FONT_SIZE_SMALL;
     
     /** UI properties attributes */
     public static final String SEND_SMS_ON = "MB-Send-SMS";
     /**
      * Read with getAppProperty, so the value comes from the application descriptor or manifest,
      * not from ui.properties.
      */
     public static final String CREATOR_INFO = "MB-Creator-Info";
     public static final String ATTRIBUTE_TRUE = "TRUE";
     
     /**
      * Public so other screens can start and track one send at a time; nothing in this class
      * assigns these.
      */
     public MmsSender sender = null;             // sends MMS messages
     public Thread sending = null;               // MMS messages process
     public boolean sendComplete = true;         // MMS message sent
     
     /**
      * Starts at FONT_SIZE_MEDIUM and is overwritten by loadPreferences when a stored record
      * exists.
      */
     public int fontSize = FONT_SIZE_MEDIUM;     // size of fonts
     public boolean fullScreen = false;          // full screen display
     
     /**
      * Null until the first startApp call; every method that shows a screen depends on it being
      * set there.
      */
     public Display display;                     // MIDP Display
     /**
      * Guards the one-time setup so a resume after pauseApp keeps the existing list and commands.
      */
     private boolean initialized;                // app was initialized
     private ArticleFeed feed;                   // feed from RSS service
     /**
      * Screen to restore on resume; also passed as the return target for slide show and
      * preferences.
      */
     private Displayable lastScreen;             // previous screen shown
     
     private Command exitCommand;                // exit application
     private Command backCommand;                // list of articles 
     private Command selectCommand;              // select an album
     private Command preferencesCommand;         // show preferences
     private Command aboutCommand;               // about the creator
     private Command slideCommand;               // slide show
     private Command helpCommand;                // help on the list
     
     /**
      * Row positions match feed indexes, since rows are appended in feed order; getCurrentArticle
      * relies on that.
      */
     private List articleList;                  // list of articles
     private ArticleCanvas albumCanvas;          // show an article
     private SlideshowCanvas slideCanvas;        // slide show canvas
     
     /**
      * Static and shared, so getString works from any class once loadUiProperties has run.
      */
     public static Hashtable uiProperties = new Hashtable();  // property names and values     
     /**
      * Evaluated during construction, so it reflects the descriptor at startup; only the exact
      * text TRUE enables it.
      */
     final boolean sendSmsEnabled = ATTRIBUTE_TRUE.equals(getAppProperty(SEND_SMS_ON));
     
     
//******************************************************************************
     public void startApp() {
     	// startApp runs again after every pause, so the Display is fetched only once.
     	if (display == null)
     	{
     		display = Display.getDisplay(this);
     	}
     	
        // The splash is shown before the slower loading steps so something appears right away; a
        // missing image just skips it.
        if (initialized == false) {
            // Show the splash screen
            try {
            	// The splash gets the previous screen (null on first start) so it can hand control
            	// back.
            	lastScreen = new SplashScreen(SPLASH_ICON_FILE_NAME, display, lastScreen);
               	display.setCurrent(lastScreen);
            } catch (IOException e) {
            }
        
        	// Load UI property strings from disk
        	loadUiProperties();
        	
        	// Load the application preferences
        	loadPreferences();

	        // Read articles
    	    feed = new ArticleFeed();
        
         	//define Commands
	        exitCommand = new Command(getString("UI-Exit"),Command.EXIT, 2);
	        // Commands are built after loadUiProperties so their labels come from the properties
	        // file; a missing key shows the key itself.
	        backCommand = new Command(getString("UI-Back"), Command.BACK, 1); 
	        selectCommand = new Command(getString("UI-Select"), Command.ITEM, 3);
	        slideCommand = new Command(getString("UI-Slide"), Command.SCREEN, 4);
	        preferencesCommand = new Command(getString("UI-Preferences"), Command.SCREEN, 5);
	        // The last number sets menu order among commands.
	        aboutCommand = new Command(getString("UI-About"), Command.SCREEN, 6);
	        helpCommand = new Command(getString("UI-Help"), Command.SCREEN, 7);

            // Name of first album screen
            String title = feed.getTitle();

            // Create list of Arcticles from feed
            articleList = new List(title, List.IMPLICIT);
            // An empty or unreadable feed gives an empty list, and the selection methods below
            // then get index -1.
            for (int i = 0; i < feed.getCount(); i++) {
                Article article = feed.getArticle(i);
                articleList.append(article.getTitle(), null);
            }

            // Set commands for the list
            articleList.addCommand(exitCommand);
            // selectCommand and the implicit List.SELECT_COMMAND both lead to the same article
            // screen.
            articleList.addCommand(selectCommand);
            articleList.addCommand(aboutCommand);
            articleList.addCommand(slideCommand);
            articleList.addCommand(preferencesCommand);
            articleList.addCommand(helpCommand);
            articleList.setCommandListener(this);

	        // Show the list of albums
        	lastScreen = articleList;
            // Set only after the list exists, so a failure above leaves setup to run again on the
            // next start.
            initialized = true;
        }
        
        // On first start this replaces the splash with the list; on resume it restores the screen
        // saved by pauseApp.
        display.setCurrent(lastScreen);
	}


//******************************************************************************
// MIDP lifecycle step
// Handles application pause
//******************************************************************************
     public void pauseApp() {
         // Saved so startApp can bring back the same screen after the pause.
         lastScreen = display.getCurrent();
     }

//******************************************************************************
// MIDP lifecycle step
// Handles application shutdown
//******************************************************************************
     public void destroyApp(boolean unconditional) {
         // Preferences are saved only here, so changes are lost if the application ends without
         // destroyApp being called.
         writePreferences();
     }

//******************************************************************************
// PROCEDURE:   setDisplay
// PURPOSE:     Sets the current screen
//              
// ARGUMENTS:
//  (Input)     d - the new screen displayed.
//
// RESULTS:     (none)
//******************************************************************************
     public void setDisplay(Displayable d) {
         display.setCurrent(d);
     }
     
//******************************************************************************
// PROCEDURE:   getSlideCanvas
// PURPOSE:     Gets the slide show screen
//              
// ARGUMENTS:
//  (Input)     album - An album with image paths and names
//              backScreen - Returning to the last screen when done
//
// RESULTS:     A Displayable slide show screen.
//******************************************************************************
     public SlideshowCanvas getSlideCanvas(Article album, Displayable backScreen) {
         return new SlideshowCanvas(this, album, backScreen);
     }
 
//******************************************************************************
// PROCEDURE:   getAlbumCanvas
// PURPOSE:     Gets the screen showing an article
//              
// ARGUMENTS:
//  (Input)     article - the article to show
//
// RESULTS:     A Displayable album screen.
//******************************************************************************
    public ArticleCanvas getAlbumCanvas(Article article) {
        return new ArticleCanvas(this, article, false);
    }

//******************************************************************************
// PROCEDURE:   getArticleList
// PURPOSE:     Gets the list of albums
//              
// ARGUMENTS:   (none)
//
// RESULTS:     The List of albums.
//******************************************************************************
    public List getArticleList() {
        return articleList;
    }
    
//******************************************************************************
// PROCEDURE:   getLastScreen
// PURPOSE:     Gets the last screen
//              
// ARGUMENTS:   (none)
//
// RESULTS:     The Last Screen.
//******************************************************************************
    public Displayable getLastScreen() {
        return lastScreen;
    }
        
//******************************************************************************
// PROCEDURE:   getCurrentArticle
// PURPOSE:     Gets the album being shown
//              
// ARGUMENTS:   (none)
//
// RESULTS:     The selected article.
//******************************************************************************
    public Article getCurrentArticle() {
        // -1 when nothing is selected, which makes feed.getArticle throw.
        int index = articleList.getSelectedIndex();
        return feed.getArticle(index);
    }
    
//******************************************************************************
// PROCEDURE:   getPrevArticle
// PURPOSE:     Gets the previous album in the list
//              
// ARGUMENTS:   (none)
//
// RESULTS:     The previous article.
//******************************************************************************
    public Article getPrevArticle() {
        int current = articleList.getSelectedIndex();
        int last = articleList.size() - 1;
        // Wraps around: from row 0 it goes to the last row, for example with 5 rows 0 becomes 4.
        int next = (current == 0) ? last : current - 1;
        articleList.setSelectedIndex(next, true);
        return feed.getArticle(next);
    }

//******************************************************************************
// PROCEDURE:   getNextArticle
// PURPOSE:     Gets the next album in the list
//              
// ARGUMENTS:   (none)
//
// RESULTS:     The next article.
//******************************************************************************
    public Article getNextArticle() {
        int first = 0;
        int current = articleList.getSelectedIndex();
        // Wraps forward: with 5 rows, index 4 becomes 0.
        int next = (current == articleList.size() - 1) ? first : current + 1;
        articleList.setSelectedIndex(next, true);
        return feed.getArticle(next);
    }

//******************************************************************************
// PROCEDURE:   commandAction
// PURPOSE:     Handles all commands from screens
//              
// ARGUMENTS:
//  (Input)     c - Command to be handled
//              d - Screen that generated the command 
//
// RESULTS:     (none)
//******************************************************************************
    public void commandAction(Command c, Displayable d) {
        // Commands are compared by identity, so only the instances created in startApp match.
        if (c == exitCommand) {
            //terminate application
            notifyDestroyed();
        } else if (c == backCommand) {
			//return to album chooser
			display.setCurrent(articleList);
        } else if (articleList.getSelectedIndex() < 0
                && (c == List.SELECT_COMMAND || c == selectCommand || c == slideCommand)) {
            // An empty or unreadable feed leaves no row selected, so there is no article to open
            // or show and the command does nothing.
        } else if (c == List.SELECT_COMMAND || c == selectCommand) {
            // Get a new Canvas for this album
            albumCanvas = getAlbumCanvas(getCurrentArticle());
            display.setCurrent(albumCanvas);
        } else if (c == slideCommand) {
            // Get a new Canvas for this album
            lastScreen = d;
            // The current screen is kept so the slide show can return to wherever it was started.
            slideCanvas = getSlideCanvas(getCurrentArticle(), lastScreen);
            display.setCurrent(slideCanvas);
         } else if (c == preferencesCommand) {
            // Show general preferences screen
            lastScreen = d;
        	PreferencesScreen screen = new PreferencesScreen(this, lastScreen);
            display.setCurrent(screen);
        } else if (c == aboutCommand) {
        	// Get the name of the program creator
        	String aboutPage = getAppProperty(CREATOR_INFO);
        	// Falls back to a fixed text when the descriptor has no creator attribute.
        	if (aboutPage == null)
        	{
        		aboutPage = "http://www.creator.example";
        	}
            
            // Show the about screen
        	ArticleViewCanvas about = new ArticleViewCanvas(this, aboutPage, d);
            display.setCurrent(about);
        } else if (c == helpCommand) {
            // get the help text from the properties
        	String helpText = getString("UI-Help-Info");

            // Show the help screen
        	ArticleViewCanvas help = new ArticleViewCanvas(this, helpText, d);
            display.setCurrent(help);
        } else {
            // Reached when a command is not one of those created in startApp.
            System.out.println("Oops! What command is this???");
            System.out.println(c.toString() + " " + c.getLabel());
        }
    }
    
//******************************************************************************
// PROCEDURE:   loadUiProperties
// PURPOSE:     Load strings and messages from the UI properties file.
//              
// ARGUMENTS:   (none)
//
// RESULTS:     (none); read errors are printed.
//******************************************************************************
    private void loadUiProperties() 
    {
    	// A missing resource makes input null, which throws NullPointerException; only IOException
    	// is caught here.
    	try
    	{
    		// Open the properties file as a resource
    		InputStream input = getClass().getResourceAsStream(UI_PROPERTIES_FILE_NAME);
    		
    		// Create a maximum size string buffer
    		byte[] data = new byte[32768]; 
    		// The whole file must fit in 32768 bytes; once the buffer is full read asks for 0
    		// bytes, returns 0, and the loop does not end.
    		int index = 0;
    		
    		// Read the file one chunk at a time
    		while(true)
    		{
    			// read may return fewer bytes than asked, so the offset moves until end of stream.
    			int bytes = input.read(data, index, data.length - index);
    			
    			// Stop when no more data is available
    			if (bytes < 0)
    			{
    	    		break;
    			}
    			index += bytes;
    		}
    		
    		// Close the input stream
    		input.close();
    		
    		// Convert the bytes to characters
    		String text = new String(data, 0, index, "UTF-8");
    		
    		// Parse each property
    		int start = 0;
    		// Splits on '\n' only; a '\r' before it is removed later by trim.
    		for (int found = text.indexOf('\n'); found != -1; found = text.indexOf('\n', start))
    		{
    			// Parse the current property
    			parseUiProperty(text, start, found);
    			
    			// Move to the next property
    			start = found + 1;
    		}
    		
    		// Parse the last property, if necessary
    		parseUiProperty(text, start, text.length());
    	}
    	catch (IOException error)
    	{
    		// On failure, the properties loaded so far stay, and getString returns names for the
    		// rest.
    		error.printStackTrace();
    	}
    }
    
//******************************************************************************
// PROCEDURE:   parseUiProperty
// PURPOSE:     Parse a single "name: value" Ui property from the text.
//              
// ARGUMENTS:
//     (Input)  text - the source of the strings
//              start - the start of the string to parse
//              end - the end of the string to parse
//
// RESULTS:     (none)
//******************************************************************************
    private static void parseUiProperty(String text, int start, int end)
    {
		// Lines without ':' are ignored, which covers blank lines and the empty text after a final
		// newline.
		String line = text.substring(start, end);
		int found = line.indexOf(':');
		if (found >= 0)
		{
    		// Only the first ':' separates name and value, so values may contain colons; a
    		// duplicate name keeps the later value.
    		String name = line.substring(0, found).trim();
    		String value = line.substring(found + 1, line.length()).trim();
    		uiProperties.put(name, value);
		}
    }
    
//******************************************************************************
// PROCEDURE:   getString
// PURPOSE:     Get a string identified by name.
//              
// ARGUMENTS:   
//     (Input)  name - descriptiuon of the string to get
//      
//      
// RETURNS:     The string from the properties or the name if not found.
//******************************************************************************
    public static String getString(String name) 
    {
    	// A missing key returns the key itself, so labels never end up null.
    	String value = (String)uiProperties.get(name);
    	if (value == null) 
    	{
    		value = name;
    	}
    	
    	return value;
    }
    
//******************************************************************************
// PROCEDURE:   loadPreferences
// PURPOSE:     Load the application preferences from the record store.
//              
// ARGUMENTS:   
//		(none)      
//      
// RETURNS:     other side effects
//******************************************************************************
private void loadPreferences()
{
	// All errors are ignored, so a missing or short record keeps the default values.
	RecordStore store = null;
	try
	{
		// Open the preferences store
		store = RecordStore.openRecordStore("Preferences", true);
		// Only record 1 is used; it is the first record added to a new store.
		if (store.getNumRecords() > 0)
		{
			// Read the preference record
			byte[] data = store.getRecord(1);
			DataInputStream input = new DataInputStream(new ByteArrayInputStream(data));
		
			// Load preferences from the stream
			fontSize = input.readByte();
			// Field order must match writePreferences: a byte, then a boolean.
			fullScreen = input.readBoolean();
			
			// Clean up
			input.close();
		}
	}
	catch (IOException error)
	{
	}
	catch (RecordStoreException error)
	{
	}
	finally
	{
		closeStore(store);
	}
}

//******************************************************************************
// PROCEDURE:   writePreferences
// PURPOSE:     Write the application preferences to the record store.
//              
// ARGUMENTS:   
//		(none)      
//      
// RETURNS:     other side effects
//******************************************************************************
public void writePreferences()
{
   // Errors are ignored; the store is closed on every path.
   RecordStore store = null;
   try
   {
		// Open the preferences store
		store = RecordStore.openRecordStore("Preferences", true);
	 
		// Write the new preferences
		ByteArrayOutputStream dataOut = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(dataOut);
		// write(int) keeps only the low 8 bits, which matches readByte for sizes 0..2.
		out.write(fontSize);
		out.writeBoolean(fullScreen);
     		
		// Clean up
		out.close();
		byte[] data = dataOut.toByteArray();
     				
		// Replace the existing record or add the first one
		if (store.getNumRecords() > 0)
		{
         	// Record 1 is overwritten in place so the store keeps a single record.
         	store.setRecord(1, data, 0, data.length);
		}
		else
		{
			store.addRecord(data, 0, data.length);
		}
   }
   catch (IOException error)
   {
   }
   catch (RecordStoreException error)
   {
   }
   finally
   {
		closeStore(store);
   }
}

//******************************************************************************
// PROCEDURE:   closeStore
// PURPOSE:     Close a record store opened by loadPreferences or writePreferences.
//              
// ARGUMENTS:   
//		store - the store, or null when opening it failed
//      
// RETURNS:     (none); errors are ignored
//******************************************************************************
private static void closeStore(RecordStore store)
{
	try
	{
		if (store != null)
		{
			store.closeRecordStore();
		}
	}
	catch (RecordStoreException error)
	{
	}
}

}
