/*
 * Caches the contributions to the system definition extension point on first use and groups them
 * by their systemID attribute. Two of its methods create, from one contribution, the reference
 * search query and the retarget dialog wrapper named by the query and retargetDialogWrapper
 * attributes. Every public method loads the registry before doing anything else.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class SystemDefinitionsRegistry {

	private boolean initialized;
	private List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();
	/**
	 * Key is the systemID attribute; contributions with the same id share one list, in registry
	 * order.
	 */
	private HashMap<String,List<IConfigurationElement>> bySystem = new HashMap<String,List<IConfigurationElement>>();
	
	public static final SystemDefinitionsRegistry singleton = new SystemDefinitionsRegistry();

	
	private void initialize() {
		initialized = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.ref.integrity.systemDefinition"); //$NON-NLS-1$
		for (int i = 0; i < conf.length; ++i) {			
			IConfigurationElement currentConf = conf[i];
			contributions.add(currentConf);
			String system = currentConf.getAttribute("systemID"); //$NON-NLS-1$
			if (bySystem.containsKey(system)) {
				List<IConfigurationElement> elements = bySystem.get(system);
				elements.add(currentConf);
			} else {
				List<IConfigurationElement> elements = new ArrayList<IConfigurationElement>();
				elements.add(currentConf);
				bySystem.put(system, elements);
			}
		}
	}

	public List<IConfigurationElement> getContributions() {
		if (!initialized) {
			initialize();
		}
		return contributions;
	}
	
	/**
	 * Returns null, not an empty list, when no contribution declared the given system id.
	 */
	public List<IConfigurationElement> getContributionsForSystem(String system) {
		if (!initialized) {
			initialize();
		}
		return bySystem.get(system);
	}
	
    public IReferenceSearchQuery getQuery(
            IConfigurationElement contribution) throws InvocationTargetException {
        if (!initialized) {
	        initialize();
	    }
        IReferenceSearchQuery result = null;
        try {
            // Each call creates a new query instance from the query attribute. A failure, or an
            // object that is not a query, is wrapped in an InvocationTargetException.
            result = (IReferenceSearchQuery) contribution.createExecutableExtension("query");
        } catch(Exception exc) {
            throw new InvocationTargetException(exc,Messages.message_search_failed);
        }
        
        return result;
    }

	/**
	 * @param contribution
	 * @return 
	 * @throws InvocationTargetException
	 */
	public IRetargetDialogWrapper getReReferenceDIalogWrapper(IConfigurationElement contribution) throws InvocationTargetException {
		if (!initialized) {
			initialize();
		}
		IRetargetDialogWrapper result = null;
		try {
			// Same pattern for the retargetDialogWrapper attribute: a new instance on each call,
			// with failures wrapped the same way.
			result = (IRetargetDialogWrapper) contribution.createExecutableExtension("retargetDialogWrapper");
		} catch(Exception exc) {
			throw new InvocationTargetException(exc,Messages.message_search_failed);
		}
		
		return result;
	}
}
