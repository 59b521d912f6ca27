/*
 * Keeps a live, listener-backed set of query items that match a ScmQueryItemSearchCriteria.
 * fetchResult resolves the owners through the inherited computeOwners and pages through the
 * workspace manager's findQueryItems. It then fetches the complete items the user is permitted to
 * read and wraps only those of type 5 or 2. Between fetches, a FilteredFetcher listener runs each
 * IQueryItem change through passesFilter on the before and after states. It collects the items
 * that entered or left the result and applies them on the realm thread. fCachedOwners and fCounter
 * are shared between these paths and are read and written under the instance lock.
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
	 * Empty until the first fetch finishes. Until then, passesFilter rejects every item when the
	 * criteria names a specific owner.
	 */
	private Set<ItemId<? extends IAuditable>> fCachedOwners = Collections.emptySet();
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> fListener;
	/**
	 * Generation number, raised after each successful fetch. A listener update carries the value
	 * it saw and is dropped if a fetch finished in the meantime.
	 */
	private long fCounter = 0;
	private FilteredFetcher fQueryFetcher;
	
	ScmQueryItemSearchQuery(ITeamRepository repository, IOperationRunner runner,
			ScmQueryItemSearchCriteria searchCriteria, IConnectedProjectAreaRegistry registry) {
		super(Realm.getDefault(), repository, runner, searchCriteria.getOwner(), registry);
		fQueryFetcher = new FilteredFetcher(repository);
		fSearchCriteria = searchCriteria;
		fListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
			@Override
			public void changed(FilteredFetcher source, final List<ItemChangeEvent> property) {
				Realm realm = getRealm();
				if (realm == null)
					return;
				// The counter is captured before the diff is computed, so a fetch that completes
				// before the realm runs the update makes the update stale.
				final long timestamp = fCounter;
				final Set<IQueryItem> added = new HashSet<IQueryItem>();
				final Set<IQueryItem> removed = new HashSet<IQueryItem>();
				for (ItemChangeEvent event:property) {
					boolean beforeWasIncluded = passesFilter(event.getBeforeState());
					boolean afterWasIncluded = passesFilter(event.getAfterState());
					// Events are applied in order, and each one cancels the opposite entry for the
					// same item. An item that leaves and then re-enters within one batch therefore
					// ends up only in added.
					if (beforeWasIncluded && !afterWasIncluded) {
						IQueryItem toRemove = (IQueryItem)event.getSharedItem();
						removed.add(toRemove);
						added.remove(toRemove);
					}
					if (afterWasIncluded && !beforeWasIncluded) {
						IQueryItem toAdd = (IQueryItem)event.getSharedItem();
						added.add(toAdd);
						removed.remove(toAdd);
					}
				}
				if (added.isEmpty() && removed.isEmpty())
					return;
				
				SWTUtil.greedyExec(realm, new Runnable() {
					@Override
					public void run() {
						synchronized (ScmQueryItemSearchQuery.this) {
							// A newer fetch already reflects these changes, so applying the diff
							// could duplicate or undo its result.
							if (fCounter != timestamp)
								return;
							if (getRealm() == null)
								return;
						}
						
						// createWrappers filters by type again, so an added item that passed the
						// filter but has another type is never shown.
						addElements(createWrappers(getRepository(), added));
						removeElements(createWrappers(getRepository(), removed));
					}
				});
			}
		};
	}

	List<QueryItemWrapper> createWrappers(ITeamRepository repo, Collection<IQueryItem> queries) {
		List<QueryItemWrapper> wrappers = new ArrayList<QueryItemWrapper>(queries.size());
		for (IQueryItem query: queries) {
			// Only types 5 and 2 are wrapped, the codes the criteria's title names as workspace
			// and snapshot queries.
			if (query instanceof IQueryItem && 
					((5 == query.getType()) ||
							(2 == query.getType()))) {
				QueryItemWrapper wrapper = QueryItemWrapper.newWrapper(repo, query);
				wrapper.setAllowFolderActions(true);
				wrappers.add(wrapper);
			}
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
	
	protected List<QueryItemWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<IQueryItem> fetchedQueryItems = new ArrayList<IQueryItem>();
		try {
			// Progress is split as 10 units for owners, 40 per server page and 50 for the final
			// item fetch.
			Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh, progress.newChild(10));
			synchronized (this) {
				fCachedOwners = owners;
			}
			
			// If cached owners are empty, list will not contain any items
			if (fCachedOwners != null && fCachedOwners.isEmpty() && fCachedOwners != ALL_OWNERS) {
				return Collections.<QueryItemWrapper>emptyList();
			}
			
			IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
			IQueryPageDescriptor page = null;
			List<IItemHandle> queryItemHandles = new ArrayList<IItemHandle>();
			do {
				final IQueryItemSearchCriteria queryItemSearchCriteria = IQueryItemSearchCriteria.FACTORY.newInstance();
				// With ALL_OWNERS, which is empty, no owner filter is added. Owners whose handle
				// is null are skipped.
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
				
				IScmItemQueryResult queryResult = workspaceManager.findQueryItems(queryItemSearchCriteria, page, progress.newChild(40));
				
				queryItemHandles.addAll(queryResult.getItemHandles());
				page = queryResult.getNextPageDescriptor();
				if (page != null) {
					// Resetting to 90 keeps 50 units for the final fetch. For example, 100 - 10 -
					// 40 leaves 50; another page sets 90, and its 40 again leaves 50.
					progress.setWorkRemaining(90);
				}
			} while (page != null);
			if (!queryItemHandles.isEmpty()) {
				// Items the user may not read are not among the retrieved items. The instanceof
				// check then keeps only query items.
				IFetchResult fetchResult = getRepository().itemManager().fetchCompleteItemsPermissionAware(
								queryItemHandles, 0, progress.newChild(50));
				for (Object o : fetchResult.getRetrievedItems()) {
					if (o instanceof IQueryItem) {
						fetchedQueryItems.add((IQueryItem)o);
					}
				}
			}
		} catch (TeamRepositoryException e) {
			// On any repository failure, the error is logged and an empty result is returned. The
			// counter is not raised on this path.
			LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
			return Collections.emptyList();
		}
		
		synchronized (this) {
			// Raised only after a full successful fetch, which invalidates listener diffs computed
			// against the previous result.
			fCounter += 1;
		}

		return createWrappers(getRepository(), fetchedQueryItems);
	}
	
	public String getName() {
		return Messages.ScmQuerySearchQuery_SEARCH_QUERY_NAME;
	}

	public boolean passesFilter(Object toTest) {
		if (toTest instanceof IQueryItem) {
			IQueryItem scmQuery = (IQueryItem) toTest;
			String name = fSearchCriteria.getName();
			// A null criteria name matches everything. Otherwise this needs exact equality with
			// the query item's name, while fetchResult sends the name to the server as a partial
			// name.
			if (name != null && !name.equals(scmQuery.getName())) {
				return false;
			}
			int type = fSearchCriteria.getType();
			// Type 0 accepts every type.
			if (type != 0 && type != scmQuery.getType()) {
				return false;
			}
			Set<ItemId<? extends IAuditable>> owners;
			// The owner set is read under the lock because fetchResult replaces it from a worker
			// thread.
			synchronized (this) {
				owners = fCachedOwners;
			}
			ItemId<? extends IAuditable> ownedBy = fSearchCriteria.getOwner();
			// CURRENT_CONTRIBUTOR is an inherited sentinel compared by identity. The item must be
			// owned by the logged-in user.
			if (ownedBy == CURRENT_CONTRIBUTOR) {
				ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(scmQuery.getOwner())))
					return false;
			} else if (ownedBy.isNull()) {
				ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(scmQuery.getOwner())) && 
						scmQuery.getReadScope() instanceof IPrivateScope) {
					return false;
				}
			} else if (!owners.contains(ItemUtil.getOwner(scmQuery))) {
				return false;
			}
			return true;
		}
		// A null before or after state fails here, so an item that appears or disappears counts as
		// an add or a remove.
		return false;
	}
}
