/*
 * TargettedPatchOp pairs a PatchOp with the MovableResource it acts on and offers static helpers
 * to verify or apply a collection of such pairs. Verification calls each op's verify and maps
 * every pair to its status. Applying runs in rounds: each round sorts the remaining ops by kind
 * and calls autoResolve on each, and ops that hit a conflict are retried in the next round only if
 * that round had at least one success. The returned map holds the last failure status of each op
 * that never succeeded.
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
 * Data type used for accumulating patchOps to be applied
 */
class TargettedPatchOp {

    /**
     * Both fields are assigned only in the constructor.
     */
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
     * The returned map holds a status for every op, successful ones included, so callers must
     * inspect each status; each op gets one progress unit, split into 100 for verify.
     */
    public static Map<TargettedPatchOp, IStatus> verifyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) throws FileSystemException {
        SubMonitor progress = SubMonitor.convert(monitor, ops.size());
        Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
        for (TargettedPatchOp next : ops) {
            SubMonitor nextIteration = progress.newChild(1).setWorkRemaining(100);
            IStatus status = next.getPatchOp().verify(next.getPath(), nextIteration.newChild(100));
            failures.put(next, status);
        }
        return failures;
    }

    /**
     * Example: with A, B and C, if A succeeds and B and C conflict in round one, round two retries
     * only B and C; if both conflict again no success is found, the loop stops, and the map holds
     * B and C with their latest conflict statuses.
     */
    public static Map<TargettedPatchOp, IStatus> applyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor);
        Map<TargettedPatchOp, IStatus> failures = NewCollection.hashMap();
        Collection<TargettedPatchOp> toApply = ops;
        while (!toApply.isEmpty()) {
            // Each round resets the remaining work to 100 and gives 80 of it to the ops, one unit
            // per op, so progress moves on even though the number of rounds is not known in
            // advance.
            progress.setWorkRemaining(100);
            SubMonitor nextIteration = progress.newChild(80).setWorkRemaining(toApply.size());
            boolean foundSuccess = false;
            Collection<TargettedPatchOp> toRetry = NewCollection.arrayList();

            List<TargettedPatchOp> sortedOps = sortPatchOps(toApply);

            for (TargettedPatchOp next : sortedOps) {
                try {
                    next.getPatchOp().autoResolve(next.getPath(), nextIteration.newChild(1));
                    foundSuccess = true;
                    failures.remove(next);
                } catch (PatchConflictException e) {
                    // try again next round, after the successful stuff has been applied ...
                    toRetry.add(next);
                    failures.put(next, e.getStatus());
                } catch (TeamRepositoryException e) {
                    // A repository error is logged and recorded, but the op is not added to
                    // toRetry, so it is never attempted again.
                    IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
                    StatusUtil.log(status);
                    failures.put(next, status);
                }
            }

            if (foundSuccess) {
                // toRetry is the remaining failures after this round
                toApply = toRetry;
            } else {
                // no item in this round applied, so everything that's still in the list has failed for good
                toApply = Collections.emptyList();
            }
        }
        return failures;
    }

    /**
     * Sorts a copy so the caller's collection is left unchanged; the category numbers place folder
     * creates at 0, hunks at 2, other ops at 3, moves at 10 and folder deletes at 20.
     */
    private static List<TargettedPatchOp> sortPatchOps(Collection<TargettedPatchOp> toApply) {
        ArrayList<TargettedPatchOp> result = new ArrayList<TargettedPatchOp>();
        result.addAll(toApply);
        Collections.sort(result, new CategoryComparator<TargettedPatchOp>() {
            
            @Override
            protected int category(TargettedPatchOp op) {
                if (op.patchOp instanceof CreateFolderOp)
                    return 0;
                if (op.patchOp instanceof MoveFileOp)
                    return 10;
                if (op.patchOp instanceof DeleteFolderOp)
                    return 20;
                if (op.patchOp instanceof ApplyHunkOp)
                    return 2;
                return 3;
            }
            
            @Override
            protected int compareSameCategory(int category, TargettedPatchOp e1, TargettedPatchOp e2) {
                // Folder creates with fewer path segments sort first, so /p/a (2 segments) comes
                // before /p/a/b (3) and parents precede children.
                if (category == 0) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    return path1.segmentCount() - path2.segmentCount();
                }
                // Moves sort by the depth of their target path, with ties broken by each move's
                // getOrder value.
                if (category == 10) {
                    MoveFileOp m1 = (MoveFileOp)e1.getPatchOp();
                    MoveFileOp m2 = (MoveFileOp)e2.getPatchOp();
                    int order = m1.getTargetVersionablePath().segmentCount() - m2.getTargetVersionablePath().segmentCount();
                    if (order == 0)
                        order = m1.getOrder() - m2.getOrder();
                    return order;
                }
                // Deletes use the reverse depth order, so /p/a/b (3 segments) comes before /p/a
                // (2) and children go before their parents.
                if (category == 20) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    return path2.segmentCount() - path1.segmentCount();
                }
                // Hunks and other ops fall back to the default CategoryComparator ordering within
                // their category.
                return super.compareSameCategory(category, e1, e2);
            }
        });
        return result;
    }
}
