package com.ibm.team.repository.service.vvc;

/**
 * One element passed to the bulk checkQueryScopeFor, identified by its storage URI.
 */
public interface IQueryFilterExecutorBulkElement {
	/**
	 * @return the storage uri of this object
	 */
	String getStorageURI();
}
