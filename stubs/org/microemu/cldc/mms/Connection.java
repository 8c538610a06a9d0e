/*
 * Stand-in for the operator's MMS centre, which can't be had here. MicroEmulator opens it for
 * "mms://<number>" URLs. Each message sent is delivered to an outbox on this machine: the folder
 * named by the system property mms.outbox (default "mms-outbox"), one folder per message holding
 * each part under its content location. One line per message is printed.
 */
package org.microemu.cldc.mms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessagePart;
import javax.wireless.messaging.MultipartMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String address;

    public javax.microedition.io.Connection open(String name) throws IOException {
        address = name.substring(name.indexOf("://") + 3);
        return this;
    }

    /**
     * Ignores type, always giving an MMS; WMA throws IllegalArgumentException for unknown types.
     */
    public Message newMessage(String type) {
        return new Multipart();
    }

    public void send(Message message) throws IOException {
        Multipart mms = (Multipart) message;
        File outbox = new File(System.getProperty("mms.outbox", "mms-outbox"));
        String[] sent = outbox.list();
        File folder = new File(outbox, (sent == null ? 1 : sent.length + 1) + "-" + address);
        if (!folder.mkdirs()) {
            throw new IOException("Cannot make " + folder);
        }
        StringBuffer line = new StringBuffer("MMS to " + address + ", subject \"" + mms.subject
                + "\", start " + mms.startContentId + ":");
        for (int i = 0; i < mms.parts.size(); i++) {
            MessagePart part = (MessagePart) mms.parts.elementAt(i);
            OutputStream out = new FileOutputStream(new File(folder, part.getContentLocation()));
            try {
                out.write(part.getContent());
            } finally {
                out.close();
            }
            line.append(" " + part.getContentID() + " " + part.getMIMEType() + " "
                    + part.getContent().length + " bytes;");
        }
        System.out.println(line);
    }

    /**
     * Does nothing, so later sends still work; WMA throws IOException on a closed connection.
     */
    public void close() {
    }

    /** The multipart message this connection makes and sends. */
    static class Multipart implements MultipartMessage {
        String subject;
        String startContentId;
        Vector parts = new Vector();

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void addMessagePart(MessagePart part) {
            parts.addElement(part);
        }

        public void setStartContentId(String contentId) {
            startContentId = contentId;
        }
    }
}
