/*
 * Wraps another IFileTree, passing every tree operation through unchanged while keeping a set of
 * folder paths that have become empty through the changes made here. Creating a folder marks it
 * empty and clears its parent. Creating a file or moving an item into a folder clears that folder.
 * Removing or moving an item out asks the wrapped tree whether the old parent still has children.
 * Callers read the result with getEmptyFolders.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.client.importz.utils.PathUtils;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

public class FileTreeWithEmptyFolderTracking implements IFileTree {

	private IFileTree wrappedTree;
	/**
	 * Changed only by the create, move and remove methods of this wrapper; entries are folder
	 * paths as passed in by callers.
	 */
	private final Set<String> emptyFolders = new HashSet<String>();

	public FileTreeWithEmptyFolderTracking(IFileTree tree) {
		super();
		wrappedTree = tree;
	}

	@Override
	public void prepareForChanges(List<IImportChange> changes, boolean fetchDeep, boolean directoriesSignificant, IProgressMonitor monitor) throws TeamRepositoryException {
		wrappedTree.prepareForChanges(changes, fetchDeep, directoriesSignificant, monitor);
	}

	@Override
	public IVersionableHandle getItemHandle(String path) {
		return wrappedTree.getItemHandle(path);
	}

	@Override
	public IVersionable getItem(String path) {
		return wrappedTree.getItem(path);
	}

	@Override
	public IFolder createFolder(String path) {
		IFolder folder = wrappedTree.createFolder(path);
		// The parent now holds a child, so it stops being empty; the new folder counts as empty
		// until something is created or moved under it.
		emptyFolders.remove(PathUtils.getParentFolderPath(path));
		emptyFolders.add(path);
		return folder;
	}

	@Override
	public IFileItem createFile(String path) {
		IFileItem file = wrappedTree.createFile(path);
		emptyFolders.remove(PathUtils.getParentFolderPath(path));
		return file;
	}

	@Override
	public IVersionable move(String beforePath, String afterPath) {
		IVersionable item = wrappedTree.move(beforePath, afterPath);
		// The destination parent gains a child, while the source parent may have just lost its
		// last one.
		emptyFolders.remove(PathUtils.getParentFolderPath(afterPath));
		testForEmptyFolder(beforePath);
		return item;
	}

	private void testForEmptyFolder(String beforePath) {
		String parent = PathUtils.getParentFolderPath(beforePath);
		if (!wrappedTree.hasChildren(parent)) {
			// A parent with an empty base name is never recorded.
			if (PathUtils.getBaseName(parent).length() > 0) {
				emptyFolders.add(parent);
			}
		}
	}

	@Override
	public IVersionable remove(String path) {
		IVersionable item = wrappedTree.remove(path);
		// If the removed item was a tracked empty folder, it must leave the set before its parent
		// is rechecked.
		emptyFolders.remove(path);
		testForEmptyFolder(path);
		return item;
	}

	@Override
	public boolean hasChildren(String folderPath) {
		return wrappedTree.hasChildren(folderPath);
	}

	public Set<String> getEmptyFolders() {
		// Returns a copy, so callers cannot change the tracked set.
		return new HashSet<String>(emptyFolders);
	}

	@Override
	public Collection<String> getChildNames(String folderPath) {
		return wrappedTree.getChildNames(folderPath);
	}

	@Override
	public boolean areChilrenKnown(String path) {
		return wrappedTree.areChilrenKnown(path);
	}
}
