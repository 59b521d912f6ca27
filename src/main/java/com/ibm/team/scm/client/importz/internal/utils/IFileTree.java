package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.importz.IImportChange;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Path-based view of the items being imported, edited through create, move and remove calls.
 */
public interface IFileTree {

	/*
	 * Look up an item handle by path.
	 */
	IVersionableHandle getItemHandle(String path);
	IVersionable getItem(String path);
	IFolder createFolder(String path);
	IFileItem createFile(String path);
	IVersionable move(String beforePath, String afterPath);
	IVersionable remove(String path);
	/**
	 * The empty-folder tracking calls this after a move or remove to decide whether the old parent
	 * is now empty.
	 */
	boolean hasChildren(String folderPath);

	/**
	 * May fail with a repository error.
	 */
	void prepareForChanges(List<IImportChange> changes, boolean readContentForAllFiles, boolean importingStream, IProgressMonitor monitor) throws TeamRepositoryException;

	/*
	 * Get list of child names under a given folder.
	 */
	Collection<String> getChildNames(String folderPath);
	/*
	 * Return true if we know the complete list of children in the given path.
	 */
	boolean areChilrenKnown(String path);

}
