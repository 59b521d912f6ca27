/*
 * Runs a change set search against one repository and keeps its result current. fetchResult pages
 * through matching change sets up to maxResults and wraps them. While listeners are attached, a
 * listener on the FilteredFetcher tests the before and after states of each changed change set
 * against the criteria and sorts it into possible additions, removals or unknown changes. On the
 * realm it then either reruns the whole query through update or removes elements in place. A
 * snapshot of counter is taken under the query's lock, and the queued work is dropped if counter
 * has changed by the time it runs.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ChangeSetQuery extends RepositoryQuery<ChangeSetWrapper> {

	private IChangeSetSearchCriteria searchCriteria;
	/**
	 * The default of 100 is always replaced by the constructor argument.
	 */
	private int maxResults = 100;
	private boolean autoRefresh = true;
	/**
	 * Read under the query's lock by the change listener. Queued refresh work is abandoned when
	 * this value differs from the one seen when the events arrived.
	 */
	private long counter = 0;
	/**
	 * Serves both as the source of change events and as the fetcher of current change set states.
	 */
	private FilteredFetcher fetcher;

	public ChangeSetQuery(ITeamRepository repository,
			IChangeSetSearchCriteria searchCriteria, int maxResults, IOperationRunner operationRunner) {
		super(repository, operationRunner);
		fetcher = new FilteredFetcher(repository);
		this.searchCriteria = searchCriteria;
		this.maxResults = maxResults;
	}

	/**
	 * True only for a non-null change set that satisfies the search criteria. Any other item type
	 * counts as outside the result.
	 */
	private boolean mayPassFilter(IItem item) {
		if(item == null) {
			return false;
		}
		if(!(item instanceof IChangeSet)) {
			return false;
		}
		IChangeSet changeSet = (IChangeSet) item;
		if (searchCriteria.matches(changeSet)) {
			return true;
		}
		return false;
	}

	public void enableAutoRefresh(boolean enabled) {
		// Returning on an unchanged setting keeps the listener from being attached twice.
		if (enabled == autoRefresh)
			return;
		
		this.autoRefresh = enabled;

		// Listeners are only touched while the query is allocated; otherwise only the flag
		// changes. On enabling, update runs because no events were received while the listener was
		// detached.
		if (isAllocated()) {
			if (autoRefresh) {
				attachListeners();
				update();
			} else {
				detachListeners();
			}
		}
	}

	public void setMaxResults(int newMaxResults) {
		int oldMaxResults = maxResults;
		this.maxResults = newMaxResults;
		// Refreshes if the list was full under the old limit, since more matches may exist, or if
		// it now exceeds the new limit. With an old limit of 100 and 100 shown, raising the limit
		// to 200 refreshes. With 40 shown, a new limit of 50 does nothing, while a new limit of 30
		// refreshes.
		int oldSize = computeElements().size();
		if(oldSize >= oldMaxResults || oldSize > newMaxResults) {
			update();
		}
	}
	
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> listener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {

		public void changed(FilteredFetcher source, List<ItemChangeEvent> events) {
			final long timestamp;
			synchronized (ChangeSetQuery.this) {
				// Snapshot compared again inside the queued runnable.
				timestamp = ChangeSetQuery.this.counter;
			}
			final Set<IChangeSet> possibleRemovals = NewCollection.hashSet();
			final Set<IChangeSet> possibleAdditions = NewCollection.hashSet();
			final Set<IChangeSet> unknownChanges = NewCollection.hashSet();
			// An event whose item enters, leaves or stays inside the filter moves the item into
			// one set and out of the other two, so for each item the last such event wins. An
			// event where neither state matches changes nothing.
			for (ItemChangeEvent event : events) {
				@SuppressWarnings("unchecked")
				boolean beforeWasIncluded = mayPassFilter(event.getBeforeState());
				@SuppressWarnings("unchecked")
				boolean afterWasIncluded = mayPassFilter(event.getAfterState());
				if (beforeWasIncluded && !afterWasIncluded) {
					IChangeSet toRemove = (IChangeSet) event.getSharedItem();
					possibleRemovals.add(toRemove);
					possibleAdditions.remove(toRemove);
					unknownChanges.remove(toRemove);
				}
				if (afterWasIncluded && !beforeWasIncluded) {
					IChangeSet toAdd = (IChangeSet) event.getSharedItem();
					possibleAdditions.add(toAdd);
					possibleRemovals.remove(toAdd);
					unknownChanges.remove(toAdd);
				}
				if (beforeWasIncluded && afterWasIncluded) {
					IChangeSet toAdd = (IChangeSet) event.getSharedItem();
					unknownChanges.add(toAdd);
					possibleRemovals.remove(toAdd);
					possibleAdditions.remove(toAdd);
				}
			}
			// No relevant change means nothing is queued on the realm.
			if (possibleAdditions.isEmpty() && possibleRemovals.isEmpty() && unknownChanges.isEmpty()) {
				return;
			}
			// The remaining work reads and changes the query's elements, so it runs on the query's
			// realm.
			SWTUtil.greedyExec(getRealm(), new Runnable() {
				public void run() {
					synchronized (ChangeSetQuery.this) {
						if (ChangeSetQuery.this.counter != timestamp) {
							/*
							 * In here we check whether new information came in since we found new
							 * removals. If this is the case, maybe our removals will be invalid 
							 */
							return;
						}
					}
					// An item that matches both before and after may have changed its place in the
					// ordered result, so the whole query reruns.
					if (!unknownChanges.isEmpty()) {
						update();
						return;
					}
					Collection<ChangeSetWrapper> currentValue = computeElements();
					// When the list already holds maxResults elements, additions alone fall
					// through and change nothing.
					if (!possibleAdditions.isEmpty() && currentValue.size() < maxResults) {
						/*
						 * This means elements that news that are not part of the current value appeared. 
						 * We cannot simply add those, since we would need to make sure that they belong to the result set, they
						 * might be discriminated from other items via the order by clause.
						 */
						update();
						return;
					}
					if (!possibleRemovals.isEmpty()) {
						// Keyed by item id so that the change set states from events can be
						// matched to the wrappers currently shown.
						HashMap<ItemId<IChangeSet>, ChangeSetWrapper> currentChangeSets = NewCollection.hashMap();
						for (ChangeSetWrapper next : currentValue) {
							currentChangeSets.put(ItemId.forItem(next.getChangeSet()), next);
						}
						List<ChangeSetWrapper> realRemovals = NewCollection.arrayList();
						for (IChangeSet removal : possibleRemovals) {
							ItemId<IChangeSet> nextId = ItemId.forItem(removal);
							ChangeSetWrapper wrapper = currentChangeSets.get(nextId);
							if (wrapper != null) {
								realRemovals.add(wrapper);
							}
						}
						if (realRemovals.isEmpty()) {
							/*
							 * We are trying to remove items that are not even matching the current query
							 * This might be the case when we just removed change sets from the UI that still exist in the 
							 * DB
							 */
							return;
						} else {
							if (currentValue.size() >= maxResults) {
								/*
								 * We can't simply remove items here. Someone from outside may have
								 * dynamically called @see #setMaxResults to increase the number so that the
								 * current list is not full anymore.
								 */
								update();
								return;
							}
							// Below the limit the result holds every match, so dropping the
							// removed ones keeps it exact without asking the server again.
							removeElements(realRemovals);
						}
					}
				}
			});
		}
		
	};

	@Override
	protected void attachListeners() {
		// Registered only for the change set item type.
		fetcher.addListener(IChangeSet.ITEM_TYPE, listener);
	}

	@Override
	protected void detachListeners() {
		fetcher.removeListener(IChangeSet.ITEM_TYPE, listener);
	}

	@Override
	protected List<ChangeSetWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// For maxResults 1200, batches is 3 and the monitor gets 6 ticks. If the first two pages
		// each return 512, toFetch drops from 1200 to 688 to 176, and the third request asks for
		// 176.
		int toFetch = maxResults;
		// Results are paged in batches of 512
		int batches = (toFetch / 512) + 1;
		SubMonitor progress = SubMonitor.convert(monitor, 2 * batches);
		IWorkspaceManager mgr = SCMPlatform.getWorkspaceManager(getRepository());
		// Paging narrows the date bounds on this copy, leaving the shared criteria that
		// mayPassFilter relies on unchanged.
		IChangeSetSearchCriteria pagingCriteria = (IChangeSetSearchCriteria) EcoreUtil.copy((EObject) searchCriteria);
		ArrayList<IChangeSet> result = new ArrayList<IChangeSet>(toFetch);
		List<IChangeSetHandle> findResult = mgr.findChangeSets(pagingCriteria, toFetch, progress.newChild(1));
		List<IChangeSet> changeSets = fetchCurrentsInOrder(findResult, progress.newChild(1));
		result.addAll(changeSets);
		while (toFetch > 512 && findResult.size() == 512) {
			toFetch -= findResult.size();
			// The next page is bounded by the last change date of the final item so far.
			// Oldest-first results move the lower bound forward; other orderings move the upper
			// bound back.
			IChangeSet lastChangeSet = changeSets.get(changeSets.size() - 1);
			if (pagingCriteria.isOldestFirst()) {
				pagingCriteria.setModifiedAfter(new Timestamp(lastChangeSet.getLastChangeDate().getTime()));
			} else {
				pagingCriteria.setModifiedBefore(new Timestamp(lastChangeSet.getLastChangeDate().getTime()));
			}
			findResult = mgr.findChangeSets(pagingCriteria, toFetch, progress.newChild(1));
			changeSets = fetchCurrentsInOrder(findResult, progress.newChild(1));
			result.addAll(changeSets);
		}
		// With a context in the criteria, the wrappers also carry that context.
		if (pagingCriteria.getContext() != null) {
	 		return ChangeSetInContextWrapper.getWrappersWithContext(getRepository(), result, pagingCriteria.getContext());
		}
		return ChangeSetWrapper.getWrappers(getRepository(), result);
	}

	private List<IChangeSet> fetchCurrentsInOrder(List<IChangeSetHandle> handles, SubMonitor progress)
			throws TeamRepositoryException {
		// The fetched map does not keep the order of the handles, so results are rebuilt in handle
		// order. An id absent from the map yields a null entry.
		List<ItemId<IChangeSet>> changeSetIds = ItemLists.handlesToIds(handles);
		Map<ItemId<IChangeSet>, IChangeSet> currents = fetcher.fetchCurrents(changeSetIds, false, progress);
		ArrayList<IChangeSet> results = new ArrayList<IChangeSet>(currents.size());
		for (ItemId<IChangeSet> id : changeSetIds) {
			results.add(currents.get(id));
		}
		return results;
	}

	@Override
	public String getName() {
		return Messages.ChangeSetQuery_queryName;
	}

}
