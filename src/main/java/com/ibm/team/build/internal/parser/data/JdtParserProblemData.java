package com.ibm.team.build.internal.parser.data;

/**
 * One problem (error or warning) that the compiler's XML log reports for a source: where it is, its
 * id and severity, its message and the source text it marks.
 */
public class JdtParserProblemData {

    /** How bad a problem is. */
    public enum Severity {
        WARNING, ERROR
    }

    private final int fCharStart;
    private final int fCharEnd;
    private final int fLineNumber;
    private final String fId;
    private final Severity fSeverity;
    private String fMessage;
    private String fSource;
    private int fSourceStart;
    private int fSourceEnd;

    /**
     * @param charStart Offset of the first character of the problem in the source file.
     * @param charEnd Offset of the last character of the problem in the source file.
     * @param lineNumber Line of the problem.
     * @param id The compiler's id of the problem.
     * @param severity Error or warning.
     */
    public JdtParserProblemData(int charStart, int charEnd, int lineNumber, String id, Severity severity) {
        fCharStart = charStart;
        fCharEnd = charEnd;
        fLineNumber = lineNumber;
        fId = id;
        fSeverity = severity;
    }

    public int getCharStart() {
        return fCharStart;
    }

    public int getCharEnd() {
        return fCharEnd;
    }

    public int getLineNumber() {
        return fLineNumber;
    }

    public String getId() {
        return fId;
    }

    public Severity getSeverity() {
        return fSeverity;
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

    public boolean isWarning() {
        return fSeverity == Severity.WARNING;
    }
}
