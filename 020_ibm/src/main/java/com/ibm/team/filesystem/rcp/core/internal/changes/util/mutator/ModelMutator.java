/*
 * Keeps a tree of IMutate roots, a flat list of every known node and a list of dirty nodes, and
 * brings dirty nodes up to date on refresh. Callers mark work with setDirtyItems, markDirty or
 * setAdded, then call refresh, which runs each level's query, prefetches the items of dirty nodes
 * per repository into the ItemCache, calls clean on each dirty node in tree order and reports the
 * cleaned nodes to listeners. The same object is handed to queries as their IQueryContext, so
 * queries can add, remove or dirty nodes while a refresh runs. Public methods touch the shared
 * lists only between parent.acquire and parent.release.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ModelMutator implements IModelMutator, IQueryContext {

    /**
     * The constructor casts the given IItemCache, so anything but an ItemCache fails with
     * ClassCastException at creation.
     */
    ItemCache cache;
    List roots = new ArrayList();
    /**
     * Every node under the registered roots at the time they were added, plus nodes passed to
     * setAdded; markDirty(IMutate) only accepts members of this list.
     */
    List mutates = new ArrayList();
    /**
     * Item handles reported dirty since the last refresh, kept free of repeats by item id across
     * setDirtyItems calls.
     */
    List dirtyItems = new ArrayList();
    /**
     * Nodes to clean on the next refresh; isDirty tests membership here with List.contains, so
     * node equality decides matches.
     */
    List dirtyMutates = new ArrayList();
    List listeners = new ArrayList();
    EventManager eventManager;
    final EventSource parent;


    /**
     * Stores the lock, the item cache (cast to ItemCache) and the event manager that
     * getUpdateManager reads from.
     */
    public ModelMutator(EventSource parent, IItemCache cache, EventManager eventManager) {
        this.parent = parent;
        this.cache = (ItemCache)cache;
        this.eventManager = eventManager;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#getParent()
     */
	public EventSource getParent() {
        return parent;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#addListener(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutatorListener)
     */
	public void addListener(IMutatorListener listener) {
        try {
            parent.acquire();
            // A listener already registered is not added a second time, so it is notified once per
            // event.
            if (listeners.contains(listener))
                return;
            listeners.add(listener);
        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#addMutateRoot(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate)
     */
    public void addMutateRoot(IMutate root) {
        try {
            parent.acquire();
            // The whole subtree is walked now and appended to mutates; nodes that appear under the
            // root later join mutates only through setAdded.
            roots.add(root);
            new MutateVisitor() {
                public void visit(IMutate elt) {
                    mutates.add(elt);
                }
            }.start(root);
        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#removeMutateRoot(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate)
     */
	public void removeMutateRoot(IMutate root) {
        try {
            parent.acquire();
            // An unregistered root is rejected before mutates is touched; otherwise the subtree as
            // it stands now is removed node by node.
            if (!roots.remove(root)) {
                throw new RuntimeException("Wrong root to remove");
            }

            new MutateVisitor() {
                public void visit(IMutate elt) {
                    mutates.remove(elt);
                }
            }.start(root);

        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#dispose()
     */
	public void dispose() {
        try {
            parent.acquire();
            // Lists are replaced by the immutable Collections.EMPTY_LIST and the cache reference
            // is dropped, all while the lock is held.
            roots = Collections.EMPTY_LIST;
            mutates = Collections.EMPTY_LIST;
            dirtyItems = Collections.EMPTY_LIST;
            listeners = Collections.EMPTY_LIST;
            cache = null;
        } finally {
            parent.release();
        }
    }

    /*
     * Remove from newElements any entry that is already in list
     */
    void removeDuplicates(List list, List newElements) {
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            IItemHandle existing = (IItemHandle)iter.next();
            for (Iterator iter2 = newElements.iterator(); iter2.hasNext();) {
                IItemHandle newElement = (IItemHandle)iter2.next();
                if (existing.sameItemId(newElement)) {
                    newElements.remove(newElement);
                    break;
                }
            }
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#setDirtyItems(java.util.Collection)
     */
	public void setDirtyItems(Collection dirtyItems2) {
        try {
            parent.acquire();


            // Working on a copy leaves the caller's collection unchanged.
            final List dirtyItemsNoDuplicate = new ArrayList();
            dirtyItemsNoDuplicate.addAll(dirtyItems2);
            removeDuplicates(this.dirtyItems, dirtyItemsNoDuplicate);
            dirtyItems.addAll(dirtyItemsNoDuplicate);

            // Only the newly reported handles are matched; a node is dirtied when any of its items
            // shares an item id with one of them.
            new MutateVisitor() {
                public void visit(IMutate elt) {
                    if (isDirty(elt, dirtyItemsNoDuplicate))
                        dirtyMutates.add(elt);
                }
            }.start(roots);

        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#refresh(org.eclipse.core.runtime.IProgressMonitor)
     */
	public void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        try {
            parent.acquire();
            // The lock is held for the whole refresh, including query callbacks, clean calls and
            // listener notifications.
            refreshImpl(monitor);
        } finally {
            parent.release();
        }
    }


    void refreshImpl(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
        try {
            // The 100 ticks are split as 50 for queries, up to 40 for prefetching, and the
            // remainder for cleaning.
            final SubMonitor progress = SubMonitor.convert(monitor, Messages.ModelMutator_0, 100);
    	    // Starting with an empty cache means no item state from an earlier refresh is reused.
    	    cache.clear();

            // With nothing dirty, listeners still get refreshCompleted with an empty list.
            if (dirtyMutates.size() == 0) {
                dirtyItems.clear();
            	for (Iterator iter = listeners.iterator(); iter.hasNext();) {
            		IMutatorListener listener = (IMutatorListener)iter.next();
            		listener.refreshCompleted(Collections.EMPTY_LIST);
            	}
                return;
            }

            final List cleanedObjects = new ArrayList();
            final Map<ITeamRepository, Map<UUID, IItemHandle>> repoToItems = new HashMap<ITeamRepository, Map<UUID,IItemHandle>>();
            // Queries run first because they can set a node's items and children and mark more
            // nodes dirty through this context.
            new MutateQueryVisitor().start(roots, 
                            progress.newChild(50));
            // Handles of every dirty node are grouped per repository and keyed by item id, so an
            // item shared by several nodes is fetched once; nodes with no repository are left out
            // of the prefetch but still cleaned below.
            new MutateVisitor() {
                public void visit(IMutate elt) {
                    if (isDirty(elt)) {
                        List handles = elt.getItems();
                        ITeamRepository tr = ComponentSyncUtil.getTeamRepository2(elt);
                        if (tr != null) {
                            Map<UUID, IItemHandle> items = repoToItems.get(tr);
                            if (items == null) {
                                items = new HashMap<UUID, IItemHandle>();
                                repoToItems.put(tr, items);
                            }
                            for (Iterator iHandles = handles.iterator(); iHandles.hasNext();) {
                                IItemHandle handle = (IItemHandle)iHandles.next();
                                items.put(handle.getItemId(), handle);
                            }
                        }
                    }
                }
            }.start(roots);
            
            if (repoToItems.size() > 0) { // pre load all the items 40%
                // Integer division: with 3 repositories each gets 40/3 = 13 ticks, 39 in total;
                // above 40 repositories each gets 0.
                int progressAmount = 40/repoToItems.size();
                for (Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : repoToItems .entrySet()) {
                    Collection<IItemHandle> values = entry.getValue().values();
                    if (values.size() > 0) {
                        // The result is not used here and fetch errors do not stop the refresh;
                        // ItemCache logs them and keeps them as lastException.
                        cache.fetchCurrent(entry.getKey(), new ArrayList(values), 0, progress.newChild(progressAmount));
                    }
                }
            }

            // One tick per dirty node remains for the cleaning pass.
            progress.setWorkRemaining(dirtyMutates.size());
            // MutateVisitor visits a node before its children, so parents are cleaned before their
            // dirty descendants.
            new MutateVisitor() {
                @SuppressWarnings("unchecked")
				public void visit(IMutate elt) {
                    if (isDirty(elt)) {
                        elt.clean(cache, progress.newChild(1));
                        cleanedObjects.add(elt);
                    }
                }
            }.start(roots);

            // Dirty state is cleared only after every dirty node was cleaned; if a query or clean
            // throws, the dirty lists survive for the next refresh.
            dirtyMutates.clear();
            dirtyItems.clear();

        	for (Iterator iter = listeners.iterator(); iter.hasNext();) {
        		IMutatorListener listener = (IMutatorListener)iter.next();
        		listener.refreshCompleted(cleanedObjects);
        	}

        } finally {
        	// Runs on success and on exception, so the cache never holds items past one refresh.
        	cache.clear();
            monitor.done();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#removeListener(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutatorListener)
     */
	public void removeListener(IMutatorListener listener) {
        try {
            parent.acquire();
            if (listeners == null)
                return;
            listeners.remove(listener);
        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#markDirty(com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IMutate)
     */
	public boolean markDirty(IMutate element) {
        try {
            parent.acquire();
            // Returns false for a node this mutator does not know; a node already dirty is not
            // added again.
            if (!mutates.contains(element))
                return false;
            if (!dirtyMutates.contains(element))
                dirtyMutates.add(element);
            return true;
        } finally {
            parent.release();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#markDirty()
     */
	public void markDirty() {
        try {
            parent.acquire();
            dirtyMutates.clear();
            // Replaces the dirty set with every known node, so the next refresh cleans all of
            // them.
            dirtyMutates.addAll(mutates);
        } finally {
            parent.release();
        }
    }


    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IQueryContext#getUpdateManager()
     */
	public IUpdateManager getUpdateManager() {
        // Reads through the event manager without taking the lock.
        return eventManager.getComponentSyncModel().getUpdateManager();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator.IModelMutator#setAdded(java.util.List)
     */
	public void setAdded(List elements) {
        try {
            parent.acquire();
            // New nodes become known and dirty, so the next refresh cleans them.
            mutates.addAll(elements);
            setDirty(elements);
        } finally {
            parent.release();
        }
    }

    public void setDirty(List elements) {
        try {
            parent.acquire();
            // Nodes are appended without a duplicate check; an empty list changes nothing.
            dirtyMutates.addAll(elements);
        } finally {
            parent.release();
        }
    }

    public void setRemoved(List elements) {
        try {
            parent.acquire();
            // Each node is dropped from mutates before its child lists are removed recursively,
            // and from dirtyMutates after them; null child lists are skipped.
            mutates.removeAll(elements);
            for (Iterator iter = elements.iterator(); iter.hasNext();) {
                IMutate mutate = (IMutate) iter.next();
                List[] children = mutate.getChildren();
                List[] lists = children;
                for (int i = 0, length = children.length; i < length; i++) {
                    List l = lists[i];
                    if (l != null) {
                        setRemoved(l);
                    }
                }
            }
            dirtyMutates.removeAll(elements);
        } finally {
            parent.release();
        }
    }

    public IItemCache getCache() {
        try {
            parent.acquire();
            // Returns the ItemCache, which is null after dispose.
            return cache;
        } finally {
            parent.release();
        }
    }

    /**
     * Inform the listeners a new state has been computed for element.
     * @param elt element that has the new state
     */
    public void newState(IMutate elt) {
        try {
            parent.acquire();
            for (Iterator iter = listeners.iterator(); iter.hasNext();) {
                IMutatorListener listener = (IMutatorListener) iter.next();
                // Each listener gets a one-element list through refreshProgress, not
                // refreshCompleted.
                listener.refreshProgress(Collections.singletonList(elt));
            }
        } finally {
            parent.release();
        }
    }

    /**
     * Keeps the order of elements and returns only those currently in dirtyMutates.
     */
    List getDirty(List elements) {
        List dirtyList = new ArrayList();
        for (Iterator iter = elements.iterator(); iter.hasNext();) {
            IMutate mutate = (IMutate) iter.next();
            if (isDirty(mutate))
                dirtyList.add(mutate);
        }
        return dirtyList;
    }

    boolean isDirty(IMutate elt) {
        return dirtyMutates.contains(elt);
    }

    /**
     * Compares every item of the node with every given handle by item id, stopping at the first
     * match.
     */
    boolean isDirty(IMutate elt, List dirtyItems) {
        List items = elt.getItems();
        for (Iterator iter = items.iterator(); iter.hasNext();) {
            IItemHandle handle = (IItemHandle)iter.next();
            for (Iterator iter2 = dirtyItems.iterator(); iter2.hasNext();) {
                IItemHandle dirtyHandle = (IItemHandle)iter2.next();
                if (handle.sameItemId(dirtyHandle))
                    return true;
            }
        }
        return false;
    }

    /**
     * Walks depth first, calling visit on a node before its children and skipping null or empty
     * child lists; no visited set is kept, so a node reachable twice is visited twice.
     */
    abstract class MutateVisitor {
        public void start(List roots) {
            for (Iterator iRoots = roots.iterator(); iRoots.hasNext(); ) {
                start((IMutate)iRoots.next());
            }
        }
        public void start(IMutate root) {
            visit(root);
            List[] children = root.getChildren();
            for (int i = 0; i < children.length; i++) {
                if (children[i] != null && children[i].size() != 0) {
                    for (Iterator iter = children[i].iterator(); iter.hasNext();) {
                        IMutate elt = (IMutate)iter.next();
                        start(elt);
                    }
                }
            }
        }
        public abstract void visit(IMutate mutate);
    }

    /**
     * Works one sibling list at a time: the dirty members go to the list's query, then the
     * children of every member are descended, since clean nodes can have dirty children.
     */
    class MutateQueryVisitor {
        public void start(List roots, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            try {
                // One tick per root.
                monitor.beginTask(Messages.ModelMutator_1, roots.size());
                for (Iterator iRoots = roots.iterator(); iRoots.hasNext(); ) {
                    start((IMutate)iRoots.next(), new SubProgressMonitor(monitor,1));
                }
            } finally { monitor.done(); }
        }
        public void start(IMutate root, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            visit(Collections.singletonList(root), root.getQuery(), monitor);
        }

        public void visit(List elements, IQuery query, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            try {
                // Half the ticks go to the query and the other half are spread one per element for
                // descending into its children.
                monitor.beginTask(Messages.ModelMutator_2, 2 * elements.size());
                // The query can receive an empty list when no member of this level is dirty.
                query.computeItemsAndChildren(getDirty(elements), ModelMutator.this, new SubProgressMonitor(monitor, elements.size()));

                for (Iterator iter = elements.iterator(); iter.hasNext();) {
                    IMutate elt = (IMutate) iter.next();
                    // Children are read after the query has run, so children the query just
                    // computed are walked too.
                    List[] children = elt.getChildren();
                    if (children.length == 0) {
                        monitor.worked(1);
                    } else {
                        IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
                        try {
                            childMonitor.beginTask(Messages.ModelMutator_3, children.length);
                            for (int i = 0; i < children.length; i++) {
                                if (children[i] == null || children[i].isEmpty()) {
                                    childMonitor.worked(1);
                                } else {
                                    // All nodes in one child list use the query of the first node;
                                    // a null query leaves that list and everything below it
                                    // unvisited.
                                    IQuery childQuery = ((IMutate)children[i].get(0)).getQuery();
                                    if (childQuery != null)
                                        visit(children[i], childQuery, new SubProgressMonitor(monitor,1));
                                }
                            }
                        } finally {
                            childMonitor.done();
                        }
                    }
                }

            } finally { monitor.done(); }
        }
    }

}
