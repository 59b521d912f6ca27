package com.ibm.team.rtc.service.oslc;

import com.ibm.team.rtc.service.oslc.resources.ErrorResource;

import javax.servlet.http.HttpServletRequest;

/**
 * Base exception for any OSLC exceptions (HTTP Error Status Codes). The other OSLC exceptions are derived 
 * from this one.
 */
public class OslcException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * Set by every constructor; getStatusCode, getErrorInformation and asResource read it
     * directly, so a null error fails there.
     */
    private final ErrorResource error;

    /**
     * Construct some error details from a cause exception
     * @param cause the exception that caused the error
     * @return a string message for the error 
     */
    private static String makeMessageFromCause(Throwable cause) {
        // Used when only a cause is given, e.g. an IllegalStateException with message "closed"
        // yields "IllegalStateException: closed"; a null message yields just
        // "IllegalStateException".
        final String errMessage = cause.getMessage(); 
        if(errMessage == null) {
            return cause.getClass().getSimpleName();
        } else {
            return String.format("%1$s: %2$s", cause.getClass().getSimpleName(), errMessage); //$NON-NLS-1$
        }
    }
    
    //-----------------------------------
    // Constructors with ErrorResource
    //-----------------------------------

    /**
     * Create an OSLC error
     * @param error the OSLC error
     */
    public OslcException(ErrorResource error) {
        // The exception message stays null; the details live only in the ErrorResource.
        this(null, error);
    }

    private OslcException(String message, ErrorResource error) {
        super(message);
        this.error = error;
    }

    /**
     * Create an OSLC error
     * @param error the OSLC error details
     * @param cause the cause of the error
     */
    public OslcException(ErrorResource error, Throwable cause) {
        // The cause must not be null; its message, possibly null, becomes this exception's
        // message.
        this(cause.getMessage(), error, cause);
    }

    private OslcException(String message, ErrorResource error, Throwable cause) {
        super(message, cause);
        this.error = error;
    }

    //-----------------------------------
    // Constructors with cause and code
    //-----------------------------------

    /**
     * Create an OSLC error
     * @param statusCode the Http status code of the error
     */
    public OslcException(int statusCode) {
        this(new ErrorResource(statusCode));
    }

    /**
     * Create an OSLC error with a message
     * @param message some description of the error 
     * @param statusCode the Http status code of the error
     */
    public OslcException(String message, int statusCode) {
        // The same text goes to both the exception and the ErrorResource, so both report the same
        // message.
        this(message, new ErrorResource(statusCode, message));
    }

    /**
     * Create an OSLC error with the cause
     * @param cause the cause of the error
     * @param statusCode the Http status code of the error
     */
    public OslcException(Throwable cause, int statusCode) {
        // A null cause throws NullPointerException while the message is being built.
        this(makeMessageFromCause(cause), cause, statusCode);
    }

    /**
     * Create an OSLC error with the cause
     * @param message some description of the error 
     * @param cause the cause of the error
     * @param statusCode the Http status code of the error
     */
    public OslcException(String message, Throwable cause, int statusCode) {
        this(message, new ErrorResource(statusCode, message), cause);
    }



    /**
     * Get the HTTP status code of the OSLC 
     * @return the Http status code of the error
     */
    public int getStatusCode() {
        // Read from the ErrorResource, so the ErrorResource constructors report whatever code that
        // resource holds.
        return this.error.getStatusCode();
    }

    /**
     * Get the error details as an OSLC resource that describes the error (and is an OSLC resource)
     * @param request the request it was issued for
     * @return the OSLC error description (not {@code null})
     * @throws OslcException if an error occurs generating the error description
     */
    public IOslcRepresentation getErrorInformation(HttpServletRequest request) throws OslcException {
        return this.error.getRepresentation(request);
    }

    /**
     * Get the OSLC resource that represents this error
     * @return the OSLC resource that describes the error (not {@code null})
     */
    public IOslcResource asResource() {
        // Returns the same ErrorResource every time, not a copy.
        return this.error;
    }
}
