package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

/**
 * An exception indicating an OSLC Not Acceptable Exception (HTTP Status Code: 406)
 */
public final class OslcNotAcceptableException extends OslcException {

    private static final long serialVersionUID = 1L;

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406)
     */
    public OslcNotAcceptableException() {
        // No message, so the ErrorResource carries only the status code.
        super(406);
    }

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406)
     * @param message
     */
    public OslcNotAcceptableException(String message) {
        super(message, 406);
    }

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406)
     * @param cause
     */
    public OslcNotAcceptableException(Throwable cause) {
        // The message comes from the cause's class name and its message, if any.
        super(cause, 406);
    }

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406)
     * @param message
     * @param cause
     */
    public OslcNotAcceptableException(String message, Throwable cause) {
        super(message, cause, 406);
    }

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406) with extra details
     * @param error the error details
     */
    public OslcNotAcceptableException(ErrorResource error) {
        // The status comes from the given error, not from 406; this class does not check it.
        super(error);
    }

    /**
     * Create an OSLC Not Acceptable (HTTP status: 406) with extra 
     * details and a cause
     * @param error the extra OSLC error details (not {@code null})
     * @param cause the cause of the error
     */
    public OslcNotAcceptableException(ErrorResource error, Throwable cause) {
        // The message is taken from cause.getMessage(), so the cause must not be null.
        super(error, cause);
    }
}
