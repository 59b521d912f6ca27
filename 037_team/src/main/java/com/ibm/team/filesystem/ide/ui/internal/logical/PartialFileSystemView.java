package com.ibm.team.filesystem.ide.ui.internal.logical;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.PathUtils;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceConnection.IConfigurationOp;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Class to provide access to the state of a remotes hierarchy of files/folders
 * in a particular workspace.  This allows various operations to be performed
 * without having to populate the entire workspace.
 *
 */
public class PartialFileSystemView {
	
	/**
	 * Key for a child entry: its name plus its parent folder, matched by item id so handles to
	 * different states of one folder compare equal.
	 */
	private static class NameInParent {
		protected String name;
		protected IFolderHandle parent;
		
		private NameInParent(String name, IFolderHandle parent) {
			this.name = name;
			this.parent = parent;
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object o) {
			if (o == this)
				return true;
			if (!(o instanceof NameInParent))
				return false;
			NameInParent other = (NameInParent)o;
			if (other.parent == null) {
				if (parent != null)
					return false;
			} else {
				if (parent == null)
					return false;
				if (!parent.sameItemId(other.parent))
					return false;
			}
			return other.name.equals(name);
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			// Consistent with equals: the parent contributes through its item id only.
			return name.hashCode() ^ (parent == null ? 0 : parent.getItemId().hashCode());
		}
	}
	
	/**
	 * A null parent sorts first, so the root entry leads the map. Within one parent a null name
	 * sorts before every real name, which getChildrenInternal relies on for its tailMap start.
	 */
	private static class NameComparator implements Comparator<NameInParent> {
		public int compare(NameInParent o1, NameInParent o2) {
			if (o1.parent == null) {
				if (o2.parent == null)
					return 0;
				return -1;
			} else if (o2.parent == null)
				return 1;
			
			if (!o1.parent.sameItemId(o2.parent)) {
				return o1.parent.getItemId().getUuidValue().compareTo(o2.parent.getItemId().getUuidValue());
			}
			
			// compare names
			if (o1.name == null) {
				if (o2.name == null)
					return 0;
				return -1;
			} else if (o2.name == null)
				return 1;
			
			return o1.name.compareTo(o2.name);
		}
	}

	private static final NameComparator COMPARATOR = new NameComparator();
	
	private IWorkspaceConnection workspace;
	private IComponent component;
	private ITeamRepository repo;
	/**
	 * A key present with a null value means the item is deleted in this view. A missing key means
	 * the view does not change the item, and its state comes from the workspace on demand. Every
	 * lookup uses containsKey to tell the two cases apart.
	 */
	private Map<UUID, IVersionable> latestItemStates; // in-memory modified hierarchy
	/**
	 * Same null convention as latestItemStates: a present key with null means deleted in the
	 * repository state.
	 */
	private Map<UUID, IVersionableHandle> latestInRepo;  // current repo state. set in discardChangeSets
	/**
	 * Ordered by parent id then name, so all children of one folder are contiguous, and a probe
	 * with a null name lands just before the first of them. TreeMap uses COMPARATOR only, not
	 * equals or hashCode.
	 */
	private SortedMap<NameInParent, IVersionableHandle> childMap;
	private Map<UUID, NameInParent> parentMap;
	/**
	 * Folders whose full child list from the workspace has been merged into childMap.
	 */
	private Set<UUID> allChildrenKnown;
	private IFolderHandle root;
	
	/**
	 * Constructor.
	 * 
	 * @param workspace the workspace underlying this view
	 * @param component the component in the workspace that this view displays
	 */
	public PartialFileSystemView(IWorkspaceConnection workspace, IComponent component) {
		this.workspace = workspace;
		this.repo = workspace.teamRepository();
		this.latestItemStates = new HashMap<UUID, IVersionable>();
		this.latestInRepo = new HashMap<UUID, IVersionableHandle>();
		
		this.root = component.getRootFolder();
		this.component = component;
		
		childMap = new TreeMap<NameInParent, IVersionableHandle>(COMPARATOR);
		parentMap = new HashMap<UUID, NameInParent>();
		allChildrenKnown = new HashSet<UUID>();
		
		// The root sits under an empty name and a null parent, which sorts first and is where
		// getPath stops.
		NameInParent nip = new NameInParent("", null);
		childMap.put(nip, root);
		parentMap.put(root.getItemId(), nip);
	}
	
	/**
	 * Add a change set to the view, updating the last-known
	 * state of the affected items. This <em>does not</em>
	 * discard the changes underlying the view.  It is up
	 * to the consumer to determine if changes need discarding
	 * (i.e. they have already existed in the repository).
	 * 
	 * @param changeSet the {@link IChangeSet change set} to incorporate into the view
	 * @param monitor a {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @throws {@link TeamRepositoryException} if an item in the repository could not be loaded
	 */
	public void addChangeSet(IChangeSet changeSet, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// Changes with an after state are fetched in one batch. A null after state marks the item
		// deleted in this view.
		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(changeSet.changes().size());
		for (IChange change:changeSet.changes()) {
			if (change.afterState() != null)
				toFetch.add(change.afterState());
			else
				latestItemStates.put(change.item().getItemId(), null);
		}
		
		for (IVersionable versionable: fetchStates(toFetch, monitor)) {
			latestItemStates.put(versionable.getItemId(), versionable);
		}
		
		// The child maps are rebuilt from scratch, so cached listings are dropped.
		buildChildMap();
	}
	
	/**
	 * Replaces both state maps, so states added earlier with addChangeSet are dropped, then walks
	 * the change history page by page and fetches the resulting states.
	 */
	public void discardChangeSets(IChangeSetFilter changeSetFilter, IProgressMonitor monitor) throws TeamRepositoryException {
		int phase1Work = 1000;  // walk CS history
		int phase2Work = 1000;  // fetch item state
		int workLeft = phase1Work;
		
		SubMonitor progress = SubMonitor.convert(monitor, Messages.PartialFileSystemView_DiscardingChangeSetsTaskName, phase1Work+phase2Work+100);
		
		// map of latest state in repo for each item we have discarded
		this.latestItemStates = new HashMap<UUID, IVersionable>();
		// this is our update of the latest repo state
		this.latestInRepo = new HashMap<UUID, IVersionableHandle>();
		
		// latest state we haven't gotten yet but we're pretty sure we want eventually
		Map<UUID, IVersionableHandle> latestStates = new HashMap<UUID, IVersionableHandle>();
		// items whose latest state we haven't figured out yet, but that are in the changes we're discarding
		Map<UUID, IVersionableHandle> itemsInDiscardedChanges = new HashMap<UUID, IVersionableHandle>();
		
		// get incoming state
		IUpdateReport report = workspace.conflictReport();
		// Filled before the history walk so incoming states take precedence; the walk only adds
		// items the report does not cover.
		for (IItemConflictReport r: report.getConflictsForComponent(this.component)) {
			this.latestInRepo.put(r.item().getItemId(), r.getSelectedContributorState());
		}
		
		// walk through the history, finding the latest state for eachs item we're discarding
		// in changesets newer than the oldest change we're keeping, and finding the latest state
		// of the items we're keeping for the oldest change we keep.
		
		IChangeHistory history = workspace.changeHistory(this.component);
		// Keeps walking until the filter reports every remaining change set discarded and every
		// item from a discarded change has a kept state. Running out of history also ends the
		// loop.
		while ((changeSetFilter.allDiscarded() == false || itemsInDiscardedChanges.isEmpty() == false) &&
				history != null) {
			// how much to spend processing this set
			int ticks = workLeft / 2;
			// Each page gets half of the phase-1 ticks still left (500, then 250, then 125 of
			// 1000), so any number of pages fits. The remainder goes to phase 2.
			workLeft -= ticks;
			SubMonitor subProgress = progress.newChild(ticks);
			subProgress.beginTask("", 100); //$NON-NLS-1$
			
			// either the entire history is discarded, or we hit a change set that says we need
			// to keep things
			if (changeSetFilter.allDiscarded()) {
				// From here on every change set is discarded, so the states in this configuration
				// are what discarded items fall back to. Items it does not return stay pending and
				// end up as deletions.
				IConfiguration configuration = history.configuration();
				List<IVersionableHandle> itemHandles = new ArrayList<IVersionableHandle>(itemsInDiscardedChanges.values());

				List<IVersionable> items = configuration.fetchCompleteItems(itemHandles, monitor);
				for (int i = 0; i < items.size(); i++) {
					IVersionable item = items.get(i);
					if (item != null) {
						keepState(item, item, latestStates, itemsInDiscardedChanges);
					}
				}
				history = null;
			} else {
				List<? extends IChangeHistoryEntryChange> recentHist = history.recent(subProgress.newChild(30));
				
				List<IChangeSetHandle> recent = new ArrayList<IChangeSetHandle>(recentHist.size());
				for (IChangeHistoryEntryChange historyEntry:recentHist) {
					recent.add(historyEntry.changeSet());
				}
				if (recent.isEmpty() == false) {
					recent = this.repo.itemManager().fetchCompleteItems(recent, 0, subProgress.newChild(60));
				}
				
				// Each page is read from its end backwards. keepState and the latestInRepo check
				// keep only the first value seen per item, so the first change set visited for an
				// item decides its state.
				for (ListIterator i = recent.listIterator(recent.size()); i.hasPrevious();) {
					IChangeSet cs = (IChangeSet)i.previous();
					boolean discard = changeSetFilter.excludeChangeSet(cs);
					
					for (Iterator j = cs.changes().iterator(); j.hasNext();) {
						IChange change = (IChange)j.next();
				
						if (latestInRepo.containsKey(change.item().getItemId()) == false) {
							latestInRepo.put(change.item().getItemId(), change.afterState());
						}
						
						if (discard)
							discardChange(change, latestStates, itemsInDiscardedChanges);
						else
							keepChange(change, latestStates, itemsInDiscardedChanges);
					}					
				}
				
				// A page with no change sets spends the 60 fetch ticks here instead, so each page
				// always totals 100: 30 + 70, or 30 + 60 + 10.
				history = history.previousHistory(subProgress.newChild(recent.isEmpty() ? 70 : 10)); // any work left will get consumed later
			}
			subProgress.done();
		}
		
		// in-memory deletions
		updateLatestItemStatesWithDeletions(itemsInDiscardedChanges.keySet());
		// update in-memory modifications
		updateLatestItemStatesWithHandles(latestStates, progress.newChild(phase2Work + workLeft));
		// now rebuild the child maps
		buildChildMap();

		if (monitor.isCanceled())
			throw new OperationCanceledException();
		monitor.done();
	}
	
	
	/**
	 * Records an item for fallback only if no kept change set has already set its state.
	 */
	private void discardChange(IChange change, Map<UUID, IVersionableHandle> latestStates, Map<UUID, IVersionableHandle> itemsInDiscardedChanges) {
		// process the item. if the latest state isn't already set (it should be the latest state of all
		// non-discarded change sets) and it's not already there, add it so that we can fetch it
		if (latestStates.containsKey(change.item().getItemId()) == false) {
			itemsInDiscardedChanges.put(change.item().getItemId(), change.item());
		}
	}
	
	private void keepChange(IChange change, Map<UUID, IVersionableHandle> latestStates, Map<UUID, IVersionableHandle> itemsInDiscardedChanges) {
		// set the current after state as the latest state
		IVersionableHandle item = change.item();
		IVersionableHandle state = change.afterState();
		keepState(item, state, latestStates, itemsInDiscardedChanges);
	}

	/**
	 * The first state wins. It also clears the item from the pending set, so an item is never in
	 * both maps.
	 */
	private void keepState(IVersionableHandle item, IVersionableHandle state, Map<UUID, IVersionableHandle> latestStates, Map<UUID, IVersionableHandle> itemsInDiscardedChanges) {
		if (latestStates.containsKey(item.getItemId()) == false) {
			latestStates.put(item.getItemId(), state);
			itemsInDiscardedChanges.remove(item.getItemId());
		}
	}
	
	/**
	 * Apply all deletions in the given set
	 * 
	 * @param deletions set of UUIDs of item that should be deletions
	 * 
	 * @throws {@link TeamRepositoryException} 
	 * if a repo item could not be fetched
	 */
	private void updateLatestItemStatesWithDeletions(Set<UUID> deletions) throws TeamRepositoryException {
		// Items still pending after the walk had no earlier state to fall back to, so they are
		// deleted in this view.
		for (Iterator<UUID> i= deletions.iterator(); i.hasNext();) {
			latestItemStates.put(i.next(), null);
		}
	}

	/**
	 * Update the in-memory state of items with the state of items described
	 * by the given item handles.  This is typically called with the latest
	 * state of items that had changesets discarded.
	 * 
	 * @param latestStates map of UUID &rarr; {@link IVersionableHandle}
	 * @param monitor progress monitor, can not be <code>null</code>
	 *  
	 * @throws {@link TeamRepositoryException} 
	 * if a repo item could not be fetched
	 */
	private void updateLatestItemStatesWithHandles(Map<UUID, IVersionableHandle> latestStates, IProgressMonitor monitor) throws TeamRepositoryException {
		List states = new ArrayList(latestStates.size());
		
		for (Iterator<Map.Entry<UUID, IVersionableHandle>> i = latestStates.entrySet().iterator(); i.hasNext();) {
			Map.Entry<UUID, IVersionableHandle> entry = i.next();
			IVersionableHandle handle = entry.getValue();
			// A kept change whose after state is null deleted the item.
			if (handle == null) {
				latestItemStates.put(entry.getKey(), null);
				continue;
			}
			
			IVersionableHandle repostate = latestInRepo.get(entry.getKey());
			// States equal to the repository state are left out of latestItemStates, so the view
			// treats those items as unmodified and reads them from the workspace.
			if (statesEqual(repostate, handle) == false)
				states.add(handle);
		}
		
		states = fetchStates(states, monitor);
		
		// apply states and keep otherwise
		for (Iterator i = states.iterator(); i.hasNext();) {
			IVersionable item = (IVersionable)i.next();
			latestItemStates.put(item.getItemId(), item);
		}
	}
	
	/**
	 * Fetch complete states for all handles in the given list
	 * 
	 * @param states a list of {@link IVersionableHandle handles}
	 * @param monitor {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @return list of {@link IVersionable} matching the input handles (items may be <code>null</code>).
	 * 
	 * @throws {@link TeamRepositoryException} if a repo item could not be fetched
	 */
	private List<IVersionable> fetchStates(List<? extends IVersionableHandle> states, IProgressMonitor monitor) throws TeamRepositoryException {
		// The empty case still begins and ends the monitor so the caller's ticks are consumed. The
		// returned empty list is immutable.
		if (states.isEmpty() == false) {
			return SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteStates(states, monitor);
		} else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
			return (List<IVersionable>)Collections.EMPTY_LIST;
		}
	}
	
	/**
	 * Rebuilds from latestItemStates only. Entries cached by findAllChildren, getPath and fetches
	 * are dropped, and allChildrenKnown is cleared so folders are listed again against the new
	 * states.
	 */
	private void buildChildMap() {
		this.childMap = new TreeMap<NameInParent, IVersionableHandle>(COMPARATOR);
		this.parentMap = new HashMap<UUID, NameInParent>();
		this.allChildrenKnown = new HashSet<UUID>();
		
		NameInParent nip = new NameInParent("", null); //$NON-NLS-1$
		childMap.put(nip, root);
		parentMap.put(root.getItemId(), nip);

		for (Iterator i = latestItemStates.values().iterator(); i.hasNext();) {
			IVersionable versionable = (IVersionable)i.next();
			
			// really only care about non-deleted items
			if (versionable != null && versionable.sameItemId(root) == false) {
				nip = new NameInParent(versionable.getName(), versionable.getParent());
				childMap.put(nip, versionable);
				parentMap.put(versionable.getItemId(), nip);
			}
		}
	}
	
	private static boolean statesEqual(IVersionableHandle v1, IVersionableHandle v2) {
		if (v1 == v2) return true;
		if (v1 == null || v2 == null) return false;
		if (v1.getItemId().equals(v2.getItemId()) == false) return false; // shouldn't happen
		if (v1.getStateId() == v2.getStateId()) return true; // one of the ids is null
		if (v1.getStateId() == null || v2.getStateId() == null) return false; // only one is null
		return v1.getStateId().equals(v2.getStateId());
	}
	
	/**
	 * Compute the path in the file system view for an item.  Note that if the given item
	 * has a move-delete conflict the path to an ancestor of the deleted item will be returned.
	 * 
	 * @param item item handle representing the item whose path should be computed
	 * @param returnPartial <code>true</code> to return partial paths if the full path to an item
	 * can not be determined (i.e. an ancestor of the target item is not loaded), <code>false</code>
	 * to return only full paths of <code>null</code> if a full path can not be computed.
	 * @param monitor {@link IProgressMonitor}, can not be <code>null</code>
	 * @return the path to the item in the workspace snapshot associated with this view
	 * 
	 * @throws {@link TeamRepositoryException} 
	 * if a repo item could not be fetched
	 */
	public String getPath(IVersionableHandle item, boolean returnPartial, IProgressMonitor monitor) throws TeamRepositoryException {
		String path = ""; //$NON-NLS-1$
		
		int ticksLeft = 1000;
		SubMonitor progress = SubMonitor.convert(monitor, ticksLeft);
		
		Set<UUID> seenItems = new HashSet<UUID>();
		// Climbs toward the root, prepending one name per step. Cached parents are used first, and
		// the workspace is asked for ancestors only when an item is unknown.
		outer: for (;;) {
			
			// done if we made it to the root
			if (item.sameItemId(root)) {
				if (path.length() == 0)
					path = "/"; //$NON-NLS-1$
				monitor.done();
				return path;
			}

			// paranoid: don't go through the same thing twice
			if (seenItems.add(item.getItemId()) == false) {
				// try to return as much as we can
				monitor.done();
				return returnPartial ? path : null;
			}
			
			NameInParent nip = parentMap.get(item.getItemId());
			if (nip == null) {
				// the parent has not been modified
				IVersionable fullItem = latestItemStates.get(item.getItemId());
				// buildChildMap registers every non-deleted state except root in parentMap, and
				// root returned earlier. A stored state with no parent entry therefore means the
				// maps are out of step.
				if (fullItem != null) {
					// internal error
					throw new IllegalStateException();
				} else {
					if (latestItemStates.containsKey(item.getItemId())) {
						// item deleted: return null or the partial path rather than
						// a path the caller would treat as real
						monitor.done();
						return returnPartial ? path : null;
					}
				}
			} else {
				// follow the known name and parent up the tree
				path = "/" + nip.name + path; //$NON-NLS-1$
				item = nip.parent;
				continue;
			}
						
			// find the closest known item using locateAncestors
			int ticks = ticksLeft / 2;
			// Each ancestor lookup takes half the remaining ticks (500, then 250), so repeated
			// restarts never run out.
			ticksLeft -= ticks;
			List<IAncestorReport> reports = workspace.configuration(component).locateAncestors(Collections.singletonList(item), progress.newChild(ticks));
			List<INameItemPair> nameItemPairs = reports.get(0).getNameItemPairs();
			
			if (nameItemPairs.size() == 0) {
				// workspace is pending removal from repo
				monitor.done();
				return returnPartial ? path : null;
			}

			// Walks the pairs from the item end backwards, reading each pair with the one before
			// it as its parent. The calls previous, previous, next move the cursor back one step
			// each round, and the first pair is never read as a child. With pairs [r, a, b] it
			// visits (b, a) and then (a, r) and builds "/a/b".
			for (ListIterator<INameItemPair> i = nameItemPairs.listIterator(nameItemPairs.size()); i.previousIndex() != 0; ) {
				INameItemPair pair = i.previous();
				IVersionable latest = latestItemStates.get(pair.getItem().getItemId());
				if (latest == null && latestItemStates.containsKey(pair.getItem().getItemId())) {
					// item deleted: see previous comment about why we're returning
					// a partial path
					monitor.done();
					return returnPartial ? path : null;
				}
				INameItemPair parentPair = i.previous();
				if (latest != null) {
					// note: this does *not* use parentPair: the tree structure
					// is a result of what's in the workspace, but the path is where
					// you would expect for the state of the workspace with the changes
					// from this view applied
					path = "/" + latest.getName() + path; //$NON-NLS-1$
					
					// The view moved this item to another folder, so the workspace's ancestor
					// chain no longer applies. Restart the walk from the parent recorded in the
					// view.
					if (latest.getParent().sameItemId(parentPair.getItem()) == false) {
						item = latest.getParent();
						continue outer;
					}
				} else {
					// Unmodified ancestors are cached under their workspace name and parent so
					// later lookups need no server call.
					nip = new NameInParent(pair.getName(), (IFolderHandle)parentPair.getItem());
					childMap.put(nip, pair.getItem());
					parentMap.put(pair.getItem().getItemId(), nip);
					path = "/" + pair.getName() + path; //$NON-NLS-1$
				}
				i.next();
			}
			return path;
		}
	}

	/**
	 * Get the modified state of an item.
	 * 
	 * @param item the item to get modified state for
	 * @param monitor {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @return modified state
	 * 
	 * @throws {@link TeamRepositoryException}
	 * if an item could not be fetched/loaded from the repository, or is deleted in this view.
	 */
	public IVersionable getItem(IVersionableHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		return getAndUpdateLatest(item, monitor);
	}
	
	/**
	 * Get the children of the given folder.
	 * 
	 * @param item the folder to get children for
	 * @param monitor {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @return map of child name &rarr handle of child
	 * 
	 * @throws {@link TeamRepositoryException}
	 * if children could not be fetched/loaded from the repository
	 * 
	 */
	public Map<String, IVersionableHandle> getChildren(IFolderHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		// Lists the folder once, then reads the merged childMap, so view states override the
		// workspace listing.
		findAllChildren(item, monitor);		
		NameInParent nip = new NameInParent(null, item);
		return getChildrenInternal(nip);
	}

	/**
	 * The probe's parent is swapped for each folder; getChildrenInternal keeps no reference to it.
	 */
	public List<Map<String, IVersionableHandle>> getChildren(List<IFolderHandle> parents, IProgressMonitor monitor) throws TeamRepositoryException {
		findAllChildren(parents, monitor);
		NameInParent nip = new NameInParent(null, null);
		List<Map<String, IVersionableHandle>> result = new ArrayList<Map<String,IVersionableHandle>>(parents.size());
		for (IFolderHandle parent:parents) {
			nip.parent = parent;
			result.add(getChildrenInternal(nip));
		}
		return result;
	}
	
	private Map<String, IVersionableHandle> getChildrenInternal(NameInParent nip) {
		Map<String, IVersionableHandle> result = new HashMap<String, IVersionableHandle>();
		// Starts at the null-name probe, the first possible key for this parent, and stops at the
		// first key with a different parent. The probe is only read, so callers may reuse it.
		SortedMap<NameInParent, IVersionableHandle> tail = childMap.tailMap(nip);
		for (Iterator<Map.Entry<NameInParent, IVersionableHandle>> i = tail.entrySet().iterator(); i.hasNext();) {
			Map.Entry<NameInParent, IVersionableHandle> entry = i.next();
			
			NameInParent nip2 = entry.getKey();
			if (nip.parent.sameItemId(nip2.parent) == false)
				break;
			
			result.put(nip2.name, entry.getValue());
		}
		return result;
	}

	private void findAllChildren(IFolderHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		if (allChildrenKnown.contains(item.getItemId())) {
			monitor.done();
			return;
		}
		// A folder deleted in the repository state has no children to list.
		if (latestInRepo.get(item.getItemId()) == null && latestInRepo.containsKey(item.getItemId())) {
			// deleted
			monitor.done();
			return;
		}
		
		Map<String, IVersionableHandle> children = workspace.configuration(component).childEntries(item, progress.newChild(1));
		for (Iterator<Map.Entry<String, IVersionableHandle>> i2 = children.entrySet().iterator(); i2.hasNext();) {
			Map.Entry<String, IVersionableHandle> e = i2.next();
			// Items with a view state are skipped, because their name, parent or deletion in the
			// view overrides the workspace listing.
			if (latestItemStates.containsKey(e.getValue().getItemId()) == false) {
				NameInParent nip = new NameInParent(e.getKey(), item);
				childMap.put(nip, e.getValue());
				parentMap.put(e.getValue().getItemId(), nip);
			}
		}

		// Marked only after merging, so a later miss in childMap means the name is absent.
		allChildrenKnown.add(item.getItemId());
		monitor.done();
	}

	private void findAllChildren(List<IFolderHandle> parents, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		List<IFolderHandle> notDone = new ArrayList<IFolderHandle>(parents.size());
		for (IFolderHandle parent:parents) {
			// Same skip rules as the single-folder form: the folder is already listed, or it is
			// deleted in the repository state.
			if (allChildrenKnown.contains(parent.getItemId()) == false && 
					(latestInRepo.get(parent.getItemId()) != null || latestInRepo.containsKey(parent.getItemId()) == false)) {
				notDone.add(parent);
			}
		}
		
		List<Map<String, IVersionableHandle>> childrenMap = workspace.configuration(component).childEntries(notDone, progress.newChild(1));
		
		// notDone and the result list are read in step, so childEntries must return one entry per
		// folder, in the same order.
		for (Iterator<IFolderHandle> parentIt = notDone.iterator(), childrenIt = childrenMap.iterator(); childrenIt.hasNext();) {
			Map<String, IVersionableHandle> children = childrenIt.next();
			IFolderHandle parent = parentIt.next();
			
			// there are no children in the "to be created remotely" case
			if (children != null) {
				for (Iterator<Map.Entry<String, IVersionableHandle>> i2 = children.entrySet().iterator(); i2.hasNext();) {
					Map.Entry<String, IVersionableHandle> child = i2.next();
					if (latestItemStates.containsKey(child.getValue().getItemId()) == false) {
						NameInParent nip = new NameInParent(child.getKey(), parent);
						childMap.put(nip, child.getValue());
						parentMap.put(child.getValue().getItemId(), nip);
					}
				}
				
				// A folder that returned no map is not marked, so it is asked again next time.
				allChildrenKnown.add(parent.getItemId());
			}
		}
		
		monitor.done();
	}
	
	/**
	 * Get the modified state of the given list of items
	 * 
	 * @param items a list of {@link IVersionableHandle handles} for which to get the modified state
	 * @param monitor {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @return a list of {@link IVersionable modified states}
	 * 
	 * @throws {@link TeamRepositoryException}
	 * if an item could not be fetched from the repository.
	 */
	public List<IVersionable> getItems(List<? extends IVersionableHandle> items, IProgressMonitor monitor) throws TeamRepositoryException {
		return getAndUpdateLatest(items, monitor);
	}
	
	/**
	 * Locate the item at the given path if it is loaded.
	 * @param path path to locate in partial view
	 * @param monitor a {@link IProgressMonitor progress monitor}
	 * 
	 * @return {@link IVersionable item} if it was located, <code>null</code> otherwise
	 * 
	 * @throws {@link TeamRepositoryException}
	 * if the item could not be located or yhere was an error fetching state for the item
	 */
	public IVersionable locate(String path, IProgressMonitor monitor) throws TeamRepositoryException {
		// One leading and one trailing slash are trimmed. An empty path, "/" or "//" then resolves
		// to root.
		if (path.startsWith("/")) //$NON-NLS-1$
			path = path.substring(1);
		if (path.endsWith("/")) //$NON-NLS-1$
			path = path.substring(0, path.length()-1);
		String[] segments = path.split("/"); //$NON-NLS-1$
		
		// One tick per folder segment, one for the last name and one for the fetch, so "a/b/c"
		// gets 4.
		SubMonitor progress = SubMonitor.convert(monitor, segments.length+1);  // progress monitor
		
		// special-case root
		if (segments.length == 0 || (segments.length == 1 && segments[0].equals(""))) { //$NON-NLS-1$
			IVersionable item = getAndUpdateLatest(root, progress.newChild(1));
			monitor.done();
			return item;
		}

		IFolderHandle parent = root;
		// The probe is reused for every segment; findChild only reads it.
		NameInParent toFind = new NameInParent(null, null);
		for (int i = 0; i < segments.length-1; i++) {			
			toFind.name = segments[i];
			toFind.parent = parent;
			
			IVersionableHandle child = findChild(toFind, progress.newChild(1));
			// A missing segment and a file in the middle of the path both yield null.
			if ((child instanceof IFolderHandle) == false)
				return null;
			
			parent = (IFolderHandle)child;
		}
		
		toFind.name = segments[segments.length-1];
		toFind.parent = parent;
		
		IVersionableHandle child = findChild(toFind, progress.newChild(1));
		if (child == null)
			return null;

		IVersionable item = getAndUpdateLatest(child, progress.newChild(1));
		monitor.done();
		return item;
	}
	
	/**
	 * Find child with the given name in the given parent.
	 * 
	 * @param toFind the name of the child item
	 * @param monitor {@link IProgressMonitor progress monitor}, can not be <code>null</code>
	 * 
	 * @return {@link IVersionableHandle handle} of the child or <code>null</code> if the child could not be found.
	 * 
	 * @throws {@link TeamRepositoryException}
	 * If an item could not be found/loaded
	 */
	private IVersionableHandle findChild(NameInParent toFind, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		IVersionableHandle child = childMap.get(toFind);
		if (child != null) {
			monitor.done();
			return child;
		}
		// On a cache miss the parent's children are listed once and the map is checked again.
		// Names deleted in the view are never merged, so they stay missing.
		findAllChildren(toFind.parent, progress.newChild(1));
		monitor.done();
		return childMap.get(toFind);
	}

	/**
	 * A present null state throws instead of fetching, so a deletion in this view hides the
	 * workspace copy.
	 */
	private IVersionable getAndUpdateLatest(IVersionableHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionable item = latestItemStates.get(handle.getItemId());
		if (item == null) {
			if (latestItemStates.containsKey(handle.getItemId()))
				// item is deleted
				throw new ItemNotFoundException(Messages.PartialFileSystemView_ItemDoesNotExistError);

			// Unknown items are read from the workspace and cached as both the repository state
			// and the view state.
			item = workspace.configuration(component).fetchCompleteItem(handle, monitor);
			updateItemStateFromRepo(item);
		} else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
		}
		return item;
	}
	
	/**
	 * Only handles with no entry are fetched. Results line up with handles, with null for items
	 * deleted in the view or not found.
	 */
	private List<IVersionable> getAndUpdateLatest(List<? extends IVersionableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		List toFetch = new ArrayList();
		for (IVersionableHandle handle:handles) {
			if (latestItemStates.containsKey(handle.getItemId()) == false)
				toFetch.add(handle);
		}
		if (toFetch.isEmpty() == false)
			toFetch = workspace.configuration(component).fetchCompleteItems(toFetch, monitor);
		else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
		}
		
		for (Iterator i = toFetch.iterator(); i.hasNext();) {
			IVersionable item = (IVersionable)i.next();
			if (item != null)
				updateItemStateFromRepo(item);
		}
		
		List<IVersionable> result = new ArrayList<IVersionable>(handles.size());
		for (Iterator i = handles.iterator(); i.hasNext();) {
			IVersionableHandle handle = (IVersionableHandle)i.next();
			result.add(latestItemStates.get(handle.getItemId()));
		}
		return result;
	}

	private void updateItemStateFromRepo(IVersionable item) {
		latestInRepo.put(item.getItemId(), item);
		latestItemStates.put(item.getItemId(), item);
		// A null name is stored as "", so no entry ever takes the null-name probe position that
		// getChildrenInternal starts from.
		NameInParent nip = new NameInParent(item.getName() == null ? "" : item.getName(), item.getParent()); //$NON-NLS-1$
		childMap.put(nip, item);
		parentMap.put(item.getItemId(), nip);
	}

	/**
	 * Creates a view of the component's current state, optionally in a different location.
	 * 
	 * @param name the name to use when creating a new workspace, if optionalViewTarget is null. Not used if optionalViewTarget is not null.
	 * @param optionalViewTarget if not null, changes will be committed here; if null, a new workspace will be created and used.
	 * @param monitor the progress monitor, not null
	 * @return that workspace into which changes were committed; either optionalViewTarget or the newly created workspace.
	 * @throws TeamRepositoryException create or commit fails
	 */
	public IWorkspaceConnection createView(String name, IWorkspaceConnection optionalViewTarget, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IWorkspaceConnection newWorkspace;
		if (optionalViewTarget == null) {
			// allow subsequent commit and addComponent . . .
			IAuditableHandle owner = workspace.getOwner();
			// createWorkspace needs a contributor owner. If the source workspace has any other
			// kind of owner, the new workspace goes to the logged-in user.
			if (!(owner instanceof IContributorHandle))
				// owner is not a contributor
				owner = workspace.teamRepository().loggedInContributor();

			newWorkspace = SCMPlatform.getWorkspaceManager(repo).createWorkspace((IContributorHandle)  owner, name, "", progress.newChild(5)); //$NON-NLS-1$
		} else
			newWorkspace = optionalViewTarget;
		// Rescales the rest to 100 whether or not 5 ticks went to creating the workspace.
		progress.setWorkRemaining(100);
		progress = progress.newChild(100);
		// createChildView returns false when the component has active change sets; the root view
		// is then built instead.
		if (!createChildView(newWorkspace, progress))
			createRootView(newWorkspace, progress);
		if (monitor.isCanceled())
			throw new OperationCanceledException();
		monitor.done();
		return newWorkspace;
	}

	private static boolean hasComponent(IWorkspaceConnection workspace, final IComponentHandle component) throws TeamRepositoryException {
		for (Iterator i = workspace.getComponents().iterator(); i.hasNext();) {
			IComponentHandle testComp = (IComponentHandle) i.next();
			if (testComp.sameItemId(component))
				return true;
		}
		return false;
	}

	/**
	 * Create changes that will cause the target workspace to match this view, by adding the
	 * component from this view's workspace and committing the differences.
	 * 
	 * If the component has an active change set, it can't be handled this way and the
	 * caller must fall back to {@link #createRootView(IWorkspaceConnection, IProgressMonitor)}.
	 * 
	 * @param targetWorkspace the workspace into which the changes are committed.
	 * @param monitor progress monitor, not null
	 * @return true if handled, false if not
	 * @throws TeamRepositoryException create or commit fails.
	 */
	private boolean createChildView(IWorkspaceConnection targetWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		if (!workspace.activeChangeSets(component).isEmpty())
			return false; // Can't create a new view if pending changes are active
		SubMonitor progress;
		Collection<IVersionableHandle> reverts = new ArrayList<IVersionableHandle>(); // reverts the component's items
		Collection<IVersionableHandle> deletes = new ArrayList<IVersionableHandle>(); // deletes items that are deleted in this view
		for (Iterator<Map.Entry<UUID, IVersionable>> entries = latestItemStates.entrySet().iterator(); entries.hasNext();) {
			Map.Entry<UUID, IVersionable> entry = entries.next();
			UUID id = entry.getKey();
			IVersionable item = entry.getValue();
			IVersionableHandle latest = latestInRepo.get(id);
			// A null view state deletes the repository state; any other differing state is
			// reverted to the view's state.
			if (!statesEqual(latest, item))
				if (item == null)
					deletes.add(latest);
				else
					reverts.add(item);
		}

		// The component is dropped first so addComponent starts from this view's workspace
		// configuration.
		progress = SubMonitor.convert(monitor, 100);
		// drop the component if it already exists
		if (hasComponent(targetWorkspace, component))
			targetWorkspace.dropComponent(component, false, progress.newChild(5));
		progress.setWorkRemaining(100);

		// now add the component from this view's workspace
		targetWorkspace.addComponent(component, workspace, false, progress.newChild(50));

		// commit the differences
		commit(reverts, Collections.EMPTY_LIST, deletes, targetWorkspace, progress.newChild(50));
		monitor.done();
		return true;
	}

    private void createRootView(IWorkspaceConnection targetWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (hasComponent(targetWorkspace, component))
			targetWorkspace.dropComponent(component, false, progress.newChild(5));
        progress.setWorkRemaining(100);

        // otherwise add without baseline . . .
		targetWorkspace.addComponent(component, false, progress.newChild(5));
		// The component has already been added at this point, so a root deleted in this view
		// leaves it with no commit.
		if (latestItemStates.get(root.getItemId()) == null && latestItemStates.containsKey(root.getItemId())) {
			/* The root folder has been deleted -- nothing we can do here */
			monitor.done();
			return;
		}

        // revert every item in the view's tree into the new component
        Collection<IVersionableHandle> reverts =  traverseTree(progress.newChild(90));
        commit(reverts, Collections.EMPTY_LIST, Collections.EMPTY_LIST, targetWorkspace, progress.newChild(5));
        monitor.done();
    }
	
	/**
	 * Traverse through all the cached items, fetching new items that aren't yet cached.
	 * @return the items in the workspace represented in this view
	 * @throws TeamRepositoryException
	 */
	private  Collection<IVersionableHandle> traverseTree(IProgressMonitor monitor) throws TeamRepositoryException {
		// Works level by level. Each round lists the children of the current folders and fetches
		// those not yet collected. Newly fetched folders form the next round, and the loop ends
		// when a round fetches none.
		SubMonitor progress = SubMonitor.convert(monitor, 6);
		// Sized so the seeded states fit under the default load factor without rehashing; 300
		// states give a capacity of 400.
		Map<UUID, IVersionableHandle> items = new HashMap<UUID, IVersionableHandle>((int) (latestItemStates.size() / 0.75));
		List<IFolderHandle> parents = new ArrayList<IFolderHandle>();
		for (Iterator i = latestItemStates.values().iterator(); i.hasNext();) {
			IVersionableHandle v = (IVersionableHandle) i.next();
			if (v != null) {
				items.put(v.getItemId(), v);
				if (v instanceof IFolderHandle) {
					parents.add((IFolderHandle) v);
				}
			}
		}
		// Root is listed too, so unmodified top-level items are collected even when the view holds
		// no state for root.
		parents.add(root);
		while (!parents.isEmpty()) {
			// Reset each round so any depth fits; a round uses 2 of the 6 ticks.
			progress.setWorkRemaining(6);
			List<Map<String, IVersionableHandle>> childrenList = getChildren(parents, progress.newChild(1));
			List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>();
			for (Iterator<Map<String, IVersionableHandle>> i = childrenList.iterator(); i.hasNext();) {
				Map<String, IVersionableHandle> children = i.next();
				for (Iterator<IVersionableHandle> j = children.values().iterator(); j.hasNext();) {
					IVersionableHandle handle = j.next();
					if (!items.containsKey(handle.getItemId())) {
						toFetch.add(handle);
					}
				}
			}
			List<IVersionable> fetched = getItems(toFetch, progress.newChild(1));
			parents.clear();
			for (Iterator i = fetched.iterator(); i.hasNext();) {
				IVersionable item = (IVersionable) i.next();
				items.put(item.getItemId(), item);
				if (item instanceof IFolderHandle)
					parents.add((IFolderHandle) item);
			}
		}
		monitor.done();
		return items.values();
	}
	
	/**
	 * The workspace parameter shadows the field, so operations go to the target workspace, not
	 * this view's workspace.
	 */
	private void commit(Collection<IVersionableHandle> reverts, Collection<IVersionable> saves, Collection<IVersionableHandle> deletes, IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IConfigurationOp> ops = new ArrayList<IConfigurationOp>(reverts.size()+saves.size()+deletes.size());
		
		for (IVersionableHandle item:reverts)
			ops.add(workspace.configurationOpFactory().revert(item));
		for (IVersionable item:saves)
			ops.add(workspace.configurationOpFactory().save(item));
		for (IVersionableHandle item:deletes)
			ops.add(workspace.configurationOpFactory().delete(item));

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// All operations go into one change set, which is closed after the commit.
		IChangeSetHandle changeSet = workspace.createChangeSet(component, progress.newChild(25));
		workspace.commit(changeSet, ops, progress.newChild(50));
		workspace.closeChangeSets(Collections.singletonList(changeSet), progress.newChild(25));
	}

	/**
	 * Finds the current state of the shareable in this view.
	 * @return the current state, or null if it can't be found
	 */
	public IVersionableHandle getState(IShareable shareable, SubMonitor monitor) throws FileSystemException {
		monitor.setWorkRemaining(11);
		// Go up the shareable tree looking for a remote. Keep track of the path to it as you go up.
		IShareable parent;
		String searchPath;
		// A folder searches from itself with an empty relative path. A file starts at its parent,
		// with its own name as the relative path.
		if (shareable.getResourceType(monitor.newChild(1)) == ResourceType.FOLDER) {
			parent = shareable;
			searchPath = ""; //$NON-NLS-1$
		} else {
			parent = CoreShareablesUtil.getParent(shareable);
			searchPath = shareable.getLocalPath().getName();
		}
		IVersionable remote = null;
		try {
			// Climbs until an ancestor's remote exists in this view, prepending each skipped
			// folder's name to the relative path.
			while (parent != null && remote == null) {
				IVersionableHandle handle = parent.getRemote(monitor.newChild(1));
				if (handle != null) {
					try {
						// ItemNotFoundException here means the remote is deleted in this view, so
						// the climb continues upward.
						remote = getItem(handle, monitor.newChild(1));
					} catch (ItemNotFoundException ex) {
						// The shareable is probably moved or deleted; keep going up.
					}
				}
				if (remote == null) {
					searchPath = PathUtils.appendPath(parent.getLocalPath().getName(), searchPath);
					parent = CoreShareablesUtil.getParent(parent);
				}
			}
			if (remote == null)
				return null;
	
			// Relative to the remote path just found, find the corresponding path in this view's workspace.
			try {
				if (PathUtils.isEmptyPath(searchPath))
					return remote;

				// Only a full path is accepted; a partial one would resolve the relative path from
				// the wrong folder.
				String shareRemotePath = getPath(remote, false, monitor.newChild(1));
				if (shareRemotePath == null)
					return null; 
				
				return locate(PathUtils.appendPath(shareRemotePath, searchPath), monitor.newChild(1));
			} catch (ItemNotFoundException ex) {
				return null;
			}
		} catch (TeamRepositoryException ex) {
			// Other repository failures surface as FileSystemException, while
			// ItemNotFoundException during the lookup yields null.
			throw new FileSystemException(ex);
		}
	}
}
