package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IContent;

/**
 * Describes a content item. 
 */
public class Content implements IContent {

	/**
	 * Constructs a content descriptor
	 * 
	 * @param contentId
	 *            must not be <code>null</code>.
	 * @param contentType
	 *            must not be <code>null</code>.
	 * @param characterEncoding
	 *            may be <code>null</code>.
	 * @param length
	 *            must be greater than or equal to zero
	 * @param checkSum
	 */
	public Content(String contentId, String contentType, String characterEncoding, long length, long checkSum) {
		fContentId = contentId;
		fContentType = contentType;
		fCharacterEncoding = characterEncoding;
		fLength = length;
		fCheckSum = checkSum;
	}

	/**
	 * Returns the content id.
	 */
	public String getContentId() {
		return fContentId;
	}

	/**
	 * Returns the content type.
	 */
	public String getContentType() {
		return fContentType;
	}

	/**
	 * Returns the character encoding for character content or <code>null</code>.
	 */
	public String getCharacterEncoding() {
		return fCharacterEncoding;
	}

	/**
	 * Returns the length of content content.
	 */
	public long getContentLength() {
		return fLength;
	}

	/**
	 * Returns the content checksum.
	 */
	public long getCheckSum() {
		return fCheckSum;
	}
	
	/**
	 * Returns an encoded string value that represents this IContent object.
	 */
	public String encodeDescriptor() {
		// Fields are joined with '|' in the order id, type, encoding, length, checksum. A null
		// encoding is written as the text "null", so a descriptor looks like
		// "a|text/plain|null|12|7".
		return String.format(CONTENT_DESCRIPTOR_FORMAT, fContentId, fContentType, fCharacterEncoding,
				Long.valueOf(fLength), Long.valueOf(fCheckSum));
	}

	/**
	 * The field order and the '|' separator define the descriptor layout, so changing either
	 * changes every encoded value.
	 */
	private static final String CONTENT_DESCRIPTOR_FORMAT = "%s|%s|%s|%d|%d"; //$NON-NLS-1$

	private final String fContentId;

	private final String fContentType;

	private final String fCharacterEncoding;

	private final long fLength;

	private final long fCheckSum;
}
