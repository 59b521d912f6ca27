package com.ibm.team.filesystem.common.changemodel;

import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

/**
 * The change of one versionable: its state before (initial) and after (final) the change.
 */
public final class FileChange {

	private final FileState initial;
	private final FileState fin;
	private final SiloedItemId<IVersionable> itemId;

	public FileChange(FileState initial, FileState fin, SiloedItemId<IVersionable> itemId) {
		this.initial = initial;
		this.fin = fin;
		this.itemId = itemId;
	}

	public FileState getInitial() {
		return initial;
	}

	public FileState getFinal() {
		return fin;
	}

	/**
	 * Raw, so that callers may take it as the id of the kind of item they know it to be.
	 */
	@SuppressWarnings("rawtypes")
	public SiloedItemId getSiloedItemId() {
		return itemId;
	}

	/**
	 * Whether the changed item is a folder.
	 */
	public boolean isFolder() {
		ItemId<IVersionable> id = getItemId();
		return id != null && IFolder.ITEM_TYPE.equals(id.getItemType());
	}

	public ItemId<IVersionable> getItemId() {
		return itemId == null ? null : itemId.getItemId();
	}

	/**
	 * The state on the requested side (before if true, else after), or the state on the other
	 * side if the requested one is deleted.
	 */
	public FileState getNonDeleted(boolean before) {
		FileState preferred = before ? initial : fin;
		if (preferred.isDeleted())
			return before ? fin : initial;
		return preferred;
	}

	/**
	 * The change that undoes this one.
	 */
	FileChange reverse() {
		return new FileChange(fin, initial, itemId);
	}

	/**
	 * This change followed by the given change of the same item.
	 */
	FileChange then(FileChange next) {
		return new FileChange(initial, next.fin, itemId);
	}
}
