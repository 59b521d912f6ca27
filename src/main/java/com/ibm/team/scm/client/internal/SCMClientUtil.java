/*
 * Gathers static helpers used by SCM client code: progress monitor defaults and tick arithmetic,
 * cancellation checks, refreshing and sharing items through the repository item manager, and
 * marking handle graphs immutable. The helpers share no state. The monitor helpers are what the
 * other methods here use to accept a null monitor, while checkMonitor instead rejects null.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.emf.ecore.EObject;

/**
 * Provides utility methods used by the implementation of the clients of the SCM repository
 * service.
 */
public class SCMClientUtil {

	/**
	 * Returns the passed in monitor if it is non-null, otherwise returns a new {@link NullProgressMonitor}.
	 */
    static IProgressMonitor getMonitor(IProgressMonitor monitor) {
        return monitor == null ? new NullProgressMonitor() : monitor;
    }

    /**
     * Returns the progress monitor passed in if it is non-null, otherwise returns a new
     * {@link NullProgressMonitor}, and starts a task with the given number of ticks on it.
     */
    static IProgressMonitor getMonitor(IProgressMonitor monitor, int ticks) {
        IProgressMonitor m = getMonitor(monitor);
        
        // The task is begun even on a monitor supplied by the caller, so that monitor must not
        // already be running a task.
        m.beginTask("", ticks);
        
        return m;
    }
    
    /**
     * Creates an {@link IRepositoryProgressMonitor} instance for the given monitor.
     */
    static IRepositoryProgressMonitor monitorFor(IProgressMonitor monitor) {
        
    	return IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor);
    }
    
    /**
     * A null monitor is rejected with IllegalArgumentException rather than treated as not
     * cancelled; cancellation surfaces as OperationCanceledException.
     */
    static void checkMonitor(IProgressMonitor monitor) throws OperationCanceledException {
        if (monitor == null) {
            throw new IllegalArgumentException();
        }
        if (monitor.isCanceled()) {
            throw new OperationCanceledException();
        }
    }
    
    /**
     * Splits ticks evenly and rounds down, for example 100 ticks over 3 subtasks gives 33 each,
     * leaving 1 unassigned; zero subtasks returns 0 instead of dividing.
     */
    static int calculateSubMonitorTicks(int ticksToSpend, int numberOfEqualSubtasks) {
        if (numberOfEqualSubtasks == 0) {
            return 0;
        }
        return (int)Math.floor((double)ticksToSpend / (double)numberOfEqualSubtasks);
    }
    /**
     * Refreshes only items that the item manager already holds as shared copies; handles with no
     * cached copy are skipped rather than fetched. No refresh call is made when none are known.
     */
    static void refreshItemsAsNecessary(List handles, IItemManager itemManager, IProgressMonitor monitor) throws TeamRepositoryException {
        if (itemManager == null) {
            throw new IllegalArgumentException();
        }
        if (handles == null) {
            throw new IllegalArgumentException();
        }
        monitor = getMonitor(monitor);
        List needRefreshing = null;
        for (Iterator i = handles.iterator(); i.hasNext();) {
            IItemHandle handle = (IItemHandle) i.next();
            IItem sharedItemIfKnown = itemManager.getSharedItemIfKnown(handle);
            if (sharedItemIfKnown != null) {
                if (needRefreshing == null) {
                    // Created lazily and sized to the full handle list, its largest possible size.
                    needRefreshing = new ArrayList(handles.size());
                }
                needRefreshing.add(sharedItemIfKnown);
            }
        }
        if (needRefreshing != null) {
            itemManager.refreshSharedItems(needRefreshing, monitor);
        }
    }
    /**
     * A List argument is returned as the same instance, so changes to the result affect the
     * caller's collection; any other collection is copied.
     */
    static List asList(Collection coll) {
        if (coll instanceof List) {
            return (List)coll;
        }
        return new ArrayList(coll);
    }
    /**
     * Returns the item manager's shared copy of the item. When none is known yet, the item is
     * first fetched with flags 0 and no monitor, then applied as an update, and the first element
     * of the returned list is taken as the shared copy.
     */
    static IItem ensureShared(ITeamRepository repo, IItem item) throws TeamRepositoryException {
        IItem sharedItem = repo.itemManager().getSharedItemIfKnown(item);
        if (sharedItem == null) {
            repo.itemManager().fetchCompleteItem(item,
                    0,
                    null);

            List shares = repo.itemManager().applyItemUpdates(Collections.singletonList(item));
            sharedItem = (IItem)shares.iterator().next();
            Assert.isNotNull(sharedItem);
        }
        return sharedItem;
    }
    
    /**
     * Sets the repository as origin of the given handle and of every item handle reachable from it,
     * and marks them immutable and protected.
     */
    static void makeImmutable(ITeamRepository repository, IVersionableHandle itemHandle){
    	makeImmutable(repository, (EObject)itemHandle, new IdentityHashMap());
    }
    
    /**
     * Walks containment children first and then cross-references, depth first. The visited map is
     * keyed by identity and filled before recursing, so shared or cyclic references are handled
     * once and the walk ends.
     */
    private static void makeImmutable(ITeamRepository repository, EObject eObject, Map visited) {
		if (visited.containsKey(eObject))
			return;
		visited.put(eObject, null);

		// mark item handles immutable
		if (eObject instanceof ItemHandle) {
			ItemHandle itemHandle = (ItemHandle) eObject;
			itemHandle.setOrigin(repository);

			// Working copies stay mutable but are still protected; items that are not working
			// copies, and plain handles, are both made immutable and protected.
			if (itemHandle instanceof Item) {
				Item item = (Item) itemHandle;
				if (!item.isWorkingCopy()) {
					item.makeImmutable();
				}
				item.protect();
			} else {
				itemHandle.makeImmutable();
				itemHandle.protect();
			}
		}

		// preorder walk
		for (Iterator i = eObject.eContents().iterator(); i.hasNext(); ) {
			makeImmutable(repository, (EObject) i.next(), visited);
		}
		for (Iterator i = eObject.eCrossReferences().iterator(); i.hasNext(); ) {
			  makeImmutable(repository,(EObject)i.next(),visited);
		}
	}
    
    static final UUID CUSTOM_PRIVATE = UUID.valueOf("_p57xQODvEd2JvqtXLuqiiw"); //$NON-NLS-1$

}
