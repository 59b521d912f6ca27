package com.ibm.team.interop.client.rest.internal;

import com.ibm.team.interop.client.rest.IInteropContent;

/**
 * Describes a content item stored through {@link InteropRestClient#storeContent}.
 */
public class InteropContent extends Content implements IInteropContent {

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
	public InteropContent(String contentId, String contentType, String characterEncoding, long length, long checkSum) {
		super(contentId, contentType, characterEncoding, length, checkSum);
	}
}
