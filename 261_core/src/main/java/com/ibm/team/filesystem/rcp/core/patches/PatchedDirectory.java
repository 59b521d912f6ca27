/*
 * Holds one observable set of patched files for a single parent VersionablePath;
 * PendingContentChange creates one per parent and drops it once isEmpty returns true.
 */
package com.ibm.team.filesystem.rcp.core.patches;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;

import org.eclipse.core.databinding.observable.set.IObservableSet;
import org.eclipse.core.databinding.observable.set.WritableSet;

/**
 * Groups the patched files that share one parent directory.
 */
public class PatchedDirectory {
	private IObservableSet patchedFiles;
	private VersionablePath directory;

	public PatchedDirectory(VersionablePath directory) {
		// No realm is passed, so this set uses the current default realm rather than the realm of
		// its change.
		this.patchedFiles = new WritableSet(); 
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
	
	public void removeFile(PatchedFile hunk) {
		patchedFiles.remove(hunk);
	}
}
