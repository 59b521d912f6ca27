/*
 * Searches for streams and workspaces, and keeps the result list up to date as items change.
 * fetchResult calls constructExpression to build the server criteria; that step also caches the
 * resolved owner set. fetchResult then finds and fetches the matching items and bumps a run
 * counter. While listeners are attached, each changed item is tested again on the client with
 * passesFilter, which reads the cached owners. The resulting additions and removals are posted to
 * the realm, and they are dropped if another fetch has finished in the meantime. The counter and
 * cachedOwners are read and written under this object's monitor.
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
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class PlaceSearchQuery extends OwnerSearchQuery<AbstractPlaceWrapper> {

    // keep a reference to the search criteria
    private PlaceSearchCriteria searchCriteria;

    // avoid refetching the owner closure
    // if the owner resolves to the "All Contributors" case, it is set to ALL_OWNERS instead.
    private Set<ItemId<? extends IAuditable>> cachedOwners = Collections.emptySet();

    /**
     * Receives batches of item changes from placeFetcher, but only between attachListeners and
     * detachListeners.
     */
    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> listener;

    /**
     * The number of successful fetches so far. A change batch stamped with an older value is
     * thrown away when it reaches the realm.
     */
    private long counter = 0;

    /**
     * Supplies the change events for the criteria's item type. Registration follows the listener
     * life cycle.
     */
    private FilteredFetcher placeFetcher;

    protected PlaceSearchQuery(ITeamRepository repository, IOperationRunner runner,
            PlaceSearchCriteria searchCriteria, IConnectedProjectAreaRegistry registry) {
        super(Realm.getDefault(), repository, runner, searchCriteria.getOwnedBy(), registry);
        placeFetcher = new FilteredFetcher(repository);
        this.searchCriteria = searchCriteria;
        this.listener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
            public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
                final Realm realm = getRealm();
                // Without a realm there is nowhere to apply updates, so the whole batch is
                // ignored.
                if (realm == null)
                    return;

                // remember which query run these changes belong to
                final long timestamp = counter;

                final Set<IWorkspace> added = new HashSet<IWorkspace>();
                final Set<IWorkspace> removed = new HashSet<IWorkspace>();

                // Only a change in whether an item passes the filter counts. Before passing and
                // after failing means removed; the reverse means added. If the same item appears
                // twice, the later event wins, because each branch also takes the item out of the
                // opposite set.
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

                // If no item changed membership, nothing is posted to the realm.
                if (added.isEmpty() && removed.isEmpty())
                    return;

                SWTUtil.greedyExec(realm, new Runnable() {
                    public void run() {
                        synchronized (PlaceSearchQuery.this) {
                            // A fetch has finished since this batch was stamped, so the list it
                            // was computed against has been replaced.
                            if (counter != timestamp) {
                                return;
                            }
                            if (getRealm() == null) {
                                return;
                            }
                        }
                        // Wrappers are built outside the lock. The two sets cannot share an item,
                        // so the order of adding and removing does not matter.
                        addElements(WorkspaceUtil.itemsToWrappers(getRepository(), added));
                        removeElements(WorkspaceUtil.itemsToWrappers(getRepository(), removed));
                    }
                });
            }
        };
    }

    @Override
    protected void attachListeners() {
        super.attachListeners();
        // The listener is keyed by the criteria's item type, and detachListeners removes the same
        // pair.
        placeFetcher.addListener(searchCriteria.getItemType(), listener);
    }

    @Override
    protected void detachListeners() {
        placeFetcher.removeListener(searchCriteria.getItemType(), listener);
        super.detachListeners();
    }

    public IWorkspaceSearchCriteria constructExpression(boolean needsRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {

        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceSearchCriteria result = IWorkspaceSearchCriteria.FACTORY.newInstance();

        String nameContains = searchCriteria.getNameContains();
        // Leading and trailing spaces are trimmed, and a leading wildcard is added if it is
        // missing. For example, "  proj" becomes "*proj", while "*proj" stays as it is. No
        // trailing wildcard is ever added.
        if (!nameContains.equals("")) { //$NON-NLS-1$
            nameContains = nameContains.trim();
            if (!nameContains.startsWith("*")) {//$NON-NLS-1$
                nameContains = "*" + nameContains; //$NON-NLS-1$
            }
            result.setPartialName(nameContains);
        }

        // The kind codes are 1 for streams, 2 for workspaces and 3 for both. A type matching none
        // of these leaves the kind unset.
        if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_STREAM) {
            result.setKind(1);
        } else if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_WORKSPACE) {
            result.setKind(2);
        } else if (searchCriteria.getType() == PlaceSearchCriteria.TYPE_ANY) {
            result.setKind(3);
        }

        // The needsRefresh flag is passed on to owner resolution, so a cached owner closure can be
        // fetched again.
        Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh, progress);

        // The owner set is published under the lock because passesFilter reads it from the change
        // listener.
        synchronized (this) {
            cachedOwners = owners;
        }

        // Each owner becomes an optional owner filter, and null handles are skipped. An empty set
        // leaves the criteria with no owner filter. Both branches return the same criteria.
        if (owners.size() > 0) {
            for (ItemId owner : owners) {
                IAuditableHandle auditableHandle = (IAuditableHandle) owner.toHandle();
                if (auditableHandle != null)
                    result.getFilterByOwnerOptional().add(auditableHandle);
            }
        } else {
            return result;
        }

        return result;
    }

    protected List fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Progress is split as 10 units for building the criteria, 40 for the search and 40 for
        // fetching full items.
        IWorkspaceSearchCriteria query = constructExpression(needsRefresh, progress.newChild(10));

        // No owner matched, so nothing can match
        if (cachedOwners != null && cachedOwners.isEmpty() && cachedOwners != ALL_OWNERS) {
            return Collections.emptyList();
        }

        List<IWorkspace> workspaces = Collections.emptyList();
        try {
            IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(getRepository());
            // Integer.MAX_VALUE puts no practical cap on the number of matches.
            List<IWorkspaceHandle> handles = workspaceManager.findWorkspaces(query, Integer.MAX_VALUE,
                    progress.newChild(40));
            workspaces = getRepository().itemManager().fetchCompleteItems(handles, 0,
                    progress.newChild(40));
        } catch (TeamRepositoryException e) {
            // On failure, the error is logged and an empty list is returned. The counter is not
            // bumped, so change batches already stamped still apply.
            LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
            return Collections.emptyList();
        }

        // Increment the number of queries we've fired
        synchronized (this) {
            // The counter is bumped only after a successful fetch. Any change batch stamped before
            // this point will then be dropped in the realm.
            counter++;
        }

        return WorkspaceUtil.itemsToWrappers(getRepository(), workspaces);
    }

    public String getName() {
        return Messages.PlaceSearchQuery_queryName;
    }

    /**
     * Applies the same rules as the server criteria to a single item on the client: name first,
     * then owner or visibility, then kind. Anything that is not an IWorkspace fails, including a
     * null before or after state, so a newly created item counts as added.
     */
    public boolean passesFilter(Object element) {
        if (!(element instanceof IWorkspace))
            return false;

        IWorkspace workspace = (IWorkspace) element;

        // First check the name because that happens on the fly.
        String nameContains = searchCriteria.getNameContains();
        if (!nameContains.equals("")) { //$NON-NLS-1$
            // The pattern is built again on every call and must match the whole name, not just
            // part of it. Letter case is ignored.
            Pattern pattern = Pattern.compile(WorkspaceUtil.convertToRegex(nameContains, true, true), Pattern.CASE_INSENSITIVE);
            if (!pattern.matcher(workspace.getName()).matches()) {
                return false;
            }
        }

        Set<ItemId<? extends IAuditable>> owners;
        // The owner set is copied under the lock so the checks below see one consistent value.
        synchronized (this) {
            owners = cachedOwners;
        }

        // Now check owner or read scope:
        // 1) Current Contributor Only (Contributor matches or not)
        // 2) No owner given (owned by the current contributor or not private)
        // 3) Otherwise the cached owners must contain the owner
        ItemId<? extends IAuditable> ownedBy = searchCriteria.getOwnedBy();
        // CURRENT_CONTRIBUTOR is compared by identity and passes only items owned by the logged-in
        // contributor.
        if (ownedBy == CURRENT_CONTRIBUTOR) {
            ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
            if (!loggedInContributor.equals(ItemId.create(workspace.getOwner())))
                return false;
        } else if (ownedBy.isNull()) {
            ItemId<IContributor> loggedInContributor = ItemUtil.getContributor(getRepository().loggedInContributor());
            if (!loggedInContributor.equals(ItemId.create(workspace.getOwner()))) {
                if (workspace.getReadScope() instanceof IPrivateScope) {
                    return false;
                }
            }
        } else {
            // For any other owner, the item's owner must be in the set cached by the last
            // constructExpression.
            if (!owners.contains(ItemUtil.getOwner(workspace))) {
                return false;
            }
        }

        Object type = searchCriteria.getType();

        // Check the kind: stream or workspace
        if (type != PlaceSearchCriteria.TYPE_ANY) {
            if (type == PlaceSearchCriteria.TYPE_STREAM && !workspace.isStream()) {
                return false;
            }
            if (type == PlaceSearchCriteria.TYPE_WORKSPACE && workspace.isStream()) {
                return false;
            }
        }

        return true;
    }
}
