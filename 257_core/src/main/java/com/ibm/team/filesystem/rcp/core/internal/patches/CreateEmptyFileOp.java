/*
 * Patch operation that creates a new empty file and conflicts if anything already exists at the
 * resource. It stores nothing, so restoring and saving are no-ops, and isCreate reports it as a
 * creation.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class CreateEmptyFileOp extends AbstractTrivialOp {
        
    public CreateEmptyFileOp() {
        super();
    }

    public CreateEmptyFileOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        super();
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Verifying first means an existing resource raises a conflict instead of reaching
        // createFile.
        doVerify(resource, progress.newChild(1));
        try {
            resource.createFile(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(49)), progress.newChild(50));
        } catch (Exception e) {
            // Failures while creating are wrapped as FileSystemClientException; conflicts come
            // only from doVerify above.
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Any existing resource, whatever its type, conflicts; the full path is only computed for
        // the message.
        if (resource.exists(progress.newChild(1))) {
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_0, resource.getFullPath(progress.newChild(1)))));
        }
    }

    @Override
    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {}

    @Override
    public boolean isCreate() {
        return true;
    }
}
