/*
 * Implements ItemProvider for one repository by forwarding to that repository's item manager and
 * its SCM workspace and versionable managers, which are captured in the constructor. Most methods
 * are plain delegations; fetchStateSelections merges a configuration's selections over those of
 * its base configuration, and fetchVersionables reduces states to parent id, state id and name
 * records. Per-request limits report Integer.MAX_VALUE. Several methods cast the workspace manager
 * to WorkspaceManager to reach calls it exposes.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.Configuration;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.providers.ItemProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class RepositoryItemProvider implements ItemProvider {

	/**
	 * The three managers are resolved once in the constructor and reused by every call.
	 */
	private final IItemManager itemManager;
	private final IVersionableManager versionableManager;
	private final IWorkspaceManager mgr;

	public RepositoryItemProvider(ITeamRepository repo) {
		this.itemManager = repo.itemManager();
		this.versionableManager = SCMPlatform.getWorkspaceManager(repo).versionableManager();
		this.mgr = SCMPlatform.getWorkspaceManager(repo);
	}
	public List<IManagedItem> fetchItems(List<? extends IManagedItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		// Passes REFRESH rather than DEFAULT when fetching complete items.
		return itemManager.fetchCompleteItems(handles, IItemManager.REFRESH, monitor);
	}

	public List<IAuditable> fetchStates(List<? extends IAuditableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		return itemManager.fetchCompleteStates(handles, monitor);
	}

	
	public Collection<StateSelection> fetchStateSelections(ConfigurationHandle configuration, IProgressMonitor monitor)
			throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// The configuration itself takes 20 of the 100 ticks; any further fetch gets the other 80.
		Configuration config = (Configuration) itemManager.fetchCompleteItem(configuration, IItemManager.REFRESH, progress.newChild(20));
		Configuration baseConfig = null;
		// When the overrides configuration is a different item, it and the base are fetched
		// together; the list order makes index 0 the override, which replaces config, and index 1
		// the base.
		if (!config.getOverridesConfiguration().sameItemId(config)) {
			List<Configuration> cfgs = itemManager.fetchCompleteItems(Arrays.asList(config.getOverridesConfiguration(), config.getBaseConfiguration()), IItemManager.REFRESH, progress.newChild(80));
			config = cfgs.get(0);
			baseConfig = cfgs.get(1);
		} else if (config.getBaseConfiguration()!=null) {
			baseConfig = (Configuration) itemManager.fetchCompleteItem(config.getBaseConfiguration(), IItemManager.REFRESH, progress.newChild(80));
		}
		// With no base there is nothing to merge, so the configuration's own selections are
		// returned.
		if (baseConfig == null) {
			progress.done();
			return config.getSelections();
		} else if (config.getSelections().isEmpty()) {
			progress.done();
			return baseConfig.getSelections();
		} else {
			// The capacity is twice the base selection count, computed as a long before the cast
			// to int.
			Map<UUID,StateSelection> selections = new HashMap<UUID,StateSelection>((int) (config.getNumSelectionsInBase()*2L));
			// Base selections go in first and the configuration's overlay them by item id; a null
			// state in the configuration removes that item. Example: base A@s1, B@s2 and own A@s3,
			// B@null give only A@s3.
			for (StateSelection sel : baseConfig.getSelections()) {
				if (sel.getState()!=null) {
					selections.put(sel.getItem().getItemId(), sel);
				}
			}
			for (StateSelection sel : config.getSelections()) {
				if (sel.getState()!=null) {
					selections.put(sel.getItem().getItemId(), sel);
				} else {
					selections.remove(sel.getItem().getItemId());
				}
			}
			progress.done();
			return selections.values();
		}
	}

	public List<VRecord> fetchVersionables(List<? extends IVersionableHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		// The raw list is cast to Versionable so each state can be reduced to its parent id, state
		// id and name.
		List versionables = versionableManager.fetchCompleteStates(handles, monitor);
		List<VRecord> result = new ArrayList<VRecord>(versionables.size());
		for (Versionable v : (List<Versionable>)versionables) {
			result.add(new ItemProvider.VRecord(v.getParentId(), v.getStateId(), v.getName()));
		}
		return result;
	}

	public String getRepositoryURI() {
		return itemManager.teamRepository().getRepositoryURI();
	}
	
	public IManagedItem fetchItem(IManagedItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IManagedItem) itemManager.fetchCompleteItem(handle, IItemManager.REFRESH, monitor);
	}

	public Collection<ComponentEntry> fetchComponentEntriesFor(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Wraps the monitor in a 100-tick SubMonitor before handing it to WorkspaceManager.
		return ((WorkspaceManager) mgr).getComponentEntries(workspace, progress);
	}

	public int maxItemsPerRequest() {
		// Integer.MAX_VALUE here and in the two methods below reports no per-request limit.
		return Integer.MAX_VALUE;
	}
	
	public int maxStatesPerRequest() {
		return Integer.MAX_VALUE;
	}
	
	public int maxVersionablesPerRequest() {
		return Integer.MAX_VALUE;
	}
	public ConfigurationHandle getConfiguration(ChangeHistoryHandle chh, IProgressMonitor monitor) throws TeamRepositoryException {
		// History and entry lookups go through the WorkspaceManager implementation rather than the
		// interface.
		return ((WorkspaceManager) mgr).getConfigurationForHistory(chh, monitor);
	}
	public ConfigurationHandle getConfiguration(final ComponentEntryHandle entry, final IProgressMonitor monitor) throws TeamRepositoryException {
		return ((WorkspaceManager) mgr).getConfiguration(entry, monitor);
	}
	public ComponentOwnerHandle getOwnerRecord(Component component, IProgressMonitor monitor) throws TeamRepositoryException {
		return ((WorkspaceManager)mgr).getOwnerRecord(component, monitor);
	}
	
	public List<IAuditableHandle> getComponentOwners(List<IComponentHandle> components, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return mgr.findOwnersForComponents(components, monitor);
	}
	
	public IContributor getLoggedInContributor() throws TeamRepositoryException {
		// Returns the contributor logged in to the repository behind the item manager.
		return itemManager.teamRepository().loggedInContributor();
	}
	
	public List<IAuditableHandle> fetchAllStateHandles(IAuditableHandle auditable, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return itemManager.fetchAllStateHandles(auditable, monitor);
	}
}
