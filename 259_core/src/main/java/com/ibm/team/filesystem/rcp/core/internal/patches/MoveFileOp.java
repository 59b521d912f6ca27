/*
 * Describes a patch operation that moves an existing resource to a target versionable path. The
 * public constructor rebuilds that path with a null file item id, keeping its segments, component
 * and its absolute and resolved flags. The path and an order number are saved to and reloaded from
 * preferences. Both verify and autoResolve run doVerify, which resolves the target and rejects the
 * move when the target cannot be resolved, the source is missing or the target already exists.
 * autoResolve then moves the source to the target's full path. Equality and hashing use only the
 * order and the target path.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.InternalPreferencesUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchPath;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.preferences.SerializationContext;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

public class MoveFileOp extends PatchOp {

	/**
	 * Built by the public constructor, this always carries a null file item id; the saved-state
	 * constructor keeps whatever path was loaded.
	 */
	private VersionablePath targetPath;
	private static final String ATTR_TARGETPATH="targetpath"; //$NON-NLS-1$
	private static final String ATTR_ORDER = "order"; //$NON-NLS-1$
	/**
	 * Saved beside the target path and compared in equals; it reloads as 0 when the preference key
	 * is absent.
	 */
	private int order;

	public MoveFileOp(VersionablePath targetPath, int order) {
		this.order = order;
		/* make sure that we get a proper file item in the ItemId of the path */
		VersionablePath originalPath = targetPath;
		// Segments are copied one by one so the new path keeps the same names but gets a null file
		// item in the original path's component; because copy() also goes through this
		// constructor, copies are rebuilt the same way.
		List<VersionablePathSegment> segments = NewCollection.arrayList();
		for (int idx = 0; idx < originalPath.segmentCount(); idx++) {
			segments.add(originalPath.segment(idx));
		}
		VersionablePath path = VersionablePath.create(segments, SiloedItemId.create(ItemId.getNullItem(IFileItem.ITEM_TYPE), originalPath.getSiloedItemId().getComponent()), originalPath.isAbsolute(), originalPath.isResolved());
		this.targetPath = path;
	}

	public int getOrder() {
		return order;
	}

	public MoveFileOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
		Preferences prefs = savedState.getPrefs();
		// The path lives in a child node named by ATTR_TARGETPATH rather than under a plain key,
		// matching where save writes it.
		targetPath = PatchPath.loadVersionablePath(prefs.node(ATTR_TARGETPATH));
		order = prefs.getInt(ATTR_ORDER, 0);
	}

	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor)
			throws FileSystemClientException, PatchConflictException {
		// 30 of 100 units go to verification and 70 to the move itself.
		SubMonitor progress = SubMonitor.convert(monitor,100);
		MovableResource targetResource = doVerify(moveResource, progress.newChild(30));
		try {
			// Verification conflicts pass through as PatchConflictException, while failures of the
			// move itself are wrapped below as FileSystemClientException.
			moveResource.move(targetResource.getFullPath(), targetPath, progress.newChild(70));
		} catch (CoreException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (TeamRepositoryException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	/**
	 * Checks run in a fixed order: a resolution failure is logged and reported as MoveFileOp_1, a
	 * null target as MoveFileOp_2, a missing source as MoveFileOp_3 and an existing target as
	 * MoveFileOp_4; the target resource is returned only when all checks pass.
	 */
	private MovableResource doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException, FileSystemClientException {
		MovableResource targetResource;
		try {
			targetResource = MovableResource.create(targetPath, monitor);
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_1));
		}
		if (targetResource == null) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_2));
		}
		if (!resource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_3));
		}
		if (targetResource.exists()) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_4));
		}
		return targetResource;
	}
	
	public PatchPath getTargetPath() {
		// A new wrapper is built on each call.
		return new PatchPath(targetPath);
	}

	/**
	 * Provides access to what VersionablePath this operation is trying to
	 * move something to.
	 * 
	 * @return Target path
	 */
	public VersionablePath getTargetVersionablePath() {
		return targetPath;
	}

	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
		Preferences prefs = whereToSave.getPrefs();
		InternalPreferencesUtil.putVersionablePath(prefs.node(ATTR_TARGETPATH), targetPath);
		prefs.putInt(ATTR_ORDER, order);
	}

	@Override
	public IStatus verify(MovableResource resource, IProgressMonitor monitor) {
		// Exceptions become a status: a conflict returns its own status without logging, while a
		// client error is logged and then wrapped.
		try {
			doVerify(resource, monitor);
		} catch (PatchConflictException e) {
			return e.getStatus();
		} catch (FileSystemClientException e) {
			StatusUtil.log(this, e);
			return StatusUtil.newStatus(this, e);
		}
		return Status.OK_STATUS;
	}

	@Override
	public PatchOp copy() {
		// Passing through the public constructor re-applies the null file item id to the path.
		return new MoveFileOp(targetPath, order);
	}

	public void dispose() {
		// Nothing to do
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the same two fields as equals, so equal ops hash alike.
		result = prime * result + order;
		result = prime * result + ((targetPath == null) ? 0 : targetPath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class, so an instance of a subclass never equals a MoveFileOp.
		if (getClass() != obj.getClass()) {
			return false;
		}
		MoveFileOp other = (MoveFileOp) obj;
		if (order != other.order) {
			return false;
		}
		if (targetPath == null) {
			if (other.targetPath != null) {
				return false;
			}
		} else if (!targetPath.equals(other.targetPath)) {
			return false;
		}
		return true;
	}

}
