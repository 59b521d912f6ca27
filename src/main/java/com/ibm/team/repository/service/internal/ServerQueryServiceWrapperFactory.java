/*
 * Wraps a query service for a dependent component in a SecureServerQueryService. It looks up three
 * supporting services in the prerequisite map and hands them, with the original service and the
 * component id, to the wrapper's constructor.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.internal.IReadOnlyContextManagerService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.IServiceProviderWrapperFactory;
import com.ibm.team.repository.service.internal.permission.read.IInternalContextManagerService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;

import java.util.Map;

public class ServerQueryServiceWrapperFactory implements IServiceProviderWrapperFactory<IServerQueryService> {

    @SuppressWarnings("rawtypes")
    public ServerQueryServiceWrapperFactory() {
    }
    
    public IServerQueryService createWrappedService(IServerQueryService service, Map prerequisiteServices, String dependentComponentId) {

    	// Each prerequisite is keyed by its interface's fully qualified class name. A missing key
    	// gives null to the wrapper, and a value of another type throws ClassCastException at the
    	// cast.
    	IReadOnlyContextManagerService contextManager = 
    		(IReadOnlyContextManagerService)prerequisiteServices.get(IReadOnlyContextManagerService.class.getName());
    	
    	IInternalContextManagerService internalContextManager =
    		(IInternalContextManagerService)prerequisiteServices.get(IInternalContextManagerService.class.getName());
    	
    	IServerRenameProgressService serverRenameProgressService =
    		(IServerRenameProgressService)prerequisiteServices.get(IServerRenameProgressService.class.getName());
    	
        // Callers get only the wrapper from this method, which holds the original service as its
        // delegate.
        IServerQueryService protectedService = new SecureServerQueryService(service, contextManager,
        		internalContextManager, serverRenameProgressService, dependentComponentId);
        
        return protectedService;
    }
    
}
