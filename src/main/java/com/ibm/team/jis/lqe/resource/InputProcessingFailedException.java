/*
 * Checked IOException subtype for input that could not be processed, such as JSON that fails to
 * parse.
 */
package com.ibm.team.jis.lqe.resource;

import java.io.IOException;

public class InputProcessingFailedException extends IOException {

	private static final long serialVersionUID=1L;
	
	public InputProcessingFailedException() {
		super();
	}

	
	public InputProcessingFailedException(String message) {
		super(message);
	}
	
	
	public InputProcessingFailedException(String message, Throwable cause) {
		// The cause is attached through initCause because the superclass call here takes only the
		// message.
		super(message);
		initCause(cause);
	}
	
	
	public InputProcessingFailedException(Throwable cause) {
		super();
		initCause(cause);
	}


}
