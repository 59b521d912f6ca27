/*
 * Keeps trees of mutates together with the dirty mutates and dirty item handles, and refreshes the
 * dirty ones in three phases. First, queries compute items and children. Second, item handles are
 * fetched per repository into a cache. Third, each dirty mutate is cleaned against that cache and
 * listeners are told which mutates were cleaned. Every method that changes the shared lists runs
 * between parent.acquire() and parent.release(). The static refresh batches several mutators
 * around one MutatorQueryContext and its cache, while the instance refresh uses this object as its
 * own query context and cache.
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
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ModelMutator implements IModelMutator, IQueryContext {

	/**
	 * Cleared before and after each instance refresh, and set to null by dispose.
	 */
	ItemCache cache;
	EventManager eventManager;

	/**
	 * Roots added through addMutateRoot; every traversal starts here.
	 */
	List roots = new ArrayList();
	/**
	 * Every mutate reachable from the roots plus those added by setAdded; markDirty accepts only
	 * members of this list.
	 */
	List mutates = new ArrayList();
	/**
	 * Dirty item handles gathered by setDirtyItems, kept free of duplicates by item id and cleared
	 * when a refresh completes.
	 */
	List dirtyItems = new ArrayList();
	/**
	 * Mutates to recompute and clean on the next refresh; isDirty(IMutate) tests membership here.
	 */
	List<IMutate> dirtyMutates = new ArrayList<>();
	List<IMutatorListener> listeners = new ArrayList<>();
	/**
	 * Event source whose acquire and release calls bracket each access to the shared lists.
	 */
	final EventSource parent;

	/**
	 * The cache must be an ItemCache, because the cast fails for any other IItemCache.
	 */
	public ModelMutator(EventSource parent, IItemCache cache, EventManager eventManager) {
		this.parent = parent;
		this.cache = (ItemCache) cache;
		this.eventManager = eventManager;
	}

	@Override
	public EventSource getParent() {
		return parent;
	}

	@Override
	public void addListener(IMutatorListener listener) {
		// A listener that is already registered is ignored, so it hears each refreshCompleted only
		// once.
		try {
			parent.acquire();
			if (listeners.contains(listener))
				return;
			listeners.add(listener);
		} finally {
			parent.release();
		}
	}

	@Override
	public void addMutateRoot(IMutate root) {
		try {
			parent.acquire();
			roots.add(root);
			// Records the root and every descendant, so markDirty can later recognise any of them.
			new MutateVisitor() {
				@Override
				public void visit(IMutate elt) {
					mutates.add(elt);
				}
			}.start(root);
		} finally {
			parent.release();
		}
	}

	@Override
	public void removeMutateRoot(IMutate root) {
		try {
			parent.acquire();
			// Throws if the root was never added; the subtree's mutates then lose one occurrence
			// each from mutates.
			if (!roots.remove(root))
				throw new RuntimeException("Wrong root to remove");
			new MutateVisitor() {
				@Override
				public void visit(IMutate elt) {
					mutates.remove(elt);
				}
			}.start(root);
		} finally {
			parent.release();
		}
	}

	@Override
	public void dispose() {
		try {
			parent.acquire();
			roots = Collections.EMPTY_LIST;
			mutates = Collections.EMPTY_LIST;
			dirtyItems = Collections.EMPTY_LIST;
			listeners = Collections.EMPTY_LIST;
			cache = null;

		} finally {
			parent.release();
		}
	}

	/**
	 * Remove duplicated items from newElements if an item with
	 * the same id exist in list. New elements modified list can be used to be added safely
	 * to list
	 * Cost is o(list * newElements) try not to use with big lists.
	 * @param list the list to be tested against
	 * @param newElements List to be tested
	 */
	void removeDuplicates(List list, List newElements) {
		// For each existing item, the first new element with the same item id is removed, and the
		// loop moves to the next existing item. The inner iterator is abandoned right after the
		// remove through continue l1. Example: list [A] and newElements [A', B], where A' shares
		// A's id, leave newElements as [B].
		Iterator iter = list.iterator();
		l1: while (iter.hasNext()) {
			IItemHandle existing = (IItemHandle) iter.next();
			Iterator iter2 = newElements.iterator();
			while (iter2.hasNext()) {
				IItemHandle newElement = (IItemHandle) iter2.next();
				if (existing.sameItemId(newElement)) {
					newElements.remove(newElement);
					continue l1;
				}
			}
		}
	}

	@Override
	public void setDirtyItems(Collection dirtyItems) {
		try {
			parent.acquire();
			// Works on a copy, so the caller's collection is left as it was; only items not yet
			// recorded are appended.
			List dirtyItemsNoDuplicate = new ArrayList();
			dirtyItemsNoDuplicate.addAll(dirtyItems);
			removeDuplicates(this.dirtyItems, dirtyItemsNoDuplicate);
			this.dirtyItems.addAll(dirtyItemsNoDuplicate);
			// Marks as dirty each mutate in the trees whose items share an id with one of the
			// newly appended items.
			new MutateVisitor() {
				@Override
				public void visit(IMutate elt) {
					if (isDirty(elt, dirtyItemsNoDuplicate))
						dirtyMutates.add(elt);
				}
			}.start(roots);
		} finally {
			parent.release();
		}
	}

	@Override
	public void refresh(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// The parent stays acquired for the whole refresh, including the repository fetch.
		try {
			parent.acquire();
			refreshImpl(monitor);
		} finally {
			parent.release();
		}
	}

	/**
	 * Do a breadth first traverse of input mutators, group all 
	 * items by repository in order to fetch all items in a single
	 * "fetch items" call.
	 */
	public static void refresh(List<ModelMutator> mutators, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Work is split 50 for queries and 40 for fetching, then the remainder is set to one unit
		// per mutator for cleaning.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		try {
			
			IQueryContext queryContext = new MutatorQueryContext();
			//clear all model mutators, even if not affected
			for (ModelMutator mutator: mutators) {
				// Mutators with nothing dirty drop their dirty items and still send an empty
				// refreshCompleted, so every listener hears that the refresh ended.
				if (!mutator.isDirty()) {
					mutator.dirtyItems.clear();
					mutator.listeners.forEach((l) -> l.refreshCompleted(Collections.emptyList()));
				}
			}
	
			//collect all roots and dirty items on the way
			new BreadthFirstVisitor().start(mutators, queryContext, progress.newChild(50));
	
			if (progress.isCanceled()) {
				throw new OperationCanceledException();
			}
			
			//fetch all collected items at once per repository.
			List<IMutate> roots = mutators.stream().flatMap(ModelMutator::stream).collect(Collectors.toList());
			fetchMutateItems(roots, queryContext, progress.newChild(40));
			
			//finally clean items, one by one.
			progress.setWorkRemaining(mutators.size());
			for (ModelMutator mutator: mutators) {
				cleanItems(mutator, queryContext, progress.newChild(1));
			} 
		} finally {
			monitor.done();
		}
	}
	
	/**
	 * @return <code>true</code> if this model mutator contains any dirty item
	 */
	private boolean isDirty() {
		return !dirtyMutates.isEmpty();		
	}

	void refreshImpl(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		try {
			// The cache is cleared at the start so nothing from an earlier refresh is reused, and
			// again in finally so fetched items are not kept afterwards.
			SubMonitor progress = SubMonitor.convert(monitor, Messages.ModelMutator_0, 100);
			cache.clear();
			// With nothing dirty, queries and fetching are skipped, but listeners still get an
			// empty refreshCompleted.
			if (dirtyMutates.size() == 0) {
				dirtyItems.clear();
				for (Iterator iter = listeners.iterator(); iter.hasNext();)
					((IMutatorListener) iter.next()).refreshCompleted(Collections.EMPTY_LIST);
				return;
			}
			// Queries may add, remove or mark mutates through this object as IQueryContext, so
			// items are gathered only after all queries have run.
			new MutateQueryVisitor().start(roots, progress.newChild(50));

			fetchMutateItems(roots, this, progress.newChild(40));

			cleanItems(this, this, progress.newChild(10));
		} finally {
			cache.clear();
			monitor.done();
		}
	}

	private static void cleanItems(ModelMutator mutator, IQueryContext context, SubMonitor progress) {
		List<IMutate> cleanedObjects = new ArrayList<>();

		// One unit per dirty mutate, matching the one child monitor taken for each mutate cleaned.
		progress.setWorkRemaining(mutator.dirtyMutates.size());
		
		// Cleans in depth-first pre-order, so a parent is cleaned before its children.
		new MutateVisitor() {
			@Override
			public void visit(IMutate elt) {
				if (mutator.isDirty(elt)) {
					elt.clean(context.getCache(), progress.newChild(1));
					cleanedObjects.add(elt);
				}
			}

		}.start(mutator.roots);
		// Dirty state is dropped only after every clean has run, and listeners receive exactly the
		// mutates cleaned in this pass.
		mutator.dirtyMutates.clear();
		mutator.dirtyItems.clear();
		for (Iterator iter = mutator.listeners.iterator(); iter.hasNext();) {
			((IMutatorListener) iter.next()).refreshCompleted(cleanedObjects);
		}
	}

	/**
	 * Fetch all items associated to mutates. Items are filtered by
	 * repository in order to execute repository fetch calls with
	 * as many items as possible. 
	 */
	private static void fetchMutateItems(List<IMutate> mutates, IQueryContext context, IProgressMonitor monitor) {
		// Keyed by repository and then by item id, so a handle reached through several mutates is
		// fetched once; for a repeated id, the last handle seen is kept.
		Map<ITeamRepository, Map<UUID, IItemHandle>> repoToItems = new HashMap<>();
		new MutateVisitor() {
			@Override
			public void visit(IMutate elt) {
				// elt.isDirty() asks elt's own model mutator, so in the static refresh each root's
				// owner decides.
				if (elt.isDirty()) {
					List handles = elt.getItems();
					ITeamRepository tr = ComponentSyncUtil.getTeamRepository2(elt);
					// A mutate whose repository is null adds nothing to the fetch.
					if (tr != null) {
						Map<UUID, IItemHandle> items = repoToItems.get(tr);
						if (items == null) {
							items = new HashMap<>();
							repoToItems.put(tr, items);
						}
						for (Iterator iHandles = handles.iterator(); iHandles.hasNext();) {
							IItemHandle handle = (IItemHandle) iHandles.next();
							items.put(handle.getItemId(), handle);
						}
					}
				}
			}
		}.start(mutates);

		if (repoToItems.size() > 0) {
			SubMonitor progress = SubMonitor.convert(monitor, repoToItems.size());
			
			for (Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry : repoToItems.entrySet()) {
				Collection<IItemHandle> values = entry.getValue().values();
				if (values.size() > 0) {
					// Each repository gets one fetchCurrent call, with a new list copy of its
					// collected handles.
					context.getCache().fetchCurrent(entry.getKey(), new ArrayList(values), 0, progress.newChild(1));
				}
			}
		}
	}

	/**
	 * Passes every mutate reachable from the roots to the consumer, each parent before its
	 * children.
	 */
	public void visit(Consumer<IMutate> visitor) {
		new MutateVisitor() {

			@Override
			public void visit(IMutate elt) {
				visitor.accept(elt);
			}
		}.start(roots);
	}


	@Override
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

	@Override
	public boolean markDirty(IMutate element) {
		try {
			parent.acquire();
			// Returns false for a mutate this mutator does not track; marking an already dirty
			// mutate adds nothing but still returns true.
			if (!mutates.contains(element))
				return false;
			if (!dirtyMutates.contains(element))
				dirtyMutates.add(element);
		} finally {
			parent.release();
		}
		return true;
	}

	@Override
	public void markDirty() {
		try {
			parent.acquire();
			// Clearing first avoids duplicates; afterwards every tracked mutate is dirty.
			dirtyMutates.clear();
			dirtyMutates.addAll(mutates);
		} finally {
			parent.release();
		}
	}

	@Override
	public IUpdateManager getUpdateManager() {
		return eventManager.getComponentSyncModel().getUpdateManager();
	}

	@Override
	public void setAdded(List elements) {
		try {
			parent.acquire();
			// New mutates are both tracked and marked dirty, so the next refresh computes them.
			mutates.addAll(elements);
			setDirty(elements);
		} finally {
			parent.release();
		}
	}

	@Override
	public void setDirty(List elements) {
		try {
			parent.acquire();
			dirtyMutates.addAll(elements);
		} finally {
			parent.release();
		}
	}

	@Override
	public void setRemoved(List elements) {
		try {
			parent.acquire();
			mutates.removeAll(elements);
			// Recurses through every non-null child list, so all descendants also leave mutates
			// and dirtyMutates.
			for (IMutate mutate: (List<IMutate>) elements) {
				for (List l: mutate.getChildren()) {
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

	@Override
	public IItemCache getCache() {
		try {
			parent.acquire();
			return cache;
		} finally {
			parent.release();
		}
	}

	@Override
	public void newState(IMutate elt) {
		try {
			parent.acquire();
			// Reports a single updated mutate to each listener as refresh progress.
			for (Iterator iter = listeners.iterator(); iter.hasNext();) {
				((IMutatorListener) iter.next()).refreshProgress(Collections.singletonList(elt));
			}
		} finally {
			parent.release();
		}
	}

	/**
	 * Keeps, in order, only the elements present in dirtyMutates; MutateQueryVisitor uses it to
	 * hand queries only dirty mutates.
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

	@Override
	public boolean isDirty(IMutate elt) {
		return dirtyMutates.contains(elt);
	}

	/**
	 * Returns true as soon as any item of elt shares an item id with any dirty handle; the cost is
	 * the item count times the dirty handle count.
	 */
	boolean isDirty(IMutate elt, List dirtyItems) {
		List items = elt.getItems();
		for (Iterator iter = items.iterator(); iter.hasNext();) {
			IItemHandle handle = (IItemHandle) iter.next();
			for (Iterator iter2 = dirtyItems.iterator(); iter2.hasNext();) {
				IItemHandle dirtyHandle = (IItemHandle) iter2.next();
				if (handle.sameItemId(dirtyHandle))
					return true;
			}
		}
		return false;
	}

	@Override
	public Stream<IMutate> stream() {
		return roots.stream();
	}

	/**
	 * Depth-first pre-order walk: visit a node, then each child list in array order. Example: R
	 * with children [[A,B],[C]] visits R, then A and A's subtree, then B, then C.
	 */
	abstract static class MutateVisitor {
		public void start(List roots) {
			for (Iterator iRoots = roots.iterator(); iRoots.hasNext();)
				start((IMutate) iRoots.next());
		}

		public void start(IMutate root) {
			visit(root);
			List children[] = root.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] != null && children[i].size() != 0)
					for (Iterator iter = children[i].iterator(); iter.hasNext();) {
						IMutate elt = (IMutate) iter.next();
						start(elt);
					}
			}
		}

		public abstract void visit(IMutate elt);
	}

	/**
	 * Runs the queries level by level over the roots of all given mutators,
	 * grouping the dirty mutates of each level by their query.
	 */
	static class BreadthFirstVisitor {
		public void start(List<ModelMutator> mutators, IQueryContext context, IProgressMonitor monitor)
				throws FileSystemException, TeamRepositoryException {
			// Each tree level takes one unit of these five through newChild(1).
			SubMonitor progress = SubMonitor.convert(monitor, 5);
			try {
				List<IMutate> roots = mutators.stream().flatMap(ModelMutator::stream).collect(Collectors.toList());
				visit(roots, context, progress);
			} finally {
				progress.done();
			}
		}

		/**
		 * Handles one level, then recurses on that level's flattened children. The children are
		 * read only after this level's queries have run, so children those queries create are the
		 * ones visited next. Recursion stops at the first empty level.
		 */
		private void visit(List<IMutate> roots, IQueryContext context, SubMonitor recursionMonitor)
				throws FileSystemException, TeamRepositoryException {
			if (roots.isEmpty()) {
				recursionMonitor.done();
				return;
			}
			if (recursionMonitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			SubMonitor groupMonitor = recursionMonitor.newChild(1);
			try {
				// Only dirty mutates that have a query run. All mutates on this level that share a
				// query, across every mutator, go to that query in a single call.
				Map<IQuery, List<IMutate>> grouping = roots.stream().filter(IMutate::isDirty)
						.filter(m -> m.getQuery() != null).collect(Collectors.groupingBy(IMutate::getQuery));
				if (!grouping.isEmpty()) {
					groupMonitor.setWorkRemaining(grouping.size());
					for (Map.Entry<IQuery, List<IMutate>> entry : grouping.entrySet()) {
						IQuery query = entry.getKey();
						List<IMutate> groupedMutates = entry.getValue();
						if (!groupedMutates.isEmpty()) {
							String label = query.getProgressLabel();
							if (label != null) {
								groupMonitor.subTask(label);
							}
							query.computeItemsAndChildren(groupedMutates, context, groupMonitor.newChild(1));
						} else {
							groupMonitor.worked(1);
						}
						if (groupMonitor.isCanceled()) {
							throw new OperationCanceledException();
						}
					}
				}
			} finally {
				groupMonitor.done();
			}
			//next level: children of the current level
			visit(roots.stream().flatMap(IMutate::children).collect(Collectors.toList()), context, recursionMonitor);
		}
	}

	/**
	 * Depth-first query runner for one mutator. Each root's query runs on the root if it is dirty,
	 * then each child list runs with the query of its first element.
	 */
	class MutateQueryVisitor {
		public void start(List roots, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			try {
				monitor.beginTask(Messages.ModelMutator_1, roots.size());
				for (Iterator iRoots = roots.iterator(); iRoots.hasNext();)
					start((IMutate) iRoots.next(), new SubProgressMonitor(monitor, 1));
			} finally {
				monitor.done();
			}
		}

		public void start(IMutate root, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
			visit(Collections.singletonList(root), root.getQuery(), monitor);
		}

		public void visit(List elements, IQuery query, IProgressMonitor monitor) throws FileSystemException,
				TeamRepositoryException {
			try {
				monitor.beginTask(Messages.ModelMutator_2, 2 * elements.size());
				// getDirty filters the elements, so the query may receive an empty list.
				query.computeItemsAndChildren(getDirty(elements), ModelMutator.this, new SubProgressMonitor(monitor, elements.size()));
				for (Iterator iter = elements.iterator(); iter.hasNext();) {
					IMutate elt = (IMutate) iter.next();
					List[] children = elt.getChildren();
					// A leaf takes its one unit at once.
					if (children.length == 0) {
						monitor.worked(1);
						continue;
					}
					IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);
					try {
						childMonitor.beginTask(Messages.ModelMutator_3, children.length);
						for (int i = 0; i < children.length; i++) {
							if (children[i] == null || children[i].isEmpty())
								childMonitor.worked(1);
							else {
								// The first element's query serves the whole child list; if that
								// query is null, the list and its subtrees are skipped.
								IQuery childQuery = ((IMutate) children[i].get(0)).getQuery();
								if (childQuery != null)
									visit(children[i], childQuery, new SubProgressMonitor(monitor, 1));
							}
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

}
