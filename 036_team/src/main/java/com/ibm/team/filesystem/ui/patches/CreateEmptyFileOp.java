/*
 * Creates a new empty workspace file. doVerify, shared by verify and autoResolve, requires the
 * resource to be missing and to be an IFile; autoResolve then creates the file from an empty
 * stream with force set to true. isCreate always reports true. The op keeps no state, so save
 * writes nothing and the saved-state constructor reads nothing.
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
 * An operation to create a new empty file.
 * 
 */
public class CreateEmptyFileOp extends PatchOp {

	public CreateEmptyFileOp() {
		super();
	}
	
	/**
	 * Nothing is read from the saved state, since save stores nothing.
	 */
	public CreateEmptyFileOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
		
	}

	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		IResource resource = moveResource.getResource();
		// throws exception if verify fails
		doVerify(moveResource);
		
		IFile file = (IFile) resource;
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// creates the file
		try {
			// Parent folders are not created here. Any failure from create, such as a missing
			// parent folder, is wrapped in a FileSystemClientException.
			file.create(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(50)), true, progress.newChild(50));
		} catch (Exception e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * Existence is checked first, so any existing resource at the path, file or folder, reports
	 * the already-exists message before the type is checked.
	 */
	private void doVerify(MovableResource moveResource) throws PatchConflictException {
		IResource resource = moveResource.getResource();
		if(resource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_0, resource.getFullPath())));
		}
		
		if(!(resource instanceof IFile)) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_1, resource.getFullPath())));
		}
	}

	/**
	 * Nothing is stored, because the op needs no data to be rebuilt.
	 */
	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
	}
	/**
	 * A conflict is returned as its status and not logged. A passing check does not guarantee that
	 * the create will succeed.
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
	
	@Override
	public boolean isCreate() {
		return true;
	}
}
