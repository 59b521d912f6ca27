/*
 * Authentication failure that carries the AuthenticationModule which raised it, so handlers can
 * tell which module failed; the constructors mirror ExtendedException's message,
 * message-with-cause and cause forms.
 */
package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

public class AuthenticationException extends ExtendedException {

	private static final long serialVersionUID = -3344924878263764463L;

	private AuthenticationModule module = null;

	public AuthenticationException(Message messageIn, AuthenticationModule module) {
		super(messageIn);
		this.module = module;
	}

	public AuthenticationException(Message messageIn, Throwable cause, AuthenticationModule module) {
		super(messageIn, cause);
		this.module = module;
	}

	public AuthenticationException(Throwable cause, AuthenticationModule module) {
		super(cause);
		this.module = module;
	}

	/**
	 * Returns the module given at construction, or null if none was passed.
	 */
	public AuthenticationModule getErrorModule() {
		return module;
	}
}
