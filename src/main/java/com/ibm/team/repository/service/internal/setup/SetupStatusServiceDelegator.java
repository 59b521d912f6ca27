/*
 * Answers whether setup has run by asking the internal setup status service when the server
 * provides core integration services, and the compatibility service otherwise. The services are
 * looked up through getService each time they are needed and are not kept in fields.
 */
package com.ibm.team.repository.service.internal.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.compatibility.discovery.ICompatibilitySetupStatusService;
import com.ibm.team.repository.service.setup.ISetupStatusService;

/**
* Delegates setup status queries to either the internal or the compatibility
* setup status service, depending on whether the server provides core
* integration services.
*/
public class SetupStatusServiceDelegator extends AbstractService implements ISetupStatusService {

    public boolean hasSetupBeenRun() throws TeamRepositoryException {
    	// The server mode is checked on every call and not cached, so a change in what the server
    	// provides is picked up on the next query.
    	if (serverModeService().providesCoreIntegrationServices()) {
    		return internalSetupStatusService().hasSetupBeenRun();
    	}
    	return compatibilitySetupStatusService().hasSetupBeenRun();
	}
    

    private IServerModeService serverModeService() {
        // Looked up on each call, as are the two status services below.
        return getService(IServerModeService.class);
    }
    
    private IInternalSetupStatusService internalSetupStatusService() {
        return getService(IInternalSetupStatusService.class);    	
    }
    
    private ICompatibilitySetupStatusService compatibilitySetupStatusService() {
        return getService(ICompatibilitySetupStatusService.class);    	
    }
}
