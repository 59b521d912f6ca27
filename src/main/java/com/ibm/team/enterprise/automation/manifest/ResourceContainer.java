/*
 * Keeps an ordered, in-memory list of resources that callers add to, remove from and walk through
 * an iterator.
 */
package com.ibm.team.enterprise.automation.manifest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ResourceContainer implements IResourceContainer {
    
    private List<Resource> resources; 
    
    public ResourceContainer()
    {
        resources = new ArrayList<Resource>();
    }
    
    @Override
    public boolean addResource(Resource r) {
        // Duplicates are allowed, and the call always returns true.
        return resources.add(r);
    }

    @Override
    public boolean removeResource(Resource r) {
        return resources.remove(r);
    }

    @Override
    public Iterator<Resource> getResourcesIterator() {
        return resources.iterator(); 
    }
}
