/*
 * Describes one handlesContentType child of an indexer declaration. initialize copies its
 * contentType attribute into a field, and checkElement requires that attribute to be set, using
 * the base descriptor's checkAttributeIsSet.
 */
package com.ibm.team.jrs.service.internal.indexing;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class HandlesContentTypeDescriptor extends AbstractElementDescriptor implements IHandlesContentTypeDescriptor {
	private String contentType;

	/**
	 * The constructor is protected; JRSIndexerDescriptor.processChild creates instances from this
	 * package.
	 */
	protected HandlesContentTypeDescriptor(IConfigurationElement element) {
		super(element, IHandlesContentTypeDescriptor.ELEMENT);
	}
	
	@Override
	protected void checkElement() {
		super.checkElement();
		checkContentTypeAttribute();
	}
	
	private void checkContentTypeAttribute() {
		String contentType = getContentType();
		checkAttributeIsSet(contentType, CONTENT_TYPE_ATTRIBUTE);
	}	
	
	@Override
	protected void initialize() {
		super.initialize();
		setContentType(getAttribute(CONTENT_TYPE_ATTRIBUTE));
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	private void setContentType(String contentType) {
		this.contentType = contentType;
	}	
}
