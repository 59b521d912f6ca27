package com.ibm.team.server.monitoring.diagnostics.transformer;

/**
 * Exception thrown when an error occurs during a transformation.
 * 
 */
public class TransformException extends Exception {
	/**
	 * The serialization id.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Default constructor.
	 */
	public TransformException() {
		super();
	} // end public TransformException()

	/**
	 * Standard constructor with an error message.
	 * 
	 * @param message Error message which might be provided.
	 */
	public TransformException(String message) {
		super(message);
	} // end public TransformException(String message)
	
	/**
	 * Standard constructor with a root cause.
	 * 
	 * @param cause Root exception that triggered the issue.
	 */
	public TransformException(Throwable cause) {
		super(cause);
	} // end public TransformException(Throwable cause)
	
	/**
	 * Standard constructor with an error message and a root cause.
	 * 
	 * @param message Error message which might be provided.
	 * @param cause Root exception that triggered the issue.
	 */
	public TransformException(String message, Throwable cause) {
		super(message, cause);
	}
} // end public class TransformException extends Exception
