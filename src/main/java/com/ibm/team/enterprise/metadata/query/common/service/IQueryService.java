package com.ibm.team.enterprise.metadata.query.common.service;

import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Interface for servicing front end requests about query functions
 *
 */
public interface IQueryService {

    /**
     * Returns the xml text of a saved query
     * 
     * @param queryId The query id or state id to retrieve
     * @param projectAreaId The project area id that bounds the query
     * @return The xml text of the query
     * @throws TeamRepositoryException If something goes wrong
     */
    public String getQuery(String queryId, String projectAreaId) throws TeamRepositoryException;

    /**
     * Saves an advanced query with the argument state id
     * 
     * @param queryStateId The state id of the query
     * @param shared Whether or not the saved query should be shared
     * @return The operation report
     */
    public IOperationReport saveQuery(String queryStateId, boolean shared) throws TeamRepositoryException;

    /**
     * Given the id for a saved query, and a string containing the query definition, re-saves the
     * query with the new definition.
     * 
     * @param id The query id
     * @param definition The XML string definition
     * @return The operation report
     * @throws TeamRepositoryException If something goes wrong
     */
    public IOperationReport modifyQuery(String id, String definition) throws TeamRepositoryException;

    /**
     * Deletes a query
     * 
     * @param queryId The id of the query
     * @param projectAreaId The id of the project area
     * @throws TeamRepositoryException If something goes wrong
     */
    public void deleteQuery(String queryId, String projectAreaId) throws TeamRepositoryException;

    /**
     * Delete a number of saved queries
     * 
     * @param projectId - The project area ID where the queries should exist
     * @param queryNames - The names of the queries to be deleted
     * @throws TeamRepositoryException
     */
    public void deleteQueries(String projectId, String[] queryNames) throws TeamRepositoryException;

    /**
     * Renames a query
     * 
     * @param projectAreaId - The project area the query lives in
     * @param oldname - The current name of the query
     * @param newname - The name to rename the query to
     * @throws TeamRepositoryException
     */
    public void renameQuery(String projectAreaId, String oldname, String newname) throws TeamRepositoryException;

    /**
     * Runs the specified query.
     * <br><b>Note</b>All query results are capped by the value returned by getMaxReturnedResults().</br>
     * 
     * @param queryId The query id to run
     * @return The query results in xml format
     * 
     */
    public String runQuery(String queryId) throws TeamRepositoryException;

    /**
     * Saves an attribute
     * 
     * @param attributeId The attribute id
     * @param shared If true the attribute is shared
     */
    public void saveAttribute(String attributeId, boolean shared) throws TeamRepositoryException;

    /**
     * Saves multiple attributes
     * 
     * @param attributeIds An array of attribute ids to save
     * @param shared Whether the saved attributes should be shared
     * @throws TeamRepositoryException
     */
    public void saveAttributes(String[] attributeIds, boolean shared) throws TeamRepositoryException;

    /**
     * Changes the name of an attribute
     * 
     * @param attributeId The attribute id to change
     * @param name The new name
     */
    public void modifyAttribute(String attributeId, String name) throws TeamRepositoryException;

    /**
     * Deletes an attribute
     * 
     * @param attributeStateId The attribute state id to delete
     */
    public void deleteAttribute(String attributeStateId) throws TeamRepositoryException;

    /**
     * Deletes a list of attributes
     * 
     * @param attributeIds the array of attribute ids to delete
     * @throws TeamRepositoryException
     */
    public void deleteAttributes(String[] attributeIds) throws TeamRepositoryException;

    /**
     * Returns the maximum number of items for a query result
     * 
     * @return int The number of items
     */
    public int getMaxReturnedResults();
}
