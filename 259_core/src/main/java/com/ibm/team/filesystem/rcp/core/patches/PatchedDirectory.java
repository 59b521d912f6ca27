/*
 * Groups the patched files that share one parent repository path, holding them in an observable
 * set so bound listeners see files being added and removed. Removing a file also disposes that
 * file. Disposing the directory disposes every file and then the set, after which the set must not
 * be used.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;

import java.util.Iterator;

import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

public class PatchedDirectory {
	/**
	 * Built without an explicit realm, unlike the realm-bound sets in PatchedFile and
	 * PendingContentChange.
	 */
	private IObservableSet patchedFiles = new WritableSet();
	private VersionablePath directory;

	public PatchedDirectory(VersionablePath directory) {
		this.directory = directory;
	}

	public IObservableSet getPatchedFiles() {
		return patchedFiles;
	}

	public VersionablePath getDirectory() {
		return directory;
	}

	public boolean isEmpty() {
		return patchedFiles.isEmpty();
	}

	public void addFile(PatchedFile file) {
		patchedFiles.add(file);
	}

	public void removeFile(PatchedFile file) {
		patchedFiles.remove(file);
		// The file is disposed even when it was not in the set.
		file.dispose();
	}

	public void dispose() {
		for (Iterator iterator = patchedFiles.iterator(); iterator.hasNext();) {
			PatchedFile next = (PatchedFile)iterator.next();
			next.dispose();
		}
		patchedFiles.dispose();
	}
}
