package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;

/**
 * One step of a versionable path: the folder that holds an item and the name the item has in that
 * folder. A segment whose parent is the null item has no known parent folder.
 */
public final class VersionablePathSegment {

	private static final VersionablePathSegment EMPTY = new VersionablePathSegment(ItemId.<IFolder>getNullItem(IFolder.ITEM_TYPE), ""); //$NON-NLS-1$

	private final ItemId<IFolder> parent;
	private final String name;

	private VersionablePathSegment(ItemId<IFolder> parent, String name) {
		this.parent = parent == null ? ItemId.<IFolder>getNullItem(IFolder.ITEM_TYPE) : parent;
		this.name = name == null ? "" : name; //$NON-NLS-1$
	}

	public static VersionablePathSegment create(ItemId<IFolder> parent, String name) {
		return new VersionablePathSegment(parent, name);
	}

	/**
	 * The segment of the given versionable: its parent folder and its name.
	 */
	public static VersionablePathSegment pathFor(IVersionable item) {
		IFolderHandle parentHandle = item.getParent();
		ItemId<IFolder> parentId = parentHandle == null ? ItemId.<IFolder>getNullItem(IFolder.ITEM_TYPE) : ItemId.<IFolder>create(parentHandle);
		return new VersionablePathSegment(parentId, item.getName());
	}

	/**
	 * The segment with no parent folder and no name.
	 */
	public static VersionablePathSegment emptyPath() {
		return EMPTY;
	}

	public ItemId<IFolder> getParent() {
		return parent;
	}

	public String getName() {
		return name;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof VersionablePathSegment))
			return false;
		VersionablePathSegment other = (VersionablePathSegment) obj;
		return name.equals(other.name) && parent.equals(other.parent);
	}

	public int hashCode() {
		return 31 * parent.hashCode() + name.hashCode();
	}

	public String toString() {
		return parent + "/" + name; //$NON-NLS-1$
	}
}
