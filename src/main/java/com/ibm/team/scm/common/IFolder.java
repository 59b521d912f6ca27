package com.ibm.team.scm.common;

import com.ibm.team.repository.common.IItemType;

/**
 * A state of a folder versionable.
 */
public interface IFolder extends IVersionable, IFolderHandle {

	/**
	 * The item type of folders.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("Folder", "com.ibm.team.scm"); //$NON-NLS-1$ //$NON-NLS-2$
}
