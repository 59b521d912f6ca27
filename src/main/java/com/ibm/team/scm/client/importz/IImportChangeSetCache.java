package com.ibm.team.scm.client.importz;

import java.util.List;

/**
 * Provides access to change set metadata cache.
 */
public interface IImportChangeSetCache {

	/**
	 * Obtains all change set metadata records in sorted order. Sort order is
	 * defined by cache creation implementation.
	 * @return sorted list of all incoming change sets
	 */
	public List<IImportChangeSet> getSortedChangeSets();
	
	/**
	 * Retrieves list of changes for given change set
	 * @param cs change set to get changes for
	 * @return list of changes within the change set
	 */
	public List<IImportChange> getChangesFor(IImportChangeSet cs);
	
}
