/*
 * Keeps a list of component handles together with a space-separated string of their UUIDs, derived
 * in either direction: one constructor parses the string into handles tied to a repository, the
 * other renders given handles into the string. getIntersectingComponents then filters another
 * collection by matching item IDs against the held components.
 */
package com.ibm.team.build.internal.scm;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public class LoadComponents {

    private ITeamRepository repository;
    private String componentUuidProperty;
    private Collection<IComponentHandle> components;
    
    public LoadComponents(ITeamRepository repository, String componentUUIDs) {
	    this.repository = repository;
	    this.componentUuidProperty = componentUUIDs;
	    // buildComponents reads repository and componentUuidProperty, so both must be assigned
	    // before this call.
	    this.components = buildComponents();
    }

    public LoadComponents(Collection<IComponentHandle> loadComponents) {
		components = new ArrayList<IComponentHandle>(loadComponents.size());
	    components.addAll(loadComponents);
	    // repository stays null on this path; only the property string is derived from the
	    // handles.
	    componentUuidProperty = buildProperty();
	}

	public Collection<IComponentHandle> getComponentHandles() {
		return components;
	}

	public String getBuildProperty() {
		return componentUuidProperty;
	}

	private String buildProperty() {
		StringBuffer result = new StringBuffer();
		for (IComponentHandle componentHandle : components) {
			// Each UUID gets a trailing space and the final trim drops the last one, so ids a and
			// b give "a b".
			result.append(componentHandle.getItemId().getUuidValue()).append(' ');
		}
		return result.toString().trim();
	}
	
    /**
     * Creates component handles from the space separated component UUIDs
     * held in the build property.
     */
    private Collection<IComponentHandle> buildComponents() {
    	
    	if (componentUuidProperty == null) 
    		return Collections.emptyList();
    	
    	String componentsProperty = componentUuidProperty.trim();
    	
    	if (componentsProperty.length() == 0) 
    		return Collections.emptyList();
    	
    	Collection<IComponentHandle> result = new ArrayList<IComponentHandle>();
    	
    	boolean done = false;
    	
    	while (! done) {
    		String uuidValue;
    		// Example: "a   b" takes "a", keeps "   b" and trims it to "b"; the next pass finds no
    		// space and ends with "b", so runs of spaces act as one separator.
    		final int index = componentsProperty.indexOf(" "); //$NON-NLS-1$
    		if (index == -1) {
    			uuidValue = componentsProperty;
    			done = true;
    		} else {
    			uuidValue = componentsProperty.substring(0, index);
    			componentsProperty = componentsProperty.substring(index).trim();
    		}
	        // An exception from UUID.valueOf on a malformed token is not caught here and leaves
	        // the constructor.
	        UUID itemId = UUID.valueOf(uuidValue);
	        result.add((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(repository, itemId, null));
    	} 
    	
        return result;
    }

    /**
     * Returns a collection of components that are related to the components the load component is tracking.
     * @param otherComponents a collection of components to compare by UUID with the load components
     * @return a collection of components that share a UUID with the load components.
     */
    public Collection<IComponentHandle> getIntersectingComponents(Collection<IComponentHandle> otherComponents) {
		// A set of this object's UUIDs makes each lookup a hash check; the result keeps the order
		// and handles of otherComponents, duplicates included.
		HashSet<UUID> loadComponentUuids = new HashSet<UUID>();
		for (IComponentHandle component : components) {
			loadComponentUuids.add(component.getItemId());
		}
		ArrayList<IComponentHandle> result = new ArrayList<IComponentHandle>();
		for (IComponentHandle component : otherComponents) {
			if (loadComponentUuids.contains(component.getItemId())) {
				result.add(component);
			}
		}
		
		return result;
	}
}
