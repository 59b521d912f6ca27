/*
 * Deletes a folder unless it holds non-derived children. A target that does not exist needs no
 * work and passes verification. doVerify raises a conflict when non-derived children are found and
 * wraps any error from checking them. verify returns the conflict's status, but only logs other
 * failures and still answers OK.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

public class DeleteFolderOp extends AbstractTrivialOp {
    public DeleteFolderOp() {
    }

    public DeleteFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
    }

    /**
     * All of the progress goes to the delete call.
     */
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Returning before doVerify means a folder that is already gone is treated as success, not
        // a conflict.
        if (!moveResource.exists())
            // No work is required
            return;
        doVerify(moveResource);
        try {
            // CoreException and TeamRepositoryException from the delete are both wrapped in a
            // FileSystemClientException.
            moveResource.delete(progress.newChild(100));
        } catch (CoreException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        } catch (TeamRepositoryException e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
    }

    public IStatus verify(MovableResource path, IProgressMonitor monitor) {
        try {
            doVerify(path);
        } catch (PatchConflictException e) {
            return e.getStatus();
        } catch (FileSystemClientException e) {
            // The failure is logged and verify still returns OK; autoResolve runs doVerify again,
            // where the same failure is thrown.
            StatusUtil.log(this, e);
            // ignore
        }
        return Status.OK_STATUS;
    }

    private void doVerify(MovableResource resource) throws PatchConflictException, FileSystemClientException {
        if (!resource.exists()) 
            return;
        // The catch below also receives the PatchConflictException thrown here, so it is rethrown
        // as it is rather than wrapped.
        try {
            if (resource.hasNonderivedChildren())
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.DeleteFolderOp_0));
        } catch (CoreException e) {
            if (e instanceof PatchConflictException)
                throw (PatchConflictException) e;
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Marks the op as a deletion.
     */
    public boolean isDelete() {
        return true;
    }

    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }

    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }
}
