package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.feed.IChangeEventRenderer;

/**
 * A changeEventRenderer extension element: the owner namespace of the change
 * events it renders, and the extension service that renders them.
 */
public interface IEventRendererElementDescriptor {

	public String getOwnerNamespaceAttribute();

	/**
	 * @return the descriptor of the element's extensionService child, or null
	 *         when it has none
	 */
	public IExtensionServiceElementDescriptor<IChangeEventRenderer> getExtensionServiceElementDescriptor();
}
