/*
 * Registered as a service, it builds a CodeReviewMetadataProvider for a given model URI. It fills
 * in the manager and mapping services from its own service lookups.
 */
package com.ibm.team.filesystem.reviews.service.internal;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.IComponentMetadataProvider;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderFactoryService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IMappingService;

/**
 * Provides the metadata provider for our Code Review package
 */
public class CodeReviewMetadataProviderFactory extends AbstractService implements IComponentMetadataProviderFactoryService {
    
    public IComponentMetadataProvider createProvider(String modelURI) {
        // The dependent services are looked up again on each call, and modelURI becomes the
        // provider's package URI.
        return new CodeReviewMetadataProvider(getService(IComponentMetadataProviderManagerService.class),
                getService(IMappingService.class),
                modelURI);
    }

}
