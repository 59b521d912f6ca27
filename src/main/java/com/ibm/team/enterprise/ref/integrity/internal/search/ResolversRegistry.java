/*
 * Caches the contributions to the reference resolver extension point, read from the platform
 * extension registry on the first call to any public method. It keeps them as one flat list in
 * registry order, and also grouped by their systemDefinitionID attribute. getResolver creates a
 * resolver from the class attribute of one contribution.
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

public class ResolversRegistry {

	/**
	 * Set at the start of initialize so the extension registry is read only once.
	 */
	private boolean initialized;
	private List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();
	/**
	 * Key is the systemDefinitionID attribute. An element without it is grouped under a null key,
	 * which HashMap accepts.
	 */
	private HashMap<String,List<IConfigurationElement>> bySystemDefinitionID = new HashMap<String,List<IConfigurationElement>>();
	
	public static final ResolversRegistry singleton = new ResolversRegistry();
	
	
	private void initialize() {
		initialized = true;
		IExtensionRegistry reg = Platform.getExtensionRegistry();
		IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.ref.integrity.ReferenceResolver"); //$NON-NLS-1$
		for (int i = 0; i < conf.length; ++i) {
			IConfigurationElement currentConf = conf[i];
			contributions.add(currentConf);
			String systemDefinitionID = currentConf.getAttribute("systemDefinitionID");
			if (bySystemDefinitionID.containsKey(systemDefinitionID)) {
				// Elements sharing an id go into one list in registry order; for example, two
				// contributions for the same id give a list of size two.
				List<IConfigurationElement> contributions = bySystemDefinitionID.get(systemDefinitionID);
				contributions.add(currentConf);
			} else {
				List<IConfigurationElement> contributions = new ArrayList<IConfigurationElement>();
				contributions.add(currentConf);
				bySystemDefinitionID.put(systemDefinitionID, contributions);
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
	 * An unknown id gets a new empty list, never null. A known id gets the list held in the map
	 * itself.
	 */
	public List<IConfigurationElement> getContributionsFor(String systemDefinition) {
		if (!initialized) {
			initialize();
		}
		List<IConfigurationElement> elements = bySystemDefinitionID.get(systemDefinition);
		if (elements == null) 
			elements = new ArrayList<IConfigurationElement>();
		return elements;
	}
	
	public IReferenceResolver getResolver(IConfigurationElement contribution) throws InvocationTargetException {
		if (!initialized) {
			initialize();
		}
		IReferenceResolver result = null;
		try {
			// createExecutableExtension builds a new instance of the class named by the class
			// attribute. Any failure, including a class that is not a resolver, comes back as an
			// InvocationTargetException wrapping the cause.
			result = (IReferenceResolver) contribution.createExecutableExtension("class");  //$NON-NLS-1$
		} catch(Exception exc) {
			throw new InvocationTargetException(exc,Messages.message_search_failed);
		}
		
		return result;
	}
}
