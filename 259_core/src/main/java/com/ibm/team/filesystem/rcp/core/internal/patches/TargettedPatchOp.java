/*
 * Pairs a patch operation with the resource it acts on, and runs batches of such pairs.
 * verifyPatchOps calls verify once per pair and maps each pair to its status. applyPatchOps works
 * in rounds: it sorts the pending pairs and calls autoResolve on each. Pairs that threw
 * PatchConflictException go into the next round, but only if some pair in the round succeeded.
 * Other exceptions are logged and recorded without a retry. The returned map keeps a status only
 * for pairs that never succeeded.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemClientException;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A {@link PatchOp} targetted at a particular {@link MovableResource}.
 * 
 */
class TargettedPatchOp {
    private MovableResource path;
    private PatchOp patchOp;

    public TargettedPatchOp(final MovableResource path, final PatchOp patchOp) {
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
     * Despite the map's name, every op gets an entry, since each verify status is stored whatever
     * its severity; each op takes one unit of progress, rescaled to 100 for its own verify call.
     */
    public static Map<TargettedPatchOp, IStatus> verifyPatchOps(final Collection<TargettedPatchOp> ops,
            final IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, ops.size());
        Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
        for (Iterator<TargettedPatchOp> insIterator = ops.iterator(); insIterator.hasNext();) {
            TargettedPatchOp next = insIterator.next();
            SubMonitor nextIteration = progress.newChild(1).setWorkRemaining(100);
            IStatus status = next.getPatchOp().verify(next.getPath(), nextIteration.newChild(100));
            failures.put(next, status);
        }
        return failures;
    }

    /**
     * Given a list of {@link TargettedPatchOp} objects, perform as many as we
     * can, repeating until we can't safely do any more.
     */
    public static Map<TargettedPatchOp, IStatus> applyPatchOps(final Collection<TargettedPatchOp> ops,
            final IProgressMonitor monitor) {

        final SubMonitor progress = SubMonitor.convert(monitor);
        final Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();

        // As long as we've had at least one success while working on the appropriate set of operations, keep iterating.
        Collection<TargettedPatchOp> toApply = ops;
        while (!toApply.isEmpty()) {
            // Each round rescales the remaining work to 100 and spends 80 of it on its ops, one
            // tick each, leaving 20 for later rounds, which shrink the same way.
            progress.setWorkRemaining(100);
            SubMonitor nextIteration = progress.newChild(80).setWorkRemaining(toApply.size());
            boolean foundSuccess = false;
            Collection<TargettedPatchOp> toRetry = NewCollection.arrayList();
            
            // Sorted afresh every round, so the retried subset keeps the create, delete and move
            // ordering.
            for (TargettedPatchOp next : sortPatchOps(toApply))
                try {
                    next.getPatchOp().autoResolve(next.getPath(), nextIteration.newChild(1));
                    foundSuccess = true;
                    // Clears a conflict status left from an earlier round when the op now goes
                    // through.
                    failures.remove(next);
                } catch (FileSystemClientException e) {
                    // This is not a failure of the operation - a real exception we should report.
                    IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
                    StatusUtil.log(status);
                    failures.put(next, status);
                } catch (PatchConflictException e) {
                    // Only conflicts go back into the queue; their status stays in the map unless
                    // a later round applies them.
                    toRetry.add(next);
                    failures.put(next, e.getStatus());
                } catch (TeamRepositoryException e) {
                    // This is not a failure of the operation - a real exception we should report.
                    IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
                    StatusUtil.log(status);
                    failures.put(next, status);
                }

            // The loop ends because a round with a success retries only its conflicted ops, fewer
            // than it tried, and a round with no success stops. Example: of 5 ops, 2 succeed and 3
            // conflict, so the next round has 3 ops; if none of those succeed, all 3 keep their
            // conflict status.
            if (foundSuccess)
                toApply = toRetry;
            else
                // If we didn't have any luck with any, then everything later than this point has been a failure.
                toApply = Collections.emptyList();
        }

        return failures;
    }

    private static List<TargettedPatchOp> sortPatchOps(Collection<TargettedPatchOp> toApply) {
        ArrayList<TargettedPatchOp> result = new ArrayList<TargettedPatchOp>();
        result.addAll(toApply);
        Collections.sort(result, new CategoryComparator<TargettedPatchOp>() {
            @Override
            protected int category(TargettedPatchOp e1) {
                // Categories: folder creates 0, any other op 3, folder deletes 10, file moves 20;
                // ops are grouped by these numbers before compareSameCategory orders them within a
                // group.
                if (e1.patchOp instanceof CreateFolderOp)
                    return 0;
                if (e1.patchOp instanceof MoveFileOp)
                    return 20;
                if (e1.patchOp instanceof DeleteFolderOp)
                    return 10;
                return 3;
            }
            
            @Override
            protected int compareSameCategory(int category, TargettedPatchOp e1, TargettedPatchOp e2) {
                // Shallower creates come first, so /p/a (2 segments) is made before /p/a/b (3).
                if (category == 0) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    return path1.segmentCount() - path2.segmentCount();
                } else if (category == 10) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    return path2.segmentCount() - path1.segmentCount();
                } else if (category == 20) {
                    MoveFileOp m1 = (MoveFileOp) e1.getPatchOp();
                    MoveFileOp m2 = (MoveFileOp) e2.getPatchOp();
                    int order = m1.getTargetVersionablePath().segmentCount() - m2.getTargetVersionablePath().segmentCount();
                    if (order == 0)
                        order = m1.getOrder() - m2.getOrder();
                    return order;
                } else {
                    return super.compareSameCategory(category, e1, e2);
                }
            }
        });
        return result;
    }
}
