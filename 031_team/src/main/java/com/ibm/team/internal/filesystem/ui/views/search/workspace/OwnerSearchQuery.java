/*
 * Base query that turns an owner filter into a set of owner ids for subclasses, and re-runs when
 * relevant project or process areas change. computeOwners has four cases: the CURRENT_CONTRIBUTOR
 * marker, matched by identity, maps to the logged-in contributor. A project area expands to its
 * selected process areas, or to itself when there is no registry, and archived areas may be
 * dropped. Any other non-null id stands alone, and a null id yields the shared ALL_OWNERS set.
 * Fetched process areas get item listeners recorded in listeningAreas under this object's lock,
 * and the registry listener added in attachListeners calls update() for project-area owners on
 * this repository.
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
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public abstract class OwnerSearchQuery<T> extends RepositoryQuery<T> {
	
	/**
	 * Static set shared by every instance and returned as-is when the owner id is null, so callers
	 * must not modify the returned set.
	 */
	protected static final Set<ItemId<? extends IAuditable>> ALL_OWNERS = NewCollection.hashSet();
	/**
	 * Uses the null item UUID as a marker. computeOwners compares by reference, so only this exact
	 * instance selects the logged-in contributor; a separately built ItemId with the same null
	 * UUID is not treated as the current contributor.
	 */
	public static final ItemId<IContributor> CURRENT_CONTRIBUTOR = new ItemId<IContributor>(IContributor.ITEM_TYPE, ItemId.getNullItemUUID());
	private ItemId<? extends IAuditable> owner;

	private IConnectedProjectAreaRegistry registry;
	/**
	 * Items that currently have itemListener attached on the fetcher; kept so
	 * removeFetcherListeners can detach exactly those items and then clear the list.
	 */
	private List<IItem> listeningAreas;
	/**
	 * Ignores events from other repositories (compared by reference) and owners that are not
	 * project areas, since only project-area owners depend on the registry's selected process
	 * areas.
	 */
	private IConnectedProjectAreaRegistryListener projectAreaListener = new IConnectedProjectAreaRegistryListener() {
		public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
			ITeamRepository teamRepository = changeEvent.getTeamRepository();
			if (owner != null && 
					teamRepository == getRepository()) {
				IItemHandle ownerHandle = owner.toHandle(getRepository());
				if (ownerHandle instanceof IProjectAreaHandle) {
					update();
				}
			}
		}
	};
	
	/**
	 * Refreshes when any event has a before state, meaning a change to an already known item;
	 * events that carry only an after state do not trigger update().
	 */
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> itemListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>(){

		public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
			boolean refresh = false;
			for (ItemChangeEvent event : property) {
				if (event.getBeforeState() != null) {
					refresh = true;
					break;
				}
			}
			if (refresh) {
				update();
			}
		}
	};
	
	private FilteredFetcher fetcher;
	
	/**
	 * The registry may be null. In that case no registry listener is added, a project-area owner
	 * expands only to itself, and archived filtering is skipped.
	 */
	public OwnerSearchQuery(Realm realm, ITeamRepository repository, IOperationRunner runner, ItemId<? extends IAuditable> owner, IConnectedProjectAreaRegistry registry) {
        super(realm, repository, runner);
        this.fetcher = new FilteredFetcher(repository);
        this.owner = owner;
		this.registry = registry;
        this.listeningAreas = new ArrayList<IItem>();
	}

    @Override
	protected void attachListeners() {
		if (registry != null) {
			registry.addListener(projectAreaListener);
		}
	}

    @Override
    protected void detachListeners() {
		if (registry != null) {
			registry.removeListener(projectAreaListener);
		}
		// Fetcher listeners are added during computeOwners, not in attachListeners, but are
		// removed here so nothing stays registered after detach.
		removeFetcherListeners();
	}

    /**
	 * Remove all fetcher listeners
	 */
    private void removeFetcherListeners(){
		// Locking on this keeps listeningAreas consistent with the fetcher's registrations when
		// computeOwners and detachListeners run on different threads.
		synchronized (this) {
			for (IItem next : listeningAreas) {
				this.fetcher.removeListener(next, itemListener);
			}
			this.listeningAreas.clear();
		}
	}

    /**
	 * Add fetcher listeners for all project areas
	 */
	private void addFetcherListeners(Collection<? extends IItem> items){
		synchronized (this) {
			for (IItem processArea : items) {
				this.fetcher.addListener(processArea, itemListener);
				this.listeningAreas.add(processArea);
			}
		}
	}
	
    /**
     * Figure out the list of owners. If the <code>owner</code> is a project area, 
     * uses its current process area configuration to define the owners.
     */
    protected Set<ItemId<? extends IAuditable>> computeOwners(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress is only consumed on the project-area path; the other branches return without
		// touching the monitor.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		//this removes all the listeners but the project area change listener
		removeFetcherListeners();
		//if the filter is "loggedInContrib"
		if(owner == CURRENT_CONTRIBUTOR){
			HashSet<ItemId<? extends IAuditable>> result = NewCollection.hashSet();
			ItemId<IContributor> current = ItemUtil.getContributor(getRepository().loggedInContributor());
			result.add(current);
			return result;
		}
		
	    IItemHandle ownerHandle = owner.toHandle(getRepository());
		if (ownerHandle instanceof IProjectAreaHandle){
			IProjectAreaHandle pah = (IProjectAreaHandle)ownerHandle;
			List<ItemId<IProcessArea>> processAreaHandles;
			if (registry != null) {
				// With a registry, the user's current selection of process areas for this project
				// area defines the owners.
				processAreaHandles = ItemLists.handlesToIds(registry.getSelectedProcessAreas(pah));
			} else {
		         processAreaHandles = new ArrayList<ItemId<IProcessArea>>(Arrays.asList(new ItemId<IProcessArea>(pah)));
		    }
		
			// fetch process areas (and project area) (includes recursive definitions)
		    Map<ItemId<IProcessArea>, IProcessArea> processAreas = RepoFetcher.fetchCurrents(getRepository(), processAreaHandles, needsRefresh, progress.newChild(100));
			// Archived filtering depends on a preference and only applies when a registry is
			// present.
			if(registry != null){
				//if archived area are not supported
				filterArchivedProcessAreasIfNeeded(processAreas);
			}
			// Listeners are cleared again inside the lock because an overlapping call may have
			// added its own since the earlier removal; otherwise duplicate registrations could be
			// left behind.
			synchronized (this) {
				//register the changes listener that will get the sync events from the search page
				removeFetcherListeners();
				addFetcherListeners(processAreas.values());
			}
			
			//return only the list of all the ids from the process area list
			Set<ItemId<? extends IAuditable>> result = new HashSet<ItemId<? extends IAuditable>>(processAreas.keySet());  
			// Keys come from the fetched map after filtering, so archived areas that were removed
			// are absent from both the owners and the listeners.
			return result;
		}else if (!owner.isNull()) {
			HashSet<ItemId<? extends IAuditable>> result = NewCollection.hashSet();
			result.add(owner);
			return result;
		}
		return ALL_OWNERS;
	}

	private void filterArchivedProcessAreasIfNeeded(Map<ItemId<IProcessArea>, IProcessArea> processAreas) {
		// Filtering happens when the preference is false, which is also what getBoolean returns if
		// the key was never set; for example, a fresh workspace hides archived areas.
		boolean shouldFilterArchived = !ProcessRCPUI.getPreferenceStore().getBoolean("teamArtifactsNavigator.showArchived"); //$NON-NLS-1$
		if(shouldFilterArchived){
			filterArchivedProcessAreas(processAreas);
		}
		
	}

	private void filterArchivedProcessAreas(Map<ItemId<IProcessArea>, IProcessArea> processAreas) {
		// values() is a live view of the map, so iterator.remove() deletes the whole entry,
		// removing the key the caller later uses.
		Collection<IProcessArea> processAreaList = processAreas.values(); 
		for(Iterator<IProcessArea> iterator = processAreaList.iterator(); iterator.hasNext();){
			IProcessArea processArea = iterator.next();
			if(processArea.isArchived()){
				//removes the archived process area from the list
				iterator.remove();
			}
		}
	}

}
