/*
 * Turns the owner chosen for a place search into the set of owner ids that a subclass query
 * filters on, and calls update() when that set may have changed. computeOwners maps the
 * current-contributor marker to the logged-in user and a project area to its selected process
 * areas, leaving out archived ones unless the preference shows them. It maps any other non-null id
 * to itself and a null id to ALL_OWNERS. While a project area is the owner, registry changes for
 * this repository and changes to the fetched areas both trigger update(). The per-area fetcher
 * listeners are rebuilt on each computeOwners and tracked in listeningAreas under the object lock.
 */
package com.ibm.team.internal.filesystem.ui.views.search.workspace;

import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.ProcessRCPUI;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Abstract query for reacting to changes of the owner of a place search.
 *
 * @param <T> The type of element.
 */
public abstract class OwnerSearchQuery<T> extends RepositoryQuery<T> {

    /**
     * Empty set shared by every instance and returned as is for a null owner. Adding to it would
     * change the result for all queries.
     */
    static protected final Set<ItemId<? extends IAuditable>> ALL_OWNERS = NewCollection.<ItemId<? extends IAuditable>>hashSet();
    /**
     * Marker id with the contributor type and the null UUID. computeOwners tests it with ==, so
     * only this exact instance means the logged-in user; an equal id built elsewhere falls through
     * to the later branches.
     */
    public static final ItemId<IContributor> CURRENT_CONTRIBUTOR = new ItemId<IContributor>(IContributor.ITEM_TYPE, ItemId.getNullItemUUID());
    private ItemId<? extends IAuditable> owner;
    private IConnectedProjectAreaRegistry registry;
    /**
     * Current set of listening areas - owned by query object lock
     */
    private List<IItem> listeningAreas;
    /**
     * Ignores events from other repositories and owners that are not project areas, since only a
     * project area owner depends on the registry's selected process areas.
     */
    private IConnectedProjectAreaRegistryListener projectAreaListener = new IConnectedProjectAreaRegistryListener() {

        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
            ITeamRepository teamRepository = changeEvent.getTeamRepository();
            if (owner != null) {
                if (teamRepository == getRepository()) {
                    IItemHandle ownerHandle = owner.toHandle(getRepository());
                    if (ownerHandle instanceof IProjectAreaHandle) {
                        update();
                    }
                }
            }
        }
    };

    /**
     * One event with a non-null before state is enough to call update once. Events whose before
     * state is null are ignored.
     */
    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> itemListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
        @Override
        public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
            boolean refresh = false;
            for (Iterator<ItemChangeEvent> iterator = property.iterator(); iterator.hasNext();) {
                ItemChangeEvent next = iterator.next();
                if (next.getBeforeState() != null) {
                    refresh = true;
                    break;
                }
            }
            if (refresh) {
                update();
            }
        }
    };

    /**
     * Fetcher for tracking change in each listening area
     */
    private FilteredFetcher fetcher;

    /**
     * The owner may be CURRENT_CONTRIBUTOR, a project area, another item or a null id. No listener
     * is attached here, and the fetcher is bound to the given repository.
     */
    public OwnerSearchQuery(Realm realm, ITeamRepository repository, IOperationRunner runner,
            ItemId<? extends IAuditable> owner, IConnectedProjectAreaRegistry registry) {
        super(realm, repository, runner);
        fetcher = new FilteredFetcher(repository);
        this.owner = owner;
        this.registry = registry;
        listeningAreas = new ArrayList<IItem>();
    }

    /**
     * Subscribes only to the registry; listeners on individual process areas are added later by
     * computeOwners.
     */
    protected void attachListeners() {
        registry.addListener(projectAreaListener);
    }

    protected void detachListeners() {
        registry.removeListener(projectAreaListener);
        // remove any listeners we may have across the teams
        removeFetcherListeners();
    }

    /**
     * Removes all listeners registered with the fetcher
     */
    private void removeFetcherListeners() {
        // listeningAreas is guarded by this lock. Every listener is removed from the fetcher
        // before the list is cleared, so no registration is left that the list no longer records.
        synchronized (this) {
            for (IItem next : listeningAreas) {
                fetcher.removeListener(next, itemListener);
            }
            listeningAreas.clear();
        }
    }

    /**
     * Registers a listener with the fetcher for each of the given items
     */
    private void addFetcherListeners(Collection<? extends IItem> items)
    {
        // Appends to listeningAreas without clearing it, so callers remove the old listeners first
        // or the same area gets a second listener.
        synchronized (this) {
            for (IItem processArea : items) {
                fetcher.addListener(processArea, itemListener);
                listeningAreas.add(processArea);
            }
        }
    }

    /**
     * needsRefresh is passed to the fetch, and the whole 100-unit progress budget goes to it.
     * Example: a project area owner with three selected process areas, one of them archived, while
     * showArchived is false, yields two ids and fetcher listeners on those two areas.
     */
    protected Set<ItemId<? extends IAuditable>> computeOwners(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        // Runs on every branch, so a query whose owner is not a project area keeps no listeners
        // from an earlier computation.
        removeFetcherListeners();
        if (owner == CURRENT_CONTRIBUTOR) {
            HashSet<ItemId<? extends IAuditable>> result = NewCollection.hashSet();
            // Reads the logged-in contributor on each call instead of storing it.
            ItemId<IContributor> current = ItemUtil.getContributor(getRepository().loggedInContributor());
            result.add(current);
            return result;
        }
        IItemHandle ownerHandle = owner.toHandle(getRepository());
        if (ownerHandle instanceof IProjectAreaHandle) {
            IProjectAreaHandle pah = (IProjectAreaHandle) ownerHandle;
            List<ItemId<IProcessArea>> processAreaHandles = ItemLists.handlesToIds(registry.getSelectedProcessAreas(pah));
            // Fetches the current state of each selected process area from the repository; the map
            // is keyed by area id.
            Map<ItemId<IProcessArea>, IProcessArea> processAreas = RepoFetcher.fetchCurrents(getRepository(), processAreaHandles, needsRefresh, progress.newChild(100));
            filterArchivedProcessAreasIfNeeded(processAreas);
            // Removing again inside the lock keeps listeningAreas in step with this fetch, even if
            // another computeOwners added listeners after the first removal. Java locks are
            // reentrant, so the nested synchronized blocks in the helpers do not block.
            synchronized (this) {
                removeFetcherListeners();
                addFetcherListeners(processAreas.values());
            }
            // Built after filtering, because removing an archived area through the values view
            // also drops its key.
            Set<ItemId<? extends IAuditable>> result = new HashSet<ItemId<? extends IAuditable>>(processAreas.keySet());
            return result;
        } else if (!owner.isNull()) {
            HashSet<ItemId<? extends IAuditable>> result = NewCollection.hashSet();
            result.add(owner);
            return result;
        } else {
            return ALL_OWNERS;
        }
    }

    /**
     * Filters the provided list of process area values to remove archived process areas if
     * the user has indicated that they want to hide archived items
     * @param processAreas The process areas to consider
     */
    private void filterArchivedProcessAreasIfNeeded(Map<ItemId<IProcessArea>, IProcessArea> processAreas) {
        // Archived areas are filtered out when this boolean preference is false.
        boolean shouldFilterArchived = !ProcessRCPUI.getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
    	if(shouldFilterArchived)
    		filterArchivedProcessAreas(processAreas);
    }

    private void filterArchivedProcessAreas(
			Map<ItemId<IProcessArea>, IProcessArea> processAreas) {
    	// Removing through the values iterator deletes the whole map entry, so the map from
    	// fetchCurrents must support removal.
    	Collection<IProcessArea> processAreaList = processAreas.values();
    	for(Iterator<IProcessArea> iterator = processAreaList.iterator();iterator.hasNext();){
    		 IProcessArea processArea = iterator.next();
    		if(processArea.isArchived())
    			iterator.remove();
    	}
	}
}
