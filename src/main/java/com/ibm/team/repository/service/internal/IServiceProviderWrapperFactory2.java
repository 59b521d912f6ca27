package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.services.IService;

import java.util.Map;

/**
 * Wraps/intercepts incoming calls to services.
 */
public interface IServiceProviderWrapperFactory2<T> {

    /**
     * Wraps the implementation of a service with some additional behavior.
     *
     * @param service the service provider implementation instance.
     * @param extensionProperties
     * @param serviceDefinition
     * @param serviceDefinitionProperties
     *
     * @return a wrapped service provider implementation
     */
    T createWrappedService(T service, Map<String, Object> extensionProperties, IService serviceDefinition, Map<String, Object> serviceDefinitionProperties);
}
