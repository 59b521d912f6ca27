package com.ibm.team.repository.common;

import com.ibm.team.repository.common.utils.HashCode;

/**
 * A content stored in the repository (a file's bytes, a photo, an attachment): its id, its type,
 * its encoding and line delimiter, and its lengths and hash.
 */
public interface IContent {

	/**
	 * @return the id of the stored content
	 */
	UUID getContentId();

	/**
	 * @return the MIME type of the content
	 */
	String getContentType();

	/**
	 * @return the character encoding of a text content, or null
	 */
	String getCharacterEncoding();

	/**
	 * @return the line delimiter of a text content
	 */
	LineDelimiter getLineDelimiter();

	/**
	 * @return the length in bytes of the content as stored
	 */
	long getRawLength();

	/**
	 * @return the length in bytes the content is thought to have once its line delimiters are
	 *         converted for the platform
	 */
	long getEstimatedConvertedLength();

	/**
	 * @return the hash of the content as stored
	 */
	HashCode getRawHashCode();
}
