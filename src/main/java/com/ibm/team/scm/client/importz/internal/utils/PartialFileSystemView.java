/*
 * Keeps an in-memory view of one component's file tree in a workspace, where versionable states
 * taken from change sets override what the repository holds. States come in through addChangeSet,
 * or through discardChangeSets, which walks the change history and keeps only the changes the
 * filter does not exclude. latestItemStates holds those overriding states and latestInRepo the
 * repository states, while childMap and parentMap index each known item by parent and name so that
 * getPath, locate and getChildren can walk the tree. Repository data is fetched lazily and cached
 * in those maps. createView then writes the view into a workspace as one committed change set.
 */
package com.ibm.team.scm.client.importz.internal.utils;

import com.ibm.team.filesystem.ide.ui.internal.logical.IChangeSetFilter;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.importz.internal.SCMImportMessages;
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

public class PartialFileSystemView {
	
	/**
	 * Orders keys by parent item UUID, then by name. A null parent sorts first, which is only the
	 * root key, and a null name sorts before every name under the same parent. getChildrenInternal
	 * relies on that null-name ordering to start a range scan at a folder's first child.
	 */
	private static class NameComparator implements Comparator<NameInParent>{
		
		public int compare(NameInParent o1, NameInParent o2) {
			if(o1.parent == null) {
				if(o2.parent == null) {
					return 0;
				} else {
					return -1;
				}
			}
			if(o2.parent == null) {
				return 1;
			}
			if(!o1.parent.sameItemId(o2.parent)) {
				return o1.parent.getItemId().getUuidValue().compareTo(o2.parent.getItemId().getUuidValue());
			} else {
				if(o1.name == null) {
					if(o2.name == null) {
						return 0;
					} else {
						return -1;
					}
				}
				if(o2.name == null) {
					return 1;
				}
				return o1.name.compareTo(o2.name);
			}
		}
		
	}
	
	private final static NameComparator COMPARATOR = new NameComparator();
	
	private IWorkspaceConnection workspace;
	private IComponent component;
	private ITeamRepository repo;
	/**
	 * Item id to its state in this view. A null value means the item is deleted here. A missing
	 * key means the view holds no override, so the repository state applies.
	 */
	private Map<UUID, IVersionable> latestItemStates; 
	/**
	 * Item id to the state in the repository, taken from the conflict report, the change history
	 * or fetched items. A null value means the repository holds no state for the item, and
	 * findAllChildren then skips the folder.
	 */
	private Map<UUID, IVersionableHandle> latestInRepo;
	
	//used for finding files in folders
	private SortedMap<NameInParent, IVersionableHandle> childMap;
	
	//Used for getting paths
	private Map<UUID, NameInParent> parentMap;
	
	//for optimization - used for getChildren(IFolderHandle, IProgressMonitor)
	//and findAllChildren(IFolderHandle, IProgressMonitor)
	private Set<UUID> allChildrenKnown;
	
	/**
	 * Root folder of the component. It is always indexed under the key ("", null), which every
	 * rebuild restores.
	 */
	private IFolderHandle root;
	
	/**
	 * Key for childMap, and the value stored in parentMap. A null name or parent appears only in
	 * root keys and in lookup probes.
	 */
	private static class NameInParent {
		protected String name;
		protected IFolderHandle parent;
		
		private NameInParent(String name, IFolderHandle parent) {
			this.name = name;
			this.parent = parent;
		}

		@Override
		public boolean equals(Object o) {
			if(o == this) {
				return true;
			}
			if(!(o instanceof NameInParent)) {
				return false;
			}
			NameInParent other = (NameInParent)o;
			if(other.parent == null) {
				if(parent != null) {
					return false;
				}
			} else {
				if(parent == null) {
					return false;
				}
				if(!parent.sameItemId(other.parent)){
					return false;
				}
			}
			return other.name.equals(name);
		}

		@Override
		public int hashCode() {
			return name.hashCode() ^ (parent == null ? 0 : parent.getItemId().hashCode());
		}

	}
	
	/**
	 * Seeds both indexes with the root, so that getPath and locate can stop or start at it before
	 * any state is added.
	 */
	public PartialFileSystemView(IWorkspaceConnection workspace, IComponent component) {
		this.workspace = workspace;
		this.repo = workspace.teamRepository();
		this.latestItemStates = new HashMap<UUID, IVersionable>();
		latestInRepo = new HashMap<UUID, IVersionableHandle>();
		this.root = component.getRootFolder();
		this.component = component;
		childMap = new TreeMap<NameInParent, IVersionableHandle>(COMPARATOR);
		parentMap = new HashMap<UUID, NameInParent>();
		allChildrenKnown = new HashSet<UUID>();
		NameInParent nip = new NameInParent("", null);
		childMap.put(nip, root);
		parentMap.put(root.getItemId(), nip);
	}
	
	/**
	 * Applies one change set on top of the current view. Changes with no after state mark their
	 * item as deleted, and the others are fetched as full states in one batch.
	 */
	public void addChangeSet(IChangeSet changeSet, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>(changeSet.changes().size());
		for(IChange change : changeSet.changes()) {
			if(change.afterState() != null) {
				toFetch.add(change.afterState());
			} else {
				latestItemStates.put(change.item().getItemId(), null);
			}
		}
		for(IVersionable versionable : fetchStates(toFetch, monitor)) {
			latestItemStates.put(versionable.getItemId(), versionable);
		}
		// Rebuilding drops every child entry cached lazily from the repository and clears
		// allChildrenKnown, so folders are listed again on the next lookup.
		buildChildMap();
	}
	
	/**
	 * Rebuilds the view from scratch as the workspace minus the change sets the filter excludes.
	 * The history is walked from newest to oldest, so the first change seen for an item decides
	 * its state. For example, say item X is changed by an older kept set A and a newer excluded
	 * set B. B puts X into the discarded set, then A records A's after state and removes X from
	 * it. latestInRepo holds B's after state, so A's state differs and gets fetched.
	 */
	public void discardChangeSets(IChangeSetFilter changeSetFilter, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_1, 2100);
		latestItemStates = new HashMap<UUID, IVersionable>();
		latestInRepo = new HashMap<UUID, IVersionableHandle>();
		Map<UUID, IVersionableHandle> latestStates = new HashMap<UUID, IVersionableHandle>();
		Set<UUID> itemsInDiscardedChanges = new HashSet<UUID>();
		// Conflict report states go in first, and the history loop fills only the ids that are
		// still missing.
		IUpdateReport report = workspace.conflictReport();
		for(IItemConflictReport r : report.getConflictsForComponent(component)) {
			latestInRepo.put(r.item().getItemId(), r.getSelectedContributorState());
		}
		int workLeft = 1000;
		IChangeHistory history = workspace.changeHistory(component);
		// Keeps walking back while the filter has not yet seen all of its sets, or while some item
		// touched only by excluded changes has no older kept state yet. It stops when the history
		// runs out.
		while((!changeSetFilter.allDiscarded() || !itemsInDiscardedChanges.isEmpty()) && history != null) {
			// Each history page takes half of the ticks left: 500, then 250, 125 and so on. The
			// leftover is added to the final fetch.
			int ticks = workLeft / 2;
			workLeft -= ticks;
			SubMonitor subProgress = progress.newChild(ticks);
			subProgress.beginTask("", 100); //$NON-NLS-1$
			List<IChangeHistoryEntryChange> recentHist = history.recent(subProgress.newChild(30));
			List<IChangeSetHandle> recent = new ArrayList<IChangeSetHandle>(recentHist.size());
			for(IChangeHistoryEntryChange historyEntry : recentHist) {
				recent.add(historyEntry.changeSet());
			}
			if(!recent.isEmpty()) {
				recent = repo.itemManager().fetchCompleteItems(recent, 0, subProgress.newChild(60));
			}
			// Walks the page backwards so that newer change sets are handled first.
			ListIterator<IChangeSetHandle> i = recent.listIterator(recent.size());
			while(i.hasPrevious()) {
				IChangeSet cs = (IChangeSet) i.previous();
				boolean discard = changeSetFilter.excludeChangeSet(cs);
				for(IChange change : cs.changes()) {
					if(!latestInRepo.containsKey(change.item().getItemId())) {
						latestInRepo.put(change.item().getItemId(), change.afterState());
					}
					if(discard) {
						discardChange(change, latestStates, itemsInDiscardedChanges);
					} else {
						keepChange(change, latestStates, itemsInDiscardedChanges);
					}
				}
			}
			history = history.previousHistory(subProgress.newChild(recent.isEmpty() ? 70 : 10));
			subProgress.done();
		}
		// Items left in the discarded set had no kept state in the walked history, so they are
		// treated as absent from the view. This set and latestStates never share an id, because
		// keepChange removes the ids it records.
		updateLatestItemStatesWithDeletions(itemsInDiscardedChanges);
		updateLatestItemStatesWithHandles(latestStates, progress.newChild(1000 + workLeft));
		buildChildMap();
		if(monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		monitor.done();
	}

	/**
	 * Flags the item only if no newer kept change has already fixed its state.
	 */
	private void discardChange(IChange change, Map<UUID, IVersionableHandle> latestStates, Set<UUID> itemsInDiscardedChanges) {
		if(!latestStates.containsKey(change.item().getItemId())) {
			itemsInDiscardedChanges.add(change.item().getItemId());
		}
	}
	
	/**
	 * Only the newest kept change counts. Recording it also clears any flag set by an even newer
	 * excluded change.
	 */
	private void keepChange(IChange change, Map<UUID, IVersionableHandle> latestStates, Set<UUID> itemsInDiscardedChanges) {
		if(!latestStates.containsKey(change.item().getItemId())) {
			latestStates.put(change.item().getItemId(), change.afterState());
			itemsInDiscardedChanges.remove(change.item().getItemId());
		}
	}
	
	/**
	 * Marks each id as deleted with a null state.
	 */
	private void updateLatestItemStatesWithDeletions(Set<UUID> deletions) throws TeamRepositoryException {
		Iterator<UUID> i = deletions.iterator();
		while(i.hasNext()) {
			latestItemStates.put(i.next(), null);
		}
	}
	
	/**
	 * Does not update children
	 * @param latestStates
	 * @param monitor
	 * @throws TeamRepositoryException
	 */
	private void updateLatestItemStatesWithHandles(Map<UUID, IVersionableHandle> latestStates, IProgressMonitor monitor) throws TeamRepositoryException {
		// Kept states equal to the repository state are left out of latestItemStates, so lookups
		// fall through to the repository. Kept deletions are stored as null right away.
		List<IVersionableHandle> states = new ArrayList<IVersionableHandle>(latestStates.size());
		for(Map.Entry<UUID, IVersionableHandle> entry : latestStates.entrySet()) {
			IVersionableHandle handle = entry.getValue();
			if(handle == null) {
				latestItemStates.put(entry.getKey(), null);
			} else {
				IVersionableHandle repostate = latestInRepo.get(entry.getKey());
				if(!statesEqual(repostate, handle)) {
					states.add(handle);
				}
			}
		}
		List<IVersionable> fetched = fetchStates(states, monitor);
		Iterator<IVersionable> i = fetched.iterator();
		while(i.hasNext()) {
			IVersionable item = i.next();
			latestItemStates.put(item.getItemId(), item);
		}
	}

	/**
	 * Skips the server call for an empty list but still finishes the monitor, so callers can
	 * always pass a child monitor.
	 */
	private List<IVersionable> fetchStates(List<? extends IVersionableHandle> states, IProgressMonitor monitor) throws TeamRepositoryException {
		if(!states.isEmpty()) {
			return SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteStates(states, monitor);
		} else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
			return Collections.emptyList();
		}
	}
	
	/**
	 * Reindexes all non-deleted states in latestItemStates by their own name and parent. The root
	 * is re-added explicitly, and its own state is skipped so that its key stays ("", null).
	 */
	private void buildChildMap() {
		childMap = new TreeMap<NameInParent, IVersionableHandle>(COMPARATOR);
		parentMap = new HashMap<UUID, NameInParent>();
		allChildrenKnown = new HashSet<UUID>();
		NameInParent nip = new NameInParent("", null);
		childMap.put(nip, root);
		parentMap.put(root.getItemId(), nip);
		Iterator<IVersionable> i = latestItemStates.values().iterator();
		while(i.hasNext()) {
			IVersionable versionable = i.next();
			if(versionable == null) {
				continue;
				//delete
			}
			if(!versionable.sameItemId(root)) {
				nip = new NameInParent(versionable.getName(), versionable.getParent());
				childMap.put(nip, versionable);
				parentMap.put(versionable.getItemId(), nip);
			}
		}
	}

	/**
	 * Two handles match when they name the same item and the same state id, or when both are null.
	 */
	private static boolean statesEqual(IVersionableHandle first, IVersionableHandle second) {
		if(first == second) {
			return true;
		}
		if(first == null || second == null) {
			return false;
		}
		if(!first.getItemId().equals(second.getItemId())) {
			return false;
		}
		if(first.getStateId() == second.getStateId()) {
			return true;
		}
		if(first.getStateId() == null || second.getStateId() == null) {
			return false;
		}
		return first.getStateId().equals(second.getStateId());
	}
	
	/**
	 * Builds a slash path by walking up from the item through parentMap, and falls back to the
	 * repository's ancestor chain for items it does not know. An item that is deleted, missing or
	 * caught in a parent loop yields null, or the tail built so far if returnPartial is set. The
	 * root alone yields "/".
	 */
	public String getPath(IVersionableHandle item, boolean returnPartial, IProgressMonitor monitor) throws TeamRepositoryException {
		String path = ""; //$NON-NLS-1$
		int ticksLeft = 1000;
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_6, ticksLeft);
		Set<UUID> seenItems = new HashSet<UUID>();
		outer:
		while(true) {
			if(item.sameItemId(root)) {
				if(path.length() == 0) {
					path = "/"; //$NON-NLS-1$
				}
				monitor.done();
				return path;
			}
			// Each item may be visited only once, so a parent cycle made by local moves ends the
			// walk instead of looping forever.
			if(!seenItems.add(item.getItemId())) {
				//loop
				monitor.done();
				return returnPartial ? path : null;
			}
			NameInParent nip = parentMap.get(item.getItemId());
			if(nip != null) {
				path = "/" + nip.name + path; //$NON-NLS-1$
				item = nip.parent;
				continue;
			}
			// Any non-null state is indexed in parentMap by buildChildMap or
			// updateItemStateFromRepo, so reaching this point with one breaks that invariant.
			IVersionable fullItem = latestItemStates.get(item.getItemId());
			if(fullItem != null) {
				throw new IllegalStateException();
				//should have been found above
			} else if(latestItemStates.containsKey(item.getItemId())) {
				//null mapping means deleted
				monitor.done();
				return returnPartial ? path : null; //deleted
			}
			// Each repository ancestor lookup takes half of the ticks left.
			int ticks = ticksLeft / 2;
			ticksLeft -= ticks;
			List<INameItemPair> nameItemPairs = ((IAncestorReport) workspace.configuration(component).locateAncestors(
					Collections.singletonList(item), progress.newChild(ticks)).get(0)
					).getNameItemPairs();
			if(nameItemPairs.size() == 0) {
				monitor.done();
				return returnPartial ? path : null;
			}
			// The pairs run from the root at index 0 down to the item. For pairs [root, A, B], the
			// walk reads B with parent A, steps back once, reads A with parent root, and stops
			// when the cursor sits just past index 0. The result is "/A/B".
			ListIterator<INameItemPair> i = nameItemPairs.listIterator(nameItemPairs.size());
			while(i.previousIndex() != 0) {
				INameItemPair pair = i.previous();
				IVersionable latest = latestItemStates.get(pair.getItem().getItemId());
				if(latest == null && latestItemStates.containsKey(pair.getItem().getItemId())) {
					//deleted
					monitor.done();
					return returnPartial ? path : null;
				}
				// The second previous() fetches the repository parent. The next() calls below step
				// back again so that this parent becomes the following pair.
				INameItemPair parentPair = i.previous();
				if(latest != null) {
					//newest change
					path = "/" + latest.getName() + path; //$NON-NLS-1$
					// When a local state moved the item to another folder, the repository chain no
					// longer applies, so the outer loop restarts from the local parent.
					if(latest.getParent().sameItemId(parentPair.getItem())) {
						i.next();
					} else {
						item = latest.getParent();
						continue outer;
					}
				} else {
					// Caches the repository name and parent so that later lookups of this item
					// need no server call.
					nip = new NameInParent(pair.getName(), (IFolderHandle) parentPair.getItem());
					childMap.put(nip, pair.getItem());
					parentMap.put(pair.getItem().getItemId(), nip);
					path = "/" + pair.getName() + path; //$NON-NLS-1$
					i.next();
				}
			}
			return path;
		}
	}
	
	public IVersionable getItem(IVersionableHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		return getAndUpdateLatest(item, monitor);
	}
	
	/**
	 * Loads the folder's children if needed, then reads them from childMap keyed by name.
	 */
	public Map<String, IVersionableHandle> getChildren(IFolderHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		findAllChildren(item, monitor);
		NameInParent nip = new NameInParent(null, item);
		return getChildrenInternal(nip);
	}
	
	/**
	 * Batch form of getChildren. It returns one map per parent, in the same order as the parents
	 * list.
	 */
	public List<Map<String, IVersionableHandle>> getChildren(List<IFolderHandle> parents, IProgressMonitor monitor) throws TeamRepositoryException {
		findAllChildren(parents, monitor);
		NameInParent nip = new NameInParent(null, null);
		List<Map<String, IVersionableHandle>> result = new ArrayList<Map<String, IVersionableHandle>>(parents.size());
		for(IFolderHandle parent : parents) {
			// The probe key is changed on each pass and is never stored in a map, so reusing it is
			// harmless.
			nip.parent = parent;
			result.add(getChildrenInternal(nip));
		}
		return result;
	}
	
	private Map<String, IVersionableHandle> getChildrenInternal(NameInParent nip) {
		Map<String, IVersionableHandle> result = new HashMap<String, IVersionableHandle>();
		// Because a null name sorts first within a parent, the tail starts at that folder's first
		// child. The scan stops at the first key with a different parent.
		SortedMap<NameInParent, IVersionableHandle> tail = childMap.tailMap(nip);
		Iterator<Map.Entry<NameInParent, IVersionableHandle>> j = tail.entrySet().iterator();
		while(j.hasNext()) {
			Map.Entry<NameInParent, IVersionableHandle> entry = j.next();
			NameInParent nip2 = entry.getKey();
			if(!nip.parent.sameItemId(nip2.parent)) {
				break;
			}
			result.put(nip2.name, entry.getValue());
		}
		return result;
	}
	
	/**
	 * Loads the repository's children of a folder into the indexes once. Folders that are already
	 * listed, or deleted in the repository, are skipped.
	 */
	private void findAllChildren(IFolderHandle item, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		if(allChildrenKnown.contains(item.getItemId())) {
			monitor.done();
			return;
		}
		if(latestInRepo.get(item.getItemId()) == null && latestInRepo.containsKey(item.getItemId())) {
			monitor.done();
			return;
		}
		Map<String, IVersionableHandle> children = workspace.configuration(component).childEntries(
				item, progress.newChild(1));
		for(Map.Entry<String,IVersionableHandle> e : children.entrySet()) {
			// Children that have a local state, including a deletion, keep their local name and
			// parent, so repository entries must not override them.
			if(!latestItemStates.containsKey(e.getValue().getItemId())) {
				NameInParent nip = new NameInParent(e.getKey(), item);
				childMap.put(nip, e.getValue());
				parentMap.put(e.getValue().getItemId(), nip);
			}
		}
		allChildrenKnown.add(item.getItemId());
		monitor.done();
	}

	/**
	 * Same as the single-folder form, but it lists every pending folder in one call. The results
	 * line up with notDone by position.
	 */
	private void findAllChildren(List<IFolderHandle> parents, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		List<IFolderHandle> notDone = new ArrayList<IFolderHandle>(parents.size());
		for(IFolderHandle parent : parents) {
			if(allChildrenKnown.contains(parent.getItemId())
				|| latestInRepo.get(parent.getItemId()) == null && latestInRepo.containsKey(parent.getItemId())) {
				continue;
			}
			notDone.add(parent);
		}
		List<Map<String, IVersionableHandle>> childrenMap = workspace.configuration(component).childEntries(notDone,
				progress.newChild(1));
		Iterator<IFolderHandle> it = notDone.iterator();
		Iterator<Map<String, IVersionableHandle>> i = childrenMap.iterator();
		while(i.hasNext()) {
			IFolderHandle parent = it.next();
			Map<String, IVersionableHandle> c = i.next();
			// A null entry means the folder was not found, so it is not marked as listed.
			if(c == null) {
				continue; //not found
			}
			Iterator<Map.Entry<String,IVersionableHandle>> j = c.entrySet().iterator();
			while(j.hasNext()) {
				Map.Entry<String,IVersionableHandle> e = j.next();
				if(!latestItemStates.containsKey(e.getValue().getItemId())) {
					NameInParent nip = new NameInParent(e.getKey(), parent);
					childMap.put(nip, e.getValue());
					parentMap.put(e.getValue().getItemId(), nip);
				}
			}
			allChildrenKnown.add(parent.getItemId());
		}
		monitor.done();
	}

	public List<IVersionable> getItems(List<? extends IVersionableHandle> items, IProgressMonitor monitor) throws TeamRepositoryException {
		return getAndUpdateLatest(items, monitor);
	}

	/**
	 * Resolves a slash path from the root, one segment at a time, and returns null if any segment
	 * is missing or an inner segment is not a folder. For example, "/src/a.txt" becomes ["src",
	 * "a.txt"], and "src" must resolve to a folder under the root. An empty path or "/" strips to
	 * "" and returns the root.
	 */
	public IVersionable locate(String path, IProgressMonitor monitor) throws TeamRepositoryException {
		if(path.startsWith("/")) { //$NON-NLS-1$
			path = path.substring(1);
		}
		if(path.endsWith("/")) { //$NON-NLS-1$
			path = path.substring(0, path.length() - 1);
		}
		String[] segments = path.split("/"); //$NON-NLS-1$
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_14 + path, segments.length +1);
		if(segments.length == 0 || (segments.length == 1 && segments[0].equals(""))) { //$NON-NLS-1$
			IVersionable item = getAndUpdateLatest(root, progress.newChild(1));
			monitor.done();
			return item;
		}
		IVersionableHandle child;
		IFolderHandle parent = root;
		NameInParent toFind = new NameInParent(null, null);
		for(int i = 0; i < segments.length - 1; i++) {
			toFind.name = segments[i];
			toFind.parent = parent;
			child = findChild(toFind, progress.newChild(1));
			if(!(child instanceof IFolderHandle)) {
				return null;
				//name doesn't exist or it isn't a folder
			}
			parent = (IFolderHandle)child;
		}
		toFind.name = segments[segments.length - 1];
		toFind.parent = parent;
		child = findChild(toFind, progress.newChild(1));
		if(child == null) {
			return null; //doesn't exist
		}
		IVersionable item = getAndUpdateLatest(child, progress.newChild(1));
		monitor.done();
		return item;
	}
	
	/**
	 * Looks in the cached index first and lists the parent from the repository only on a miss.
	 */
	private IVersionableHandle findChild(NameInParent toFind, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		IVersionableHandle child;
		child = childMap.get(toFind);
		if(child != null) {
			monitor.done();
			return child;
		} else {
			findAllChildren(toFind.parent, progress.newChild(1));
			monitor.done();
			return childMap.get(toFind);
		}
	}
	
	/**
	 * A local state wins, a null local state throws ItemNotFoundException, and otherwise the item
	 * is fetched from the workspace configuration and cached as both its repository state and its
	 * view state.
	 */
	private IVersionable getAndUpdateLatest(IVersionableHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		IVersionable item = latestItemStates.get(handle.getItemId());
		if(item == null) {
			if(latestItemStates.containsKey(handle.getItemId())) {
				throw new ItemNotFoundException(SCMImportMessages.PartialFileSystemView_16);
			}
			item = workspace.configuration(component).fetchCompleteItem(handle, monitor);
			updateItemStateFromRepo(item);
		} else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
		}
		return item;
	}
	
	/**
	 * Unlike the single form, this returns null in place of an item that is deleted locally or was
	 * not found, instead of throwing. The fetched list reuses the toFetch variable.
	 */
	private List<IVersionable> getAndUpdateLatest(List<? extends IVersionableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		List toFetch = new ArrayList<IVersionableHandle>();
		for(IVersionableHandle handle : handles) {
			if(!latestItemStates.containsKey(handle.getItemId())) {
				toFetch.add(handle);
			}
		}
		if(!toFetch.isEmpty()) {
			toFetch = workspace.configuration(component).fetchCompleteItems(toFetch, monitor);
		} else {
			monitor.beginTask("", 1); //$NON-NLS-1$
			monitor.done();
		}
		Iterator<IVersionable> i = toFetch.iterator();
		while(i.hasNext()) {
			IVersionable item = i.next();
			if(item != null) {
				updateItemStateFromRepo(item);
			}
		}
		List<IVersionable> result = new ArrayList<IVersionable>(handles.size());
		Iterator<? extends IVersionableHandle> i1 = handles.iterator();
		while(i1.hasNext()) {
			IVersionableHandle handle = i1.next();
			// Every entry is read back from latestItemStates, so results keep the order of the
			// handles.
			result.add(latestItemStates.get(handle.getItemId()));
		}
		return result;
	}

	private void updateItemStateFromRepo(IVersionable item) {
		latestInRepo.put(item.getItemId(), item);
		latestItemStates.put(item.getItemId(), item);
		// A null name, as on the root, becomes "" so that the key matches the root key the
		// constructor set up.
		NameInParent nip = new NameInParent(item.getName() == null ? "" : item.getName(), //$NON-NLS-1$
				item.getParent());
		childMap.put(nip, item);
		parentMap.put(item.getItemId(), nip);
	}

	/**
	 * Writes the view into optionalViewTarget, or else into a new workspace owned by the source
	 * workspace's owner, or by the logged-in contributor if that owner is not a contributor. A
	 * child view built from the source workspace is tried first, with a full root view as the
	 * fallback.
	 */
	public IWorkspaceConnection createView(String name, IWorkspaceConnection optionalViewTarget, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_20, 100);
		IWorkspaceConnection newWorkspace;
		if(optionalViewTarget == null) {
			IAuditableHandle owner = workspace.getOwner();
			if(!(owner instanceof IContributorHandle)) {
				owner = workspace.teamRepository().loggedInContributor();
			}
			newWorkspace = SCMPlatform.getWorkspaceManager(repo).createWorkspace((IContributorHandle)owner, name, "", progress.newChild(5)); //$NON-NLS-1$
		} else {
			newWorkspace = optionalViewTarget;
		}
		progress.setWorkRemaining(100);
		progress = progress.newChild(100);
		if(!createChildView(newWorkspace, progress)) {
			createRootView(newWorkspace, progress);
		}
		if(monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		monitor.done();
		return newWorkspace;
	}
	
	private static boolean hasComponent(IWorkspaceConnection workspace, IComponentHandle component) throws TeamRepositoryException {
		Iterator<IComponentHandle> i = workspace.getComponents().iterator();
		while(i.hasNext()) {
			if(i.next().sameItemId(component)) {
				return true;
			}
		}
		return false;
	}
	
	//returns false if it couldn't create a view from parent
	private boolean createChildView(IWorkspaceConnection targetWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		// The child view copies the source workspace's configuration, so it needs the component to
		// have no active change sets.
		if(!workspace.activeChangeSets(component).isEmpty()) {
			return false;
		}
		Collection<IVersionableHandle> reverts = new ArrayList<IVersionableHandle>();
		Collection<IVersionableHandle> deletes = new ArrayList<IVersionableHandle>();
		// Each id whose view state differs from its repository state becomes a revert to the view
		// state, or a delete of the repository state if the view state is null.
		Iterator<Map.Entry<UUID, IVersionable>> i = latestItemStates.entrySet().iterator();
		while(i.hasNext()) {
			Map.Entry<UUID, IVersionable> entry = i.next();
			UUID id = entry.getKey();
			IVersionable item = entry.getValue();
			IVersionableHandle latest = latestInRepo.get(id);
			if(!statesEqual(latest, item)) {
				if(item == null) {
					deletes.add(latest);
				} else {
					reverts.add(item);
				}
			}
		}
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_22, 100);
		if(hasComponent(targetWorkspace, component)) {
			targetWorkspace.dropComponent(component, false, progress.newChild(5));
		}
		progress.setWorkRemaining(100);
		// Adds the component seeded from the source workspace, so only the differences need to be
		// committed.
		targetWorkspace.addComponent(component, workspace, false, progress.newChild(50));
		commit(reverts, Collections.<IVersionable>emptyList(), deletes, targetWorkspace, progress.newChild(50));
		monitor.done();
		return true;
	}
	
	/**
	 * Adds the component to the target without the source workspace, then reverts every item
	 * reachable in the view, unless the view's root is deleted.
	 */
	private void createRootView(IWorkspaceConnection targetWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, SCMImportMessages.PartialFileSystemView_23, 100);
		if(hasComponent(targetWorkspace, component)) {
			targetWorkspace.dropComponent(component, false, progress.newChild(5));
		}
		progress.setWorkRemaining(100);
		targetWorkspace.addComponent(component, false, progress.newChild(5));
		if(latestItemStates.get(root.getItemId()) == null && latestItemStates.containsKey(root.getItemId())) {
			//deleted -> revert to empty view
			monitor.done();
			return;
		}
		Collection<IVersionableHandle> reverts = traverseTree(progress.newChild(90));
		commit(reverts, Collections.<IVersionable>emptyList(), Collections.<IVersionableHandle>emptyList(), targetWorkspace, progress.newChild(5));
		monitor.done();
	}
	
	/**
	 * Gathers the state of every item in the view, breadth first. It starts from the local states
	 * and the root, then keeps listing the children of newly fetched folders until a round finds
	 * no new folder.
	 */
	private Collection<IVersionableHandle> traverseTree(IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 6);
		// Sized by dividing by the default load factor, so the map need not grow while the local
		// states are added.
		Map<UUID, IVersionableHandle> items = new HashMap<UUID, IVersionableHandle>((int)(latestItemStates.size() / .75));
		List<IFolderHandle> parents = new ArrayList<IFolderHandle>();
		Iterator<IVersionable> i = latestItemStates.values().iterator();
		while(i.hasNext()) {
			IVersionable v = i.next();
			if(v != null) {
				items.put(v.getItemId(), v);
				if(v instanceof IFolderHandle) {
					parents.add((IFolderHandle)v);
				}
			}
		}
		parents.add(root);
		while(!parents.isEmpty()) {
			progress.setWorkRemaining(6);
			List<Map<String, IVersionableHandle>> childrenList = getChildren(parents, progress.newChild(1));
			List<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>();
			Iterator<Map<String, IVersionableHandle>> i1 = childrenList.iterator();
			while(i1.hasNext()) {
				Map<String, IVersionableHandle> children = i1.next();
				Iterator<IVersionableHandle> j = children.values().iterator();
				while(j.hasNext()) {
					IVersionableHandle child = j.next();
					// Items already collected are not fetched again, so each folder is listed in
					// only one round.
					if(!items.containsKey(child.getItemId())) {
						toFetch.add(child);
					}
				}
			}
			List<IVersionable> fetched = getItems(toFetch, progress.newChild(1));
			parents.clear();
			Iterator<IVersionable> j = fetched.iterator();
			while(j.hasNext()) {
				IVersionable item = j.next();
				items.put(item.getItemId(), item);
				if(item instanceof IFolderHandle) {
					parents.add((IFolderHandle)item);
				}
			}
		}
		monitor.done();
		return items.values();
	}

	/**
	 * Puts the reverts, saves and deletes, in that order, into one new change set in the
	 * component, commits it and closes it.
	 */
	private void commit(Collection<IVersionableHandle> reverts, Collection<IVersionable> saves,
					Collection<IVersionableHandle> deletes, IWorkspaceConnection workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>(reverts.size() + saves.size() + deletes.size());
		Iterator<IVersionableHandle> revert = reverts.iterator();
		while(revert.hasNext()) {
			ops.add(workspace.configurationOpFactory().revert(revert.next()));
		}
		Iterator<IVersionable> save = saves.iterator();
		while(save.hasNext()) {
			ops.add(workspace.configurationOpFactory().save(save.next()));
		}
		Iterator<IVersionableHandle> delete = deletes.iterator();
		while(delete.hasNext()) {
			ops.add(workspace.configurationOpFactory().delete(delete.next()));
		}
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IChangeSetHandle changeSet = workspace.createChangeSet(component, progress.newChild(25));
		workspace.commit(changeSet, ops, progress.newChild(50));
		workspace.closeChangeSets(Collections.singletonList(changeSet), progress.newChild(25));
	}
	
}
