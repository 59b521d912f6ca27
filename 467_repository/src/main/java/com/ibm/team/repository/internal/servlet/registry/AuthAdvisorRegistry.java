/*
 * Reads contributions to the "authAdvisor" extension point of the service plug-in and answers two
 * queries: which handler serves an HTTP request, and which advisor owns a realm. When a
 * contribution is added, its service is started and the descriptor is indexed by its realm
 * attribute. When one is removed, it is unindexed first and then stopped. The realm map is null
 * until initialize runs, so adding, removing and realm lookups all depend on initialize having run
 * first. Every access to the map is synchronized on the map itself.
 */
package com.ibm.team.repository.internal.servlet.registry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.auth.IAuthAdvisor;
import com.ibm.team.repository.service.auth.IAuthHandler;
import com.ibm.team.repository.servlet.internal.Messages;

import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.core.runtime.IConfigurationElement;

public class AuthAdvisorRegistry extends ExtensionRegistryReader<IAuthAdvisorDescriptor> {

    private static final String EXTENSION_POINT_ID = "authAdvisor"; //$NON-NLS-1$

    private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

    /**
     * Shared instance, created when the class loads.
     */
    public static final AuthAdvisorRegistry INSTANCE = new AuthAdvisorRegistry();

    /**
     * Maps a realm attribute to its descriptor. A later contribution with the same realm replaces
     * the earlier entry.
     */
    private HashMap<String,IAuthAdvisorDescriptor> _descriptorMap;

    public AuthAdvisorRegistry() {
        super(PLUGIN_ID, EXTENSION_POINT_ID);
    }

    /**
     * Iterates through all the contributions of the extension point and calls their getAuthHandler methods in order
     * until one returns something non-null. Returns null if none of them returns non-null.
     */
    public IAuthHandler getAuthHandler(HttpServletRequest request) throws TeamServiceRegistryException {
        	
        // Descriptors are asked in the order the base class returns them, and the first non-null
        // handler wins; for example, if the second of three advisors answers, the third is never
        // asked.
        for(Iterator iterator = getDescriptors().iterator(); iterator.hasNext();) {
            IAuthAdvisorDescriptor descriptor = (IAuthAdvisorDescriptor) iterator.next();
            IAuthAdvisor advisor = (IAuthAdvisor) descriptor.getImplementation();
            // A null advisor stops the whole search with an exception naming the request URL; the
            // remaining advisors are not tried.
            if (advisor == null) { // should not happen
                String msg = NLS.bind(Messages.getClientString("AuthAdvisorRegistry.FailedAdvisor"), request.getRequestURL(), new Object[0]); //$NON-NLS-1$
                throw new TeamServiceRegistryException(msg);
            }
            IAuthHandler authHandler = advisor.getAuthHandler(request);
            if (authHandler != null) {
                return authHandler;
            }
        }
        return null;
    }
    
    /**
     * Return the IAuthAdvisor for the given realm, or null if none exists. Throws IllegalArgumentException if realmId is null.
     * 
     */
    public IAuthAdvisor getAuthAdvisorByRealm(String realmId) {    	
    	if(realmId == null) {    		
    		throw new IllegalArgumentException("realmId must not be null"); //$NON-NLS-1$
    	}
    	// An empty realm returns null without looking in the map.
    	if(realmId.length() == 0) {
    		return null;
    	}
    	IAuthAdvisorDescriptor descriptor = null;
    	// The map is locked because extension add and remove events may change it while a lookup
    	// is running.
    	synchronized(_descriptorMap) {
    		descriptor = _descriptorMap.get(realmId);
    	}
    	if(descriptor == null) {
    		return null;
    	}	    	
    	IAuthAdvisor service = serviceForDescriptor(descriptor);   	    	
    	return service;
    }
        
    /**
     * Takes the implementation straight from the service descriptor and passes failures to
     * logException, so a failure returns null.
     */
    private IAuthAdvisor serviceForDescriptor(IAuthAdvisorDescriptor descriptor) {
    	IAuthAdvisor service = null;
    	try {
    		IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
    		service = extensionServiceElementDescriptor.getImplementation();
    	} catch (TeamServiceRegistryException exception) {
    		logException(exception);
    	}
    	return service;
    }
    
    protected IAuthAdvisorDescriptor handleExtensionAdded(IConfigurationElement element) throws TeamServiceRegistryException {
    	
        IAuthAdvisorDescriptor descriptor = new AuthAdvisorDescriptor(element);
        IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        // The service is started before the descriptor is put in the map, so a realm lookup never
        // finds an unstarted service.
        extensionServiceElementDescriptor.start();
        String realmId = descriptor.getRealmAttribute();
        synchronized(_descriptorMap) {
        	_descriptorMap.put(realmId, descriptor);
        }
        
        return descriptor;
    }

    protected void handleExtensionRemoved(IConfigurationElement element, IAuthAdvisorDescriptor descriptor) throws Exception {
        String realmId = descriptor.getRealmAttribute();
        synchronized(_descriptorMap) {
        	// The descriptor leaves the map before its service is stopped, so new lookups stop
        	// reaching it first.
        	_descriptorMap.remove(realmId);
       	}
        IExtensionServiceElementDescriptor<IAuthAdvisor> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
        extensionServiceElementDescriptor.stop();
    }
    
    protected void initialize() {

        	super.initialize();
        	// The map capacity comes from the base class estimate, given 10 as its argument.
        	int size = estimateHashedCollectionSize(10);
        	_descriptorMap = new HashMap<String,IAuthAdvisorDescriptor>(size);
    }
}
