/*
 * Wraps each context manager service it is given in a SecureInternalContextManagerService bound to
 * the requesting component's id, and returns that wrapper instead of the original service.
 */
package com.ibm.team.repository.service.internal.permission.read.impl;

import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;

import java.util.Map;

public class ContextManagerServiceWrapperFactory implements
        IServiceProviderWrapperFactory<IInternalContextManagerService> {

    public IInternalContextManagerService createWrappedService(IInternalContextManagerService service, Map prerequisiteServices, String dependentComponentId)
    {
        IInternalContextManagerService protectedService = new SecureInternalContextManagerService(service, dependentComponentId);
        return protectedService;
    }
}
