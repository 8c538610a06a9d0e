/*
 * Stand-in for the phone's messaging API (WMA 2.0, JSR 205), which no registry serves:
 * only the members that Album's MmsSender and the stand-in MMS centre call.
 */
package javax.wireless.messaging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** One part of a multipart message: its bytes, type, id and file name. */
public class MessagePart {
    private final byte[] content;
    private final String mimeType;
    private final String contentId;
    private final String contentLocation;

    /**
     * Unlike the WMA class, no null or size check is made, and the encoding is dropped.
     */
    public MessagePart(byte[] contents, int offset, int length, String mimeType, String contentId,
            String contentLocation, String encoding) {
        this.content = new byte[length];
        System.arraycopy(contents, offset, this.content, 0, length);
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
    }

    /** Reads the whole stream; a null stream throws NullPointerException. */
    public MessagePart(InputStream is, String mimeType, String contentId, String contentLocation,
            String encoding) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read = is.read(buffer); read >= 0; read = is.read(buffer)) {
            bytes.write(buffer, 0, read);
        }
        this.content = bytes.toByteArray();
        this.mimeType = mimeType;
        this.contentId = contentId;
        this.contentLocation = contentLocation;
    }

    public byte[] getContent() {
        return content;
    }

    public String getMIMEType() {
        return mimeType;
    }

    public String getContentID() {
        return contentId;
    }

    public String getContentLocation() {
        return contentLocation;
    }
}
