package com.ibm.teami.langdef.common;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.ConnectionException;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Thrown when an error occurs during a language definition program.
 */
public class LanguageDefinitionException extends TeamRepositoryException {

	/**
	 * Version id for serialization.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs a new exception.
	 *
	 * @param message
	 *            The exception message.
	 */
	public LanguageDefinitionException(String message) {
		super(message);
	}

	/**
	 * Constructs a new throwable with the specified detail message and cause.
	 *
	 * @param message
	 *            The exception message.
	 * @param cause
	 *            The original exception.
	 */
	public LanguageDefinitionException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs a new throwable with the specified cause.
	 * <p>
	 *
	 * @param cause
	 *            The original exception.
	 */
	public LanguageDefinitionException(Throwable cause) {
		super(cause);
	}

	/**
	 * Searches the stack to see if it contains a ConnectionException or
	 * a ConnectException.
	 * 
	 * @return True if this exception was caused by a connection exception. False otherwise.
	 */
	public boolean isConnectException() {
		// Checks this exception first, then each cause in turn. It returns false only after the
		// chain runs out with no match.
		Throwable t = this;
		while (t != null) {
			if (t instanceof ConnectException)
				return true;
			if (t instanceof ConnectionException)
				return true;
			// Matches on message text, but only for LanguageDefinitionException links. This
			// catches a connect failure recorded as text in the message rather than as a cause.
			if (t instanceof LanguageDefinitionException && t.getMessage() != null && t.getMessage().indexOf("java.net.ConnectException") > -1) //$NON-NLS-1$
				return true;
			t = t.getCause();
		}

		return false;
	}

	/**
	 * Searches the stack to see if it contains an UnknownHostException
	 * 
	 * @return True if this exception was caused by an unknown host exception. False otherwise.
	 */
	public boolean isUnknownHostException() {
		Throwable t = this;
		while (t != null) {
			if (t instanceof UnknownHostException)
				return true;

			t = t.getCause();
		}

		return false;
	}

	/**
	 * Searches the stack to see if it contains a MalformedURLException
	 * 
	 * @return True if this exception was caused by a MalformedURLException. False otherwise.
	 */
	public boolean isMalformedUrlException() {
		Throwable t = this;
		while (t != null) {
			if (t instanceof MalformedURLException)
				return true;

			t = t.getCause();
		}

		return false;
	}

	/**
	 * Searches the stack to see if it contains an HTTP not found message.
	 * 
	 * @return True if this exception was caused by an HTTP 404. False otherwise.
	 */
	public boolean isHttpNotFoundException() {
		// Walks the same chain as the checks above, but tests every link's message rather than its
		// type.
		Throwable t = this;
		while (t != null) {
			// Plain substring match. Any message in the chain containing "404" anywhere makes this
			// true, whatever the surrounding text.
			if (t.getMessage() != null && t.getMessage().indexOf("404") > -1)
				return true;

			t = t.getCause();
		}

		return false;
	}

}
