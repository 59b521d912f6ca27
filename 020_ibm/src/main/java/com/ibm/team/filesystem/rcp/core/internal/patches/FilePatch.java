package com.ibm.team.filesystem.rcp.core.internal.patches;

import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Patch for a single file, with its target path, its hunks and the ability to apply itself to a
 * storage.
 */
public abstract class FilePatch {
	
	
	public abstract IPath getTargetPath();
	/**
     * Apply this patch to the given storage
     */
	public abstract FilePatchResult apply(IStorage storage, IProgressMonitor monitor);
	
	/**
	 * Return the patch hunks that make up this patch
	 * @return the patch hunks
	 */
	public abstract Hunk[] getHunks(IStorage storage, IProgressMonitor monitor);
	
}
