/*
 * Names the handlesContentType element and its contentType attribute for descriptors.
 */
package com.ibm.team.jrs.service.internal.indexing;

public interface IHandlesContentTypeDescriptor {
	String ELEMENT = "handlesContentType"; //$NON-NLS-1$
	String CONTENT_TYPE_ATTRIBUTE = "contentType"; //$NON-NLS-1$

	String getContentType();
}
