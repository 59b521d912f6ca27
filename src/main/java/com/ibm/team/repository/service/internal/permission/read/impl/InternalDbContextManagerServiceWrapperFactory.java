/*
 * Wraps a database context-manager service for one dependent component, so the returned object
 * checks that component's id on each call before passing it to internalContextService.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalDbContextManagerService;

import java.util.Map;

public class InternalDbContextManagerServiceWrapperFactory implements
        IServiceProviderWrapperFactory<IInternalDbContextManagerService> {

    @Override
    public IInternalDbContextManagerService createWrappedService(IInternalDbContextManagerService internalContextService,
                                                                 Map prerequisiteServices, String
            dependentComponentId) {
        // dependentComponentId is the id the wrapper compares on every call, so if it is not the
        // repository id, every method of the returned service throws.
        IInternalDbContextManagerService protectedService = new SecureInternalDbContextManagerService
                (internalContextService, dependentComponentId);
        return protectedService;
    }
}
