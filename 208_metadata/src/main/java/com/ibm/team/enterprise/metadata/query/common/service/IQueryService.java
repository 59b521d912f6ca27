package com.ibm.team.enterprise.metadata.query.common.service;

import com.ibm.team.enterprise.metadata.common.query.IScdQueryDescriptor;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Queries are addressed by name, and most calls also take a user or owner id. Every operation
 * except getMaxReturnedResults can throw TeamRepositoryException. renameQuery takes the query name
 * as well as the old and new names. The meaning of the boolean entry flag on the save methods is
 * left to the implementation.
 */
public interface IQueryService {

	/**
	 * Get a query.
	 */
	public String getQuery(String queryName, String userId)
			throws TeamRepositoryException;

	/**
	 * Get query descriptors for the given owner.
	 */
	public IScdQueryDescriptor[] getQueryDescriptors(String userId)
			throws TeamRepositoryException;

	/**
	 * Save a query.
	 */
	public IOperationReport saveQuery(String queryName, boolean entry) throws TeamRepositoryException;

	/**
	 * Modify a query.
	 */
	public IOperationReport modifyQuery(String queryDescriptorName, String aQuery)
			throws TeamRepositoryException;

	/**
	 * Delete a query.
	 */
	public void deleteQuery(String queryName, String userId) throws TeamRepositoryException;

	/**
	 * Delete all queries with the specified name for the specified owners
	 */
	public void deleteQueries(String queryName, String[] ownerIds)	throws TeamRepositoryException;

	/**
	 * Rename a query.
	 */
	public void renameQuery(String queryName, String oldQueryName,
			String newQueryName) throws TeamRepositoryException;

	/**
	 * Run a query.
	 */
	public String runQuery(String searchQuery) throws TeamRepositoryException;

	/**
	 * Persist an attribute.
	 */
	public void saveAttribute(String attributeName, boolean entry) throws TeamRepositoryException;

	/**
	 * Persist attributes.
	 */
	public void saveAttributes(String[] attributeNames, boolean entry)	throws TeamRepositoryException;

	/**
	 * Modify an attribute.
	 */
	public void modifyAttribute(String attributeName, String elementName)
			throws TeamRepositoryException;

	/**
	 * Delete an attribute.
	 */
	public void deleteAttribute(String attributeName)
			throws TeamRepositoryException;

	/**
	 * Delete attributes.
	 */
	public void deleteAttributes(String[] attributeNames)
			throws TeamRepositoryException;

	/**
	 * Get maximum number of results to return
	 */
	public int getMaxReturnedResults();

	/**
	 * Executes a JFS query and returns its result.
	 */
	public String runJfsQuery(String jfsQuery) throws TeamRepositoryException;
}
