package com.ibm.rdm.fronting.server.common;

/**
 * The content type (MIME type) of an HTTP message body: one of {@link HttpContentTypes} or
 * another type that a message names.
 */
public interface HttpContentType {

	/**
	 * @return the MIME type, as written in a Content-Type header
	 */
	String getMimeType();
}
