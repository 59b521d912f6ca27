/*
 * Empties an existing workspace file. verify and autoResolve share doVerify, which requires the
 * resource to be an IFile that exists; autoResolve then writes an empty stream as the file's
 * contents. The op keeps no state, so save writes nothing and the saved-state constructor reads
 * nothing.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

/**
 * An operation to clear the contents of an existing file.
 * 
 */
public class ClearFileContentsOp extends PatchOp {

	public ClearFileContentsOp() {
		super();
	}
	
	/**
	 * Nothing is read from the saved state because save stores nothing.
	 */
	public ClearFileContentsOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
	}

	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		IResource resource = moveResource.getResource();
		// throws exception if verify fails
		doVerify(moveResource);
		
		IFile theFile = (IFile) resource;
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try {
			// Uses force false and keepHistory true, so the previous contents stay in local
			// history. Any failure, including one opening the empty stream, becomes a
			// FileSystemClientException.
			theFile.setContents(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(50)), false, true, progress.newChild(50));
		} catch (Exception e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * The type is checked before existence, so a folder at the path reports the not-a-file message
	 * even when it exists.
	 */
	private void doVerify(MovableResource moveResource) throws PatchConflictException {
		IResource resource = moveResource.getResource();
		if(!(resource instanceof IFile)) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_0, resource.getFullPath().toString())));
		}

		if(!resource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_1, resource.getFullPath().toString())));
		}
	}
	/**
	 * Conflicts become the returned status, and nothing is logged.
	 */
	@Override
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			doVerify(path);
			return Status.OK_STATUS;
		} catch (PatchConflictException e) {
			return e.getStatus();
		}
	}

	/**
	 * Nothing is stored, because the op can be rebuilt without any saved state.
	 */
	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
	}

}
