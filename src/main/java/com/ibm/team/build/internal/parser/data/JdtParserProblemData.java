package com.ibm.team.build.internal.parser.data;

/**
 * One problem (error or warning) that the compiler's XML log reports for a source: its line and
 * severity, its message and the source text it marks.
 */
public class JdtParserProblemData {

    /** How bad a problem is. */
    public enum Severity {
        WARNING, ERROR
    }

    private final int fLineNumber;
    private final Severity fSeverity;
    private String fMessage;
    private String fSource;
    private int fSourceStart;
    private int fSourceEnd;

    /**
     * @param charStart Offset of the first character of the problem in the source file (not kept:
     *            the publisher reads the offsets within the source text).
     * @param charEnd Offset of the last character of the problem in the source file (not kept).
     * @param lineNumber Line of the problem.
     * @param id The compiler's id of the problem (not kept).
     * @param severity Error or warning.
     */
    public JdtParserProblemData(int charStart, int charEnd, int lineNumber, String id, Severity severity) {
        fLineNumber = lineNumber;
        fSeverity = severity;
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    public String getMessage() {
        return fMessage;
    }

    public void setMessage(String message) {
        fMessage = message;
    }

    /**
     * @return The source line the problem marks, as the log quotes it.
     */
    public String getSource() {
        return fSource;
    }

    public void setSource(String source) {
        fSource = source;
    }

    /**
     * @return Offset of the problem's first character within {@link #getSource()}.
     */
    public int getSourceStart() {
        return fSourceStart;
    }

    public void setSourceStart(int sourceStart) {
        fSourceStart = sourceStart;
    }

    /**
     * @return Offset of the problem's last character within {@link #getSource()}.
     */
    public int getSourceEnd() {
        return fSourceEnd;
    }

    public void setSourceEnd(int sourceEnd) {
        fSourceEnd = sourceEnd;
    }

    public boolean isError() {
        return fSeverity == Severity.ERROR;
    }
}
