/*
 * Pairs a folder path with the file paths added under it, in the order added, keeping duplicates.
 */
package com.ibm.team.internal.filesystem.ui.wizards.applypatch;

import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.List;

import org.eclipse.core.runtime.IPath;

class PatchFolder {
	IPath path;
	List<IPath> files = NewCollection.arrayList();

	public PatchFolder(IPath path) {
		this.path = path;
	}

	public void addFile(IPath newFile) {
		files.add(newFile);
	}

	/**
	 * Returns the live list, so callers' changes affect this folder.
	 */
	public List<IPath> getFiles() {
		return files;
	}

	public IPath getPath() {
		return path;
	}

}
