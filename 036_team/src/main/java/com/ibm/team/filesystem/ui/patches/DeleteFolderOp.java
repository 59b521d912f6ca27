/*
 * Patch operation that deletes the folder at the resource's path, but only while the folder is
 * empty. doVerify raises a PatchConflictException when the folder still has members. It wraps any
 * other CoreException from listing the members in a FileSystemClientException. autoResolve runs
 * doVerify before deleting, and verify turns the outcome into a status. No state is kept, so save
 * and the Preferences constructor do nothing.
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
import org.osgi.service.prefs.Preferences;

public class DeleteFolderOp extends PatchOp {

	public DeleteFolderOp() {
	}
	
	public DeleteFolderOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
	}
	
	/**
	 * A missing folder counts as already deleted. delete is called with force set to false, so
	 * Eclipse refuses the deletion when the folder is out of sync with the file system. That
	 * failure is wrapped like any other.
	 */
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException,
			PatchConflictException {
		IResource resource = moveResource.getResource();
		IContainer container = ResourceUtil.getContainer(resource.getFullPath());
		if (!container.exists()) {
			return;
		}
		doVerify(moveResource);
		try {
			container.delete(false, monitor);
		} catch (Exception e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	public void save(Preferences whereToSave, IProgressMonitor monitor) throws CoreException {
	}

	/**
	 * A conflict becomes the returned status. A failure while listing members is only logged, and
	 * verify still returns OK.
	 */
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			doVerify(path);
		} catch (PatchConflictException e) {
			return e.getStatus();
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
		}
		return Status.OK_STATUS;
	}

	private void doVerify(MovableResource moveResource) throws PatchConflictException, FileSystemClientException {
		IResource resource = moveResource.getResource();
		IContainer container = ResourceUtil.getContainer(resource.getFullPath());
		if (!container.exists()) {
			return;			
		}
		try {
			if (container.members().length == 0) {
				return;
			}

			// This throw is caught by the CoreException handler below. That handler rethrows a
			// conflict unchanged and wraps every other CoreException.
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.DeleteFolderOp_0));
		} catch (CoreException e) {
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
}
