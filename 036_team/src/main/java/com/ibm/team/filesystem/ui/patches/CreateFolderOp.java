/*
 * Patch operation that makes sure a folder exists at the path of the resource it is applied to.
 * Both autoResolve and verify go through doVerify, which reports a conflict when the folder is
 * missing but a resource already exists at that path, and autoResolve then creates the folder. The
 * op keeps no state, so save writes nothing and the Preferences constructor reads nothing.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.osgi.service.prefs.Preferences;

public class CreateFolderOp extends PatchOp {

	public CreateFolderOp() {
	}
	
	public CreateFolderOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
	}
	
	/**
	 * Returns early when the folder already exists, so applying the op again changes nothing.
	 * Verification runs before creation, so a conflict is thrown before the workspace is touched.
	 * Any exception from createPath, checked or not, is wrapped in a FileSystemClientException.
	 */
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException, PatchConflictException {
		IResource resource = moveResource.getResource();
		IContainer container = ResourceUtil.getContainer(resource.getFullPath());
		if (container.exists()) {
			return;
		}
		doVerify(moveResource);
		try {
			ResourceUtil.createPath(container, monitor);
		} catch (Exception e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * If the path exists but not as the folder handle, something else already occupies it, and
	 * that is reported as a conflict.
	 */
	private void doVerify(MovableResource moveResource) throws PatchConflictException {
		IResource resource = moveResource.getResource();
		IContainer container = ResourceUtil.getContainer(resource.getFullPath());
		if (container.exists()) {
			return;			
		}
		if (resource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, NLS.bind(Messages.CreateFolderOp_0, resource.getFullPath())));
		}
	}

	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
	}

	/**
	 * Only a conflict produces a non-OK status.
	 */
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			doVerify(path);
		} catch (PatchConflictException e) {
			return e.getStatus();
		}
		return Status.OK_STATUS;
	}

	@Override
	public boolean isCreate() {
		return true;
	}
}
