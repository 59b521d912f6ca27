package com.ibm.team.scm.common;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * The patch a component of a workspace is applying now: where it comes from, the change set it
 * goes into, and its changes to versionables.
 */
public interface ICurrentPatch {

	IChangeSetSource getSource();

	/**
	 * @return the id of the source
	 */
	UUID getSourceId();

	/**
	 * @return the change set the patch goes into
	 */
	IChangeSetHandle getTargetChangeSet();

	List<IVersionableChange> getVersionableChanges();

	/**
	 * @return the change to the versionable with the item id, or null
	 */
	IVersionableChange getVersionableChange(UUID versionableItemId);
}
