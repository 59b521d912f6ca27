package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * The change to one versionable that a patch brings, with its details.
 */
public interface IVersionableChange {

	UUID getId();

	/**
	 * @return the versionable changed
	 */
	IVersionableHandle getVersionable();

	/**
	 * @return the item id of the versionable changed
	 */
	UUID getVersionableItemId();

	/**
	 * @return the kind of the change
	 */
	int kind();

	/**
	 * @return the type of the change
	 */
	int changeType();

	int getFlags();

	IVersionableHandle getBeforeState();

	IVersionableHandle getAfterState();

	/**
	 * @return the state of the versionable in the configuration the patch applies to
	 */
	IVersionableHandle getConfigurationState();

	String getName();

	IVersionableHandle getParent();

	/**
	 * @return the segments of the path of the parent, or null
	 */
	String[] getParentPathHint();

	/**
	 * @return the item id of the versionable this change depends on, or null
	 */
	UUID getDependsOnId();

	/**
	 * @return the item ids of the versionables whose changes depend on this one
	 */
	List<UUID> getChildChanges();

	List<IChangeDetail> getChanges();

	/**
	 * @return the detail with the id, or null
	 */
	IChangeDetail getChangeDetail(UUID id);

	/**
	 * @return whether all details of the change were marked as resolved
	 */
	boolean isResolved();
}
