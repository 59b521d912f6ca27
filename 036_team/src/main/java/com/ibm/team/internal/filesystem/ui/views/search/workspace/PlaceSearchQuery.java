/*
 * Runs a server search for workspaces and streams that match a PlaceSearchCriteria, and keeps the
 * shown results current as items change. fetchResult first calls constructExpression, which turns
 * the criteria into a search DTO and caches the owners from computeOwners. It then finds and fully
 * fetches the matching workspaces and wraps them. While listeners are attached, the
 * FilteredFetcher listener re-tests each changed item with passesFilter, which reads the cached
 * owners, and queues adds and removes on the realm. A counter bumped after each successful fetch
 * lets queued updates built against an older result be dropped; the counter and cachedOwners are
 * guarded by the query's own lock.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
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
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IPrivateScope;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PlaceSearchQuery extends OwnerSearchQuery<AbstractPlaceWrapper> {
    /**
     * Owners resolved by the latest constructExpression call; passesFilter reads it under the
     * object lock. It starts empty, so until a fetch runs, an explicit owner filter rejects every
     * workspace.
     */
    private Set<ItemId<? extends IAuditable>> cachedOwners = Collections.emptySet();
    private PlaceSearchCriteria searchCriteria;
    /**
     * When false, items that newly match are not inserted and the result is marked stale instead;
     * removals are applied either way.
     */
    private boolean supportsDynamicUpdate = false;
    /**
     * Generation number of the current result. A listener update records the value it saw when it
     * was built, and it is ignored if a newer fetch has completed since then.
     */
    private long counter = 0;

    private FilteredFetcher placeFetcher;
    /**
     * Passed to WorkspaceUtil.itemsToWrappers for every wrapper this query creates, both in
     * fetches and in listener updates.
     */
    private boolean allowFolderActions = false;

    /**
     * Classifies each change by whether its before and after states pass passesFilter. An item
     * that stops matching goes to removed and one that starts matching goes to added; a later
     * event for the same item cancels the earlier one. For example, if an item is renamed out of
     * the pattern and then back within one batch, it ends in added only. Items that match in both
     * states, or in neither, are ignored.
     */
    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> listener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
        @Override
        public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
            // With no realm there is nowhere to queue the update, so the whole batch is dropped.
            Realm realm = getRealm();
            if (realm == null)
                return;
            // Captured before queueing, so the runnable can tell whether a fetch finished in the
            // meantime.
            final long timestamp = counter;
            final Set<IWorkspace> added = new HashSet<IWorkspace>();
            final Set<IWorkspace> removed = new HashSet<IWorkspace>();
            for (ItemChangeEvent event : property) {
                boolean beforeWasIncluded = passesFilter(event.getBeforeState());
                boolean afterWasIncluded = passesFilter(event.getAfterState());
                if (beforeWasIncluded && !afterWasIncluded) {
                    IWorkspace toRemove = (IWorkspace) event.getSharedItem();
                    removed.add(toRemove);
                    added.remove(toRemove);
                }
                if (afterWasIncluded && !beforeWasIncluded) {
                    IWorkspace toAdd = (IWorkspace) event.getSharedItem();
                    added.add(toAdd);
                    removed.remove(toAdd);
                }
            }
            // Nothing entered or left the result set, so no UI work is scheduled.
            if (added.isEmpty() && removed.isEmpty())
                return;
            SWTUtil.greedyExec(realm, new Runnable() {
                @Override
                public void run() {
                    // Rechecked on the realm thread under the same lock that fetchResult uses to
                    // bump the counter. A fetch that completed after this batch was built has
                    // already produced a fresh list, so this delta is discarded.
                    synchronized (PlaceSearchQuery.this) {
                        if (counter != timestamp)
                            return;
                        if (getRealm() == null)
                            return;
                    }
                    if (supportsDynamicUpdate)
                        addElements(WorkspaceUtil.itemsToWrappers(getRepository(), added, allowFolderActions));
                    else
                        setStale(true);
                    // Removed items are wrapped anew, so removal works only if the element set
                    // matches these new wrappers to the existing ones.
                    removeElements(WorkspaceUtil.itemsToWrappers(getRepository(), removed, allowFolderActions));                    
                }
            });
        }
    };

    public PlaceSearchQuery(ITeamRepository repository, IOperationRunner runner, PlaceSearchCriteria searchCriteria) {
        this(repository, runner, searchCriteria, null);
    }
    
    public PlaceSearchQuery(ITeamRepository repository, IOperationRunner runner, PlaceSearchCriteria searchCriteria,
            IConnectedProjectAreaRegistry registry) {
        // Hands the current default Realm and the criteria's owner to the base class.
        super(Realm.getDefault(), repository, runner, searchCriteria.getOwnedBy(), registry);
        // Each query owns its fetcher; attachListeners and detachListeners register on it under
        // the criteria's item type.
        this.placeFetcher = new FilteredFetcher(repository);
        this.searchCriteria = searchCriteria;
    }
    
    public void setAllowFolderActions(boolean allowFolderActions) {
        this.allowFolderActions = allowFolderActions;
    }

    public void setSupportDynamicUpdate(boolean supportsDynamicUpdate) {
        this.supportsDynamicUpdate = supportsDynamicUpdate;
    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        placeFetcher.addListener(searchCriteria.getItemType(), listener);
    }

    @Override
    protected void detachListeners() {
        // Detaching reverses the attach order: this query's listener comes off before the base
        // class detaches its own.
        placeFetcher.removeListener(searchCriteria.getItemType(), listener);
        super.detachListeners();
    }

    /**
     * Builds the server query from the criteria and replaces cachedOwners with the freshly
     * computed owner set. When that set is non-empty, its owners replace the DTO's optional owner
     * filter, and any id whose handle is null is skipped. An empty set leaves the owner filter as
     * the criteria produced it. All 100 progress units go to computeOwners.
     */
    public IWorkspaceSearchCriteria constructExpression(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        final IWorkspaceSearchCriteria searchCriteriaDTO = PlaceSearchCriteria.asSearchCriteriaDTO(searchCriteria);
        Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh, progress);
        
        synchronized (this) {
            cachedOwners = owners;
        }
        
        if (owners.size() > 0) {
            searchCriteriaDTO.getFilterByOwnerOptional().clear();
            for (ItemId<? extends IAuditable> owner : owners) {
                IAuditableHandle auditableHandle = (IAuditableHandle) owner.toHandle();
                if (auditableHandle != null)
                    searchCriteriaDTO.getFilterByOwnerOptional().add(auditableHandle);
            }
        }
        
        return searchCriteriaDTO;
    }

    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Takes 10 of the 100 progress units; the search and the full fetch take 40 each.
        IWorkspaceSearchCriteria query = constructExpression(needsRefresh, progress.newChild(10));
        
        /* cachedOwners have just been recomputed in constructExpression */
        if (cachedOwners != null) {
            // An empty owner set that is not the ALL_OWNERS marker means the owner filter matched
            // nobody, so no server call is made. The comparison is by identity, so only the marker
            // instance itself counts as all owners.
            if (cachedOwners.isEmpty() && cachedOwners != ALL_OWNERS)
                return Collections.emptyList();
        }

        List<IWorkspace> workspaces = Collections.emptyList();
        try {
            IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(getRepository());
            // The server returns at most getMaxResults handles, which are then fetched as complete
            // items.
            List<IWorkspaceHandle> handles = manager.findWorkspaces(query, searchCriteria.getMaxResults(), progress.newChild(40));
            // The flags argument is 1 when needsRefresh is set and 0 otherwise.
            workspaces = getRepository().itemManager().fetchCompleteItems(handles, (needsRefresh ? 1 : 0), progress.newChild(40));
        } catch (TeamRepositoryException e) {
            // A search failure is logged and reported as an empty result rather than thrown, and
            // the counter is not advanced.
            LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e);
            return Collections.emptyList();
        }

        synchronized (this) {
            // Bumped only after a successful fetch, so listener updates queued against the
            // previous result are ignored.
            counter++;
        }

        return WorkspaceUtil.itemsToWrappers(getRepository(), workspaces, allowFolderActions);
    }

    public String getName() {
        return Messages.PlaceSearchQuery_queryName;
    }

    /**
     * Applies the criteria locally to one object, so a change event can be judged without a server
     * round trip. Anything that is not an IWorkspace is rejected, and each check returns false at
     * its first mismatch.
     */
    public boolean passesFilter(Object toTest) {
        if (toTest instanceof IWorkspace) {
            IWorkspace workspace = (IWorkspace) toTest;
            String nameContains = searchCriteria.getNameOrPattern();
            // A null or empty pattern matches every name. Otherwise the pattern is converted by
            // WorkspaceUtil.convertToRegex and must match the whole name, because matches() is
            // used, with case ignored when the criteria say so.
            if (nameContains != null && !nameContains.equals("")) { //$NON-NLS-1$
                Pattern pattern;
                if (searchCriteria.isIgnoreCase()) {
                    pattern = Pattern.compile(WorkspaceUtil.convertToRegex(nameContains, false, true), Pattern.CASE_INSENSITIVE);
                }
                else {
                    pattern = Pattern.compile(WorkspaceUtil.convertToRegex(nameContains, false, true));
                }
                if(!pattern.matcher(workspace.getName()).matches()){
                	return false;
                }
            }
            Set<ItemId<? extends IAuditable>> owners;
            synchronized (this) {
                owners = cachedOwners;
            }
            ItemId<? extends IAuditable> ownedBy = searchCriteria.getOwnedBy();
            // Compared by identity with the CURRENT_CONTRIBUTOR constant; in this mode only
            // workspaces owned by the logged-in user pass.
            if (ownedBy == OwnerSearchQuery.CURRENT_CONTRIBUTOR) {
                ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
                if (!loggedInContributor.equals(ItemId.create(workspace.getOwner())))
                    return false;
            } else if (ownedBy.isNull()) {
                // With no owner chosen, the user's own workspaces always pass; other users'
                // workspaces pass unless their read scope is private.
                ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
                if (!loggedInContributor.equals(ItemId.create(workspace.getOwner()))) {
                    if (workspace.getReadScope() instanceof IPrivateScope)
                        return false;
                }
            } else {
                // For any other owner, the workspace's owner must be in the set cached by
                // constructExpression.
                if (!owners.contains(ItemUtil.getOwner(workspace)))
                    return false;
            }
            Object type = searchCriteria.getType();
            // A stream passes only for TYPE_STREAM or TYPE_ANY, and a plain workspace only for
            // TYPE_WORKSPACE or TYPE_ANY.
            if (type != PlaceSearchCriteria.TYPE_ANY) {
                if (type == PlaceSearchCriteria.TYPE_STREAM && !workspace.isStream())
                    return false;
                if (type == PlaceSearchCriteria.TYPE_WORKSPACE && workspace.isStream())
                    return false;
            }
            Map<String, Object> customAttributesOnWS = workspace.getCustomAttributes();
            // Every CustomAttributeEntry in the criteria must equal the workspace attribute of the
            // same name. A missing attribute fails the test, and array elements of other types are
            // ignored.
            if(searchCriteria.getCustomAttributesArray() != null){
	            for (Object object : searchCriteria.getCustomAttributesArray()) {
					if(object instanceof CustomAttributeEntry){
						CustomAttributeEntry entry = (CustomAttributeEntry) object;
						Object value = customAttributesOnWS.get(entry.getName());
						if(value == null || !value.equals(entry.getValue())){
							return false;
						}
					}
				}
	            return true;
            }
            return true;
        }
        return false;
    }

}
