package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.common.FileLineDelimiter;

/**
 * What is known of the content of a file: whether it is text, its MIME type, encoding and line
 * delimiter.
 */
public interface IContentProperties {

	/**
	 * The encoding reported when the encoding of a content is not known. It is no charset name.
	 */
	String CHARACTER_ENCODING_UNKNOWN = "<unknown encoding>"; //$NON-NLS-1$

	/**
	 * @return whether the content is text
	 */
	boolean isText();

	/**
	 * @return the MIME type of the content
	 */
	String getMimeType();

	/**
	 * @return the character encoding of the content, or {@link #CHARACTER_ENCODING_UNKNOWN}
	 */
	String getEncoding();

	/**
	 * @return the line delimiter of the content
	 */
	FileLineDelimiter getLineDelimiter();

	/**
	 * @return the content type to merge the content as, or null when it is merged by its MIME type
	 */
	String getContentTypeForMerge();
}
