package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

/**
 * An exception indicating an Oslc Internal Server Error (HTTP Status Code: 500)
 * The server cannot process the request due to an internal error
 */
public final class OslcInternalException extends OslcException {

    private static final long serialVersionUID = 1L;

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500)
     */
    public OslcInternalException() {
        // No message, so the ErrorResource carries only the status code.
        super(500);
    }

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500)
     * @param message
     */
    public OslcInternalException(String message) {
        super(message, 500);
    }

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500)
     * @param cause
     */
    public OslcInternalException(Throwable cause) {
        // The message comes from the cause, e.g. "NullPointerException" when the cause has no
        // message.
        super(cause, 500);
    }

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500)
     * @param message
     * @param cause
     */
    public OslcInternalException(String message, Throwable cause) {
        super(message, cause, 500);
    }

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500) with extra details
     * @param error the error details
     */
    public OslcInternalException(ErrorResource error) {
        // The status comes from the given error, not from 500; this class does not check it.
        super(error);
    }

    /**
     * Create an OSLC Internal Server Error (HTTP status: 500) with extra 
     * details and a cause
     * @param error the extra OSLC error details (not {@code null})
     * @param cause the cause of the error
     */
    public OslcInternalException(ErrorResource error, Throwable cause) {
        // The message is taken from cause.getMessage(), so the cause must not be null.
        super(error, cause);
    }
}
