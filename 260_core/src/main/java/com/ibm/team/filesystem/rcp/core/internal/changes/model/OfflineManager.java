/*
 * Tracks which loaded configurations (workspaces or baselines) across the registered sandboxes
 * cannot currently be reached, and groups them into the workspaces they belong to. A single lazily
 * created instance registers listeners for copy file area load/unload events, repository state
 * changes, repositories being added or removed, and workspace sync context changes. Each listener
 * calls requestUpdate, which schedules a background job. The job collects descriptors from each
 * sandbox, runs computeUnreachable, wraps the results as UnreachableWorkspace objects, publishes
 * both sets by swapping volatile fields, and queues two events so listeners can read the new
 * snapshot through the getters.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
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
import com.ibm.team.scm.common.IFlowEntry;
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

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Manages the global state of offline-ness.
 */
public class OfflineManager extends EventSource {
    
    /**
     * Holds the single instance and is assigned only inside the synchronized getInstance, after
     * init has created the job and registered the listeners.
     */
    static OfflineManager INSTANCE;
    
    /**
     * Wraps one unreachable descriptor with its connection handle and a derived state. Equality
     * uses only the handle's item id and the state, so descriptors of the same workspace in the
     * same state collapse into one set entry.
     */
    public static class UnreachableWorkspace {
        
        /**
         * These are the values computeWorkspaceState can produce; UNREACHABLE is also the starting
         * state and the fallback.
         */
        public enum WorkspaceState {
            UNREACHABLE,
            LOGGING_IN,
            FETCHING
        }
        
        LoadedConfigurationDescriptor lcd;
        IContextHandle handle;
        WorkspaceState state;
        
        /**
         * Every instance starts as UNREACHABLE; a finer state is set only when updateState is
         * called.
         */
        public UnreachableWorkspace(LoadedConfigurationDescriptor lcd, IRepositoryResolver resolver) {
            this.lcd = lcd;
            this.handle = lcd.connectionHandle;
            this.state = WorkspaceState.UNREACHABLE;
        }
        
        /**
         * Hashes the handle's item id and the state with the usual 31 multiplier, matching equals,
         * so the descriptor itself does not affect the hash.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((handle == null) ? 0 : handle.getItemId().hashCode());
            result = prime * result + ((state == null) ? 0 : state.hashCode());
            return result;
        }

        /**
         * Two wrappers are equal when their handles have the same item id and their states match,
         * even if they wrap different descriptors.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            UnreachableWorkspace other = (UnreachableWorkspace) obj;
            if (other.handle.sameItemId(handle) && state == other.state) {
                return true;
            }
            return false;
        }

        /**
         * Resolves the repository by the descriptor's id and sets UNREACHABLE if none is known.
         * Otherwise, if an already known connection to this workspace has an accept flow whose
         * remote repository resolves, the state comes from that remote repository; in every other
         * case it comes from the local repository's state.
         */
        public void updateState() {
            ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(lcd.id);
            if (repo != null) {
                final int repoState = repo.getState();
                final int repoErrorState = repo.getErrorState();
                
                IWorkspaceConnection cachedConnection = null;
                // Only connections that the workspace manager already knows are searched, so a
                // workspace without one falls through to the local repository's state.
                List<IWorkspaceConnection> knownWorkspaceConnections = SCMPlatform.getWorkspaceManager(repo).knownWorkspaceConnections();
                for (IWorkspaceConnection wc : knownWorkspaceConnections) {
                     if (wc.getContextHandle().getItemId().equals(lcd.connectionHandle.getItemId())) {
                        cachedConnection = wc;
                        break;
                     }
                }
                if (cachedConnection != null) {
                    // we have a cached connection lets see if we can be even more accurate with the state
                    IFlowEntry currentAcceptFlow = cachedConnection.getFlowTable().getCurrentAcceptFlow();
                    // A missing accept flow leaves both the URI and the id null, so remoteRepo
                    // stays null and the local state is used.
                    String remoteRepositoryURI = currentAcceptFlow == null ? null : currentAcceptFlow.getRemoteRepositoryURI(); 
                    UUID remoteRepositoryId = currentAcceptFlow == null ? null : currentAcceptFlow.getRemoteRepositoryIdentifier();
                    ITeamRepository remoteRepo = null;
                    if (remoteRepositoryURI != null) {
                        if (remoteRepositoryId != null) {
                            remoteRepo = RepositoryUtils.getTeamRepository(remoteRepositoryURI, remoteRepositoryId);
                        } else {
                            remoteRepo = RepositoryUtils.getTeamRepositoryById(remoteRepositoryId);
                        }
                    }
                    if (remoteRepo != null) {
                        // Returns early so that the local repository's state, computed below, does
                        // not overwrite the remote result.
                        state = computeWorkspaceState(remoteRepo.getState(), remoteRepo.getErrorState());
                        return;
                    }
                }
                state = computeWorkspaceState(repoState, repoErrorState);
            } else {
                state = WorkspaceState.UNREACHABLE;
            }
        }
        
        /**
         * A descriptor marked as not existing (computeUnreachable sets this when no connection
         * came back), or any nonzero error state, gives UNREACHABLE. Otherwise state 0 gives
         * LOGGING_IN, 1 gives FETCHING, and anything else gives UNREACHABLE. For example, exists
         * true, error 0 and state 1 yields FETCHING.
         */
        private WorkspaceState computeWorkspaceState(final int repoState, final int repoErrorState) {
            if (!lcd.exists || repoErrorState != 0) {
                return WorkspaceState.UNREACHABLE;
            }
            switch (repoState) {
                case 0:
                    return WorkspaceState.LOGGING_IN;
                case 1:
                    return WorkspaceState.FETCHING;
                default:
                    return WorkspaceState.UNREACHABLE;
            }
        }

        public String getName() {
            return lcd.connectionName;
        }

        public IContextHandle getHandle() {
            return this.handle;
        }
        
        public WorkspaceState getState() {
            return this.state;
        }
    }
    
    /**
     * Event property names queued by the update job: the first after the descriptor set is
     * published, the second after the workspace states are refreshed.
     */
    public static final String UNREACHABLE_DESCRIPTORS = "unreachableDescriptors"; //$NON-NLS-1$
    public static final String UNREACHABLE_WORKSPACES = "unreachableWorkspaces";  //$NON-NLS-1$
    
    /**
     * Both sets are replaced as a whole by the update job instead of being modified, so readers
     * get a consistent snapshot. Both are empty until the first run finishes.
     */
    volatile Set<LoadedConfigurationDescriptor> unreachableDescriptors = Collections.emptySet();
    volatile Set<UnreachableWorkspace> unreachableWorkspaces = Collections.emptySet();
    ICopyFileAreaListener cfaListener;
    IListener repoListener;
    Job updateJob;
    
    /**
     * The log may be null, so both helpers below check it before use.
     */
    private static final Log log = LoggingHelper.getLog(OfflineManager.class);
    private static boolean isTraceEnabled() {
        if (log != null && log.isTraceEnabled()) {
            return true;
        }
        return false;
    }
    private static void trace(String message) {
        if (log != null) {
            log.trace(message);
        }
    }

    /**
     * Creates the instance under the class lock; init runs before publication, so a second caller
     * cannot get a half-registered manager.
     */
    public static synchronized OfflineManager getInstance() {
        if (INSTANCE == null) {
            OfflineManager om = new OfflineManager();
            om.init();
            INSTANCE = om;
        }
        return INSTANCE;
    }
    
    /**
     * The job must be created before any listener is registered, because every listener calls
     * requestUpdate, which schedules updateJob.
     */
    private void init() {
        updateJob = new Job(Messages.OfflineManager_2) {
            
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                final ISharingManager sharingManager = FileSystemCore.getSharingManager();
                final Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
                // Each sandbox gets 100 work units, 5 for listing its configurations and 95 for
                // computeUnreachable; three sandboxes give 300 units.
                SubMonitor progress = SubMonitor.convert(monitor, Messages.OfflineManager_3, 100 * sandboxes.size());
                final Set<LoadedConfigurationDescriptor> newUnreachableDescriptors = new HashSet<LoadedConfigurationDescriptor>();
                final List<IStatus> errors = new ArrayList<IStatus>();
                for (ISandbox sandbox: sandboxes) {
                    Collection<LoadedConfigurationDescriptor> lcds = null;
                    // A sandbox that fails to list its configurations adds a status to errors and
                    // is skipped, while the remaining sandboxes are still processed.
                    try {
                        lcds = sandbox.allLoadedConfigurations(progress.newChild(5));
                    } catch (FileSystemException e) {
                        errors.add(StatusUtil.newStatus(this, e));
                    }
                    if (lcds != null) {
                        List<LoadedConfigurationDescriptor> result = computeUnreachable(lcds, progress.newChild(95));
                        newUnreachableDescriptors.addAll(result);
                    }
                }
                // The wrappers are built before either field is published; each starts
                // UNREACHABLE, and equal wrappers merge in the set.
                Set<UnreachableWorkspace> unreachableWorkspaces = createUnreachableWorkspaces(newUnreachableDescriptors);
                // The descriptor set is replaced on every run, even when its content is unchanged.
                unreachableDescriptors = newUnreachableDescriptors;
                // The comparison uses the wrappers' equals, so it depends on item ids and states
                // only.
                if (!unreachableWorkspaces.equals(OfflineManager.this.unreachableWorkspaces)) {
                    OfflineManager.this.unreachableWorkspaces = unreachableWorkspaces;
                }
                // Always notify listeners, even if the unreachable descriptors have not changed,
                // so that state changes of the unreachable workspaces are reported as well.
                queueEvent(new Event(OfflineManager.this, UNREACHABLE_DESCRIPTORS));
                // States are refreshed between the two events, so UNREACHABLE_WORKSPACES listeners
                // see updated states while UNREACHABLE_DESCRIPTORS listeners may still see the
                // initial ones.
                for (UnreachableWorkspace uw : unreachableWorkspaces) {
                    uw.updateState();
                }
                queueEvent(new Event(OfflineManager.this, UNREACHABLE_WORKSPACES));
                // Both events are queued before the error check, so listeners are notified even
                // when some sandboxes failed. A single error is returned as is, and several are
                // wrapped in one status.
                if (!errors.isEmpty()) {
                    if (errors.size() == 1) {
                        return errors.get(0);
                    }
                    return StatusUtil.newStatus(this, Messages.OfflineManager_ErrorsOccurred, errors);
                }
                return Status.OK_STATUS;
            }
            
        };
        // Scans each batch from last to first and stops at the first load or unload reason, so one
        // batch requests at most one update.
        cfaListener = new ICopyFileAreaListener() {
            
            public void change(ICopyFileAreaEvent[] events) {
                boolean found = false;
                for (int i = events.length - 1; i >= 0; i--) {
                    int reason = events[i].getReason();
                    // load / unload events
                    if (reason == 9 || reason == 10) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    requestUpdate();
                }
            }
        };
        FileSystemCore.getSharingManager().addListener(cfaListener);
        // Any generic "state" event from the repository service triggers a recomputation, whatever
        // the event contents.
        repoListener = new IListener() {
            
            public void handleEvents(List events) {
                requestUpdate();
            }
        };
        TeamPlatform.getTeamRepositoryService().addGenericListener("state", repoListener); //$NON-NLS-1$
        // Adding or removing a repository changes which descriptors pass the visibility check in
        // computeUnreachable.
        TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(new ITeamRepositoryService.IRepositoryServiceListener() {

            public void addedRepository(ITeamRepository repository) {
                requestUpdate();
            }

            public void removedRepository(ITeamRepository repository) {
                requestUpdate();
            }
            
        });
        
        // Sync context changes affect IsSyncStateAvailable and the filtering in
        // getUnreachableWorkspaces(boolean), so they also trigger a recomputation.
        IListener workspaceSyncContextListener = new IListener() {
            public void handleEvents(List events) {
                requestUpdate();
                
            }
        };
        
        FileSystemResourcesPlugin.getComponentSyncModel().addGenericListener("workspaceSyncContexts", workspaceSyncContextListener); //$NON-NLS-1$
    }
    
    /**
     * Runs the recomputation on the background job after a one-second delay instead of on the
     * caller's thread.
     */
    public void requestUpdate() {
        updateJob.schedule(1000);
    }
    
    /**
     * Returns the currently published set itself, not a copy.
     */
    public Collection<LoadedConfigurationDescriptor> getUnreachableDescriptors() {
        return this.unreachableDescriptors;
    }

    public Collection<UnreachableWorkspace> getUnreachableWorkspaces() {
        return this.unreachableWorkspaces;
    }
    
    /**
     * Returns a new list of the unreachable workspaces whose handle matches no local context of
     * the current workspace sync contexts. For example, with unreachable A and B and a sync
     * context only for B, the result is [A].
     */
    public Collection<UnreachableWorkspace> getUnreachableWorkspaces(boolean excludePreviouslyReachable) {
        Collection<UnreachableWorkspace> unreachableWorkspaces = getUnreachableWorkspaces();
        IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
        IWorkspaceSyncContext[] contexts = model.getWorkspaceSyncContexts();
        List<UnreachableWorkspace> result = new ArrayList<UnreachableWorkspace>();
        for (UnreachableWorkspace uw : unreachableWorkspaces) {
            boolean found = false;
            for (IWorkspaceSyncContext context : contexts) {
                if (context.getLocal().getContextHandle().sameItemId(uw.getHandle())) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                result.add(uw);
            }
        }
        return result;
    }
    
    /**
     * Reads the volatile field once into a local, so the whole loop works on one snapshot, and
     * keeps the descriptors whose connection handle has the workspace's item id.
     */
    public Collection<LoadedConfigurationDescriptor> getUnreachableDescriptors(UnreachableWorkspace workspace) {
        List<LoadedConfigurationDescriptor> result = new ArrayList<LoadedConfigurationDescriptor>();
        Set<LoadedConfigurationDescriptor> unreachableDescriptors = this.unreachableDescriptors;
        for (LoadedConfigurationDescriptor lcd : unreachableDescriptors) {
            if (workspace.handle.sameItemId(lcd.connectionHandle)) {
        		result.add(lcd);
            }
        }
        return result;
    }
    
    /**
     * Descriptors whose repository is unknown, not logged in, or not listed by the repository
     * service are added to the result directly. Baselines already in the item cache count as
     * reachable. The rest are grouped by repository, and workspaces are also grouped by item id,
     * so each repository needs only one server request per kind.
     */
    private static List<LoadedConfigurationDescriptor> computeUnreachable(Collection<LoadedConfigurationDescriptor> lcd, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
    	List<LoadedConfigurationDescriptor> result = new ArrayList<LoadedConfigurationDescriptor>();
        Set<ITeamRepository> visibleRepos = new HashSet<ITeamRepository>(Arrays.asList(TeamPlatform.getTeamRepositoryService().getTeamRepositories()));
    	// Map of Map<ItemId, List<LoadedConfigurationDescriptor>>
        Map<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>> possiblyReachableWorkspaces = new HashMap<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>>();
        Map<ITeamRepository, List<LoadedConfigurationDescriptor>> possiblyReachableBaselines = new HashMap<ITeamRepository, List<LoadedConfigurationDescriptor>>();
        for (LoadedConfigurationDescriptor desc : lcd) {
            ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(desc.id);
			if (repo != null && repo.loggedIn() && visibleRepos.contains(repo)) {
                if (desc.connectionHandle instanceof IBaselineHandle) {
                	// A cached baseline is skipped, so it is neither fetched nor reported as
                	// unreachable.
                	if (repo.itemManager().getSharedItemIfKnown(desc.connectionHandle) != null) {
                		continue; // we already have the baseline
                	}
                    List<LoadedConfigurationDescriptor> baselines = possiblyReachableBaselines.get(repo);
                    if (baselines == null) {
                    	baselines = new ArrayList<LoadedConfigurationDescriptor>();
                    	possiblyReachableBaselines.put(repo, baselines);
                    }
                    baselines.add(desc);
                } else {
                    // Builds the two-level map: several descriptors of one workspace (for example,
                    // different components) share a list, so that workspace is requested only
                    // once.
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
            } else {
        		result.add(desc);
            }
        }
        visibleRepos = null;
		// One work unit per repository group; each getWorkspaceConnections or fetchCompleteItems
		// call consumes newChild(1). Two workspace repositories plus one baseline repository give
		// 3 units.
		progress.setWorkRemaining(possiblyReachableBaselines.size() + possiblyReachableWorkspaces.size());
        
        IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
        
        if (!possiblyReachableWorkspaces.isEmpty()) {
            for (Map.Entry<ITeamRepository, Map<UUID, List<LoadedConfigurationDescriptor>>> e : possiblyReachableWorkspaces.entrySet()) {
                ITeamRepository repo = e.getKey();
                
                Map<UUID, List<LoadedConfigurationDescriptor>> loaded = e.getValue();
                
                List<IWorkspaceHandle> workspaces = new ArrayList(loaded.size());
                for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
                	// The first descriptor's handle stands for the whole group, since all of them
                	// share its item id.
                	IWorkspaceHandle workspace = (IWorkspaceHandle)v.get(0).connectionHandle;
                	// Untracked workspaces are left out of the request, and on the success path
                	// their descriptors are never added to the result, so they count as reachable.
                	if (manager.isWorkspaceTracked(workspace)) {
                		if (OfflineManager.isTraceEnabled()) {
                			OfflineManager.trace("OfflineManager.computeUnreachable(): Adding tracked workspace " + workspace.getItemId().getUuidValue());
                		}
                        workspaces.add((IWorkspaceHandle)v.get(0).connectionHandle);
                	} else {
                		if (OfflineManager.isTraceEnabled()) {
                			OfflineManager.trace("Offline manager.computeUnreachable(): Skipping untracked workspace " + workspace.getItemId().getUuidValue());
                		}
                	}
                }
                
                try {
                    List<? extends IWorkspaceConnection> connections = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnections(workspaces, progress.newChild(1));
                    // The iterator is matched to groups by position. The second loop must walk
                    // loaded.values() in the same order and with the same tracked check as the
                    // first, or connections get paired with the wrong descriptors.
                    Iterator<? extends IWorkspaceConnection> it = connections.iterator();
                    for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
                    	IWorkspaceHandle workspace = (IWorkspaceHandle)v.get(0).connectionHandle;
                    	if (!manager.isWorkspaceTracked(workspace)) {
                    		if (OfflineManager.isTraceEnabled()) {
                    			OfflineManager.trace("Offline manager.computeUnreachable(): Skipping untracked workspace: " + workspace.getItemId().getUuidValue());
                    		}
                    		continue;
                    	}
                        IWorkspaceConnection conn = it.next();
                        
                        for (LoadedConfigurationDescriptor desc : v) {
                            
                            // A null connection marks the descriptor as not existing, which
                            // computeWorkspaceState later turns into UNREACHABLE.
                            if (conn == null) {
                                desc.exists = false;
                                result.add(desc);
                            } else {
                                try {
                                // The returned configuration is not used; the call acts as a
                                // probe, and its exception marks the descriptor unreachable.
                                conn.configuration(desc.componentHandle);
                                // With a sync context the descriptor counts as reachable. Without
                                // one, it is unreachable only when there is no accept flow or the
                                // flow has no remote repository URI.
                                if(IsSyncStateAvailable(conn) == false){
                                    IFlowEntry currentAcceptFlow = conn.getFlowTable().getCurrentAcceptFlow();
                                    if(currentAcceptFlow == null || currentAcceptFlow.getRemoteRepositoryURI() == null ){
                                        result.add(desc);
                                    }
                                }
                                } catch (TeamRepositoryException e1) {
                                    result.add(desc);
                                }
                            }
                        }    
                    }
                } catch (TeamRepositoryException e1) {
	                // If the request for this repository fails, every workspace descriptor of the
	                // repository is marked unreachable, including the untracked ones.
	                for (List<LoadedConfigurationDescriptor> v : loaded.values()) {
	                    for (LoadedConfigurationDescriptor desc : v) {
	                        result.add(desc);
	                    }    
	                }
                }
            }
        }
        if (!possiblyReachableBaselines.isEmpty()) {
            for (Map.Entry<ITeamRepository, List<LoadedConfigurationDescriptor>> e : possiblyReachableBaselines.entrySet()) {
                ITeamRepository repo = e.getKey();
                
                List<LoadedConfigurationDescriptor> loaded = e.getValue();
                
                // The handles keep the descriptor order, so fetched entries can be matched back to
                // descriptors by position below.
                List<IBaselineHandle> baselines = new ArrayList(loaded.size());
                for (LoadedConfigurationDescriptor desc : loaded) {
                    baselines.add((IBaselineHandle)desc.connectionHandle);
                }
                
                try {
                    // Each null entry in the fetched list marks its matching descriptor as
                    // unreachable; non-null entries count as reachable.
                    List<IBaseline> fetched = repo.itemManager().fetchCompleteItems(baselines, 0, progress.newChild(1));
                    Iterator<IBaseline> it = fetched.iterator();
                    for (LoadedConfigurationDescriptor desc : loaded) {
                        IBaseline b = it.next();
                        if (b == null) {
                            result.add(desc);
                        }
                    }
                } catch (TeamRepositoryException e1) {
	                // If the fetch fails, every baseline descriptor of this repository is marked
	                // unreachable.
	                for (LoadedConfigurationDescriptor desc : loaded) {
	                    result.add(desc);
	                }
                }
            }
        }
        return result;
    }
    /**
     * Returns true when the component sync model has a sync context for the connection;
     * computeUnreachable treats such workspaces as reachable.
     */
    static boolean IsSyncStateAvailable(IWorkspaceConnection wc){
    	IWorkspaceSyncContext syncContext = FileSystemResourcesPlugin.getComponentSyncModel().getWorkspaceSyncContext(wc);
    	if(syncContext != null){
    		return true;
    	}
    	return false;
    }
    /**
     * Builds one wrapper per descriptor; because all start UNREACHABLE, the set keeps only one
     * entry per workspace item id.
     */
    Set<UnreachableWorkspace> createUnreachableWorkspaces(Collection<LoadedConfigurationDescriptor> lcds) {
        HashSet<UnreachableWorkspace> result = new HashSet<UnreachableWorkspace>();
        for (LoadedConfigurationDescriptor lcd: lcds) {
            UnreachableWorkspace uw = new UnreachableWorkspace(lcd, IRepositoryResolver.EXISTING_SHARED);
            result.add(uw);
        }
        return result;
    }
}
