package com.ibm.team.repository.common.tests.utils;

import java.text.MessageFormat;

import junit.framework.AssertionFailedError;

/**
 * A utility class used to assert specific message in an exception.
 */
public class AssertExceptionUtil {
	
	/**
	 * Asserts that the exception passed in is actually the correct exception by checking to see if
	 * it's message contains the message passed in.
	 * 
	 * @param e the exception to assert on
	 * @param expectedExceptionMessage the message passed in the test to make sure it was thrown correctly. 
	 */
	public static void assertExceptionMessageContains(Exception e, String expectedExceptionMessage) {
		String exceptionMessage = e.getMessage();
		// A null message counts as not containing the text and fails. If the message is not null,
		// a null expected string makes contains throw NullPointerException.
		if (exceptionMessage == null || !exceptionMessage.contains(expectedExceptionMessage)) {
			String errorMessage = MessageFormat.format("The exception message did not contain the expected string \"{0}\".  The nested exception is the one that was thrown.", expectedExceptionMessage); //$NON-NLS-1$
			AssertionFailedError error = new AssertionFailedError(errorMessage);
			// Setting the thrown exception as cause keeps its message and stack trace in the
			// failure report.
			error.initCause(e);
			throw error;
		}
	}
	
	
	/**
	 * Asserts that the exception passed in does not have a certain text in it's message.  
	 * 
	 * @param e the exception to assert on
	 * @param unexpectedExceptionMessageText the message that should not appear in the exception message.  If it does, an {@code AssertionFailedError} is thrown.
	 */
	public static void assertExceptionMessageDoesNotContain(Exception e, String unexpectedExceptionMessageText) {
		String exceptionMessage = e.getMessage();
		// A null message cannot contain the text, so it passes. If the message is not null, a null
		// argument makes contains throw NullPointerException.
		if (exceptionMessage != null && exceptionMessage.contains(unexpectedExceptionMessageText)) {
			String errorMessage = MessageFormat.format("The exception message was not expected to contain the string \"{0}\", but it did.  The nested exception is the one that was thrown.", unexpectedExceptionMessageText); //$NON-NLS-1$			
			AssertionFailedError error = new AssertionFailedError(errorMessage);
			error.initCause(e);
			throw error;
		}

	}

}
