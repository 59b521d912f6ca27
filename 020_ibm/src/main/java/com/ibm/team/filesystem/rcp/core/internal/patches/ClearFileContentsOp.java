/*
 * Empties an existing file in place. autoResolve first verifies that something exists at the path
 * and that it is a file or has no known type, then writes empty contents. No state is kept, so the
 * deserializing constructor ignores the saved context and nothing needs saving. The before and
 * after streams are both empty.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.internal.repository.rcp.streams.EmptyInputStreamProvider;
import com.ibm.team.repository.common.utils.IInputStreamProvider;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class ClearFileContentsOp extends AbstractTrivialOp {
    
    public ClearFileContentsOp() {
        super();
    }
    
    public ClearFileContentsOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        super(); // No state for this PatchOp
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException {
        // The 100 units are split as 5 for verify, 2 for the shareable, 3 for the file options, 40
        // for opening the stream and 50 for the write, which adds up to the full 100.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // Check to see if we should try to resolve this file
        doVerify(resource, progress.newChild(5));
                
        // Replace the existing file's contents with empty contents
        try {
			// The options are derived from the resource's own shareable with a false flag. The
			// empty input stream is opened before setContents runs.
			resource.setContents(CoreShareablesUtil.getFileOptions(false, resource.getShareable(progress.newChild(2)), progress.newChild(3)),
			        EmptyInputStreamProvider.getDefault().getInputStream(progress.newChild(40)), new Shed(null), progress.newChild(50));
		} catch (IOException e) {
            // An IOException from opening or writing the stream is rethrown as a
            // FileSystemException, so callers only see the declared types.
            throw new FileSystemException(e);
		}

    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
        // Each check takes 25 of the 100 units, and a failing branch spends one more 25 on
        // resolving the path for its message.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        // Verify that there is a file to clear out at the given path
        if (!resource.exists(progress.newChild(25))) {
            // A missing resource is a conflict, because there is no file whose contents could be
            // cleared.
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.ClearFileContentsOp_1, resource.getFullPath(progress.newChild(25)).toString())));
        }
        
        // A null resource type is accepted; any other type than a file conflicts.
        ResourceType resourceType = resource.getResourceType(progress.newChild(25));
        if (resourceType != ResourceType.FILE && resourceType != null) {
            // For example, a folder or symbolic link at the path ends up here, while a FILE type
            // or a null type passes verification.
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind("{0}", resource.getFullPath(progress.newChild(25)).toString()))); //$NON-NLS-1$
        }
    }
    
    @Override
    public boolean isModify() {
        // Always true, since the file stays in place and only its contents change.
        return true;
    }

    @Override
    public IInputStreamProvider getAfterStream(IProgressMonitor monitor) throws FileSystemException {
        // Both sides report empty content.
        return EmptyInputStreamProvider.getDefault();
    }

    @Override
    public IInputStreamProvider getBeforeStream(IProgressMonitor monitor) throws FileSystemException {
        return EmptyInputStreamProvider.getDefault();
    }
}
