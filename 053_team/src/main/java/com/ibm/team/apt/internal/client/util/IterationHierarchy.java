/*
 * Sorts a development line's iteration tree into past, current and future iterations. The
 * constructor fetches the line and its current iterations, then walks each top-level iteration
 * depth-first through processIteration. Each iteration goes into a handle lookup map and is filed
 * by whether a current iteration was already passed in tree order. cleanupIterations then strips
 * archived or deliverable-less entries from all five lists. The getters return those lists
 * directly, except getAllIterations, which builds a new one.
 */
package com.ibm.team.apt.internal.client.util;

import com.ibm.team.apt.internal.client.PlanningClientPlugin;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemArrayList;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class IterationHierarchy {
    private IDevelopmentLine fDevLine;
    private ItemList<IIteration> fAllPastIterations;
    private ItemList<IIteration> fPastIterations;
    private ItemList<IIteration> fAllCurrentIterations;
    private ItemList<IIteration> fAllFutureIterations;
    private ItemList<IIteration> fFutureIterations;
    private ItemMap<IIterationHandle, IIteration> fIterations;

    /**
     * The repository fetches happen in the constructor, so creation can throw
     * TeamRepositoryException and reports progress to the given monitor.
     */
    static IterationHierarchy create(IDevelopmentLineHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        return new IterationHierarchy(handle, monitor);
    }

    private IterationHierarchy(IDevelopmentLineHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        IItemManager itemManager = PlanningClientPlugin.getTeamRepository(handle).itemManager();
        IProcessItemService pis = PlanningClientPlugin.getProcessItemService(handle);

        // The complete item is needed because getIterations() on it supplies the top-level
        // iteration handles walked below.
        fDevLine = (IDevelopmentLine)
                    itemManager.fetchCompleteItem(handle, 0, new SubProgressMonitor(monitor, 1));

        // first fetch the current iterations of the devLine; they are kept in reversed order
        IIteration[] iterations = pis.getCurrentIterations(handle, new SubProgressMonitor(monitor, 1));

        fIterations = new ItemHashMap<IIterationHandle, IIteration>();
        List<IIteration> ci = new ArrayList<IIteration>(iterations.length);
        for (IIteration iteration : iterations) {
            ci.add(iteration);
        }
        // After reversing, index 0 holds the last element the service returned, which is what
        // getCurrentIteration hands out; an array [A, B] becomes [B, A], so B is reported as
        // current.
        Collections.reverse(ci);
        fAllCurrentIterations = new ItemArrayList<IIteration>(ci, CMode.CURRENT_HANDLEONLY);
        fAllPastIterations = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
        fPastIterations = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
        fAllFutureIterations = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
        fFutureIterations = new ItemArrayList<IIteration>(CMode.CURRENT_HANDLEONLY);
        List<IIteration> children = itemManager.fetchCompleteItems(Arrays.asList(fDevLine.getIterations()), 0, new SubProgressMonitor(monitor, 1));
        // Becomes true only once a top-level iteration that is itself in the current list has been
        // processed, so every later top-level sibling and its subtree count as future.
        boolean traversedCurrent = false;
        for (IIteration kid : children) {
            processIteration(kid, traversedCurrent, itemManager, monitor);
            traversedCurrent = traversedCurrent || fAllCurrentIterations.contains(kid);
        }
        // Cleanup runs after classification, so archived or deliverable-less parents still steered
        // the walk and stay in fIterations. The current list is filtered too, so it can end up
        // empty even when the service returned iterations.
        cleanupIterations(fAllCurrentIterations);
        cleanupIterations(fAllPastIterations);
        cleanupIterations(fPastIterations);
        cleanupIterations(fAllFutureIterations);
        cleanupIterations(fFutureIterations);
    }

    /**
     * Returns whether the iteration is shown. Children are handled before their parent is added,
     * so each list is in post-order: a past release R1 with sprints S1 and S2 is stored as S1, S2,
     * R1.
     */
    private boolean processIteration(IIteration iteration, boolean traversedCurrent, IItemManager manager, IProgressMonitor monitor) throws TeamRepositoryException {
        fIterations.put((IIterationHandle) iteration.getItemHandle(), iteration);
        IIterationHandle[] childHandles = iteration.getChildren();
        int processedChildren = 0;
        if (childHandles.length > 0) {
            List<IIteration> children = manager.fetchCompleteItems(Arrays.asList(childHandles), 0, new SubProgressMonitor(monitor, 1));
            boolean childTraversal = traversedCurrent;
            for (IIteration kid : children) {
                // Only shown children count and can flip childTraversal. The flag is not returned,
                // so the caller's own traversedCurrent is unaffected by current iterations found
                // here.
                if (processIteration(kid, childTraversal, manager, new SubProgressMonitor(monitor, 1))) {
                    processedChildren++;
                    childTraversal = childTraversal || fAllCurrentIterations.contains(kid);
                }
            }
        }

        // this iteration is a valid leaf if it has no children that are shown
        // and if it has a deliverable and it is not archived
        boolean isRelevantLeaf = processedChildren == 0 && iteration.hasDeliverable() && !iteration.isArchived();
        // Checked after the children were processed, but the children were classified with the
        // flag the parent received, not with this result.
        boolean isCurrent = fAllCurrentIterations.contains(iteration);

        // A current iteration reached after traversedCurrent is already true still lands in the
        // future lists. Otherwise current iterations are kept out of the past lists because
        // fAllCurrentIterations already holds them.
        if (traversedCurrent) {
            fAllFutureIterations.add(iteration);
            if (isRelevantLeaf) {
                fFutureIterations.add(iteration);
            }
        } else {
            if (!isCurrent) {
                fAllPastIterations.add(iteration);
                if (isRelevantLeaf) {
                    fPastIterations.add(iteration);
                }
            }
        }

        // this iteration is shown, if any of its kids was or if it has a deliverable and is not archived
        return processedChildren > 0 || (iteration.hasDeliverable() && !iteration.isArchived());
    }

    /**
     * Removal goes through the iterator so the list can shrink while it is being traversed.
     */
    private void cleanupIterations(ItemList<IIteration> list) {
        Iterator<IIteration> iter = list.iterator();
        while (iter.hasNext()) {
            IIteration iteration = iter.next();
            if (iteration.isArchived() || !iteration.hasDeliverable()) {
                iter.remove();
            }
        }
    }

    /**
     * Returns null for handles outside this line's tree; archived and deliverable-less iterations
     * are still found, because the map is never cleaned.
     */
    public IIteration getIteration(IIterationHandle handle) {
        return fIterations.get(handle);
    }

    public ItemList<IIteration> getAllIterations() {
        // A fresh list is built on each call, in the order past, current, future, and is sized to
        // the three cleaned lists.
        ItemList<IIteration> result = new ItemArrayList<IIteration>(fAllPastIterations.size() + fAllCurrentIterations.size() + fAllFutureIterations.size());
        result.addAll(fAllPastIterations);
        result.addAll(fAllCurrentIterations);
        result.addAll(fAllFutureIterations);
        return result;
    }

    public ItemList<IIteration> getPastIterations() {
        return fPastIterations;
    }

    public ItemList<IIteration> getAllPastIterations() {
        return fAllPastIterations;
    }

    /**
     * Returns null when no current iteration survived cleanup.
     */
    public IIteration getCurrentIteration() {
        if (fAllCurrentIterations.isEmpty()) {
            return null;
        }
        return fAllCurrentIterations.get(0);
    }

    public ItemList<IIteration> getAllCurrentIterations() {
        return fAllCurrentIterations;
    }

    /**
     * Holds only shown leaves, while getAllFutureIterations also keeps the parents that passed
     * cleanup.
     */
    public ItemList<IIteration> getFutureIterations() {
        return fFutureIterations;
    }

    public ItemList<IIteration> getAllFutureIterations() {
        return fAllFutureIterations;
    }
}
