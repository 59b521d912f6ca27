package com.ibm.team.filesystem.common;

import java.util.Collection;

import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A change that conflicts with changes to other versionables or to the same one.
 */
public interface ILogicalConflict extends ILogicalChange {

	/**
	 * @return the kind of conflict
	 */
	int conflictType();

	/**
	 * @return the versionables the change conflicts with
	 */
	Collection<IVersionableHandle> conflictingItems();

	/**
	 * @return whether any bit of the given mask is set in the kinds of modification selected to
	 *         resolve the conflict
	 */
	boolean isSelectedModificationChange(int type);
}
