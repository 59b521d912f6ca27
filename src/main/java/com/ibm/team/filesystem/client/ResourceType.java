package com.ibm.team.filesystem.client;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.scm.common.IFolder;

/**
 * The kind of a resource in a sandbox: a file, a folder or a symbolic link.
 */
public enum ResourceType {

	FILE,

	FOLDER,

	SYMBOLIC_LINK;

	/**
	 * @param item a handle to a file item, folder or symbolic link
	 * @return the kind of resource that stands for the item, or null when the item is none of these
	 *         (or is null)
	 */
	public static ResourceType getResourceType(IItemHandle item) {
		if (item == null) {
			return null;
		}
		IItemType type = item.getItemType();
		if (type == null) {
			return null;
		}
		if (type.equals(IFileItem.ITEM_TYPE)) {
			return FILE;
		}
		if (type.equals(IFolder.ITEM_TYPE)) {
			return FOLDER;
		}
		if (type.equals(ISymbolicLink.ITEM_TYPE)) {
			return SYMBOLIC_LINK;
		}
		return null;
	}
}
