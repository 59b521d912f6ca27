package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

/**
 * An exception indicating an Oslc Bad Request Exception (HTTP Status Code: 400)
 * The server cannot process the request due to for example invalid values specified for the resource properties 
 */
public final class OslcBadRequestException extends OslcException {

    private static final long serialVersionUID = 1L;

    /**
     * Create an OSLC Bad Request (HTTP status: 400)
     */
    public OslcBadRequestException() {
        // No message, so the ErrorResource carries only the status code.
        super(400);
    }

    /**
     * Create an OSLC Bad Request (HTTP status: 400)
     * @param message
     */
    public OslcBadRequestException(String message) {
        super(message, 400);
    }

    /**
     * Create an OSLC Bad Request (HTTP status: 400)
     * @param cause
     */
    public OslcBadRequestException(Throwable cause) {
        // The message comes from the cause, e.g. "IOException: disk full", or just "IOException"
        // when the cause has no message.
        super(cause, 400);
    }

    /**
     * Create an OSLC Bad Request (HTTP status: 400)
     * @param message
     * @param cause
     */
    public OslcBadRequestException(String message, Throwable cause) {
        super(message, cause, 400);
    }

    /**
     * Create an OSLC Bad Request (HTTP status: 400) with extra details
     * @param error the error details
     */
    public OslcBadRequestException(ErrorResource error) {
        // The status comes from the given error, not from 400; this class does not check it.
        super(error);
    }

    /**
     * Create an OSLC Bad Request (HTTP status: 400) with extra 
     * details and a cause
     * @param error the extra OSLC error details (not {@code null})
     * @param cause the cause of the bad request
     */
    public OslcBadRequestException(ErrorResource error, Throwable cause) {
        // The message is taken from cause.getMessage(), so the cause must not be null.
        super(error, cause);
    }
}
