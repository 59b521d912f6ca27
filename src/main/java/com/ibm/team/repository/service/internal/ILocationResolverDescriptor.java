package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * The locationResolver element of an extension: the component it resolves for and the extension
 * service that implements ILocationResolver.
 */
public interface ILocationResolverDescriptor {

    /**
     * The component id the resolver serves.
     */
    public String getIdAttribute();

    /**
     * The extension service implementing the resolver, or null when the element names none.
     */
    public IExtensionServiceElementDescriptor<ILocationResolver> getExtensionServiceElementDescriptor();
}
