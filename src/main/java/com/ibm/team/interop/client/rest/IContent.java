package com.ibm.team.interop.client.rest;

/**
 * A content descriptor.
 */
public interface IContent {
	/**
	 * Returns the content id.
	 */
	String getContentId();

	/**
	 * Returns the content type.
	 */
	String getContentType();

	/**
	 * Returns the character encoding for character content or <code>null</code>.
	 */
	String getCharacterEncoding();

	/**
	 * Returns the length of content content.
	 */
	long getContentLength();

	/**
	 * Returns the content checksum.
	 */
	long getCheckSum();

	/**
	 * Returns an encoded string value that represents this Content object.
	 */
	String encodeDescriptor();
}
