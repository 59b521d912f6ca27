/*
 * Patch operation that empties an existing file: it checks that the resource exists and is not
 * some other type, then writes the empty stream over its contents. It keeps no state, so the
 * restoring constructor ignores the saved context, and both the before and after streams report
 * empty contents.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ClearFileContentsOp extends AbstractTrivialOp {
    
    public ClearFileContentsOp() {
        super();
    }

    /**
     * Nothing is read from savedState because the op carries no fields.
     */
    public ClearFileContentsOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        super();
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Verification runs before writing, so a missing resource or a non-file raises
        // PatchConflictException and the contents are left untouched.
        doVerify(resource, progress.newChild(5));
        try {
            resource.setContents(EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(45)), progress.newChild(50));
        } catch (Exception e) {
           // Any failure while opening the empty stream or writing is wrapped as
           // FileSystemClientException; conflicts come only from doVerify, which runs outside the
           // try.
           throw new FileSystemClientException(StatusUtil.newStatus(this, e));
        }
    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // A missing resource is a conflict, since there is nothing to clear.
        if (!resource.exists(progress.newChild(25))) {
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_1, resource.getFullPath(progress.newChild(25)).toString()))); 
        }
        
        ResourceType resourceType = resource.getResourceType(progress.newChild(25));
        // A null type passes; only a known type other than FILE, such as a folder or link,
        // conflicts, with just the path as the message.
        if (resourceType != ResourceType.FILE && resourceType != null) { //null means file does not exist
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind("{0}", resource.getFullPath(progress.newChild(25)).toString()))); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isModify() {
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
