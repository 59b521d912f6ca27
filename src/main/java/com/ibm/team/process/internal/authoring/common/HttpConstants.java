/*
 * Adds media type, encoding and header name strings to the inherited HTTP constants so request and
 * response code can share them.
 */
package com.ibm.team.process.internal.authoring.common;

public class HttpConstants extends com.ibm.team.jfs.app.http.util.HttpConstants {

	public static final String CONTENT_TYPE_APPLICATION_XML = "application/xml"; //$NON-NLS-1$
	public static final String CONTENT_TYPE_TEXT_HTML = "text/html"; //$NON-NLS-1$

	public static final String ENCODING_UTF8 = "UTF-8"; //$NON-NLS-1$

	/**
	 * Evaluates to "application/xml;charset=UTF-8".
	 */
	public static final String HEADER_CONTENT_TYPE_APPLICATION_XML_UTF8 = CONTENT_TYPE_APPLICATION_XML+";charset="+ENCODING_UTF8; //$NON-NLS-1$

	public static final String HEADER_SECURITY_CSRF_PREVENT = "X-Jazz-CSRF-Prevent"; //$NON-NLS-1$



}
