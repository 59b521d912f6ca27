/*
 * Locator that passes service and repository URL requests to the manager that constructed it.
 */
package com.ibm.team.enterprise.services.common.locator;

import com.ibm.team.enterprise.internal.services.common.locator.EntepriseServiceLocatorManager;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

public class EntepriseServiceLocator implements IEntepriseServiceLocator {

    private EntepriseServiceLocatorManager fManager;
    private static IEntepriseServiceLocator instance;
	
    public static IEntepriseServiceLocator getServiceLocator(){
    	return instance;
    }
    
    public EntepriseServiceLocator(EntepriseServiceLocatorManager manager){
    	fManager = manager;
    	// Each new locator replaces the static instance, and getServiceLocator returns null until
    	// one has been built.
    	instance = this;
    }

	@Override
	public <T> boolean isServiceRegistered(Class<T> serviceInterfaceClass) {
		return false;
	}

	@Override
	public <T> boolean isServiceRequestAllowed(Class<T> serviceInterfaceClass) {
		return false;
	}

	@Override
	public <T> T getService(Class<T> clazz) throws TeamRepositoryException {
			try {
				return fManager.getServiceFromManager(clazz);
			} catch (TeamServiceRegistryException e) {
				// The registry exception is kept as the cause, so callers see only
				// TeamRepositoryException, with the requested class name in the message.
				throw new TeamRepositoryException("Exception requesting the service interface " + clazz.getName(), e);
			}
	}

	@Override
	public String getPublicRepositoryURL() {
		return fManager.getPublicRepositoryURL();
	}
}
