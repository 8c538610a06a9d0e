/*
 * Stand-in for the phone's messaging API (WMA 2.0, JSR 205), which no registry serves:
 * only the members that Album's MmsSender and the stand-in MMS centre call.
 */
package javax.wireless.messaging;

/** A message made of parts: an MMS. */
public interface MultipartMessage extends Message {
    void setSubject(String subject);

    /**
     * Unlike WMA, this declares no SizeExceededException.
     */
    void addMessagePart(MessagePart part);

    /** Names the part, by its content id, that a receiver shows first. */
    void setStartContentId(String contentId);
}
