package com.ibm.team.social.common.contentlibrary;

/**
 * Represents the types of errors that may occur in the context of a Content Library operation.
 * This type is used by the ContentLibraryException to hold the kind of error that occured, while
 * other error codes can be added later. The types' private constructor prevents external instances creation.
 */
public class ContentLibraryError {
	// Static error consts
	/** Default type for application unknown errors **/
	public static final ContentLibraryError Unknown = new ContentLibraryError();
	/** Typical error raised for connectivity problems to the provided Rest URL **/
	public static final ContentLibraryError ServiceUnavailable = new ContentLibraryError();
	
	// Construction
	private ContentLibraryError(){}
}
