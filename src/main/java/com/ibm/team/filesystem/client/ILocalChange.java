package com.ibm.team.filesystem.client;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A change made in a sandbox and not yet checked in. Its type is a bit mask of kinds of change.
 */
public interface ILocalChange {

	/**
	 * @return the bit mask of the kinds of this change
	 */
	int getType();

	/**
	 * @return whether every bit of the given mask is set in the type of this change
	 */
	boolean isType(int type);

	/**
	 * @return the versionable that changed
	 */
	IVersionableHandle getTarget();

	/**
	 * @return the folder the versionable lies in after the change
	 */
	IFolderHandle getTargetParent();

	IComponentHandle getComponent();

	/**
	 * @return the workspace or other context the change is made against
	 */
	IContextHandle getConnection();

	/**
	 * @return the path in the sandbox of the changed item
	 */
	IRelativeLocation getPath();

	/**
	 * @return the path before the change
	 */
	IRelativeLocation getOriginalPath();

	/**
	 * @return the path after the change
	 */
	IRelativeLocation getResultingPath();

	/**
	 * @return the change paired with this one (the other half of a move), or null
	 */
	ILocalChange getCounterpart();

	IShareable getShareable();

	boolean isCanceled();
}
