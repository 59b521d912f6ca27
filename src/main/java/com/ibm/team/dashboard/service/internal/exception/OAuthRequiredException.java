package com.ibm.team.dashboard.service.internal.exception;

/**
 * Exception used to signal that an OAuth request is required.
 */
public class OAuthRequiredException extends RuntimeException {
	
	 /**
	  * Unchecked, so callers can throw it without declaring it.
	  */
	 private static final long serialVersionUID = 1L;

}
