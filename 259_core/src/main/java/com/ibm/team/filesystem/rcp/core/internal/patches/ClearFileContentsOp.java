/*
 * Empties the contents of an existing file. verify and autoResolve share doVerify, which reports a
 * conflict when the target is missing or is a folder, and autoResolve then writes an empty stream
 * as the file's new contents. Both streams are the shared empty provider, isModify reports true,
 * and the deserializing constructor reads no state.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ClearFileContentsOp extends AbstractTrivialOp {
    public ClearFileContentsOp() {
    }

    public ClearFileContentsOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
    }

    /**
     * The progress is split between opening the empty stream and writing it. Conflicts from
     * doVerify are thrown before the try block and so reach the caller unwrapped; any failure
     * while writing becomes a FileSystemClientException.
     */
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        doVerify(resource);
        try {
            resource.setContents(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(50)), progress.newChild(50));
        } catch (Exception e) {
            throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    /**
     * Existence is checked first, so a missing path gets the _1 message and the folder check only
     * runs for resources that exist.
     */
    private void doVerify(MovableResource resource) throws PatchConflictException {
        if (!resource.exists())
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_1, resource.getFullPath().toString())));
        if (resource.isFolder())
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_0, resource.getFullPath().toString())));
    }

    /**
     * Turns a conflict into its status instead of throwing it, and returns OK otherwise.
     */
    public IStatus verify(MovableResource path, IProgressMonitor monitor) {
        try {
            doVerify(path);
        } catch (PatchConflictException e) {
            return e.getStatus();
        }
        return Status.OK_STATUS;
    }

    public boolean isModify() {
        return true;
    }

    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }

    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemClientException {
        return EmptyInputStreamProvider.getDefault();
    }
}
