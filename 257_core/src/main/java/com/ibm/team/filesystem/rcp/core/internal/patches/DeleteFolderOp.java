/*
 * Patch operation that removes a folder, treats an already missing resource as done and conflicts
 * while the folder still holds non-derived children. It stores no state, so restoring and saving
 * do nothing, and the before and after streams are empty.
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
import org.eclipse.core.runtime.SubMonitor;

public class DeleteFolderOp extends AbstractTrivialOp {
    
    public DeleteFolderOp() {
        super();
    }

    public DeleteFolderOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        super();
    }

    @Override
    public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // An absent folder counts as already deleted, so applying the op twice does not fail.
        if (!moveResource.exists(progress.newChild(1))) { return; }
        
        doVerify(moveResource, progress.newChild(1));
        // Deletion runs only after verification has found no non-derived children.
        moveResource.delete(progress.newChild(98));
    }

    @Override
    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {}

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor progress) throws PatchConflictException,  FileSystemClientException {
        // A missing resource passes verification, consistent with autoResolve treating it as done.
        if (!resource.exists(progress)) { return; }
        try {
            // A folder that still has non-derived children is a conflict, so only folders whose
            // remaining children are all derived are deleted.
            if (resource.hasNonderivedChildren()) {
                throw new PatchConflictException(StatusUtil.newStatus(this, Messages.DeleteFolderOp_0));
            }
        } catch (CoreException e) {
            // Keeps a conflict raised inside the try as a conflict instead of wrapping it, like
            // other CoreExceptions, as a FileSystemClientException.
            if (e instanceof PatchConflictException) {
                throw (PatchConflictException) e;
            }
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }
    
    

    @Override
    public boolean isDelete() {
        return true;
    }

    @Override
    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }

    @Override
    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }

}
