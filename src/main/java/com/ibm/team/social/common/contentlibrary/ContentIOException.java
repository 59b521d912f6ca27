package com.ibm.team.social.common.contentlibrary;

/**
 * Exceptions of type ContentIOException are thrown by the effects of accessing content from different, non-local sources,
 * such as, viewing content from a Forum topic page. Possible error scenarios are narrowly limited to data retrieval errors and
 * data reading errors.
 */
public class ContentIOException extends Exception {
	// Constructors
    private static final long serialVersionUID = 386626533603470107L;
	public ContentIOException(String msg, Exception ex) {
		super(msg, ex);
	}
	/**
	 * Passes a null cause, so getCause() returns null and the message is exactly msg.
	 */
	public ContentIOException(String msg) {
		this(msg, null);
	}
	

}
