/**
 * Where in a source an error is: its line and column.
 */
public final class SourcePosition {
    private int line;
    private int column;

    /**
     * Creates a new <code>SourcePosition</code> object.
     * 
     * @param line Line number, starting at 1
     * @param column Column number
     */
    public SourcePosition(int line, int column) {
        this.line = line;
        this.column = column;
    }

    /**
     * @return The position as "line:column"
     */
    public final String getPosition() {
        return line + ":" + column;
    }
}
