/*
 * Deletes a folder. The op is idempotent when the folder is already gone and conflicts when the
 * folder still holds non-derived children. Nothing is saved or read from the serialization
 * context, and both content streams are empty.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class DeleteFolderOp extends AbstractTrivialOp {

	public DeleteFolderOp() {
		super();
	}

	public DeleteFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
		// No state for DeleteFolderOp
	}

	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException, TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// A missing folder counts as already deleted, so the op succeeds without verifying.
		if (!moveResource.exists(progress.newChild(1))) // already deleted
			return;
		// Verify and the existence check get 1 unit each, and the delete takes the remaining 98.
		doVerify(moveResource, progress.newChild(1));
		moveResource.delete(progress.newChild(98));
	}

	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
		// No state for DeleteFolderOp
	}

	@Override
	protected void doVerify(MovableResource resource, IProgressMonitor progress) throws PatchConflictException, FileSystemException {
		// The existence check is repeated so that doVerify gives the same answer when it is called
		// on its own.
		if (!resource.exists(progress)) // already deleted
			return;
		try {
			// Only derived children may remain, so any non-derived child blocks the delete.
			if (resource.hasNonderivedChildren())
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.DeleteFolderOp_0));
		} catch (CoreException e) {
			// A CoreException from inspecting the children is converted into the declared file
			// system exception.
			throw FileSystemStatusException.fromCoreException(null, e);
		}
	}

	@Override
	public boolean isDelete() {
		// Always true, so callers classify this op as a deletion.
		return true;
	}

	@Override
	public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}

	@Override
	public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
		return EmptyInputStreamProvider.getDefault();
	}
}
