/*
 * Tracks which loaded components in the default copy file area cannot currently be reached on
 * their repository, and which workspaces they belong to. A single lazily built instance registers
 * listeners for sharing changes, repository "state" events and repositories being added or
 * removed, and each of them calls requestUpdate. That schedules a background job, which lists the
 * loaded components, runs computeUnreachable and, if the result changed, replaces the two volatile
 * fields and queues events. Callers read these fields through the getters.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class OfflineManager extends EventSource {
	
	/**
	 * Assigned only after init has registered every listener, so getInstance never hands out a
	 * half-initialized manager.
	 */
	static OfflineManager INSTANCE;
	public static final String UNREACHABLE_DESCRIPTORS = "unreachableDescriptors";
	public static final String UNREACHABLE_WORKSPACES = "unreachableWorkspaces";
	
	/**
	 * The update job swaps in whole new collections rather than changing these in place, so a
	 * reader that copies the reference once sees a consistent snapshot.
	 */
	volatile List<LoadedConfigurationDescriptor> unreachableDescriptors = Collections.emptyList();
	volatile Set<UnreachableWorkspace> unreachableWorkspaces = Collections.emptySet();
	ICopyFileAreaListener cfaListener;
	IListener repoListener;
	Job updateJob;
	
	/**
	 * Synchronized so that concurrent first calls build and register listeners only once.
	 */
	public static synchronized OfflineManager getInstance() {
		if (INSTANCE == null) {
			OfflineManager om = new OfflineManager();
			om.init();
			INSTANCE = om;
		}
		return INSTANCE;
	}

	private void init() {
		updateJob = new Job(Messages.OfflineManager_2) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Of the 100 work units, 5 go to listing the loaded components and 95 go to the
				// reachability check.
				SubMonitor progress = SubMonitor.convert(monitor, Messages.OfflineManager_3, 100);
				Collection<LoadedConfigurationDescriptor> lcds;
				try {
					lcds = CopyFileAreaStore.getDefaultCopyFileArea().allLoadedComponents(progress.newChild(5));
				} catch (FileSystemClientException e) {
					// If listing fails, the job reports an error status and keeps the previous
					// state and events unchanged.
					return StatusUtil.newStatus(this, e);
				}
				List<LoadedConfigurationDescriptor> result = computeUnreachable(lcds, progress.newChild(95));
				// List.equals compares elements in order, so the same descriptors found in a
				// different order still count as a change.
				if (!result.equals(unreachableDescriptors)) {
					Set<UnreachableWorkspace> unreachableWorkspaces = createUnreachableWorkspaces(result);
					unreachableDescriptors = result;
					// Workspaces are compared by item id only, so a change among the unreachable
					// components of a workspace already offline fires only the descriptors event.
					if(!unreachableWorkspaces.equals(OfflineManager.this.unreachableWorkspaces)) {
						OfflineManager.this.unreachableWorkspaces = unreachableWorkspaces;
						OfflineManager.this.queueEvent(new Event(OfflineManager.this, UNREACHABLE_WORKSPACES));
					}
					// When both events are queued, the workspaces event comes before the
					// descriptors event.
					queueEvent(new Event(OfflineManager.this, UNREACHABLE_DESCRIPTORS));
				}
				return Status.OK_STATUS;
			}
			
		};
		
		cfaListener = new ICopyFileAreaListener() {
			
			@Override
			public void change(ICopyFileAreaEvent[] events) {
				// Walks the batch from its last event and stops at the first match, so a batch
				// triggers at most one update.
				for(int i = events.length - 1; i >= 0; i--) {
					int reason = events[i].getReason();
					if(reason == 7 || reason == 8) {
						requestUpdate();
						break;
						}
				}
			}
		};
		FileSystemCore.getSharingManager().addListener(cfaListener);
		
		repoListener = new IListener() {
			
			@Override
			public void handleEvents(List events) {
				requestUpdate();
			}
		};
		TeamPlatform.getTeamRepositoryService().addGenericListener("state", repoListener);
		
		TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(new ITeamRepositoryService.IRepositoryServiceListener() {

			@Override
			public void addedRepository(ITeamRepository repository) {
				requestUpdate();
			}

			@Override
			public void removedRepository(ITeamRepository repository) {
				requestUpdate();
			}
		});
		
		
	}
	
	
	
	
	public void requestUpdate() {
		// The work runs on the job one second later, off the caller's thread.
		updateJob.schedule(1000L);
	}
	
	public Collection<LoadedConfigurationDescriptor> getUnreachableDescriptors() {
		return unreachableDescriptors;
	}
	public Collection<UnreachableWorkspace> getUnreachableWorkspaces() {
		return this.unreachableWorkspaces;
	}
	
	/**
	 * Drops any unreachable workspace whose item id matches the local context of a workspace sync
	 * context in the component sync model.
	 */
	public Collection<UnreachableWorkspace> getUnreachableWorkspaces(boolean excludePreviouslyReachable) {
		Collection<OfflineManager.UnreachableWorkspace> unreachableWorkspaces = getUnreachableWorkspaces();
		IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
		IWorkspaceSyncContext[] contexts = model.getWorkspaceSyncContexts();
		List<OfflineManager.UnreachableWorkspace> result = new ArrayList<OfflineManager.UnreachableWorkspace>();
		for(OfflineManager.UnreachableWorkspace uw : unreachableWorkspaces) {
			boolean found = false;
			for(IWorkspaceSyncContext context : contexts) {
				if(context.getLocal().getContextHandle().sameItemId(uw.getHandle())) {
					found = true;
					break;
				}
			}
			if(!found)
				result.add(uw);
		}
		return result;
	}
	
	public Collection<LoadedConfigurationDescriptor> getUnreachableDescriptors(UnreachableWorkspace workspace) {
		List<LoadedConfigurationDescriptor> result = new ArrayList<LoadedConfigurationDescriptor>();
		// Reads the volatile field once so that the whole loop uses one snapshot.
		List<LoadedConfigurationDescriptor> unreachableDescriptors = this.unreachableDescriptors;
		for(LoadedConfigurationDescriptor lcd : unreachableDescriptors) {
			if(workspace.handle.sameItemId(lcd.connectionHandle)) {
				result.add(lcd);
			}
		}
		return result;
	}
	
	/**
	 * Sorts descriptors into three groups: ones unreachable at once, baselines to verify, and
	 * workspace components grouped by repository and workspace item id. Each group still in doubt
	 * is then checked with one batched server call per repository.
	 */
	private static List<LoadedConfigurationDescriptor> computeUnreachable(Collection<LoadedConfigurationDescriptor> lcd,
			IProgressMonitor monitor) {

		SubMonitor progress = SubMonitor.convert(monitor, 100);
		List<LoadedConfigurationDescriptor> result = new ArrayList<LoadedConfigurationDescriptor>();
		Set<ITeamRepository> visibleRepos = new HashSet<ITeamRepository>(
				Arrays.asList(TeamPlatform.getTeamRepositoryService().getTeamRepositories()));

		Map<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>> possiblyReachableWorkspaces = new HashMap<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>>();
		Map<ITeamRepository, List<LoadedConfigurationDescriptor>> possiblyReachableBaselines = new HashMap<ITeamRepository, List<LoadedConfigurationDescriptor>>();

		// collect baselines and workspaces that need removal
		// also collect workspace connections and baselines that need verification
		for (LoadedConfigurationDescriptor desc : lcd) {
			ITeamRepository repo = RepositoryUtils.getTeamRepository(desc.uri, 4, desc.id);
			// For example, a descriptor whose repository is known but logged out is marked
			// unreachable without any server call.
			if (repo == null || !repo.loggedIn() || !visibleRepos.contains(repo)) {
				result.add(desc);
				continue;
			}
			if (desc.connectionHandle instanceof IBaselineHandle) {
				// A baseline already held in the item manager's cache counts as reachable without
				// being fetched.
				if (repo.itemManager().getSharedItemIfKnown(desc.connectionHandle) != null)
					continue; // desc is known - reachable
				List<LoadedConfigurationDescriptor> baselines = possiblyReachableBaselines.get(repo);
				if (baselines == null) {
					baselines = new ArrayList<LoadedConfigurationDescriptor>();
					possiblyReachableBaselines.put(repo, baselines);
				}
				baselines.add(desc);
				continue;
			}
			// Descriptors of the same workspace share one list, so that workspace is looked up
			// only once per repository.
			Map<UUID, List<LoadedConfigurationDescriptor>> pr = possiblyReachableWorkspaces.get(repo);
			List<LoadedConfigurationDescriptor> ld;
			if (pr == null) {
				pr = new HashMap<UUID, List<LoadedConfigurationDescriptor>>();
				possiblyReachableWorkspaces.put(repo, pr);
				ld = new ArrayList<LoadedConfigurationDescriptor>();
				pr.put(desc.connectionHandle.getItemId(), ld);
			} else {
				ld = pr.get(desc.connectionHandle.getItemId());
				if (ld == null) {
					ld = new ArrayList<LoadedConfigurationDescriptor>();
					pr.put(desc.connectionHandle.getItemId(), ld);
				}
			}
			ld.add(desc);
		}
		visibleRepos = null;
		// One tick per repository batch, for workspaces and baselines alike.
		progress.setWorkRemaining(possiblyReachableBaselines.size() + possiblyReachableWorkspaces.size());
		for (Map.Entry<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>> e : possiblyReachableWorkspaces
				.entrySet()) {
			ITeamRepository repo = e.getKey();
			Map<UUID, List<LoadedConfigurationDescriptor>> loaded = e.getValue();
			List<IWorkspaceHandle> workspaces = new ArrayList<IWorkspaceHandle>(loaded.size());
			for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
				// Every descriptor in a group has the same workspace item id, so the first one
				// stands for the group.
				workspaces.add((IWorkspaceHandle) v.get(0).connectionHandle);
			}

			try {
				List<? extends IWorkspaceConnection> connections = SCMPlatform.getWorkspaceManager(repo)
						.getWorkspaceConnections(workspaces, progress.newChild(1));
				// The connections are read in step with loaded.values(), which is the order in
				// which the workspaces list was built from the same unchanged map.
				Iterator<? extends IWorkspaceConnection> it = connections.iterator();
				for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
					workspaces.add((IWorkspaceHandle) v.get(0).connectionHandle);
					IWorkspaceConnection conn = it.next();
					for (LoadedConfigurationDescriptor desc : v) {
						// A null connection marks every component of that workspace as
						// unreachable.
						if (conn == null) {
							result.add(desc);
							continue;
						}
						try {
							// Only this component is marked unreachable if its configuration
							// cannot be obtained, while the other components of the workspace stay
							// reachable.
							conn.configuration(desc.componentHandle);
						} catch (TeamRepositoryException e1) {
							result.add(desc);
							continue;
						}
	
					}
				}
			} catch (TeamRepositoryException e1) {
				// workspaces cannot be reached
				for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
					// If the batch call fails, every descriptor of every workspace in this
					// repository is marked unreachable.
					for (LoadedConfigurationDescriptor desc : v) {
						result.add(desc);
					}
				}
			}
		}

		for (Map.Entry<ITeamRepository, List<LoadedConfigurationDescriptor>> e : possiblyReachableBaselines
				.entrySet()) {
			ITeamRepository repo = e.getKey();
			List<LoadedConfigurationDescriptor> loaded = e.getValue();
			List<IBaselineHandle> baselines = new ArrayList<IBaselineHandle>(loaded.size());
			for (LoadedConfigurationDescriptor desc : loaded) {
				baselines.add((IBaselineHandle) desc.connectionHandle);
			}
			try {
				// The fetched list is read in step with the handle list, and a null entry marks
				// its baseline as unreachable.
				List<IBaseline> fetched = repo.itemManager().fetchCompleteItems(baselines, 0,
						progress.newChild(1));
				Iterator<IBaseline> it = fetched.iterator();
				for (LoadedConfigurationDescriptor desc : loaded) {
					IBaseline b = it.next(); // may be null, and that is expected behavior
					if (b == null) {
						result.add(desc);
					}
				}
			} catch (TeamRepositoryException e1) {
				// baselines cannot be reached
				for (LoadedConfigurationDescriptor desc : loaded) {
					// A failed fetch marks every baseline of this repository as unreachable.
					result.add(desc);
				}
			}
		}

		return result;
	}
	
	/**
	 * Yields one entry per workspace item id; when several descriptors share an id, the name kept
	 * is the one from the first descriptor added.
	 */
	Set<UnreachableWorkspace> createUnreachableWorkspaces(Collection<LoadedConfigurationDescriptor> lcds) {
		HashSet<UnreachableWorkspace> result = new HashSet<OfflineManager.UnreachableWorkspace>();
		for(LoadedConfigurationDescriptor lcd : lcds) {
			result.add(new UnreachableWorkspace(lcd.connectionName, lcd.connectionHandle));
		}
		return result;
	}
	
	/**
	 * Equality and hash use only the handle's item id, so two entries with different names but the
	 * same workspace are equal.
	 */
	public static class UnreachableWorkspace {
		String name;
		IContextHandle handle;
		
		public UnreachableWorkspace(String name, IContextHandle handle) {
			super();
			this.name = name;
			this.handle = handle;
		}

		public int hashCode() {
			return handle.getItemId().hashCode();
		}

		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			UnreachableWorkspace other = (UnreachableWorkspace) obj;
			return other.handle.sameItemId(this.handle);
		}

		public String getName() {
			return name;
		}

		public IContextHandle getHandle() {
			return handle;
		}
	}
}
