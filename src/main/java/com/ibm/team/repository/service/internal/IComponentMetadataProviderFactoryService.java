package com.ibm.team.repository.service.internal;

/**
 * A service that makes the metadata provider of a component's model: a component that maps its
 * model itself contributes such a factory (a providerFactory element naming the model URI), and
 * the metadata provider manager asks it for the provider of that model instead of making the
 * default one.
 */
public interface IComponentMetadataProviderFactoryService {

    /**
     * Returns a new metadata provider for the model with the given namespace URI.
     */
    public IComponentMetadataProvider createProvider(String modelURI);
}
