package com.ibm.team.internal.filesystem.ui.views.ce;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Represents a container entry in the tree viewer within the <code>ChangeSummaryView</code>. The entry has an
 * associated parent entry which represents the entry context.
 */
public class CombinedChangeSetsParentEntry {

	// Folders first, then by name (falling back to the fallback name)
	private static final Comparator<CombinedChangeSetsItemEntry> COMPARATOR = new Comparator<CombinedChangeSetsItemEntry>() {
		public int compare(CombinedChangeSetsItemEntry object1, CombinedChangeSetsItemEntry object2) {
			if (object1.getVersionableHandle() instanceof IFolderHandle) {
				if (!(object2.getVersionableHandle() instanceof IFolderHandle)) {
					return -1;
				}
			} else {
				if (object2.getVersionableHandle() instanceof IFolderHandle) {
					return 1;
				}
			}
			String name1 = object1.getName();
			String name2 = object2.getName();
			if (name1 == null) {
				name1 = object1.getFallbackName();
			}
			if (name2 == null) {
				name2 = object2.getFallbackName();
			}
			// Each entry needs a name or a fallback name. compareTo is case-sensitive, so "B"
			// sorts before "a".
			return name1.compareTo(name2);
		}
	};
	private final CombinedChangeSetsComponentEntry parent;
	private UUID folderItemId;
	private final String path;
	private final boolean pathInContext;
	private List<CombinedChangeSetsItemEntry> itemEntries;
	
	/**
	 * The parent and path must be non-null. The folder item id is set separately and may remain
	 * null.
	 */
	public CombinedChangeSetsParentEntry(CombinedChangeSetsComponentEntry parent, String path, boolean pathInContext) {
		itemEntries = new ArrayList<CombinedChangeSetsItemEntry>();
		Assert.isNotNull(parent);
		Assert.isNotNull(path);
		this.parent = parent;
		this.path = path;
		this.pathInContext = pathInContext;
	}

	/**
	 * Returns the parent entry of this entry.
	 * 
	 * @return The parent entry of this entry.
	 */
	public CombinedChangeSetsComponentEntry getParent() {
		return parent;
	}

	/**
	 * @return The UUID of the folder that this entry is built around. This may be null.
	 */
	public UUID getFolderItemId() {
		return folderItemId;
	}

	public void setFolderItemId(UUID folderItemId) {
		this.folderItemId = folderItemId;
	}

	public String getPath() {
		return path;
	}

	public boolean isPathInContext() {
		return pathInContext;
	}

	/**
	 * Reorders the entries in place. Until this is called, getItemEntries returns them in
	 * insertion order.
	 */
	public void sort() {
		Collections.sort(itemEntries, COMPARATOR);
	}

	public void addItemEntry(CombinedChangeSetsItemEntry itemEntry) {
		itemEntries.add(itemEntry);
	}

	public CombinedChangeSetsItemEntry[] getItemEntries() {
		return itemEntries.toArray(new CombinedChangeSetsItemEntry[itemEntries.size()]);
	}

	/**
	 * Identity is the folder item id alone, so path, parent and entries are ignored. All entries
	 * without a folder id are equal to each other.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((folderItemId == null) ? 0 : folderItemId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		CombinedChangeSetsParentEntry other = (CombinedChangeSetsParentEntry) obj;
		if (folderItemId == null) {
			if (other.folderItemId != null)
				return false;
		} else if (!folderItemId.equals(other.folderItemId))
			return false;
		return true;
	}
}
