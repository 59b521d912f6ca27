package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

/**
 * The providerFactory element of an extension: the model URI whose metadata provider it makes,
 * and the extension service implementing IComponentMetadataProviderFactoryService.
 */
public interface IProviderFactoryDescriptor {

    /**
     * The namespace URI of the model the factory serves.
     */
    public String getModelUriAttribute();

    /**
     * The extension service implementing the factory, or null when the element names none.
     */
    public IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> getExtensionServiceElementDescriptor();
}
