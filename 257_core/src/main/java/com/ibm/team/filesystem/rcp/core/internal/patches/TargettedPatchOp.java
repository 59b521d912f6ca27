/*
 * Pairs a patch operation with the resource it targets, and runs verification or application over
 * batches of such pairs. verifyPatchOps records one status for each pair. applyPatchOps applies
 * the pairs in sorted passes and retries only those that failed with a patch conflict, stopping
 * when nothing is left to retry or when a pass applies nothing. The sort puts folder creations
 * first from shallow to deep, then other ops, then folder deletions from deep to shallow, then
 * moves, as the category comments describe.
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
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;

class TargettedPatchOp {

    private MovableResource path;
    private PatchOp patchOp;

    public TargettedPatchOp(MovableResource path, PatchOp patchOp) {
        this.path = path;
        this.patchOp = patchOp;
    }

    /**
     * @return Returns the path.
     */
    public MovableResource getPath() {
        return path;
    }

    /**
     * @return Returns the patchOp.
     */
    public PatchOp getPatchOp() {
        return patchOp;
    }

    /**
     * Despite the map's name, every op gets an entry, including ops whose status reports success.
     * The class does not override equals or hashCode, so map keys compare by identity.
     */
    public static Map<TargettedPatchOp,IStatus> verifyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor)
            throws FileSystemClientException {
        SubMonitor progress = SubMonitor.convert(monitor, ops.size());
        Map<TargettedPatchOp,IStatus> failures = NewCollection.hashMap();
        for (TargettedPatchOp next : ops) {
            // Each op takes one tick of the outer monitor, subdivided into 100 for its verify
            // call.
            SubMonitor nextIteration = progress.newChild(1).setWorkRemaining(100);
            IStatus status = next.getPatchOp().verify(next.getPath(), nextIteration.newChild(100));
            failures.put(next, status);
        }
        return failures;
    }

    /*
     * To apply patches we go into a loop of applying patches, then we retry the patches that did not apply. Since some
     * patches might not apply until other patches are applied first we will continue until we either can't apply any
     * more patches, or until we have applied all the patches.
     */
    public static Map<TargettedPatchOp,IStatus> applyPatchOps(Collection<TargettedPatchOp> ops, IProgressMonitor monitor) {
        // No total is known up front, so each pass resets the remaining work to 100 and spends 80
        // of it, leaving room for later passes.
        SubMonitor progress = SubMonitor.convert(monitor);
        Map<TargettedPatchOp,IStatus> failures = NewCollection.hashMap();
        // The caller's collection is only read; retries go into a fresh list built on each pass.
        Collection<TargettedPatchOp> toApply = ops;
        while (!toApply.isEmpty()) {
            progress.setWorkRemaining(100);
            SubMonitor nextIteration = progress.newChild(80).setWorkRemaining(toApply.size());
            boolean foundSuccess = false;
            Collection<TargettedPatchOp> toRetry = NewCollection.arrayList();
            List<TargettedPatchOp> sortedOps = sortPatchOps(toApply);
            for (TargettedPatchOp next : sortedOps) {
                try {
                    next.getPatchOp().autoResolve(next.getPath(), nextIteration.newChild(1));
                    foundSuccess = true;
                    // Clears any status recorded in an earlier pass once the op finally applies.
                    failures.remove(next);
                } catch (FileSystemClientException e) {
                    // Filesystem errors are logged and recorded but never retried.
                    IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
                    StatusUtil.log(status);
                    failures.put(next, status);
                } catch (PatchConflictException e) {
                    // Conflicts are the only retried failure; the conflict status stays in the map
                    // unless a later pass applies the op.
                    toRetry.add(next);
                    failures.put(next, e.getStatus());
                } catch (TeamRepositoryException e) {
                    // Repository errors are treated like filesystem errors: logged, recorded, not
                    // retried.
                    IStatus status = StatusUtil.newStatus(TargettedPatchOp.class, Messages.TargettedPatchOp_0, e);
                    StatusUtil.log(status);
                    failures.put(next, status);
                }

            }

            // A pass with no success would repeat itself exactly, so the loop ends. For example,
            // if A conflicts until B is applied, pass one applies B and retries A, pass two
            // applies A, and the empty retry list ends the loop.
            if (foundSuccess) {
                toApply = toRetry;
            } else {
                toApply = Collections.emptyList();
            }
        }
        return failures;
    }

    private static List<TargettedPatchOp> sortPatchOps(Collection<TargettedPatchOp> toApply) {
        // Sorting a copy leaves the caller's collection order untouched.
        ArrayList<TargettedPatchOp> result = new ArrayList<TargettedPatchOp>();
        result.addAll(toApply);
        Collections.sort(result, new CategoryComparator<TargettedPatchOp>() {
            @Override
            protected int category(TargettedPatchOp e1) {
                // Create folders need to go from parent to child
                if (e1.patchOp instanceof CreateFolderOp) {
                    return 0;
                    // move needs to go after all of the folder creation or deletion operations
                } else if (e1.patchOp instanceof MoveFileOp) {
                    return 20;
                    // delete folders need to go from child to parent to ensure that children are deleted first
                } else if (e1.patchOp instanceof DeleteFolderOp) {
                    return 10;
                } else {
                    // everything else just goes in any order
                    return 3;
                }
            }

            @Override
            protected int compareSameCategory(int category, TargettedPatchOp e1, TargettedPatchOp e2) {
                if (category == 0) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    // Fewer segments sort first, so /p/a (2 segments) is created before /p/a/b
                    // (3). Folders at equal depth compare as equal.
                    return path1.segmentCount() - path2.segmentCount();
                } else if (category == 10) {
                    IPath path1 = e1.getPath().getResource().getFullPath();
                    IPath path2 = e2.getPath().getResource().getFullPath();
                    // Compare in reverse of path1 and path2
                    return path2.segmentCount() - path1.segmentCount();
                } else if (category == 20) {
                    MoveFileOp m1 = (MoveFileOp) e1.getPatchOp();
                    MoveFileOp m2 = (MoveFileOp) e2.getPatchOp();
                    // Moves with shallower targets go first; moves whose targets have equal depth
                    // are ordered by getOrder.
                    int order = m1.getTargetVersionablePath().segmentCount() - m2.getTargetVersionablePath().segmentCount();
                    if(order == 0) {
                        order = m1.getOrder() - m2.getOrder();
                    }
                    return order;
                }
                // Category 3, every other kind of op, falls back to the base comparator.
                return super.compareSameCategory(category, e1, e2);
            }
        });
        return result;
    }

}
