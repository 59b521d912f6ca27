/*
 * Presents an extension configuration element as a StringStore. Attributes serve as keys and
 * values, and child elements serve as child stores. Each child is wrapped in a new
 * ConfigElementStore when it is requested.
 */
package com.ibm.team.repository.rcp.core.preferences;

import java.util.HashSet;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Wrapper for stored configuration from ConfigurationElements.
 */
public class ConfigElementStore extends StringStore {
	private IConfigurationElement element;

	/**
	 * Converts configuration element into StringStore.
	 * @param element
	 */
	public ConfigElementStore(IConfigurationElement element){
		this.element = element;
	}

	@Override
	public String get(String key) {
		return element.getAttribute(key);
	}

	@Override
	public StringStore getChild(String key) {
		// Only the first child with the name is returned, and null when none exists.
		IConfigurationElement [] children = element.getChildren(key);
		if(children.length == 0) return null;
		return new ConfigElementStore(children[0]);
	}

	@Override
	public String[] childrenNames() {
		// The set removes duplicate element names, and HashSet gives no defined order.
		HashSet result = new HashSet();
		IConfigurationElement [] children = element.getChildren();
		for(int i=0; i<children.length; i++){
			IConfigurationElement element = children[i];
			result.add(element.getName());
		}
		return (String[]) result.toArray(new String[result.size()]);
	}

	@Override
	public String[] keys() {
		return element.getAttributeNames();
	}

	/**
	 * Unlike getChild, this returns every child with the name, or an empty array when there are
	 * none.
	 */
	public StringStore[] getChildren(String key) {
		IConfigurationElement [] children = element.getChildren(key);
		StringStore [] result = new StringStore[children.length];
		for(int ii = 0; ii<children.length; ii++){
			IConfigurationElement next = children[ii];
			result[ii] = new ConfigElementStore(next);
		}
		return result;
	}
	
	
}
