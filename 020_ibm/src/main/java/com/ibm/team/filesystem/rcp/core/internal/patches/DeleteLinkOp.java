/*
 * Removes a symbolic link. It returns quietly when nothing exists at the path and conflicts when
 * the existing resource is not a symbolic link. There is no state, so the saved context is ignored
 * on both load and save.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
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
		super(); // No state for this PatchOp
	}
	
	@Override
	public void autoResolve(MovableResource resource, IProgressMonitor monitor) throws FileSystemException, PatchConflictException, TeamRepositoryException {
		// Three units are used, one each for the existence check, verify and delete.
		SubMonitor progress = SubMonitor.convert(monitor, 3);
		if(!resource.exists(progress.newChild(1))) {// already deleted
			return;
		}
		doVerify(resource, progress.newChild(1));
		resource.delete(progress.newChild(1));
	}
	@Override
	public boolean isDelete() {
		return true;
	}
	@Override
	protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 3);

		// This check lets doVerify succeed on its own when the link is already gone.
		if(!resource.exists(progress)) {// already deleted
			return;
		}
        ResourceType resourceType = resource.getResourceType(progress.newChild(1));
		// Any other type conflicts, including a null type, which is stricter than
		// ClearFileContentsOp where a null type passes.
		if(resourceType != ResourceType.SYMBOLIC_LINK) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.DeleteLinkOp_0,  
					  resource.getFullPath(progress.newChild(1)).toOSString())));
		}
	}
}
