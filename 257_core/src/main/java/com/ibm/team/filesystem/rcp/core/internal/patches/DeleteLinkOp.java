/*
 * Patch operation that removes a symbolic link, does nothing if the resource is already gone and
 * conflicts if something other than a link is there. It holds no state, so the restoring
 * constructor ignores its context.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class DeleteLinkOp extends AbstractTrivialOp {
    
    public DeleteLinkOp() {
        super();
    }

    public DeleteLinkOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
        super();
    }

    @Override
    public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException, TeamRepositoryException {
        // Three ticks in all: one each for the existence check, verification and deletion.
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        
        // Only an existing resource is verified and deleted; a missing one counts as already
        // removed.
        if (resource.exists(progress.newChild(1))) { 
            doVerify(resource, progress.newChild(1));
            resource.delete(progress.newChild(1));
        }
    }

    @Override
    protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, 3);
        
        if (!resource.exists(progress)) {
            return;
        }
        
        final ResourceType resourceType = resource.getResourceType(progress.newChild(1));
        // Any type other than SYMBOLIC_LINK, including null, conflicts, so this op never deletes a
        // file or folder.
        if (resourceType != ResourceType.SYMBOLIC_LINK) {
            // The message shows the path in the platform's own separator form through toOSString.
            throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.DeleteLinkOp_0, 
                                                                                 resource.getFullPath(progress.newChild(1)).toOSString()))); 
        }
    }

}
