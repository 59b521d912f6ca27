package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * Interface for clients who want to check if a given concept is in the
 * query/filter scope.
 */
public interface IQueryFilterExecutor {

	/**
	 * Check if the element with the given storage URI is in the query scope.
	 * @param storageUri the storage uri of the element
	 * @return true if it is in the scope, false otherwise.
	 * @throws TeamRepositoryException on any error
	 */
	boolean checkQueryScopeFor(String storageUri) throws TeamRepositoryException;
	
	/**
	 * Check if the elements represented by {@link IQueryFilterExecutorBulkElement} are in the query scope.
	 * @param elements a list of query filter elements.
	 * @return the checked elements.
	 * @throws TeamRepositoryException any error 
	 */
	List<IQueryFilterExecutorBulkElement> checkQueryScopeFor(List<IQueryFilterExecutorBulkElement> elements) throws TeamRepositoryException;
}
