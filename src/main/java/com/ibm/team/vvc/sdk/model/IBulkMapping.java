package com.ibm.team.vvc.sdk.model;

import java.util.Collection;
import java.util.Map;

/**
 * Wrapper to map a set of versionable resource to each other.
 */
public interface IBulkMapping
{
    /**
     * Mappings are added as a whole map and removed by resource collection.
     */
    void addMappings(Map<String, String> mapping);

    void removeVersionsFor(Collection<String> versionableResources);
    
    Map<String,String> getMappings();

    String getTitle();

    void setTitle(String title);
}
