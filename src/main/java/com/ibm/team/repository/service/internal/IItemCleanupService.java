package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * This service cleans up the repository by deleting items that are
 * no longer needed.
 */
public interface IItemCleanupService {

	/**
	 * Remove items flagged for deletion.
	 */
	public void completePartialItemDeletions() throws TeamRepositoryException;

	/**
	 * Scrub all deleted items.
	 */
	public void scrubDeletedItems() throws TeamRepositoryException;

}
