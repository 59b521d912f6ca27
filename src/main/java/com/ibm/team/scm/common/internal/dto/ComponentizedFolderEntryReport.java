package com.ibm.team.scm.common.internal.dto;

import com.ibm.team.scm.common.IComponentHandle;

/**
 * The entries of the root folder of one component of a workspace.
 */
public interface ComponentizedFolderEntryReport {

	IComponentHandle getComponent();

	/**
	 * @return the entries of the component's root folder, or null where they cannot be read
	 */
	FolderEntryReport getReport();
}
