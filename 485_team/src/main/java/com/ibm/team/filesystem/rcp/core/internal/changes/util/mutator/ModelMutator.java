/*
 * Keeps trees of IMutate nodes and refreshes the ones that are dirty. addMutateRoot flattens each
 * tree into the mutates list, and setDirtyItems, markDirty, setAdded and setDirty add entries to
 * dirtyMutates. refresh then runs the queries over every tree through MutateQueryVisitor, groups
 * the items of dirty mutates by repository, fetches them into the cache, cleans each dirty mutate,
 * clears the dirty state and notifies the listeners. Most methods that read or change state are
 * synchronized on the instance, and refresh empties the cache both before and after it runs.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.update.IUpdateManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.listeners.EventManager;
import com.ibm.team.repository.client.ITeamRepository;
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
	 * Walks a tree depth first: it visits a node, then recurses into each non-null, non-empty
	 * child list in array order.
	 */
	abstract class MutateVisitor {
		public void start(List roots) {
			for (Iterator iRoots = roots.iterator(); iRoots.hasNext();) {
				start((IMutate)iRoots.next());
			}
		}
		
		public void start(IMutate root) {
			visit(root);
			List[] children = root.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] == null || children[i].size() == 0) {
					continue;
				}
				for (Iterator iter = children[i].iterator(); iter.hasNext();) {
					IMutate elt = (IMutate)iter.next();
					start(elt);
				}
			}
		}
		
		abstract public void visit(IMutate elt);		
	}
	
	/**
	 * Runs queries one level at a time: each root's query computes items and children for a list,
	 * then each child list is visited with the query of its first child.
	 */
	class MutateQueryVisitor {
		public void start(List roots, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			try {
				monitor.beginTask(Messages.ModelMutator_1, roots.size());
				for (Iterator iRoots = roots.iterator(); iRoots.hasNext();) {
					start((IMutate)iRoots.next(), new SubProgressMonitor(monitor, 1));
				}
			} finally {
				monitor.done();
			}
		}
		
		public void start(IMutate root, IProgressMonitor monitor) throws FileSystemException,
				TeamRepositoryException {
			visit(Collections.singletonList(root), root.getQuery(), monitor);			
		}
		
		public void visit(List elements, IQuery q, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			IQuery query = q;
			try {
				// Each element gets two units of work: the query takes half of the total, and each
				// element takes one unit for its children, or reports it at once if it has none.
				monitor.beginTask(Messages.ModelMutator_2, 2 * elements.size());
				// Only the dirty elements are passed to the query, and this mutator is passed as
				// the query's context.
				query.computeItemsAndChildren(getDirty(elements), ModelMutator.this, new SubProgressMonitor(monitor, elements.size()));
				for (Iterator iter = elements.iterator(); iter.hasNext();) {
					IMutate elt = (IMutate)iter.next();
					List[] children = elt.getChildren();
					if (children.length == 0) {
						monitor.worked(1);
						continue;
					}
					IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
					try {
						childMonitor.beginTask(Messages.ModelMutator_3, children.length);
					    for (int i = 0; i < children.length; i++) {
					        if (children[i] == null || children[i].isEmpty()) {
						       	childMonitor.worked(1);
					        	continue;
					        }
					        // all children in one list share the query of the first child
					        IMutate theChild = (IMutate)children[i].get(0);
					        query = theChild.getQuery();
						    if (query == null) {
						    	continue;
						    }
						    visit(children[i], query, new SubProgressMonitor(monitor, 1));
					    }
					} finally {
						childMonitor.done();
					}
				}
			} finally {
				monitor.done();
			}
		}
	}
	
	/**
	 * Only ItemCache is used; the constructor casts the supplied IItemCache.
	 */
	ItemCache cache;
	/**
	 * Top-level mutates that are walked by refresh and setDirtyItems.
	 */
	List roots = new ArrayList();
	/**
	 * Every node under every root, plus any mutates passed to setAdded; markDirty(IMutate) only
	 * accepts members of this list.
	 */
	List mutates = new ArrayList();
	/**
	 * Handles already reported dirty since the last refresh; they are matched by item id.
	 */
	List dirtyItems = new ArrayList();
	/**
	 * Mutates to clean on the next refresh.
	 */
	List dirtyMutates = new ArrayList();
	EventManager eventManager;
	List listeners = new ArrayList();
	final Object parent;

	public ModelMutator(Object parent, IItemCache cache, EventManager eventManager) {
		this.parent = parent;
		this.cache = (ItemCache)cache;
		this.eventManager = eventManager;
	}
	
	public Object getParent() {
		return parent;
	}
	
	public synchronized void addListener(IMutatorListener listener) {
		// A listener that is added twice is kept once, so it is notified once per event.
		if (listeners.contains(listener)) {
			return;
		} 
		listeners.add(listener);
	}

	public synchronized void addMutateRoot(IMutate root) {
		roots.add(root);
		new MutateVisitor() {
			public void visit(IMutate elt) {
				mutates.add(elt);
			}
		}.start(root);
	}
	
	public synchronized void removeMutateRoot(IMutate root) {
		// Removing a root that is not registered throws before any mutates are touched.
		if (!roots.remove(root)) {
			throw new RuntimeException("Wrong root to remove");
		}
		new MutateVisitor() {
			public void visit(IMutate elt) {
				mutates.remove(elt);
			}
		}.start(root);		
	}
	
	public synchronized void dispose() {
		roots = Collections.EMPTY_LIST;
		mutates = Collections.EMPTY_LIST;
		dirtyItems = Collections.EMPTY_LIST;
		listeners = Collections.EMPTY_LIST;
		cache = null;
	}
	
	/**
	 * Removes from newElements the first handle with the same item id as each entry of list; with
	 * list [A] and newElements [A, A2] sharing one id, only [A2] is left.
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
	
	public synchronized void setDirtyItems(Collection dirtyItems) {
		final List dirtyItemsNoDuplicate = new ArrayList();
		dirtyItemsNoDuplicate.addAll(dirtyItems);
		// The new handles are deduplicated against the known ones first, so the walk below only
		// checks handles that were not reported before.
		removeDuplicates(this.dirtyItems, dirtyItemsNoDuplicate);
		this.dirtyItems.addAll(dirtyItemsNoDuplicate);
		new MutateVisitor() {
			public void visit(IMutate elt) {
				// A mutate counts as dirty when any of its items shares an item id with one of the
				// new handles.
				if (isDirty(elt, dirtyItemsNoDuplicate)) {
					dirtyMutates.add(elt);
				}
			}
		}.start(roots);
	}
	
	public synchronized void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {	
		try {
			// The 100 units are split as 50 for queries and 40 shared by the repository fetches;
			// the rest is then reset to one unit for each clean.
			final SubMonitor progress = SubMonitor.convert(monitor, Messages.ModelMutator_0, 100);
			// The cache is emptied so that it holds only what this refresh fetches.
			cache.clear();
			// With nothing dirty, listeners still receive refreshCompleted, with an empty list.
			if (dirtyMutates.size() == 0) {
				dirtyItems.clear();
				for (Iterator iter = listeners.iterator(); iter.hasNext();) {
					IMutatorListener listener = (IMutatorListener)iter.next();
					listener.refreshCompleted(Collections.EMPTY_LIST);
				}
				return;
			}
			final List cleanedObjects = new ArrayList();
			new MutateQueryVisitor().start(roots, progress.newChild(50));
			// collect the items of dirty mutates per repository so they can be fetched in bulk
			final Map<ITeamRepository, Map<UUID, IItemHandle>> repoToItems = new HashMap<ITeamRepository, Map<UUID, IItemHandle>>();
			new MutateVisitor() {
				public void visit(IMutate elt) {
					if (isDirty(elt)) {
						List handles = elt.getItems();
						// Keying by item id means a handle shared by several mutates is fetched
						// only once.
						ITeamRepository tr = ComponentSyncUtil.getTeamRepository2(elt);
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
			}.start(roots);

			// Integer division: with 3 repositories, each fetch gets 13 units.
			int progressAmount = 40 / repoToItems.size();
			for (Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry: repoToItems.entrySet()) {
				Collection<IItemHandle> values = entry.getValue().values();
				if (values.size() > 0) {
					cache.fetchCurrent(entry.getKey(), new ArrayList<IItemHandle>(values), 0, progress.newChild(progressAmount));
				}
			}
			progress.setWorkRemaining(dirtyMutates.size());
			new MutateVisitor() {
				public void visit(IMutate elt) {
					// Every fetch is done before any clean starts, so clean reads from a filled
					// cache.
					if (isDirty(elt)) {
						elt.clean(cache, progress.newChild(1));
						cleanedObjects.add(elt);
					}
				};			
			}.start(roots);
			// If an exception occurs before this point, the dirty state is kept, so the next
			// refresh tries again.
			dirtyMutates.clear();
			dirtyItems.clear();
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				IMutatorListener listener = (IMutatorListener)iter.next();			
				listener.refreshCompleted(cleanedObjects);
			}
		} finally {
			// The cache is emptied even on failure, so no fetched state outlives the refresh.
			cache.clear();
			monitor.done();
		}		
	}
	
	public synchronized void removeListener(IMutatorListener listener) {
		if (listeners == null) {
			return;
		}
		listeners.remove(listener);
	}

	public synchronized boolean markDirty(IMutate element) {
		// A mutate that this mutator does not manage is rejected, and one that is already dirty is
		// not added twice.
		if (!mutates.contains(element)) {
			return false;
		}
		if (!dirtyMutates.contains(element)) {
			dirtyMutates.add(element);
		}
		return true;
	}

	public synchronized void markDirty() {
		dirtyMutates.clear();
		// Replaces the dirty set with every managed mutate.
		dirtyMutates.addAll(mutates);
	}

	public IUpdateManager getUpdateManager() {
		return eventManager.getComponentSyncModel().getUpdateManager();
	}

	public synchronized void setAdded(List elements) {
		mutates.addAll(elements);
		setDirty(elements);
	}

	public synchronized void setDirty(List elements) {
		// No membership or duplicate check is made here.
		dirtyMutates.addAll(elements);
	}
	
	public synchronized void setRemoved(List elements) {
		// Recursing into the child lists removes the whole subtree from both lists.
		mutates.removeAll(elements);
		for (Iterator iElements = elements.iterator(); iElements.hasNext(); ) {
			IMutate mutate = (IMutate)iElements.next();
			List[] children = mutate.getChildren();
			for (List l: children) {
				if (l == null) {
					continue;
				}
				this.setRemoved(l);
			}
		}
		dirtyMutates.removeAll(elements);
	}
	
	public synchronized IItemCache getCache() {
		return cache;
	}

	/**
	 * Reports a single mutate to each listener through refreshProgress.
	 */
	public synchronized void newState(IMutate elt) {
		for (Iterator iter = listeners.iterator(); iter.hasNext();) {
			IMutatorListener listener = (IMutatorListener)iter.next();
			listener.refreshProgress(Collections.singletonList(elt));
		}
	}
	
	/**
	 * Keeps the input order.
	 */
	List getDirty(List elements) {
		List dirtyList = new ArrayList();
		for (Iterator iter = elements.iterator(); iter.hasNext();) {
			IMutate mutate = (IMutate)iter.next();
			if (isDirty(mutate)) {
				dirtyList.add(mutate);
			}
		}
		return dirtyList;
	}
	
	boolean isDirty(IMutate elt) {
		return dirtyMutates.contains(elt);
	}
	
	boolean isDirty(IMutate elt, List dirtyItems) {
		// Compares every item against every dirty handle by item id and stops at the first match.
		List items = elt.getItems();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			IItemHandle handle = (IItemHandle)iter.next();
			for (Iterator iter2 = dirtyItems.iterator(); iter2.hasNext();) {
				IItemHandle dirtyHandle = (IItemHandle)iter2.next();
				if (handle.sameItemId(dirtyHandle)) {
					return true;
				}
			}			
		}
		return false;
	}
}
