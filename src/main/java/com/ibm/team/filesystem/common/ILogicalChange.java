package com.ibm.team.filesystem.common;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

/**
 * A change to a versionable in a component, as a sandbox or workspace sees it.
 */
public interface ILogicalChange extends IChangeSummary {

	/**
	 * @return the kind of the change
	 */
	int kind();

	IComponentHandle component();

	/**
	 * @return the folder that held the versionable before the change
	 */
	IFolderHandle oldParent();

	/**
	 * @return whether the other change is of the same change type as this one
	 */
	boolean isSameChangeType(ILogicalChange other);
}
