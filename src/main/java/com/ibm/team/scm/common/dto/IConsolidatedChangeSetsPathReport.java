package com.ibm.team.scm.common.dto;

import com.ibm.team.repository.common.UUID;

/**
 * The paths of the parent folders of the versionables that a group of change sets changes in one
 * component.
 */
public interface IConsolidatedChangeSetsPathReport {

	UUID getComponentId();

	/**
	 * @return the paths of the given parent folder, or null where it is not known
	 */
	IConsolidatedParentPathInfo getParentInfo(UUID parentId);
}
