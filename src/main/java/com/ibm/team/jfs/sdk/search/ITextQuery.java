package com.ibm.team.jfs.sdk.search;

import java.util.Date;
import java.util.List;

/**
 * Query for searching specific keywords in the contents of resources.
 */
public interface ITextQuery {
	
	/**
	 * A date object representing the current time. <br>
	 * Can be passed into ITextQuery.setIndexTime(java.util.Date).
	 */
	public static final Date CURRENT_TIME = new Date();
	
	
    /**
     * Returns string which will be searched for query.
     */
    public String getQueryString();
    
    /**
     * Returns the list of VVC configuration URIs used to restrict this query.
     */
    public List<String> getVVCConfigurations();
    
    /**
     * Returns the baseline names as configured in the Query
     * @return List of configured baseline names
     */
    public List<String> getBaselines();
    
    /**
     *  Returns retry frequency if set by user else -1 is returned 
     *  meaning don't repeat.
     */
    public long getRetryFrequency();
    
    /**
     *  Returns retry timeout if set by user else 0 is returned 
     *  meaning don't time out.
     */
    public long getRetryTimeout();
    
    /**
     * Returns the list of owning Jazz Contexts names set on this query.
     * @return list.
     */
    public List<String> getOwningContexts();

    /**
     * Returns indexTime for this query. This field is used to obtain the repositories version at this time.
     */
    public Date getIndexTime();
    
    /**
     * Returns true if this query runs on history files. 
     */
    public boolean isHistoryQuery();
    
    /**
     * Indicates whether the results from this query can be used in migration
     */
    public boolean isAllowedInMigration() ;
	
    /**
     * Specify baselines.
     * Calling this method overrides any existing list of baseline names. 
     * @param baselineNames
     */
	public void setBaselines(List<String> baselineNames);
	
	/**
     * Specify index time.
     */
    public void setIndexTime(Date date);
    
    /**
	 * Specify whether the results from this query can be used in migration
	 * @param allowed
	 */
	public void setIsAllowedInMigration(boolean allowed) ;

	/**
	 * Filters results by owning Jazz Context names.
	 * 
	 * @param owningContextsList
	 *            - a List of URI strings to specify the names of the contexts that the items that are to be included in
	 *            the search results must be associated with. 
	 * 
	 */
	public void setOwningContexts(List<String> owningContextsList);
	
	/**
	 * Sets the retry frequency and timeout
	 * @param frequency
	 * @param timeout
	 */
	public void setRetryFrequency(long frequency, long timeout);
	
	/**
	 * Restricts the ITextResults to include only Resources (Files and Folders) that are included in the specified vvcConfiguration. 
	 * The vvcConfiguration can be specified using through the version in a configuration context like Stream or Baseline, or through the version of a configuration, if that configuration should be used for the query.
	 * @param uri is a list of NPathItem UVComponentTree or UVVersionTree URIs which is converted to a VVC configuration internally to be used as filter.
	 */
    void setVVCConfigurations(List<String> uri);
    
    /**
     * @return content types list
     */
    public List<String> getContentTypes();
    
    /**
     * @return storage area names, storage area UUIDs, or Component UUIDs
     */
    public List<String> getStorageAreaRestrictions();
    
    /**
     * @param storageAreaNames - a list of storage area names, storage area UUIDs, Component UUIDs, or
     *  query variable strings
     */
    public void setStorageAreaRestrictions(List<String> storageAreaNames);
    
    /**
     * Restricts results to only those files with backing store locations matching these representative front-side StorageURIs
     * @param vvcConfiguration
     */
    void setFrontSideURLRestrictions(List<String> vvcConfiguration);
    
    /**
     * Returns the list of front-side URLs that restrict this query to results with matching backing store locations.
     */
    public List<String> getFrontSideURLRestrictions();

    /**
     * @param contentTypes
     */
    public void setContentTypes(List<String> contentTypes);
}
