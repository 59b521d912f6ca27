package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

/**
 * An exception indicating an OSLC Conflict Exception (HTTP Status Code: 409)
 */
public final class OslcConflictException extends OslcException {

    private static final long serialVersionUID = 1L;

    /**
     * Create an OSLC Conflict (HTTP status: 409)
     */
    public OslcConflictException() {
        // No message, so the ErrorResource carries only the status code.
        super(409);
    }

    /**
     * Create an OSLC Conflict (HTTP status: 409)
     * @param message
     */
    public OslcConflictException(String message) {
        super(message, 409);
    }

    /**
     * Create an OSLC Conflict (HTTP status: 409)
     * @param cause
     */
    public OslcConflictException(Throwable cause) {
        // The message comes from the cause's class name and its message, if any.
        super(cause, 409);
    }

    /**
     * Create an OSLC Conflict (HTTP status: 409)
     * @param message
     * @param cause
     */
    public OslcConflictException(String message, Throwable cause) {
        super(message, cause, 409);
    }

    /**
     * Create an OSLC Conflict (HTTP status: 409) with extra details
     * @param error the error details
     */
    public OslcConflictException(ErrorResource error) {
        // The status comes from the given error, not from 409.
        super(error);
    }

    /**
     * Create an OSLC Conflict (HTTP status: 409) with extra 
     * details and a cause
     * @param error the extra OSLC error details (not {@code null})
     * @param cause the cause of the conflict
     */
    public OslcConflictException(ErrorResource error, Throwable cause) {
        // The message is taken from cause.getMessage(), so the cause must not be null.
        super(error, cause);
    }
}
