/*
 * Maps tree node loader contributions by their id attribute in one shared instance, filled when
 * getInstance is first called. getLoader creates a new loader from the class attribute of the
 * contribution with a given id.
 */
package com.ibm.team.enterprise.ref.integrity.internal.search;

import com.ibm.team.enterprise.ref.integrity.internal.nls.Messages;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class TreeNodeLoaderRegistry {

	private static TreeNodeLoaderRegistry instance;
	
	/**
	 * If two contributions have the same id, the one read later replaces the earlier one.
	 */
	final private Map<String, IConfigurationElement> contributions = new HashMap<String, IConfigurationElement>();
	
	
	private TreeNodeLoaderRegistry() {}
	
	/**
	 * init runs only when the instance is first created, so contributions are read once.
	 */
	public static TreeNodeLoaderRegistry getInstance() {
		if(instance==null) {
			instance =new TreeNodeLoaderRegistry();
			instance.init();
		}
		return instance;
	}
	
	public Map<String, IConfigurationElement> getContributions() {
		return contributions;
	}
	
	public ITreeNodeLoader getLoader(String id) throws InvocationTargetException {
		ITreeNodeLoader result = null;
		try {
			// An unknown id makes contributions.get return null, and the resulting exception is
			// wrapped in an InvocationTargetException, just like a failure to create the class or
			// a wrong type.
			result = (ITreeNodeLoader) contributions.get(id).createExecutableExtension("class");
		} catch(Exception e) {
			throw new InvocationTargetException(e,Messages.message_search_failed);
		}
		return result;
	}
	
	private void init() {
	    IExtensionRegistry registry = Platform.getExtensionRegistry();
	    IConfigurationElement [] configurationElements=registry.getConfigurationElementsFor("com.ibm.team.enterprise.ref.integrity.TreeNodeLoader"); //$NON-NLS-1$
	    for(IConfigurationElement configurationElement:configurationElements) {
    		contributions.put(configurationElement.getAttribute("id"), configurationElement);
	    }
	}
	
}
