/*
 * Pairs a patch operation with the resource it acts on, and runs groups of such pairs.
 * verifyPatchOps records a verify status for each pair. applyPatchOps sorts the pairs by kind and
 * runs autoResolve on each in repeated passes, retrying those that hit a conflict as long as the
 * previous pass made progress. Both return a map from each pair to a status.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.CategoryComparator;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A patch operation with a target resource.
 */
class TargettedPatchOp {
	private MovableResource path;
	private PatchOp patchOp;
	
	public TargettedPatchOp(MovableResource path, PatchOp patchOp) {
		this.path = path;
		this.patchOp = patchOp;
	}

	public MovableResource getPath() {
		return path;
	}

	public PatchOp getPatchOp() {
		return patchOp;
	}
	
	/**
	 * Every op gets an entry whatever its status; a FileSystemException from verify ends the loop
	 * and propagates.
	 */
	public static Map<TargettedPatchOp, IStatus> verifyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, ops.size());
		Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
		for (TargettedPatchOp next : ops) {
			// Each op gets one unit of the outer monitor, rescaled to 100 for its own verify.
			SubMonitor nextIteration = progress.newChild(1).setWorkRemaining(100);
			IStatus status = next.getPatchOp().verify(next.getPath(), nextIteration.newChild(100));
			failures.put(next, status);
		}
		return failures;
	}
	
	/**
	 * A successful op is removed from the map, so the result holds only ops whose latest attempt
	 * failed.
	 */
	public static Map<TargettedPatchOp, IStatus> applyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor);
		Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
		Collection<TargettedPatchOp> toApply = ops;
		while (!toApply.isEmpty()) {
			// Each pass reserves 80 of the remaining 100 units, shared one per op, so later passes
			// get ever smaller slices.
			progress.setWorkRemaining(100);
			SubMonitor nextIteration = progress.newChild(80).setWorkRemaining(toApply.size());
			boolean foundSuccess = false;
			Collection<TargettedPatchOp> toRetry = NewCollection.arrayList();
			// Ops are re-sorted on every pass because the retry set changes.
			List<TargettedPatchOp> sortedOps = sortPatchOps(toApply);
			for (TargettedPatchOp next : sortedOps) {
				try {
					next.getPatchOp().autoResolve(next.getPath(), nextIteration.newChild(1));
					foundSuccess = true;
					failures.remove(next);
				} catch (PatchConflictException e) {
					// Only conflicts are retried; a repository failure is logged, recorded and
					// left out of later passes.
					toRetry.add(next);
					failures.put(next, e.getStatus());
				} catch (TeamRepositoryException e) {
					IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
					StatusUtil.log(status);
					failures.put(next, status);
				}
			}
			// With at least one success, the retry list is strictly smaller than this pass's list,
			// so the loop always ends. Without a success the same conflicts would repeat, so it
			// stops with them recorded. For example, with three ops and one success, two are
			// retried; if neither then succeeds, both keep their conflict status.
			if (foundSuccess) {
				// found some -- keep going
				toApply = toRetry;
			} else {
				toApply = Collections.emptyList();
			}
		}
		return failures;
	}

	/**
	 * Sorts a copy by category number and, within a category, by the rules below; Collections.sort
	 * is stable, so ties keep their input order.
	 */
	private static List<TargettedPatchOp> sortPatchOps(Collection<TargettedPatchOp> toApply) {
		ArrayList<TargettedPatchOp> result = new ArrayList<TargettedPatchOp>();
		result.addAll(toApply);
		Collections.sort(result, new CategoryComparator<TargettedPatchOp>() {
			@Override
			protected int category(TargettedPatchOp op) {
				// Categories: folder creates 0, hunk applications 2, other ops 3, folder deletes
				// 10, file moves 20.
				if (op.patchOp instanceof CreateFolderOp) {
					// create folders before everything else, shallowest first
                    return 0;
				}
				if (op.patchOp instanceof MoveFileOp) {
					// moves go last, in order of smallest to largest target path
                    return 20;
				}
				if (op.patchOp instanceof DeleteFolderOp) {
					// delete folders in reverse order of create -- before moves
                    return 10;
				}
				if (op.patchOp instanceof ApplyHunkOp) {
					return 2;
				}
                return 3;
			}

			@Override
			protected int compareSameCategory(int category, TargettedPatchOp e1, TargettedPatchOp e2) {
				// Folder creates compare by depth, shallowest first: /a (1 segment) against /a/b
				// (2) gives 1-2 = -1.
				if (category == 0) {			
					IPath path1 = e1.getPath().getResource().getFullPath();
					IPath path2 = e2.getPath().getResource().getFullPath();
					return path1.segmentCount() - path2.segmentCount();
				}
				// Folder deletes reverse that order, so /a/b comes before /a.
				if (category == 10) {			
					IPath path1 = e1.getPath().getResource().getFullPath();
					IPath path2 = e2.getPath().getResource().getFullPath();
					return path2.segmentCount() - path1.segmentCount();
				}
				if (category == 20) {
					MoveFileOp m1 = (MoveFileOp)e1.getPatchOp();
					MoveFileOp m2 = (MoveFileOp)e2.getPatchOp();
					// Moves order by target path depth, then by getOrder. For example, targets of
					// depth 2 and 3 give -1, so the shallower target comes first.
					int order = m1.getTargetVersionablePath().segmentCount() - m2.getTargetVersionablePath().segmentCount();
					if (order == 0) {
						order = m1.getOrder() - m2.getOrder();
					}
					return order;
				}
				// Categories 2 and 3 fall back to the comparator's default ordering.
				return super.compareSameCategory(category, e1, e2);
			}
			
		});
		return result;
	}

}
