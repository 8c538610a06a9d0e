/**
 * Article is an object representing a single article with a title, body and image. 
 */
public final class Article {

    /////////////////////////////////////////////////////////////////////////////
    // Data Members
    /////////////////////////////////////////////////////////////////////////////

    /** The title of the Artile */
    private String title;

    /** The body text of the Page */
    private String body;    
    
    /** imagePath */
    private String imagePath;
    /** the number of the Article */
    private int number;    

    /////////////////////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new Article object.
     * 
     * @param title Title of the Article
     * @param body complete body of the Article
     * @param image teh image path
     * @param startIdx Not used
     * @param number Number of the Article (not stored)
     * 
     * @return A new Article
     */
    public static Article create(String title, String body, String image, int startIdx,
            int number) {

        // startIdx is dropped and 0 is passed as the number, while the given number goes into the
        // ignored index slot. So number is always 0.
        return new Article(title, body, image, 0, number);
    }

    /////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////    

    /**
     * Getter for title.
     * 
     * @return Returns the title.
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Getter for article.
     * 
     * @return Returns the body.
     */
    public final String getBody() {
        return body;
    }

     /**
     * Getter for imagePath.
     * 
     * @return Returns the path tot he image.
     */
    public final String getImagePath() {
        return imagePath;
    }

    
    /////////////////////////////////////////////////////////////////////////////
    // Private Methods
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Constructors for article
     * 
     * @param title Title of the Artile
     * @param body body of the Article
     * @param imagePath imagePath to the Article
     * @param number number of the Article
     * @param index Index of the Article (not stored)
     */
    private Article(String title, String body, String imagePath, int number, int index) {
        this.title = title;
        this.body = body;     
        this.imagePath = imagePath;
        

        // This always holds the 0 passed by create, so toString always ends in ":0".
        this.number = number;
    }

    /////////////////////////////////////////////////////////////////////////////
    // Utility Methods
    /////////////////////////////////////////////////////////////////////////////    

    /**
     * @see java.lang.Object#toString()
     */
    public final String toString() {
        // Used for debugging output only; nothing shown here relies on its format.
        return title + ":" + number;
    }
}
