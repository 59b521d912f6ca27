package com.ibm.team.jis.lqe.http.error;

import com.ibm.team.jis.lqe.nls.Messages;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;

/**
 * 409 - Conflict
 */
public class HttpConflictException extends HttpResponseException {

    private static final long serialVersionUID = 1L;
  
      /**
       * Creates a new {@link HttpConflictException}.
       */
    public HttpConflictException() {
      super(HttpStatus.SC_CONFLICT, Messages.getServerString("http.error.HttpConflictException")); //$NON-NLS-1$
    }
    
      /**
       * Creates a new {@link HttpConflictException}.
       * 
       * @param message status message indicating any additional data.
       */
    public HttpConflictException(String message) {
      super(HttpStatus.SC_CONFLICT, message);
    }

    /**
	 * Creates a new {@link HttpConflictException}.
	 * 
	 * @param message error message to use.
	 * @param t cause of this error.
	 */
	public HttpConflictException(String message, Throwable t) {
		super(HttpStatus.SC_CONFLICT, message);
		initCause(t);
	}
}
