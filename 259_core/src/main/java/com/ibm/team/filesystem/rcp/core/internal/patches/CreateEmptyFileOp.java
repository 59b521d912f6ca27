/*
 * Creates a new, empty file and treats any existing resource at the target as a conflict. verify
 * and autoResolve share doVerify. isCreate reports true, save writes nothing, and the
 * deserializing constructor reads nothing, since the op has no state.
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
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class CreateEmptyFileOp extends AbstractTrivialOp {
    public CreateEmptyFileOp() {
    }

    public CreateEmptyFileOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
    }

    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        // Verification runs before the monitor is converted, so a conflict is thrown before any
        // progress is reported.
        doVerify(resource);
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            // The progress is split between opening the empty stream and creating the file; any
            // failure is wrapped in a FileSystemClientException.
            resource.createFile(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(50)), progress.newChild(50));
        } catch (Exception e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Any existing resource counts as a conflict, whether it is a file or a folder.
     */
    private void doVerify(MovableResource resource) throws PatchConflictException {
        if (resource.exists())
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateEmptyFileOp_0, resource.getFullPath())));
    }

    public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
    }

    public IStatus verify(MovableResource path, IProgressMonitor monitor) {
        try {
            doVerify(path);
        } catch (PatchConflictException e) {
            return e.getStatus();
        }
        return Status.OK_STATUS;
    }

    public boolean isCreate() {
        return true;
    }
}
