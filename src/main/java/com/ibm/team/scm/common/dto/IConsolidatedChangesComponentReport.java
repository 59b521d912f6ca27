package com.ibm.team.scm.common.dto;

import java.util.Collection;

import com.ibm.team.repository.common.UUID;

/**
 * The changes that a group of change sets makes in one component, taken together: for each
 * versionable changed, what happened to it across the change sets.
 */
public interface IConsolidatedChangesComponentReport {

	UUID getComponentId();

	String getComponentName();

	/**
	 * @return the item ids of the versionables changed
	 */
	Collection<UUID> getVersionableIds();

	/**
	 * @return the changes of the given versionable, or null where it is not changed
	 */
	IConsolidatedItemChanges getChangesReport(UUID versionableId);

	/**
	 * @return the item ids of the folders that are parents of the changed versionables
	 */
	Collection<UUID> getParentFolderIds();

	Collection<UUID> getChangeSetIds();

	IConsolidatedChangeSetInfo getChangeSetInfo(UUID changeSetId);

	/**
	 * @return the number of change sets the caller may not read, and that are left out
	 */
	int getInaccessibleCount();
}
