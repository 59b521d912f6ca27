package com.ibm.team.filesystem.common;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IVersionable;

/**
 * A state of a symbolic link in a component.
 */
public interface ISymbolicLink extends IVersionable, ISymbolicLinkHandle {

	/**
	 * The item type of symbolic links.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("SymbolicLink", "com.ibm.team.filesystem"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * @return the path the link points to, as stored
	 */
	String getTarget();

	/**
	 * @return whether the link points to a directory
	 */
	boolean isDirectoryLink();
}
