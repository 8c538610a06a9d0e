/**
 * Handy class for reporting errors.
 */
public final class BookletException extends Exception {

    /////////////////////////////////////////////////////////////////////////////
    // Data Members
    /////////////////////////////////////////////////////////////////////////////

    private Throwable cause;

    /////////////////////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////////////////////

    /**
     * Creates a new <code>BookletException</code> object using the specified
     * message.
     * 
     * @param message Error message
     */
    public BookletException(String message) {
        super(message);
    }

    /**
     * Creates a new <code>BookletException</code> object.
     * 
     * @param message Error message
     * @param spos Location of the error being reported
     * @param cause The original <code>Throwable</code>
     */
    public BookletException(String message, SourcePosition spos, Throwable cause) {
        // The message becomes "message (position:p) caused by: cause", leaving out any part that
        // is null.
        super((message == null ? "" : (message + " ")) +
                (spos == null ? "" : ("(position:" + spos.getPosition() + ") ")) +
                (cause == null ? "" : ("caused by: " + cause)));

        // The cause is kept in a field here, not passed to Throwable, so printStackTrace below has
        // to print it.
        this.cause = cause;
    }

    /**
     * @see java.lang.Throwable#printStackTrace()
     */
    public final void printStackTrace() {
        if (cause == null) {
            super.printStackTrace();
        } else {
            // Locking System.err keeps the header and the nested trace together when other threads
            // print too. The outer exception's own trace is not printed.
            synchronized (System.err) {
                System.err.println(super.getMessage() + "; nested exception is:");
                cause.printStackTrace();
            }
        }
    }
}
