// Stand-in for the application server's password encoding API com.ibm.websphere.crypto (no registry serves it).
package com.ibm.websphere.crypto;

/**
 * A string is not a password encoded by {@link PasswordUtil}.
 */
public class InvalidPasswordDecodingException extends Exception {
	private static final long serialVersionUID = 1L;

	public InvalidPasswordDecodingException(String message) {
		super(message);
	}
}
