package com.ibm.team.connector.scm.client;

import com.ibm.team.repository.common.ItemNotFoundException;

import javax.wvcm.WvcmException;

/**
 * Exception for something that went wrong in the repo. 
 */
public class JzRepoException extends WvcmException {
    public static final String COULD_NOT= "Could not: ";
	public static final String FOR_LOCATION = " for location: ";

	public JzRepoException(String message, JzRepoResource resource, Exception exception) {
		// resource must not be null.
		this(message, resource.getLocation(), exception);
	}
	
	public JzRepoException(String message, JzRepoResource resource, String reasonMessage) {
		this(message, resource.getLocation(), reasonMessage);
	}

    public JzRepoException(String message, JzLocation location, Exception exception) {
        // Message reads "Could not: <message> for location: <location>", e.g. "Could not: lock for
        // location: /a"; the cause picks the reason code.
        super(COULD_NOT + message + FOR_LOCATION + location.string(), null, JzRepoException.exceptionToReasonCode(exception), exception);
    }

    /**
     * Converts an exception into a WVCM reason code.
     * 
     * @param exception the exception to convert
     * @return the resulting reason code
     */
    public static ReasonCode exceptionToReasonCode(Exception exception) {
        // Only ItemNotFoundException maps to NOT_FOUND; any other exception, including null, maps
        // to FORBIDDEN.
        if (exception instanceof ItemNotFoundException) {
            return ReasonCode.NOT_FOUND;
        } else {
            return ReasonCode.FORBIDDEN;
        }
    }
    
    public JzRepoException(String message, JzLocation location, String reasonMessage) {
        // With no cause, the reason code is always FORBIDDEN.
        super(COULD_NOT + message + FOR_LOCATION + location.string() + ". : " + reasonMessage, ReasonCode.FORBIDDEN);
    }
}
