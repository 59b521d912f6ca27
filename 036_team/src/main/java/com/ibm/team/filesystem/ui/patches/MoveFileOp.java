/*
 * Patch operation that moves a file to a target path held in a PatchPath. The constructor copies
 * the segments of the given versionable path but roots them at a null file item from the same
 * component, and it keeps the estimated file path. save and the Preferences constructor write and
 * read that target under the targetpath node. doVerify resolves the target to a workspace resource
 * and reports conflicts. autoResolve then creates the target's parent path and moves the resource,
 * while verify turns failures into a status.
 */
package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.resources.ResourceUtil;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchPath;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class MoveFileOp extends PatchOp {

	/**
	 * Name of the preferences child node for the target. save and the restoring constructor must
	 * use the same name, or a saved op cannot be reloaded.
	 */
	private static final String ATTR_TARGETPATH = "targetpath"; //$NON-NLS-1$
	/**
	 * Set by both constructors and never reassigned afterwards.
	 */
	private PatchPath targetPath;

	public MoveFileOp(PatchPath targetPath) {
		IPath goodPath = targetPath.getEstimatedFilePath();
		VersionablePath originalPath = targetPath.getVersionablePath();
		// Keep the segments, but root the path at a null file item from the same component
		List<VersionablePathSegment> segments = (List<VersionablePathSegment>) NewCollection.arrayList();
		for (int idx = 0; idx < originalPath.segmentCount(); idx++) {
			segments.add(originalPath.segment(idx));
		}
		// Only the root item changes. The segments, the component and the absolute flag all come
		// from the original path.
		VersionablePath path = VersionablePath.create(segments, SiloedItemId.create(ItemId.getNullItem(IFileItem.ITEM_TYPE), originalPath.getSiloedItemId().getComponent()), originalPath.isAbsolute());
		this.targetPath = new PatchPath(goodPath, path);
	}
	
	/**
	 * Expects a targetpath child node written earlier by save.
	 */
	public MoveFileOp(Preferences savedState, IProgressMonitor monitor) throws CoreException {
		targetPath = PatchPath.load(savedState.node(ATTR_TARGETPATH));
	}
	
	/**
	 * Progress is split 20 for creating the parent and 70 for the move. Verification runs first,
	 * so a conflict aborts before anything is created or moved.
	 */
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException,
			PatchConflictException {
		final SubMonitor progress = SubMonitor.convert(monitor, 100);
		IResource targetResource = doVerify(moveResource);
	
		try {
			ResourceUtil.createPath(targetResource.getParent(), progress.newChild(20));
			// Move needs to create path
			moveResource.move(targetResource.getFullPath(), false, progress.newChild(70));
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}
	
	/**
	 * Checks run in this order: the target resolves without a repository error, it maps to a
	 * resource, the source exists, and the target does not exist yet. The first check that fails
	 * becomes a PatchConflictException with its own message. A repository error is logged before
	 * it is reported as a conflict.
	 */
	private IResource doVerify(MovableResource moveResource) throws PatchConflictException, FileSystemClientException {
		IResource targetResource;
		try {
			targetResource = targetPath.getResource(null);
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_1));
		}
		if (targetResource == null) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_2));
		}
		if (!moveResource.getResource().exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_3));
		}
		if (targetResource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_4));
		}
		if (targetResource instanceof IProject) {
			if (!(targetResource instanceof IProject)) {
				throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_5));
			}
		}
		return targetResource;
	}

	public PatchPath getTargetPath() {
		return targetPath;
	}
	
	/**
	 * Writes the target under the same child node name that the Preferences constructor reads.
	 */
	public void save(Preferences whereToSave, IProgressMonitor monitor)
			throws CoreException {
		targetPath.save(whereToSave.node(ATTR_TARGETPATH));
	}

	/**
	 * Unlike the folder ops, a FileSystemClientException here is both logged and returned as a
	 * status instead of yielding OK.
	 */
	public IStatus verify(MovableResource path, IProgressMonitor monitor) {
		try {
			doVerify(path);
		} catch (PatchConflictException e) {
			return e.getStatus();
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
		return Status.OK_STATUS;
	}

}
