/*
 * Stand-in for the phone's messaging API (WMA 2.0, JSR 205), which no registry serves:
 * only the members that Album's MmsSender and the stand-in MMS centre call.
 */
package javax.wireless.messaging;

/** A message sent through a MessageConnection. */
public interface Message {
}
