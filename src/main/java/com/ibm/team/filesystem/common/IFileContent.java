package com.ibm.team.filesystem.common;

import com.ibm.team.scm.common.IVersionedContent;

/**
 * The content of a file item as stored: its hash and size, with the encoding and line delimiter it
 * was stored with.
 */
public interface IFileContent extends IVersionedContent {

	/**
	 * @return the MIME type of the content
	 */
	String getContentType();

	/**
	 * @return the length in bytes of the content as stored
	 */
	long getRawLength();

	/**
	 * @return the character encoding of the content, or null for binary content
	 */
	String getCharacterEncoding();

	/**
	 * @return the line delimiter the content was stored with
	 */
	FileLineDelimiter getLineDelimiter();

	/**
	 * @return the length in bytes of the content once its line delimiters are converted
	 */
	long getEstimatedConvertedLength();
}
