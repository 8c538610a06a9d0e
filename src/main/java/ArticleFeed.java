import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Loads a feed bundled with the application once, at construction; articles are kept in file
 * order.
 */
public class ArticleFeed {
	private Vector articles;    // Vector of album names and images
	private String title = "";    // title of the feed

	public ArticleFeed() {
		// Create an empty vector
		articles = new Vector();
		
		//Open as a resource, since inside the jar!
		InputStream inputStream = null;
		// The inner finally closes the stream even when parse fails; the outer catches then log
		// the error and leave a partial or empty list.
		try {
			try {
				// Import the items
				inputStream = getClass().getResourceAsStream(Album.DATA_FILE_NAME);
				parse(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
        } catch (XmlPullParserException e) {
        	e.printStackTrace();
        }
	}

	/**
	 *  Gets the number of articles
	 */
	public final int getCount() {
		return articles.size();
	}

	/**
	 * Parses the XML and loads items into vector
	 * @param inputStream the InputStream
	 * @exception XmlPullParserException, IOException
	 */
	
	private void parse(InputStream inputStream)
    throws XmlPullParserException, IOException
    {
        // parse the XML in the InputStream and populate the collection
         KXmlParser reader = new KXmlParser();
         // Decodes with the platform default charset because no encoding is passed.
         reader.setInput(new InputStreamReader(inputStream));

         //feed name
         reader.next();
         // The root element must be a start tag, otherwise parse throws.
         reader.require(XmlPullParser.START_TAG, null, null);
         while(!"item".equals(reader.getName())) {
         		if ("title".equals(reader.getName())) {
                    //Get the title of the feed
                   	String albumTitle = reader.nextText();
                    this.title = albumTitle;
                    
         		} else if ("copyright".equals(reader.getName())) {
		            reader.nextText();
         		}
     			if (reader.getEventType() == XmlPullParser.END_DOCUMENT) {
     				// Reached the end of the document without finding any items
     				throw new IOException("No items in Album feed!");
     			}
     			reader.next();
         }
         
         // Index given to each article; it follows the order of the items.
         int article = 0;
         do {
	         //items in feed
			reader.require(XmlPullParser.START_TAG, null, null);
	
			// Each field defaults to "" when its tag is missing, and MmsSender treats an empty
			// image path as no photo.
			String albumTitle = "";
			String albumDesc = "";
			String imagePath = "";
			
			// Process tags until the end tag of the item; nextTag passes over the whitespace
			// between them
			while (reader.nextTag() != XmlPullParser.END_TAG) 
			{
				
				// Each child of an item must be a start tag; stray text between tags makes nextTag
				// throw.
				reader.require(XmlPullParser.START_TAG, null, null);
				String name = reader.getName();
				
				int attributes = reader.getAttributeCount();
				if (name.equals("title")) {
					//Get the title
					albumTitle = reader.nextText();
					
				} else if (name.equals("description")) {
					//Get the description
					albumDesc = reader.nextText();
					
				} else if (name.equals("enclosure")) {
						//Find an image  in the tag
						int i = 0;
						// Only the url attribute is kept; an enclosure without one leaves
						// imagePath empty and the element unread.
						for (i = 0; i < attributes; i++) {
							if (reader.getAttributeName(i).equals("url")) {
								//store image path
								imagePath = reader.getAttributeValue(i);
								reader.nextText();
								break;
							}
						}
						
				} else {
					//Skip this tag
					reader.nextText();
				}
					
				// Confirms the parser is at the end tag of the same child before the next child is
				// read.
				reader.require(XmlPullParser.END_TAG, null, name);
			}
	
			// Add data to the list
			Article newArticle = Article.create(albumTitle, albumDesc, imagePath, 0, article);
			// Incremented only after create, so indexes start at 0.
			article++;
			articles.addElement(newArticle);
         	
         	//continue while the next node is another "item"
			reader.nextTag();
         } while ("item".equals(reader.getName()));

     }

	/**
	 *  Gets the article at the given index
	 */

	public final Article getArticle(int index) {
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..getCount()-1.
		return (Article)articles.elementAt(index);
	}

	/**
	 *  getTitle 
	 */

	public final String getTitle() {
		return this.title;
	} 

}
