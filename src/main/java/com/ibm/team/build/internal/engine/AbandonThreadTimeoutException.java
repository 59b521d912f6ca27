/*
 * A TimeoutException subtype whose every instance carries the same message, taken from
 * Messages.BuildLoop_TIMEOUT_WAITING_FOR_ABANDON_THREAD.
 */
package com.ibm.team.build.internal.engine;

import java.util.concurrent.TimeoutException;

public class AbandonThreadTimeoutException extends TimeoutException {

	private static final long serialVersionUID = 1L;

	public AbandonThreadTimeoutException() {
		super (Messages.BuildLoop_TIMEOUT_WAITING_FOR_ABANDON_THREAD);
	}

}
