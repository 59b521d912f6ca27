package com.ibm.team.repository.service.internal.crud;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.service.ICrudService;

/**
 * Describes a <code>crudService</code> extension: the component it serves, the extension service
 * that supplies the {@link ICrudService}, and the relative URIs it handles.
 */
public interface ICrudServiceDescriptor {

	/**
	 * @return the value of the componentId attribute
	 */
	String getComponentIdAttribute();

	/**
	 * @return the descriptor of the extensionService child, or null if the element has none
	 */
	IExtensionServiceElementDescriptor<ICrudService> getExtensionServiceElementDescriptor();

	/**
	 * @param relativeUri a URI relative to the server, not starting with '/'; not null
	 * @return whether the uriPrefix child of the extension matches the URI
	 */
	boolean handlesUri(String relativeUri);
}
