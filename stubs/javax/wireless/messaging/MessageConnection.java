/*
 * Stand-in for the phone's messaging API (WMA 2.0, JSR 205), which no registry serves:
 * only the members that Album's MmsSender and the stand-in MMS centre call.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** A connection that makes and sends messages, opened with Connector. */
public interface MessageConnection extends Connection {
    /** Type of a multipart message, for newMessage. */
    String MULTIPART_MESSAGE = "multipart";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
