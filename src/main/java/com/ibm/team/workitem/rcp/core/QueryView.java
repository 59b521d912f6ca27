package com.ibm.team.workitem.rcp.core;

import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * Model object interface representing a named view tab presentation in the query results table.
 * Designed to be in container list of model root for persistence.
 * 
 */
public interface QueryView extends Adaptable {

	/**
	 * @return name of query view
	 */
	public String getName();
	/**
	 * @param name of this query view
	 */
	public void setName(String name);
	/**
	 * unsets the query view name
	 */
	public void unsetName();
	/**
	 * @return true if the query view name is set, false otherwise
	 */
	public boolean isSetName();

	/**
	 * @return the table view columns for this query view object
	 */
	public List getColumns();
	/**
	 * Unsets the table view columns of this query view object
	 */
	public void unsetColumns();
	/**
	 * @return true if the table view columns of this query view object are set, false otherwise
	 */
	public boolean isSetColumns();

    /**
     * @return the repository id for the query view
     */
    public String getRepository();
    /**
     * @param repository id for this query view
     */
    public void setRepository(String repository);
    /**
     * Unsets the repository id for this query view
     */
    public void unsetRepository();
    /**
     * @return true if the repository id for this query view is set, false otherwise
     */
    public boolean isSetRepository();
	
	/**
	 * @return the UUID of the query view
	 */
	public UUID getUuid();
	
	/**
	 * @param uuid the UUID of the query view
	 */
	public void setUuid(UUID uuid);
	
	/**
	 * Unsets the UUID of the query view
	 */
	public void unsetUuid();
	
	/**
	 * @return true if UUID of query view is set, false otherwise
	 */
	public boolean isSetUuid();
	
	/**
	 * @return the ID of the query view
	 */
	public String getId();
	
	/**
	 * @param id the ID of the query view
	 */
	public void setId(String id);
	
	/**
	 * Unsets the ID of the query view
	 */
	public void unsetId();
	
	/**
	 * @return true if ID of query view is set, false otherwise
	 */
	public boolean isSetId();
	
}
