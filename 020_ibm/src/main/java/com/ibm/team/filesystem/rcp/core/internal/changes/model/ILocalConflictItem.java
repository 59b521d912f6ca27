/*
 * Declares a conflict held in a local sandbox, giving its relative location, its unresolved parent
 * folder, the sandbox itself and the underlying ILocalConflict.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalConflict;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public interface ILocalConflictItem extends IAbstractConflictItem {

	/**
	 * @return workspace-relative path to the conflict
	 * @see org.eclipse.core.resources.IResource
	 */
	public IRelativeLocation getLocalPath();

	public IUnresolvedFolder getParent();

	public ISandbox getSandbox();
	
	public ILocalConflict getLocalConflict();
	
	/**
	 * Reports the outcome as an IStatus but can also throw file system, I/O or repository
	 * exceptions, so callers must handle both paths.
	 */
	public IStatus performAutoMerge(IProgressMonitor monitor) throws FileSystemException, IOException, TeamRepositoryException;
	
	public IVersionableHandle getDeletedDuringReplay() ;

}
