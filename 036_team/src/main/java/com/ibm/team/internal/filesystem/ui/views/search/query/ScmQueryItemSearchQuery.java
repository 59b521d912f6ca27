/*
 * Searches a repository for SCM query items that match a name, type and owner, and keeps the
 * results current afterwards. fetchResult works out the owners, caches them, pages through the
 * server search, fetches the full items, and then increments a counter. The change listener,
 * registered in attachListeners, runs each before and after state through passesFilter against the
 * cached owners and posts the resulting additions and removals onto the realm. The counter lets a
 * posted update drop itself when a fetch has finished since it was scheduled. Access to the owner
 * cache and the counter is synchronized on the query.
 */
package com.ibm.team.internal.filesystem.ui.views.search.query;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.QueryItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IQueryItem;
import com.ibm.team.scm.common.IScmItemQueryResult;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IQueryItemSearchCriteria;
import com.ibm.team.scm.common.dto.IQueryPageDescriptor;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ScmQueryItemSearchQuery extends OwnerSearchQuery<QueryItemWrapper> {

	private ScmQueryItemSearchCriteria fSearchCriteria;
	/**
	 * Holds the owners from the latest fetch that computed them; passesFilter reads it to match
	 * live changes against the owner filter.
	 */
	private Set<ItemId<? extends IAuditable>> fCachedOwners = Collections.emptySet();
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> fListener;
	/**
	 * Generation stamp, incremented at the end of each fetch that completes, so that stale live
	 * updates can recognise themselves.
	 */
	private long fCounter = 0;
	private FilteredFetcher fQueryFetcher;

	ScmQueryItemSearchQuery(ITeamRepository repository, IOperationRunner operationRunner, ScmQueryItemSearchCriteria searchCriteria,
			IConnectedProjectAreaRegistry projectAreaRegistry) {
		super(Realm.getDefault(), repository, operationRunner, searchCriteria.getOwner(), projectAreaRegistry);
		fQueryFetcher = new FilteredFetcher(repository);
		fSearchCriteria = searchCriteria;
		fListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
			public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
				final Realm realm = getRealm();
				if (realm == null) {
					return;
				}
				// The generation is captured now so the posted update can tell whether a fetch
				// finished in the meantime.
				final long timestamp = fCounter;
				final Set<IQueryItem> added = new HashSet<IQueryItem>();
				final Set<IQueryItem> removed = new HashSet<IQueryItem>();
				for (ItemChangeEvent event : property) {
					// A state that is not a query item, such as a missing before state, fails the
					// filter, so a newly created matching item counts as added.
					boolean beforeWasIncluded = passesFilter(event.getBeforeState());
					boolean afterWasIncluded = passesFilter(event.getAfterState());
					// An item's later events in the batch override its earlier ones. If X is first
					// added and then removed, it ends up only in removed.
					if (beforeWasIncluded && !afterWasIncluded) {
						IQueryItem toRemove = (IQueryItem) event.getSharedItem();
						removed.add(toRemove);
						added.remove(toRemove);
					}
					if (afterWasIncluded && !beforeWasIncluded) {
						IQueryItem toAdd = (IQueryItem) event.getSharedItem();
						added.add(toAdd);
						removed.remove(toAdd);
					}
				}
				// When no event crossed the filter boundary, nothing is posted to the realm.
				if (added.isEmpty() && removed.isEmpty()) {
					return;
				}
				SWTUtil.greedyExec(realm, new Runnable() {
					public void run() {
						synchronized (ScmQueryItemSearchQuery.this) {
							// A fetch has completed since this batch was captured, and its full
							// result supersedes these changes.
							if (fCounter != timestamp) {
								return;
							}
							if (getRealm() == null) {
								return;
							}
						}
						// The wrappers are built outside the lock; the type filter in
						// createWrappers can drop items, so fewer may be added or removed.
						addElements(createWrappers(getRepository(), added));
						removeElements(createWrappers(getRepository(), removed));
					}
				});
			}
		};
	}

	/**
	 * Only items whose type is 5, 2 or 1 are wrapped, and the same filter applies to fetched
	 * results and to live changes. Folder actions are enabled on every wrapper.
	 */
	List<QueryItemWrapper> createWrappers(ITeamRepository repo, Collection<IQueryItem> queries) {
		List<QueryItemWrapper> wrappers = new ArrayList<QueryItemWrapper>(queries.size());
		for (IQueryItem query : queries)
			if (query instanceof IQueryItem
					&& (5 == query.getType() || 2 == query.getType() || 1 == query
							.getType())) {
				QueryItemWrapper wrapper = QueryItemWrapper.newWrapper(repo, query);
				wrapper.setAllowFolderActions(true);
				wrappers.add(wrapper);
			}
		return wrappers;
	}

	@Override
	protected void attachListeners() {
		fQueryFetcher.addListener(IQueryItem.ITEM_TYPE, fListener);
		super.attachListeners();
	}

	@Override
	protected void detachListeners() {
		fQueryFetcher.removeListener(IQueryItem.ITEM_TYPE, fListener);
		super.detachListeners();
	}

	protected List<QueryItemWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is split into 10 units for owners, 40 for each search page and 50 for the full
		// item fetch.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<IQueryItem> fetchedQueryItems = new ArrayList<>();
		try {
			Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh, progress.newChild(10));
			synchronized (this) {
				fCachedOwners = owners;
			}
			// ALL_OWNERS is compared by reference, so only that sentinel gets past an empty owner
			// set; any other empty set means nothing can match.
			if (fCachedOwners != null && fCachedOwners.isEmpty() && fCachedOwners != OwnerSearchQuery.ALL_OWNERS) {
				return Collections.emptyList();
			}
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
			IQueryPageDescriptor page = null;
			List<IItemHandle> queryItemHandles = new ArrayList<IItemHandle>();
			do {
				IQueryItemSearchCriteria queryItemSearchCriteria = IQueryItemSearchCriteria.FACTORY.newInstance();
				// When the set is empty, no owner filter is added, which leaves the owner
				// unrestricted; null handles are skipped.
				if (owners.size() > 0) {
					for (ItemId owner : owners) {
						IAuditableHandle auditableHandle = (IAuditableHandle) owner.toHandle();
						if (auditableHandle != null) {
							queryItemSearchCriteria.getFilterByOwnerOptional().add(auditableHandle);
						}
					}
				}
				queryItemSearchCriteria.setQueryType(fSearchCriteria.getType());
				queryItemSearchCriteria.setPartialName(fSearchCriteria.getName());
				// The page descriptor is null on the first request and then follows the server's
				// next-page descriptor.
				IScmItemQueryResult queryResult = workspaceManager.findQueryItems(queryItemSearchCriteria, page, progress.newChild(40));
				queryItemHandles.addAll(queryResult.getItemHandles());
				page = queryResult.getNextPageDescriptor();
				if (page != null)
					progress.setWorkRemaining(90);
			} while (page != null);

			if (!queryItemHandles.isEmpty()) {
			    // The permission-aware fetch returns only the items it could retrieve, and
			    // anything that is not a query item is skipped.
			    IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(queryItemHandles, 0,
					progress.newChild(50));
				for (Object o : fetchResult.getRetrievedItems()) {
					if (o instanceof IQueryItem) {
						fetchedQueryItems.add((IQueryItem) o);
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// A failure is logged and produces an empty result without incrementing the counter.
			LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e);
			return Collections.emptyList();
		}
		synchronized (this) {
			// Incrementing the counter here makes any live updates queued before this fetch
			// finished discard themselves.
			fCounter++;
		}
		return createWrappers(getRepository(), fetchedQueryItems);
	}

	public String getName() {
		return Messages.ScmQuerySearchQuery_SEARCH_QUERY_NAME;
	}

	/**
	 * Applies the search criteria on the client side to the before and after states of a change.
	 * The name must match exactly, while the server search uses it as a partial name. A type of 0
	 * accepts any type. A result of false also covers null and anything that is not a query item.
	 */
	public boolean passesFilter(Object toTest) {
		if (toTest instanceof IQueryItem) {
			IQueryItem scmQuery = (IQueryItem) toTest;
			String name = fSearchCriteria.getName();
			if (name != null && !name.equals(scmQuery.getName())) {
				return false;
			}
			int type = fSearchCriteria.getType();
			if (type != 0 && type != scmQuery.getType()) {
				return false;
			}
			final Set<ItemId<? extends IAuditable>> owners;
			synchronized (this) {
				owners = fCachedOwners;
			}
			ItemId<? extends IAuditable> ownedBy = fSearchCriteria.getOwner();
			// CURRENT_CONTRIBUTOR is matched by reference, and the item must then be owned by the
			// logged-in user.
			if (ownedBy == OwnerSearchQuery.CURRENT_CONTRIBUTOR) {
				ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(scmQuery.getOwner()))) {
					return false;
				}
			} else if (ownedBy.isNull()) {
				ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(scmQuery.getOwner())) && scmQuery.getReadScope() instanceof IPrivateScope) {
					return false;
				}
			} else if (!owners.contains(ItemUtil.getOwner(scmQuery))) {
				return false;
			}
			return true;
		}
		return false;
	}
}
