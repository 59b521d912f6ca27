/*
 * Keeps a tree of IMutate elements, tracks which of them are dirty and refreshes them in one pass.
 * addMutateRoot registers a root and flattens all its descendants into mutates. Elements become
 * dirty through markDirty, setDirty, setAdded, or setDirtyItems, which matches item handles by
 * item id. refresh runs each element's query over the dirty nodes, batch-fetches the dirty items
 * per repository into the ItemCache, calls clean on each dirty element and reports the cleaned
 * list to listeners. Every public method synchronizes on the mutator.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.util.mutator;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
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
	
	ITeamRepository repo;
	ItemCache cache;

	List roots = new ArrayList();  // list of IMutate's
	List mutates = new ArrayList();  // list of IMutate's
	List dirtyItems = new ArrayList();  // list of IItemhandle's
	List dirtyMutates= new ArrayList();  // list of IMutate's that needs refresh
	List listeners = new ArrayList();
	
	public ModelMutator(IItemCache cache, ITeamRepository repo) {
		// The cast means only an ItemCache can be passed; any other IItemCache implementation
		// throws ClassCastException here.
		this.cache = (ItemCache)cache;
		this.repo = repo;
	}
	
	@Override
	public synchronized void  addListener(IMutatorListener listener) {
		if (listeners.contains(listener))
			return;
		listeners.add(listener);
	}
	
	@Override
	public synchronized void addMutateRoot(IMutate root) {
		roots.add(root);
		new MutateVisitor() {
			@Override
			public void visit(IMutate elt) {
				mutates.add(elt);
			}
		}.start(root);
		
	}

	@Override
	public synchronized void removeMutateRoot(IMutate root) {
		// A root that was never added throws; otherwise every element of its subtree is dropped
		// from mutates.
		if (! roots.remove(root))
			throw new RuntimeException("Wrong root to remove"); //$NON-NLS-1$
			
		new MutateVisitor() {
			@Override
			public void visit(IMutate elt) {
				mutates.remove(elt);
			}	
		}.start(root);
		
	}

	public synchronized void dispose() {
		// The lists become the shared immutable empty list, so later reads see no roots, elements
		// or listeners.
		roots = Collections.EMPTY_LIST;
		mutates = Collections.EMPTY_LIST;
		dirtyItems = Collections.EMPTY_LIST;
		listeners = Collections.EMPTY_LIST;
		cache = null;	
		repo = null;
	}

	/**
	 * For each existing handle, removes from newElements the first handle with the same item id.
	 * The break is needed because continuing iter2 after a removal would throw
	 * ConcurrentModificationException. Example: list [A], newElements [A', B] gives [B].
	 */
	void removeDuplicates(List list, List newElements) {
		for(Iterator iter = list.iterator(); iter.hasNext();) {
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
	
	@Override
	public synchronized void setDirtyItems(Collection dirtyItems) {
		List dirtyItemsNoDuplicate = new ArrayList();
		dirtyItemsNoDuplicate.addAll(dirtyItems);
		// Only handles not already dirty are appended and used for matching, so elements matched
		// by earlier calls are not matched again.
		removeDuplicates(this.dirtyItems, dirtyItemsNoDuplicate);
		this.dirtyItems.addAll(dirtyItemsNoDuplicate);
		
		new MutateVisitor() {
			@Override
			public void visit(IMutate elt) {
				if (isDirty(elt, dirtyItemsNoDuplicate))
					dirtyMutates.add(elt);
			}	
		}.start(roots);
		
	}

	@Override
	public synchronized void refresh(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		try {		
			SubMonitor progress = SubMonitor.convert(monitor, Messages.ModelMutator_0, 100);
			cache.clear();
			// With nothing dirty, listeners still receive an empty completion so they can finish
			// their own refresh.
			if (dirtyMutates.size() == 0) {
				dirtyItems.clear();	
				for(Iterator iter = listeners.iterator(); iter.hasNext(); ) {
					IMutatorListener listener = (IMutatorListener) iter.next();
					listener.refreshCompleted(Collections.EMPTY_LIST);
				}
				return;
			}
			final List cleanedObjects = new ArrayList();
			
			// Queries run first and take half the progress; through the IQueryContext callbacks
			// they may add or mark elements dirty before the fetch.
			new MutateQueryVisitor().start(roots, progress.newChild(50));
			
			final Map<ITeamRepository, Map<UUID, IItemHandle>> repoToItems = new HashMap<ITeamRepository, Map<UUID, IItemHandle>>();
			// Handles are grouped per repository and keyed by item id, so an item shared by
			// several elements is fetched once.
			new MutateVisitor() {
				@SuppressWarnings("unchecked")
				@Override
				public void visit(IMutate elt) {
					if (isDirty(elt)) {
						List handles = elt.getItems();
						ITeamRepository tr = ComponentSyncUtil.getTeamRepository2(elt);
						Map<UUID, IItemHandle> items = repoToItems.get(tr);
						if (items == null){
							items = new HashMap<UUID, IItemHandle>();
							repoToItems.put(tr, items);
						}
						for(Iterator iHandles = handles.iterator(); iHandles.hasNext(); ) {
							IItemHandle handle = (IItemHandle)iHandles.next();
							items.put(handle.getItemId(), handle);
						}
					
					}
				}				
			}.start(roots);
			
			// fetch the dirty items of each repository in one batch
			int progressAmount = 40/repoToItems.size();
			// The 40 units are split evenly by integer division; with 3 repositories each gets 13
			// and one unit is lost.
			for(Iterator<Map.Entry<ITeamRepository, Map<UUID, IItemHandle>>> iEntries = repoToItems.entrySet().iterator(); iEntries.hasNext(); ) {
				Map.Entry<ITeamRepository, Map<UUID, IItemHandle>> entry = iEntries.next();
				Collection<IItemHandle> values = entry.getValue().values();
				if (values.size() > 0)
					cache.fetchCurrent(entry.getKey(), new ArrayList(values), 0, progress.newChild(progressAmount));
			}
			
			// Remaining work becomes one tick per dirty element, matching the newChild(1) given to
			// each clean call.
			progress.setWorkRemaining(dirtyMutates.size());
			new MutateVisitor() {
				@Override
				public void visit(IMutate elt) {
					// Reads dirtyMutates after the queries ran, so elements they marked dirty are
					// cleaned as well.
					if (isDirty(elt)) {
						elt.clean(cache, progress.newChild(1));
						cleanedObjects.add(elt);
					}
				}			
			}.start(roots);
				
			// Dirty state is cleared only after every clean succeeds; if an exception escapes, it
			// is kept for the next refresh.
			dirtyMutates.clear();;
			dirtyItems.clear();		
			for(Iterator iter = listeners.iterator(); iter.hasNext(); ) {
				IMutatorListener listener = (IMutatorListener) iter.next();
				listener.refreshCompleted(cleanedObjects);
			}
			
		} finally {
			cache.clear();
			monitor.done();
		}
	} //refresh
	
	@Override
	public synchronized void removeListener(IMutatorListener object) {
		if (listeners == null)
			return;
		listeners.remove(object);
	}
	
	@Override
	public synchronized boolean markDirty(IMutate element) {
		// Unknown elements are refused with false; an element already dirty is not added twice.
		if (! mutates.contains(element))
			return false;
		
		if (! dirtyMutates.contains(element))
			dirtyMutates.add(element);
		
		return true;
	}
	
	@Override
	public synchronized void markDirty() {
		// Marks the whole model dirty, replacing any earlier selection.
		dirtyMutates.clear();
		dirtyMutates.addAll(mutates);
	}
	
	@Override
	public synchronized void setAdded(List elements) {
		mutates.addAll(elements);
		setDirty(elements);
	}
	
	@Override
	public synchronized void setDirty(List elements) {
		dirtyMutates.addAll(elements);
	}
	
	@Override
	public synchronized void setRemoved(List elements) {
		// The recursion below removes every descendant from mutates and dirtyMutates as well.
		mutates.removeAll(elements);
		
		for(Object obj : elements) {
			IMutate element = (IMutate)obj;
			for (List l : element.getChildren())
				if (l != null)
					setRemoved(l);		
		}
		dirtyMutates.removeAll(elements);
	}

	@Override
	public synchronized ITeamRepository teamRepository() {
		return repo;
	}
	
	@Override
	public synchronized IItemCache getCache() {
		return cache;
	}
	
	@Override
	public synchronized void newState(IMutate elt) {
		Iterator iter = listeners.iterator();
		while (iter.hasNext()) {
			IMutatorListener listener = (IMutatorListener)iter.next();
			listener.refreshProgress(Collections.singletonList(elt));
		}
	}
	
	List getDirty(List elements) {
		List dirtyList = new ArrayList();
		for(Iterator iter = elements.iterator(); iter.hasNext();) {
			IMutate mutate = (IMutate)iter.next();
			if (isDirty(mutate))
				dirtyList.add(mutate);
		}
		return dirtyList;
	}
		
	boolean isDirty(IMutate elt) {
		return dirtyMutates.contains(elt);	
	}
	
	/**
	 * Nested scan comparing item ids, costing items times dirtyItems comparisons; returns true at
	 * the first match.
	 */
	boolean isDirty(IMutate elt, List dirtyItems) {
		List items = elt.getItems();
		for(Iterator iter= items.iterator(); iter.hasNext();) {
			IItemHandle handle = (IItemHandle)iter.next();
			for(Iterator iter2 = dirtyItems.iterator(); iter2.hasNext(); ) {
				IItemHandle dirtyHandle = (IItemHandle)iter2.next();
				if (handle.sameItemId(dirtyHandle))
					return true;			
			}	
		}
		return false;
	}
	
	/**
	 * Pre-order depth-first walk: each element is visited before its children, and null or empty
	 * child lists are skipped.
	 */
	abstract class MutateVisitor {

		public void start(List roots) {
			Iterator iRoots = roots.iterator();
			while(iRoots.hasNext()) {
				start((IMutate)iRoots.next());
			}
		}
		
		public void start(IMutate root) {
			visit (root);
			
			List children[] = root.getChildren();  // list of IMutate's
			
			for(int i = 0; i < children.length; ++i) {
				if (children[i] == null || children[i].size() == 0)
					continue;
				Iterator iter = children[i].iterator();
				while(iter.hasNext()) {
					IMutate elt = (IMutate)iter.next();
					start(elt);
				}
				
			}		
		}
		
		public abstract void visit(IMutate elt);
	}
	
	/**
	 * Queries each group of sibling elements together, using the query of the group's first
	 * element, and passes it only the dirty ones.
	 */
	class MutateQueryVisitor {

		public void start(List roots, IProgressMonitor monitor)  throws FileSystemClientException, TeamRepositoryException {
			try {
				monitor.beginTask(Messages.ModelMutator_1, roots.size()); 
				for (Iterator iRoots = roots.iterator(); iRoots.hasNext();) 
					start((IMutate)iRoots.next(), new SubProgressMonitor(monitor, 1));
			} finally {
				monitor.done();
			}
					
		}
		
		public void start(IMutate root, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			visit(Collections.singletonList(root), root.getQuery(), monitor);
		}
		
		public void visit(List elements, IQuery query, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
				
			try {
				// Two units per element: half for the query, and one per element for recursing
				// into its children.
				monitor.beginTask(Messages.ModelMutator_2, 2 * elements.size()); 
				query.computeItemsAndChildren(getDirty(elements), ModelMutator.this, new SubProgressMonitor(monitor, elements.size()));
				
				// then recurse children
				for(Iterator iter = elements.iterator(); iter.hasNext();) {
					IMutate elt = (IMutate)iter.next();
					
					List[] children = elt.getChildren();   //list of IMutate's
					
					if (children.length == 0)  {
						monitor.worked(1);
						continue;
					}
					IProgressMonitor childMonitor = new SubProgressMonitor(monitor, 1);						
					try {
						childMonitor.beginTask(Messages.ModelMutator_3, children.length);  
						for(int i = 0; i < children.length; ++i) {
							if (children[i] == null || children[i].isEmpty()) {
								childMonitor.worked(1);
								continue;
							}
								
							IQuery childQuery = ((IMutate)children[i].get(0)).getQuery();
							// A list whose first element has no query is skipped together with its
							// whole subtree.
							if (childQuery == null)
								continue;
							visit(children[i], childQuery, new SubProgressMonitor(monitor, 1)); 
						}
					} finally {
						childMonitor.done();		
					}
				}   // elements loop
			} finally {
				monitor.done();		
			}		
		}

	}
	
	
	
}
