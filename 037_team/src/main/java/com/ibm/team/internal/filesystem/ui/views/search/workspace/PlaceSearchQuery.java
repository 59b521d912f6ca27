/*
 * Runs a repository search for streams and workspaces, then keeps the result set current as items
 * change. fetchResult builds the server criteria through constructExpression, which also caches
 * the resolved owner set. It then finds and fully fetches the matching items and wraps them. A
 * change listener on a FilteredFetcher re-tests each changed item's before and after state against
 * passesFilter, which repeats the name, owner and type rules locally, and posts adds and removes
 * to the realm. A counter bumped after each successful fetch lets posted updates that predate a
 * newer fetch be dropped.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.AbstractPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PlaceSearchQuery extends OwnerSearchQuery<AbstractPlaceWrapper> {
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> listener;
	private PlaceSearchCriteria searchCriteria;
	/**
	 * Count of successful fetches. The listener snapshots it so that updates computed before a
	 * later fetch are discarded rather than applied on top of fresher results.
	 */
	private long counter;
	private FilteredFetcher placeFetcher;
	/**
	 * Owner ids resolved by the last constructExpression and read by passesFilter. It is guarded
	 * by this object's monitor and stays empty until the first search.
	 */
	private Set<ItemId<? extends IAuditable>> cachedOwners = Collections.EMPTY_SET;

	protected PlaceSearchQuery(final ITeamRepository repository,
			IOperationRunner runner, final PlaceSearchCriteria searchCriteria, IConnectedProjectAreaRegistry connectedProjectAreaRegistry) {
		super(Realm.getDefault(), repository, runner, searchCriteria
				.getOwnedBy(), connectedProjectAreaRegistry);
		this.counter = 0;
		this.placeFetcher = new FilteredFetcher(repository);
		this.searchCriteria = searchCriteria;
		// Built here, but only subscribed to the fetcher between attachListeners and
		// detachListeners.
		this.listener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
			public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
				final Realm realm = getRealm();
				// Without a realm there is nowhere to post updates, so the event batch is ignored.
				if (realm == null)
					return;
				// save the current value of the counter at the time this event
				// watcher is fired.
				final long timestamp = counter;
				final Set<IWorkspace> added = new HashSet<IWorkspace>();
				final Set<IWorkspace> removed = new HashSet<IWorkspace>();
				// A before state that fails the filter, including a null one, counts as excluded,
				// so an item entering the filter shows up as added. When one item flips twice in a
				// batch the later flip wins: in and then out leaves it only in removed.
				for (ItemChangeEvent event : property) {
					boolean beforeWasIncluded = passesFilter(event.getBeforeState());
					boolean afterWasIncluded = passesFilter(event.getAfterState());
					if (beforeWasIncluded && !afterWasIncluded) {
						IWorkspace toRemove = (IWorkspace)event.getSharedItem();
						removed.add(toRemove);
						added.remove(toRemove);
					}
					if (afterWasIncluded && !beforeWasIncluded) {
						IWorkspace toAdd = (IWorkspace)event.getSharedItem();
						added.add(toAdd);
						removed.remove(toAdd);
					}
				}
				// Batches that change no membership post nothing to the realm.
				if (added.isEmpty() && removed.isEmpty()) {
					return;
				}
				final Runnable runnable = new Runnable() {
					public void run() {
						// Checked on the realm thread under the same lock that fetchResult uses to
						// bump the counter. If a fetch finished after the event, its results
						// already reflect the change and this update is stale.
						synchronized (PlaceSearchQuery.this) {
							if (counter != timestamp)
								return;
							if (getRealm() == null)
								return;
						}
						addElements(WorkspaceUtil.itemsToWrappers(
								getRepository(), added));
						removeElements(WorkspaceUtil.itemsToWrappers(
								getRepository(), removed));
					}
				};
				SWTUtil.greedyExec(realm, runnable);
			}
		};
	}

	@Override
	protected void attachListeners() {
		super.attachListeners();
		// Registered after the inherited listeners and removed before them in detachListeners, so
		// attach and detach stay symmetric.
		placeFetcher.addListener(searchCriteria.getItemType(), listener);
	}

	@Override
	protected void detachListeners() {
		placeFetcher.removeListener(searchCriteria.getItemType(), listener);
		super.detachListeners();
	}

	public IWorkspaceSearchCriteria constructExpression(boolean needsRefresh,
			IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IWorkspaceSearchCriteria result = IWorkspaceSearchCriteria.FACTORY
				.newInstance();
		// process the name contains query, there may not be a name
		String nameContains = searchCriteria.getNameContains();
		// Whitespace-only input passes this test and, once trimmed, becomes a lone "*". For
		// example " proj " becomes "*proj", while "*proj" is kept as is. Only the front gets a
		// wildcard.
		if (!nameContains.equals("")) { //$NON-NLS-1$
			// a leading wildcard makes the name match anywhere
			nameContains = nameContains.trim();
			if (!nameContains.startsWith("*"))
				nameContains = "*" + nameContains;
			result.setPartialName(nameContains);
		}

		// restrict the kind of place searched: 1 streams, 2 workspaces, 3 both
		if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_STREAM) {
			result.setKind(1);
		} else if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_WORKSPACE) {
			result.setKind(2);
		} else if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_ANY) {
			result.setKind(3);
		}
		// The owner set is published under the lock before the criteria are returned, so
		// passesFilter tests later events against the same owners the server search used.
		Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh,
				progress);
		synchronized (this) {
			cachedOwners = owners;
		}
		if (owners.size() > 0) {
			for (ItemId owner : owners) {
				IAuditableHandle auditableHandle = (IAuditableHandle)owner.toHandle();
				// Ids that give no handle are skipped rather than added to the owner filter.
				if (auditableHandle != null) {
					result.getFilterByOwnerOptional().add(auditableHandle);
				}
			}
		}
		
		return result;
	}

	@Override
	protected List fetchResult(boolean needsRefresh,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progressMonitor, 100);
		IWorkspaceSearchCriteria query = constructExpression(needsRefresh,
				monitor.newChild(10));
		// An empty owner set other than the shared ALL_OWNERS set means no owner matched, so the
		// server is not queried at all.
		if (cachedOwners != null && cachedOwners.isEmpty() && cachedOwners != ALL_OWNERS) {
			return Collections.emptyList();
		}
		List<IWorkspace> workspaces = Collections.emptyList();
		try {
			// Progress uses 10 units for the criteria and 40 each for finding and fetching, out of
			// 100. Integer.MAX_VALUE is passed so the search has no result cap.
			List<IWorkspaceHandle> handles = SCMPlatform.getWorkspaceManager(
					getRepository()).findWorkspaces(query, Integer.MAX_VALUE,
					monitor.newChild(40));
			int fetchFlag = needsRefresh ? 1 : 0;
			workspaces = getRepository().itemManager().fetchCompleteItems(
					handles, fetchFlag, monitor.newChild(40));
		} catch (TeamRepositoryException e) {
			// A failed search is logged and shown as no results. The counter is left alone, so
			// pending listener updates still apply.
			LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
			return Collections.emptyList();
		}
		synchronized (this) {
			counter++;
		}
		return WorkspaceUtil.itemsToWrappers(getRepository(), workspaces);
	}

	public String getName() {
		return Messages.PlaceSearchQuery_queryName;
	}

	/**
	 * Local mirror of constructExpression's criteria, used for items reported by change events.
	 * Anything that is not an IWorkspace fails.
	 */
	public boolean passesFilter(Object toTest) {
		if (toTest instanceof IWorkspace) {
			IWorkspace workspace = (IWorkspace) toTest;
			String nameContains = searchCriteria.getNameContains();
			if (!nameContains.equals("")) { //$NON-NLS-1$
				// The pattern is compiled on each call and must match the whole name, ignoring
				// case.
				Pattern pattern = Pattern.compile(WorkspaceUtil
						.convertToRegex(nameContains, true, true),
						Pattern.CASE_INSENSITIVE);
				if (!pattern.matcher(workspace.getName()).matches())
					return false;
			}
			Set<ItemId<? extends IAuditable>> owners;
			synchronized (this) {
				owners = cachedOwners;
			}
			ItemId<? extends IAuditable> ownedBy = searchCriteria.getOwnedBy();
			// Identity comparison against the CURRENT_CONTRIBUTOR marker: only the logged-in
			// user's own places pass.
			if (ownedBy == OwnerSearchQuery.CURRENT_CONTRIBUTOR) {
				ItemId<IContributor> loggedInContributor = ItemUtil
						.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(workspace
						.getOwner()))) {
					return false;
				}
			} else if (ownedBy.isNull()) {
				// search everything so long as it is not someone else's private
				// workspace
				ItemId<IContributor> loggedInContributor = ItemUtil
						.getContributor(getRepository().loggedInContributor());
				if (!loggedInContributor.equals(ItemId.create(workspace
						.getOwner()))
						&& workspace.getReadScope() instanceof IPrivateScope) {
					return false;
				}
			} else if (!owners.contains(ItemUtil.getOwner(workspace))) {
				return false;
			}
			Object type = searchCriteria.getType();
			// TYPE_ANY skips the kind check. An unrecognized type value also passes, since neither
			// branch below rejects it.
			if (type != PlaceSearchCriteria.TYPE_ANY) {
				if (type == PlaceSearchCriteria.TYPE_STREAM
						&& !workspace.isStream())
					return false;
				if (type == PlaceSearchCriteria.TYPE_WORKSPACE
						&& workspace.isStream())
					return false;
			}
			return true;
		} else {
			return false;
		}
	}

}
