package com.ibm.team.build.internal.parser.data;

import com.ibm.team.build.internal.common.helper.ValidationHelper;

/**
 * Base class for JUnit parser errors and failures.
 */
public abstract class AbstractJUnitParserProblemData {
    private String fProblemType;
    private String fProblemMessage;
    private String fStackTrace;

    /**
     * The type must be non-empty. The message may be null.
     */
    protected AbstractJUnitParserProblemData(String type, String message) {
        ValidationHelper.validateNotEmpty("type", type); //$NON-NLS-1$
        fProblemType = type;
        fProblemMessage = message;
    }

    /**
     * Get the type of error or failure.
     * 
     * @return String describing the error or failure type.
     */
    public String getType() {
        return fProblemType;
    }

    /**
     * Get the error or failure message.
     * 
     * @return Error or failure message, this may be null if the JUnit log didn't include a message.
     */
    public String getMessage() {
        return fProblemMessage;
    }

    /**
     * Get the stack trace of the error or failure.
     * 
     * @return String containing the stack trace.
     */
    public String getStackTrace() {
        // A trace that already starts with the type is returned as is. Otherwise a header line is
        // prepended. For example, type "X", message "m" and trace "at A" give "X: m\nat A". With a
        // null message the result is "X\nat A".
        if (fStackTrace == null || fProblemType == null || fStackTrace.startsWith(fProblemType)) {
            return fStackTrace;
        }

        return ((fProblemMessage != null) ? fProblemType + ": " + fProblemMessage : fProblemType) + "\n" + fStackTrace;
    }

    /**
     * Set the stack trace of the error or failure.
     * 
     * @param stackTrace String containing the stack trace to set.
     */
    public void setStackTrace(String stackTrace) {
        fStackTrace = stackTrace;
    }

}
