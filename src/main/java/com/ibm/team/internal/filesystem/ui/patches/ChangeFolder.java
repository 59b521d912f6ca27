package com.ibm.team.internal.filesystem.ui.patches;

import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.repository.rcp.common.collection.CollectionUtil;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Groups file changes under one folder: changes inside the folder, and separately changes to the
 * folder itself.
 */
public class ChangeFolder {

	private SiloedItemId<IFolder> path;
	private Set<FileChange> changes = NewCollection.hashSet();
	private Set<FileChange> folderChanges = new HashSet<FileChange>();
	
	public ChangeFolder(SiloedItemId<IFolder> path) {
		this.path = path;
	}
	
	/**
	 * Add a change which indicates a change to the folder itself (or the
	 * containment of this folder within its parent). Only accepts changes to
	 * the folder itself (not files contained within it).
	 */
	public void addFolderChange(FileChange toAdd) {
		// Rejects any change whose siloed id differs from this folder's, so folderChanges only
		// ever holds changes to this folder.
		if (!toAdd.getSiloedItemId().equals(path)) {
			throw new IllegalArgumentException("addFolderChange may only be used to add changes to the folder itself"); //$NON-NLS-1$
		}
		folderChanges.add(toAdd);
	}
	
	/**
	 * Get changes which represent changes to the folder itself
	 */
	public Set<FileChange> getFolderChanges() {
		// Returns the live set, unlike getChanges which returns an unmodifiable view.
		return folderChanges;
	}
	
	/**
	 * Add a change contained in this folder to the set of changes contained by
	 * this folder.
	 */
	public void addChange(FileChange toAdd) {
		changes.add(toAdd);
	}
	
	/**
	 * Add a set of changes contained in this folder to the set of changes
	 * contained by this folder.
	 */
	public void addChanges(Collection<FileChange> toAdd) {
		changes.addAll(toAdd);
	}
	
	/**
	 * @return An unmodifiable view of the changes contained in this folder.
	 */
	public Set<FileChange> getChanges() {
		return Collections.unmodifiableSet(changes);
	}
	
	public SiloedItemId<IFolder> getPath() {
		return path;
	}
	
	/**
	 * @return A list of changes grouped by the folders that they affect.  Changes to files are collected by their parent folder,
	 * and changes to folders are collected by the folder itself.
	 */
	static public List<ChangeFolder> computeChanges(Collection<FileChange> changes) {
		Map<SiloedItemId<IFolder>, List<FileChange>> changesByFolder = NewCollection.hashMap();
		Map<SiloedItemId<IFolder>, List<FileChange>> changesToFolders = NewCollection.hashMap();
		for (FileChange next : changes) {
			if (next.isFolder()) {
				// A folder change is keyed by its own id, so it lands in that folder's
				// folderChanges.
				SiloedItemId<IFolder> folder = (SiloedItemId<IFolder>) next.getSiloedItemId();
				CollectionUtil.addToMapOfLists(changesToFolders, folder, next);
			} else {
				// A file change is keyed by the parent of its getNonDeleted(false) path, within
				// the change's own component.
				SiloedItemId<IFolder> folder = SiloedItemId.create(next.getNonDeleted(false).getPath().getParent(), next.getSiloedItemId().getComponent());
				CollectionUtil.addToMapOfLists(changesByFolder, folder, next);
			}
		}
		//Collect the set of all folders referenced by at least one change
		Set<SiloedItemId<IFolder>> allFolders = new HashSet<SiloedItemId<IFolder>>();
		// The union ensures a folder with only contained changes, or only changes to itself, still
		// gets exactly one ChangeFolder.
		allFolders.addAll(changesByFolder.keySet());
		allFolders.addAll(changesToFolders.keySet());
		//Create a folder object for each folder which has at least one change path, and initialize it with changes in or to that folder
		List<ChangeFolder> result = NewCollection.arrayList();
		// Result order follows HashSet iteration and is unspecified.
		for (SiloedItemId<IFolder> nextPath : allFolders) {
			ChangeFolder nextFolder = new ChangeFolder(nextPath);
			List<FileChange> nextChanges = changesByFolder.get(nextPath);
			if (nextChanges != null)
				nextFolder.addChanges(nextChanges);
			List<FileChange> folderChanges = changesToFolders.get(nextPath);
			if (folderChanges != null)
				nextFolder.addFolderChanges(folderChanges);
			result.add(nextFolder);
		}
		return result;
	}

	/**
	 * Add changes which represent changes to this folder
	 */
	public void addFolderChanges(Collection<FileChange> folderChanges) {
		for (FileChange next : folderChanges) {
			addFolderChange(next);
		}
	}

	/**
	 * Uses only changes and path, not folderChanges, so folders that differ only in changes to
	 * themselves are equal. The hash follows the mutable change set and changes whenever a change
	 * is added.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((changes == null) ? 0 : changes.hashCode());
		result = prime * result + ((path == null) ? 0 : path.hashCode());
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
		ChangeFolder other = (ChangeFolder) obj;
		if (changes == null) {
			if (other.changes != null)
				return false;
		} else if (!changes.equals(other.changes))
			return false;
		if (path == null) {
			if (other.path != null)
				return false;
		} else if (!path.equals(other.path))
			return false;
		return true;
	}
}
