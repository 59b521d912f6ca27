package com.ibm.team.fulltext.common;

/**
 * Indexing or search related exception
 */
public class FulltextException extends Exception {

	/**
	 * Constructs a new Exception with the specified cause and a detail message of (cause==null ? null : cause.toString()) (which typically contains the class and detail message of cause). This constructor is useful for IO exceptions that are little more than wrappers for other throwables. 
	 * @param cause
	 */
	public FulltextException(Throwable cause) {
		// The detail message becomes cause.toString(), or null when cause is null.
		super(cause);
	}

	/**
	 * Constructs a new Exception with the specified detail message. 
	 * @param failureMsg
	 */
	public FulltextException(String failureMsg) {
		super(failureMsg);
	}

	/**
	 * Constructs a new Exception with the specified detail message and cause. 
	 * @param failureMsg
	 * @param cause
	 */
	public FulltextException(String failureMsg, Throwable cause) {
		// Keeps the given message and the cause separately; the cause's message is not merged into
		// this one.
		super(failureMsg, cause);
	}
	
}
