package com.ibm.team.filesystem.ui.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.patches.MovableResource;
import com.ibm.team.filesystem.rcp.core.patches.PatchConflictException;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Represents a pairing of a PatchOp to a MovableResource. This is the presence of both a path and a patchop
 * that allows UI code to be path-sensitive and to keep track of which operations have been applied.
 * 
 */
public class TargettedPatchOp {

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
	 * Ask each operation if it is able to be applied. Gather the verification status of every operation
	 * and return the collection of them.
	 * 
	 * @return a Map from operation to its verification status
	 */
	public static Map<TargettedPatchOp, IStatus> verifyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) {
		// Each operation gets one unit of work, and that unit is split into 100 for its verify
		// call.
		SubMonitor progress = SubMonitor.convert(monitor, ops.size());
		Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
		for (TargettedPatchOp next : ops) {
			SubMonitor nextIteration = progress.newChild(1).setWorkRemaining(100);
			IStatus status = next.getPatchOp().verify(next.getPath(), nextIteration.newChild(100));
			// Every operation's status is recorded, including successful ones, despite the map's
			// name.
			failures.put(next, status);
		}
		return failures;
	}
	
	/**
	 * Given a list of operations, auto-merge them to their associated paths. Operations that conflict are
	 * retried for as long as some operation in the previous pass succeeded.
	 * @return a map of each op that failed to that failure. If populated, additional review of ops may
	 * be required.
	 */
	public static Map<TargettedPatchOp, IStatus> applyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) {
		// Conflicting operations are retried only after a pass in which something succeeded. Each
		// such pass retries strictly fewer operations than it tried, so the loop ends. An empty
		// input returns an empty map.
		SubMonitor progress = SubMonitor.convert(monitor);
		Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
		
		Collection<TargettedPatchOp> toApply = ops;
		while (!toApply.isEmpty()) {
			// Each pass takes 80% of what is left, leaving 20% for any later passes.
			progress.setWorkRemaining(100);
			SubMonitor nextIteration = progress.newChild(80).setWorkRemaining(toApply.size());
			boolean foundSuccess = false;
			Collection<TargettedPatchOp> toRetry = NewCollection.arrayList();
			for (TargettedPatchOp next : toApply) {
				try {
					next.getPatchOp().autoResolve(next.getPath(), nextIteration.newChild(1));
					foundSuccess = true;
					// Clears a conflict status recorded by an earlier pass once the retry
					// succeeds.
					failures.remove(next);
				} catch (FileSystemClientException e) {
					IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
					StatusUtil.log(status);
					// Client exceptions are not retried; only conflicts go back into the next
					// pass.
					failures.put(next, status);
				} catch (PatchConflictException e) {
					toRetry.add(next);
					failures.put(next, e.getStatus());
				}
			}
			if (foundSuccess) {
				toApply = toRetry;
			} else {
				// With no success in this pass, retrying cannot change the outcome. The remaining
				// conflicts stay in the result.
				toApply = Collections.emptyList();
			}
		}
		return failures;
	}
}
