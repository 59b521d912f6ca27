/*
 * Server service that builds the enterprise service locator and, the first time a service
 * interface is asked for, binds that service from the OSGi services manager before returning it
 * through the inherited lookup.
 */
package com.ibm.team.enterprise.internal.services.common.locator;

import com.ibm.team.enterprise.services.common.locator.EntepriseServiceLocator;
import com.ibm.team.enterprise.services.common.locator.IEntepriseServiceLocator;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntepriseServiceLocatorManager extends AbstractService {
    private static final String CONF_PROPERTY = "EnterpriseExtensionsServiceLocator.clientStrictness"; //$NON-NLS-1$
    
    private volatile IEntepriseServiceLocator fImplementation;
    private Object fLock = new Object();
    private Set<String> requiredServicesMap;

    /**
     * Create the service implementation.
     */
    public EntepriseServiceLocatorManager() {
        // Building the locator here also makes it the static instance returned by
        // EntepriseServiceLocator.getServiceLocator.
        this.fImplementation = new EntepriseServiceLocator(this);
        requiredServicesMap = new HashSet<String>();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.AbstractService#activate()
     */
    protected void activate() {
    }
    
    public <T> T getServiceFromManager(Class<T> clazz) throws TeamServiceRegistryException {
    	
        // The unlocked check skips the lock once a name is bound, and the check repeated under the
        // lock stops two threads from binding the same name twice.
        if(!requiredServicesMap.contains(clazz.getName())){
        	synchronized(fLock) {
        		if(!requiredServicesMap.contains(clazz.getName())){
        			Map<String, Object> toRegisterMap = new HashMap<String, Object>();
                    Object object = OsgiServicesManager.INSTANCE.getService(clazz.getName(), null);
                    toRegisterMap.put(clazz.getName(), object);
                    bindRequiredServices(toRegisterMap);
        			// The name is recorded only after binding returns, so if binding throws, the
        			// next call for this class tries again.
        			requiredServicesMap.add(clazz.getName());
        		}
        	}
        }
        return (T) getService(clazz);
    }
}
