package com.ibm.team.social.common.contentlibrary;

/**
 * ContentLibraryExceptions are thrown by Content Library methods and properties when the application runs into specific
 * communcation failure errors.
 * This exception is thrown when one of the following errors occur:
 * <ul>
 * <li> Malformed Url
 * <li> ServiceUnavailable
 * <li> Unauthorized login
 * <li> Incorrect credentials
 * <li> Canceled operation
 * <li> and more.
 * </ul>
 */
public class ContentLibraryException extends Exception {
    // Constructors
	/**
	 * Constructs an exception with unknown error code, and no additional message.
	 */
    public ContentLibraryException(Exception innerException) {
        this(ContentLibraryError.Unknown, innerException);
    }

	/**
	 * Constructs an exception with an unknown error code, a user specified message,
	 * and the inner cause.
	 * @param message
	 * @param innerException
	 */
    public ContentLibraryException(String message, Exception innerException) {
        this(ContentLibraryError.Unknown, message, innerException);
    }

    /**
     * Constructs an exception with an unknown error, custom message, and no inner exception cause.
     * @param message
     */
    public ContentLibraryException(String message) {
        // Resolves to the (String, Exception) constructor with a null cause, so the error code is
        // Unknown.
        this(message, null);
    }

    /**
     * Constructs an exception with a predefined error code, optional inner exception, no custom message.
     * @param error
     * @param innerException
     */
    public ContentLibraryException(ContentLibraryError error, Exception innerException) {
        this(error, null, innerException);
    }

	/**
	 * Constructs an exception with a predefined error code, inner exception and
	 * a custom message overriding the one built by the error type. 
	 * @param error
	 * @param message
	 * @param innerException
	 */
    public ContentLibraryException(ContentLibraryError error, String message, Exception innerException) {
        // An explicit message wins. A null message falls back to getErrorMessage, so a null
        // message with a null cause gives "Unknown error."
        super(message != null ? message : getErrorMessage(error,innerException), innerException);
        _error = error;
    }


	/**
	 * The error argument is not read. The text is the inner exception's message, which may itself
	 * be null, or else a fixed fallback.
	 */
	private static String getErrorMessage(ContentLibraryError error,
			Exception innerException) {
		if (innerException != null) {
			return innerException.getMessage();
		} else {
			return "Unknown error.";
		}
	}
    

    // Properties
	private ContentLibraryError _error;
    /**
     * Never null when built through the convenience constructors, which pass Unknown.
     */
    public final ContentLibraryError getErrorCode() {
        return _error;
    }

    private static final long serialVersionUID = 760885102106668712L;
}
