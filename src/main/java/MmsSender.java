import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

/**
 * Sends one article as an MMS; the work runs in run so the caller can use a separate thread.
 */
public final class MmsSender implements Runnable {
	/**
	 * The SMIL src names must match the content locations given to the message parts in run.
	 */
	private static String smilHead = "<smil><head><layout><root-layout /><region id=\"Image\" /><region id=\"Text\" /></layout></head><body><par><seq>";
	private static String personalPart = "<par><text src=\"personal.txt\" region=\"Text\" dur=\"5s\" /></par>";
	private static String messagePart = "<par><text src=\"message.txt\" region=\"Text\" dur=\"10s\" /></par>";
	/**
	 * Shows the photo together with the article text, so messagePart is used only when there is no
	 * photo.
	 */
	private static String photoPart = "<par><img src=\"photo.jpg\" region=\"Image\" dur=\"10s\" /><text src=\"message.txt\" region=\"Text\" dur=\"10s\" /></par>";
	private static String smilFoot = "</seq></par></body></smil>";
	
    private String address = "";
    private String personalText = "";
    private Article article = null;
	
    
//******************************************************************************
// PROCEDURE:   MmsSender
// PURPOSE:     Stores data needed to send one message
//
// ARGUMENTS:
//	(Input)     recipient - address of the recipient
//				comments - comments sent with the photo
//				article - the article to be sent
//
// RESULTS:     (none)
//******************************************************************************
	public MmsSender(String recipient, String comments, Article article) {
		this.address = recipient;
		this.personalText = comments;
		this.article = article;
	}

//******************************************************************************
// PROCEDURE:   run
// PURPOSE:     Send the message and photo
//              
// ARGUMENTS:   (none)
//
// RESULTS:     (none)
//******************************************************************************
      public final void run() {
		final String charset = "UTF-8";
        // A null body makes getBytes throw later; the catch below logs it and nothing is sent.
        final String textContents = this.article.getBody();
        MessageConnection connection = null;

        try {
			connection = (MessageConnection)Connector.open("mms://" + this.address, Connector.WRITE);
			MultipartMessage mmsMessage = (MultipartMessage) connection.newMessage(MessageConnection.MULTIPART_MESSAGE);
			mmsMessage.setSubject(this.article.getTitle());
			
			// The flags decide which SMIL blocks are added; the parts added below check the same
			// conditions.
			boolean hasPersonal = !this.personalText.equals("");
			boolean hasPhoto = !this.article.getImagePath().equals("");
			
			String smilTags = smilHead;
			if (hasPersonal)
			{
				smilTags += personalPart;
			}
			if (hasPhoto)
			{
				smilTags += photoPart;
			}
			else
			{
				smilTags += messagePart;
			}
			smilTags += smilFoot;
			
            // Add a smil message part
			byte[] buffer = smilTags.getBytes(charset);
            // The content id "start" is set as the start part, so receivers begin with this SMIL.
            MessagePart messagePart = new MessagePart(buffer, 0, buffer.length, "application/smil", "start", "index.smil", charset);
            mmsMessage.addMessagePart(messagePart);
            mmsMessage.setStartContentId("start");
            
            // Add a personal text message part
			if (!this.personalText.equals(""))
			{
				buffer = this.personalText.getBytes(charset);
	            MessagePart personalPart = new MessagePart(buffer, 0, buffer.length, "text/plain", "personal", "personal.txt", charset);
	            mmsMessage.addMessagePart(personalPart);
			}

            // Add a photo message part
			if (!this.article.getImagePath().equals(""))
			{
	            // A path with no matching resource gives a null stream; the catch then logs the
	            // error and the message is not sent. The stream is closed once it is read.
	            InputStream photo = getClass().getResourceAsStream(this.article.getImagePath());
	            try {
	            	MessagePart photoPart = new MessagePart(photo, 
	            			"image/jpeg", "photo", "photo.jpg", null);
	            	mmsMessage.addMessagePart(photoPart);
	            } finally {
	            	if (photo != null) {
	            		photo.close();
	            	}
	            }
			}

            // Add a text message part
			buffer = textContents.getBytes(charset);
            // The text part is always added because both SMIL layouts refer to message.txt.
            MessagePart textPart = new MessagePart(buffer, 0, buffer.length, "text/plain", "content", "message.txt", charset);
            mmsMessage.addMessagePart(textPart);

            // Send the MMS message
            connection.send(mmsMessage);
        } catch (Throwable t) {
        	// Any failure is only logged; the caller is not told.
        	t.printStackTrace();
        } finally {
        	// Closed on every path once opened, even when sending fails.
        	if (connection != null) {
	            try {
	                connection.close();
	            } catch (IOException e) {
	            	e.printStackTrace();
	            }
        	}
        }
    }

}
