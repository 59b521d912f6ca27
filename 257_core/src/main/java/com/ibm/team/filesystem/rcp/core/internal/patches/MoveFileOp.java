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
import org.eclipse.core.runtime.SubMonitor;
import org.osgi.service.prefs.Preferences;

/**
 * A patch fragment that describes the move of a file.
 * 
 */
public class MoveFileOp extends PatchOp {

	private static final String ATTR_TARGETPATH = "targetpath"; //$NON-NLS-1$

	private static final String ATTR_ORDER = "order"; //$NON-NLS-1$

	private VersionablePath targetPath;

	private int order;

	/**
	 * Create a new MoveFileOp.
	 * 
	 * @param targetPath the path that the file will be moved to.
	 * @param order the relative order of this move in the patch list
	 */
	public MoveFileOp(VersionablePath targetPath, int order) {
		this.order = order;
		// keep the path segments, but replace the item id with a null file item in the same component
		VersionablePath originalPath = targetPath;
		// Copies every segment of the given path so that only the item id differs in the stored
		// target. The target names a location, not the moved item.
		List<VersionablePathSegment> segments = NewCollection.arrayList();
		for (int idx = 0; idx < originalPath.segmentCount(); idx++) {
			segments.add(originalPath.segment(idx));
		}
		// Uses a null file item from the original path's component, and keeps the absolute and
		// resolved flags of the given path.
		VersionablePath path = VersionablePath.create(segments, SiloedItemId.create(
				ItemId.getNullItem(IFileItem.ITEM_TYPE),
				originalPath.getSiloedItemId().getComponent()), originalPath.isAbsolute(), originalPath.isResolved());
		this.targetPath = path;
	}

	/**
	 * Returns the relative order of this move in the original set of patches. This order can be used as a stable
	 * sorting criteria.
	 * 
	 * @return the location in the original set of patches
	 */
	public int getOrder() {
		return order;
	}

	/**
	 * Create a MoveFileOp based on previously saved state.
	 * 
	 * @param savedState the context holding the saved target path and order.
	 * @param monitor the progress monitor to use for reporting progress to the
	 * user. It is the caller's responsibility to call done() on the given
	 * monitor. Accepts null, indicating that no progress should be
	 * reported and that the operation cannot be cancelled.
	 * @throws CoreException An error occurred trying to create this MoveFileOp.
	 */
	public MoveFileOp(SerializationContext savedState, IProgressMonitor monitor) throws CoreException {
		Preferences prefs = savedState.getPrefs();
		// Reads the node written by save under the same key; both key names must stay in step with
		// save.
		targetPath = PatchPath.loadVersionablePath(prefs.node(ATTR_TARGETPATH));
		// Saved state without an order restores as 0.
		order = prefs.getInt(ATTR_ORDER, 0);
	}

	/**
	 * @see com.ibm.team.filesystem.rcp.core.patches.PatchOp#autoResolve(com.ibm.team.filesystem.rcp.core.internal.patches.MovableResource,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void autoResolve(MovableResource moveResource, IProgressMonitor monitor) throws FileSystemClientException,
			PatchConflictException {
		// Splits 100 units of work: 30 to verify the target, 5 to get its local path and 65 to do
		// the move.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Verification runs first, so the move never starts if the source is gone or the target is
		// taken. Those conflicts reach the caller as PatchConflictException.
		MovableResource targetResource = verifyTarget(moveResource, progress.newChild(30));
		try {
			moveResource.move(targetResource.getLocalPath(progress.newChild(5)), this.targetPath, progress
					.newChild(65));
		} catch (CoreException e) {
			// Both checked failures of the move are reported as FileSystemClientException, with
			// this op as the status source.
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		} catch (TeamRepositoryException e) {
			throw new FileSystemClientException(StatusUtil.newStatus(this, e));
		}
	}

	@Override
	protected void doVerify(MovableResource resource, IProgressMonitor monitor) throws PatchConflictException,
			FileSystemClientException {
		verifyTarget(resource, monitor);
	}

	/**
	 * Sees if the target path is available to receive a file. Returns a MovableResource representing the target path if
	 * it is available.
	 * 
	 * @param resource the movable resource that contains a reference back to the RemoteFile containing this patch
	 * operation.
	 * @param monitor the progress monitor to use for reporting progress to the
	 * user. It is the caller's responsibility to call done() on the given
	 * monitor. Accepts null, indicating that no progress should be
	 * reported and that the operation cannot be cancelled.
	 * @return A MovableResource representing the target path to which the RemoteFile should be moved.
	 * @throws PatchConflictException the target path is occupied, or is invalid for some reason.
	 * @throws FileSystemClientException if an error occurs trying to determine if the remote path exists already.
	 */
	private MovableResource verifyTarget(MovableResource resource, IProgressMonitor monitor)
			throws PatchConflictException, FileSystemClientException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		MovableResource targetResource;

		try {
			// Creating the target resource takes 98 of the 100 units; each of the two exists
			// checks below takes 1.
			targetResource = MovableResource.create(targetPath, progress.newChild(98));
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
			// A repository failure is logged and then reported as a patch conflict rather than as
			// a client error.
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_1));
		}

		// A null result means no resource could be made for the target path, which is treated as a
		// conflict.
		if (targetResource == null) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_2));
		}

		// verify that the file that we are moving exists.
		if (!resource.exists(progress.newChild(1))) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_3));
		}
		// make sure that the target path does not exist yet.
		if (targetResource.exists(progress.newChild(1))) {
			throw new PatchConflictException(StatusUtil.newStatus(this, Messages.MoveFileOp_4));
		}
		return targetResource;
	}

	public PatchPath getTargetPath() {
		return new PatchPath(targetPath);
	}

	public VersionablePath getTargetVersionablePath() {
		return targetPath;
	}

	public void save(SerializationContext whereToSave, IProgressMonitor monitor) throws CoreException {
		Preferences prefs = whereToSave.getPrefs();
		// Writes the same two keys that the restoring constructor reads.
		InternalPreferencesUtil.putVersionablePath(prefs.node(ATTR_TARGETPATH), targetPath);
		prefs.putInt(ATTR_ORDER, order);
	}

	@Override
	public PatchOp copy() {
		// The copy goes through the public constructor, which rebuilds the path with a null file
		// item again. Segments, component and flags stay the same.
		return new MoveFileOp(targetPath, order);
	}

	@Override
	public void dispose() {
		// nothing
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes the same fields that equals compares, order and targetPath, so equal ops hash
		// equally.
		result = prime * result + order;
		result = prime * result + ((targetPath == null) ? 0 : targetPath.hashCode());
		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MoveFileOp other = (MoveFileOp) obj;
		if (order != other.order)
			return false;
		if (targetPath == null) {
			if (other.targetPath != null)
				return false;
		} else if (!targetPath.equals(other.targetPath))
			return false;
		return true;
	}
}
