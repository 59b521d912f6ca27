/*
 * Holds a list of resource strings on top of the self-aware base. set replaces the list and marks
 * it initialized, get returns a clamped slice, and purge empties the list and marks it for
 * initialization again. Both set and get reset the age, so a list that keeps being read stays
 * young for the scrubber.
 */
package com.ibm.rdm.fronting.server.rrs.publish.internal;

import com.google.common.collect.Iterables;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SelfAwareResourcesList extends SelfAwareObjectsCollection implements ISelfAwarePublishData
{
    private List<String> resourcesArray= Collections.emptyList();
    
    public SelfAwareResourcesList()
    {
        super();
    }

    public void set(String[] resourcesArray)
    {
        initialize();
        
        // Arrays.asList wraps the caller's array, so later changes to that array show through in
        // the list.
        this.resourcesArray= Arrays.asList(resourcesArray);
        
        resetAge();
    }

    public String[] get(int start, int end)
    {
        resetAge();
        
        // Bounds are clamped to the list, e.g. with size 10, get(-5, 50) returns elements 0 to 9.
        int lower= Math.max(start, 0);
        int higher= Math.min(resourcesArray.size(), end);
        
        return Iterables.toArray(resourcesArray.subList(lower, higher), String.class);
    }
    
    @Override
    public void purge()
    {
        // The contents are dropped before the base marks the object for re-initialization and
        // resets its age.
        resourcesArray= Collections.emptyList();
        super.purge();
    }

    @Override
    public boolean isEmpty()
    {
        return resourcesArray.isEmpty();
    }
}
