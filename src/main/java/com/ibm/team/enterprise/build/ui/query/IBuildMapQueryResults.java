package com.ibm.team.enterprise.build.ui.query;

import java.util.List;

/**
 * Interface to results of the query
 *
 */
public interface IBuildMapQueryResults
{
    /**
     * Get total results
     */
    public int getTotalResults();
    
    /**
     * Get the "label" or "name" of the results
     * @return label
     */
    public String getLabel();

    /**
     * Get the query
     * @return query
     */
    public IBuildMapQuery getQuery();
    
    /**
     * Get all the results
     * @return List of results.  May be empty, but not null
     */
    public List<IBuildMapQueryItem> getResults();
    
    /** 
     * Sets results
     * @param results the results
     * @param total Useful if the "results" is a subset of the full results.
     */
    public void setResults(List<IBuildMapQueryItem> results, int total);
}
