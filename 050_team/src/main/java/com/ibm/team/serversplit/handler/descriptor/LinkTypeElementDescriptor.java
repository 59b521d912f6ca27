/*
 * Describes a linkType element and holds its required linkTypeId attribute.
 */
package com.ibm.team.serversplit.handler.descriptor;

import com.ibm.team.repository.common.transport.AbstractElementDescriptor;

import org.eclipse.core.runtime.IConfigurationElement;

public class LinkTypeElementDescriptor extends AbstractElementDescriptor {

	private String linkTypeId;
	
	public LinkTypeElementDescriptor(IConfigurationElement element) {
		super(element, IServerSplitHandlerDescriptor.LINK_TYPE);
	}
	
	public String getLinkTypeId() {
		return linkTypeId;
	}

	public void setLinkTypeId(String linkTypeId) {
		this.linkTypeId = linkTypeId;
	}

	@Override
	protected void initialize() {
		super.initialize();
		setLinkTypeId(getAttribute(IServerSplitHandlerDescriptor.LINK_TYPE_ID));
	}

	@Override
	protected void checkElement() {
		super.checkElement();
		checkAttributeIsSet(getLinkTypeId(), IServerSplitHandlerDescriptor.LINK_TYPE_ID);
	}
}
