/*
 * Gathers XML and HTML content types, the UTF-8 encoding name and extra header strings on a
 * subclass of the shared HTTP constants class, so callers reach the inherited values and these
 * through one type.
 */
package com.ibm.team.process.internal.authoring.jfs.common;

public class HttpConstants extends com.ibm.team.jfs.app.http.util.HttpConstants {
	
	// Content Types
	// -------------
	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml";
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html";
	
	// Content Encoding
	// ----------------
	public static final String ENCODING_UTF8 = "UTF-8";
	
	// HTTP Headers
	// ------------
	public static final String HEADER_CONTENT_TYPE_APPLICATION_XML_UTF8 = "application/xml;charset=UTF-8"; //$NON-NLS-1$
	
	/**
	 * Only the header name is defined here; this class defines no value to send with it.
	 */
	public static final String HEADER_SECURITY_CSRF_PREVENT = "X-Jazz-CSRF-Prevent"; //$NON-NLS-1$
}
