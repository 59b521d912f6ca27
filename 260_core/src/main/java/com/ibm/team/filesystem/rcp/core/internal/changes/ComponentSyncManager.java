/*
 * Tracks which workspace connections are loading or loaded, and keeps a set of ComponentSyncInfo
 * objects. Each one pairs a component of a loaded local workspace with its incoming and outgoing
 * remote connections. Every change made through loading, loadingDone, load, unload, add and remove
 * sits between acquire and release and queues a property add or remove event named after the
 * changed field. The main path is update: under updateLock it loads newly active workspaces and
 * unloads inactive ones, gathers each tracked workspace's collaborations and every connection they
 * involve, refreshes one QueryCache over them, and asks create for each workspace's syncs. New
 * syncs are diffed against a snapshot of the old ones with equals, so only syncs that disappear or
 * appear raise events.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.ConnectionFacade;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentCollaborationUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.common.transport.HostUnknownException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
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
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Event queueing comes from EventSource. The three collections are synchronized wrappers, so
 * single calls need no extra locking, but iteration and toArray hold the collection's own monitor.
 */
public class ComponentSyncManager extends EventSource implements IComponentSyncManager {
    
    /**
     * Raw set of IWorkspaceConnection, compared by the connection objects themselves, not by
     * workspace id, unlike the loaded map.
     */
    private Set loadingWorkspaces;
    /**
     * Keyed by the resolved workspace's item id, so there is at most one connection per workspace;
     * a later load for the same workspace replaces the earlier entry.
     */
    private Map<UUID, IWorkspaceConnection> loadedWorkspaces;
    /**
     * Membership and the diff in update both depend on ComponentSyncInfo.equals, so an equal sync
     * already present is neither added twice nor announced again.
     */
    private Set<ComponentSyncInfo> componentSyncs;
    /**
     * Supplies the active workspace list, the active and tracked checks that decide what gets
     * loaded and synced, and validateWorkspaces after a workspace cannot be found.
     */
    private IActiveWorkspaceManager manager;
    
    /**
     * Serializes whole update runs so that two refreshes cannot interleave their diffs against
     * componentSyncs; the getters do not take this lock and stay usable during an update.
     */
    private Object updateLock = new Object();
    
    public ComponentSyncManager(IActiveWorkspaceManager manager) {
        super();
        loadingWorkspaces = Collections.synchronizedSet(new HashSet());
        loadedWorkspaces = Collections.synchronizedMap(new HashMap<UUID, IWorkspaceConnection>());
        componentSyncs = Collections.synchronizedSet(new HashSet<ComponentSyncInfo>());
        this.manager = manager;
    }

    public void dispose() {
    }
    
    /**
     * Empties the loaded map and the sync set directly, so no remove events are queued, and
     * loadingWorkspaces is left as it is.
     */
    public void clear() {
    	loadedWorkspaces.clear();
        componentSyncs.clear();
    }
    
    public IWorkspaceConnection[] getLoadingWorkspaces() {
        synchronized(loadingWorkspaces) {
            // toArray is done under the set's monitor so the sized array and the copied contents
            // come from the same state.
            return (IWorkspaceConnection[])loadingWorkspaces.toArray(new IWorkspaceConnection[loadingWorkspaces.size()]);
        }
    }   
    
    public Collection<IWorkspaceConnection> getLoadedWorkspaces() {
        synchronized (loadedWorkspaces) {
            // Returns a copy so callers, including update and updateWorkspaceConnections, can
            // iterate while load and unload change the map.
            return new ArrayList<IWorkspaceConnection>(loadedWorkspaces.values());
        }
    }
    
    public void loading(IWorkspaceConnection wc) {
        try {
            acquire();
            // Set.add returns false for a connection already present, so repeated loading calls
            // queue only one event.
            if (loadingWorkspaces.add(wc)) {
                queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "loadingWorkspaces", null, wc)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            release();
        }        
    }
    
    public void loadingDone(IWorkspaceConnection wc) {
        try {
            acquire();
            // Only a connection that was actually in the set produces a remove event, so a stray
            // loadingDone is silent.
            if (loadingWorkspaces.remove(wc)) {
                queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "loadingWorkspaces", wc, null)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            release();
        }        
    }    
    
    /**
     * The event's old-value slot carries the collaboration connection (null for untracked or
     * failed lookups) and the new value carries the workspace connection. An event is queued on
     * every call, even when the put only replaced an existing entry for the same workspace.
     */
    void load(IWorkspaceConnection wc, IConnection collaboration) {
        try {
            acquire();
            loadedWorkspaces.put(wc.getResolvedWorkspace().getItemId(), wc );
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "loadedWorkspaces", collaboration, wc)); //$NON-NLS-1$ //$NON-NLS-2$
         } finally {
            release();
        }        
    }
    
    void unload(IWorkspaceConnection wc) {
        try {
            acquire();
            // Removal is by the resolved workspace's item id, so any connection for that workspace
            // is dropped, and the event is queued even if nothing was mapped.
            loadedWorkspaces.remove(wc.getResolvedWorkspace().getItemId());
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "loadedWorkspaces", wc, null)); //$NON-NLS-1$ //$NON-NLS-2$
        } finally {
            release();
        }     	
    }
    
    public boolean isLoading(IWorkspaceHandle workspace) {
        synchronized(loadingWorkspaces) {
            // Linear scan matching by workspace item id; the loop holds the set's monitor because
            // iterating a synchronized set without it is not protected.
            for (Iterator iter = loadingWorkspaces.iterator(); iter.hasNext();) {
                IWorkspaceConnection wc = (IWorkspaceConnection) iter.next();
                if (wc.getResolvedWorkspace().sameItemId(workspace)) return true;
            }
            return false;
        }
    }
    
    public boolean isLoaded(IWorkspaceHandle workspace) {
    	// Same key as load uses, so this is a constant-time check that any connection for the
    	// workspace is in the map.
    	return loadedWorkspaces.containsKey(workspace.getItemId());
    }
    
    /**
     * One source of incoming changes paired with one target for outgoing changes, both relative to
     * a local workspace; the constructor asserts both are non-null, so every later caller can
     * dereference them.
     */
    private class Collaboration {
        private final IConnection incoming;
        private final IConnection outgoing;
        
        public Collaboration(final IConnection incoming, final IConnection outgoing) {
            Assert.isNotNull(incoming);
            Assert.isNotNull(outgoing);
            this.incoming = incoming;
            this.outgoing = outgoing;
        }
        
        public IConnection getIncoming() {
            return this.incoming;
        }
        
        public IConnection getOutgoing() {
            return this.outgoing;
        }
        
        public boolean isIncomingOutgoingSame() {
            // Two connections count as the same when they share a repository and a context item
            // id, which is what the first pairing pass in update produces by using one connection
            // for both sides.
            if (incoming.sameRepository(outgoing) && incoming.getContextHandle().sameItemId(outgoing.getContextHandle())) {
                return true;
            }
            return false;
        }
    }
    
    /**
     * Rebuilds the whole sync set. The monitor is first split 4 ticks, then re-budgeted at each
     * phase with setWorkRemaining. TeamRepositoryExceptions other than those caught below
     * propagate to the caller.
     */
    public void update(IProgressMonitor monitor) throws TeamRepositoryException {
    	long begin = 0;
    	if (ModelUtil.TRACE_REFRESH) begin = ModelUtil.logBegin("ComponentSyncManager.update"); //$NON-NLS-1$
    	
    	synchronized(updateLock) {
        
    		// One of the four ticks goes to reloading workspace connections; the remaining work is
    		// then reset to match the number of old syncs.
    		SubMonitor convert = SubMonitor.convert(monitor, 4);	
    
	        updateWorkspaceConnections(convert.newChild(1));
	        
	        ComponentSyncInfo[] oldSyncs = getComponentSyncs();
	        // Two ticks per old sync, one for each getWorkspaceConnection call on its incoming and
	        // outgoing facades.
	        convert.setWorkRemaining(oldSyncs.length * 2 );
	
	        Set<IWorkspaceConnection> allConnections = new HashSet<IWorkspaceConnection>();
	        // Connections referenced by the old syncs are added to allConnections, so the single
	        // cache refresh below also covers remotes that may be dropped from the new set.
	        for (ComponentSyncInfo info : oldSyncs) {
	            if (info.getLocal() instanceof IWorkspaceConnection) {
	                IWorkspaceConnection wsConn = (IWorkspaceConnection)info.getLocal();
	                
	            	// The continue skips both remote lookups as well, so nothing from a sync on an
	            	// untracked workspace reaches the cache. Such syncs then match no new sync and
	            	// are removed by the diff at the end.
	            	if (!manager.isWorkspaceTracked(wsConn.getResolvedWorkspace())) { 
	            		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
	    	                ModelUtil.log("ComponentSyncManager.update(): Skipping component sync manager update for untracked workspace: " + //$NON-NLS-1$
	    	                		wsConn.getResolvedWorkspace().getName() + " for component: " + info.getComponent().getName());
	            		}
	            		continue; // skip untracked workspaces
	            	} 
	            	if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
	                    ModelUtil.log("ComponentSyncManager.update(): Updating component sync for tracked workspace: " + //$NON-NLS-1$
	                    		wsConn.getResolvedWorkspace().getName() + " for component: " + info.getComponent().getName());
	                }        
	            	allConnections.add(wsConn);
	            }
	            try {
	                // A PermissionDeniedException for one remote is swallowed so the other side
	                // and the remaining syncs are still gathered; only workspace connections are
	                // kept, since the cache refreshes workspaces.
	                IConnection remoteIncoming = info.getRemoteIncoming().getWorkspaceConnection(convert.newChild(1));
	                if (remoteIncoming instanceof IWorkspaceConnection) {
	                    allConnections.add((IWorkspaceConnection) remoteIncoming);
	                }
	            } catch (PermissionDeniedException e) {
	                // Do nothing, no access to remote
	            }
	            try {
	                IConnection remoteOutgoing = info.getRemoteOutgoing().getWorkspaceConnection(convert.newChild(1));
	                if (remoteOutgoing instanceof IWorkspaceConnection) {
	                    allConnections.add((IWorkspaceConnection) remoteOutgoing);
	                }
	            } catch (PermissionDeniedException e) {
	                // Do nothing, no access to remote
	            }
	        }
	           
	
	        // A copy taken once, so workspaces loaded during the loop below are not seen until the
	        // next update.
	        Collection<IWorkspaceConnection> loaded = getLoadedWorkspaces();
	        try {
	            // Three ticks per loaded workspace: the all-flows branch uses one for incoming and
	            // one for outgoing lookups, and the default branch gives all three to
	            // getWorkspaceCollaboration.
	            convert.setWorkRemaining(loaded.size() * 3 ); // for each loaded workspace, find the collaborations and a sync
	            Map<IWorkspaceConnection, List<Collaboration>> collaborations = 
	                new HashMap<IWorkspaceConnection, List<Collaboration>>();
	            
	            List<ComponentSyncInfo> newSyncs = new ArrayList<ComponentSyncInfo>();
	            
	            FileSystemResourcesPlugin plugin = FileSystemResourcesPlugin.getDefault();
	            // Without the plugin the method returns with the sync set unchanged; the finally
	            // still calls monitor.done.
	            if (plugin == null) return;
	            // Selects between pairing the workspace with every incoming and outgoing flow
	            // target and using only its single workspace collaboration.
	            final boolean allFlows =  plugin.getPluginPreferences().getBoolean("show_all_flow_targets"); //$NON-NLS-1$
	
	            for (IWorkspaceConnection local : loaded) {
	            	
	                // An untracked workspace gets no collaborations entry, so create is never
	                // called for it and it contributes no new syncs.
	                if (!manager.isWorkspaceTracked(local.getResolvedWorkspace())) {
	                    if (ModelUtil.TRACE_ACTIVE_WORKSPACES) {
	                        ModelUtil.log(String.format("ComponentSyncManager:update(): Skipping untracked workspace: %s.", //$NON-NLS-1$
	                                local.getNameDebug()));
	                    }
	                    continue;
	                }
	                
	                List<Collaboration> flows = new ArrayList<Collaboration>();
	                if (allFlows) {
	                    // The arrays are copied into ArrayLists because the Arrays.asList view
	                    // does not support the iterator removals the pairing passes rely on.
	                    List<IConnection> incomingConnections = new ArrayList<IConnection>(Arrays.asList(ComponentCollaborationUtil.getAllIncomingWorkspaceCollaborationConnections(local, convert.newChild(1))));
	                    List<IConnection> outgoingConnections = new ArrayList<IConnection>(Arrays.asList(ComponentCollaborationUtil.getAllOutgoingWorkspaceCollaborationConnections(local, convert.newChild(1))));
	     
	                    
	                    // First pass: an incoming target whose context also appears among outgoing
	                    // targets becomes one Collaboration using the same connection on both
	                    // sides. Both entries are removed. For example, incoming {A, B} and
	                    // outgoing {B, C} give (B, B) and leave incoming {A} and outgoing {C}.
	                    for (Iterator iterator = incomingConnections.iterator(); iterator.hasNext();) {
	                        boolean found = false;
	                        IConnection incomingConnection = (IConnection) iterator.next();
	                        for (Iterator iterator2 = outgoingConnections.iterator(); iterator2.hasNext();) {
	                            IConnection outgoing = (IConnection) iterator2.next();
	                            if (outgoing.getContextHandle().sameItemId(incomingConnection.getContextHandle())) {
	                                // Only the first outgoing match is consumed per incoming
	                                // connection, so a duplicate outgoing entry for the same
	                                // context survives into the third pass.
	                                iterator2.remove();
	                                found = true;
	                                break;
	                            }
	                        }
	                        if (found) {
	                            flows.add(new Collaboration(incomingConnection, incomingConnection));
	                            iterator.remove();
	                        }
	                    }
	                    
	                    // Second pass: each leftover incoming target is paired with the local
	                    // workspace as the outgoing side; in the example, A yields (A, local).
	                    for (Iterator iterator = incomingConnections.iterator(); iterator.hasNext();) {
	
	                        IConnection incomingConnection = (IConnection) iterator.next();
	                        boolean isLocalConnection = incomingConnection.getContextHandle().sameItemId(local.getContextHandle());
	                        // The result depends only on local, so it is the same for every
	                        // iteration over this workspace's connections.
	                        boolean localCollabExists = FlowTableUtil.hasCollaboration(local, local);
	                        if (isLocalConnection && !localCollabExists) {
	                            // The local workspace connection, and no local->local collaboration defined, skip this connection.
	                            continue;
	                        }
	                        // Pair the incoming connection with the local workspace as the outgoing side
	                        flows.add(new Collaboration(incomingConnection, local));
	                    }
	                    
	                    // Third pass: each leftover outgoing target is paired with local as the
	                    // incoming side; in the example, C yields (local, C).
	                    for (Iterator iterator = outgoingConnections.iterator(); iterator.hasNext();) {
	                      
	                        IConnection outgoingConnection = (IConnection) iterator.next();
	                        boolean isLocalConnection = outgoingConnection.getContextHandle().sameItemId(local.getContextHandle());
	                        boolean localCollabExists = FlowTableUtil.hasCollaboration(local, local);
	                        if (isLocalConnection && !localCollabExists) {
	                            // The local workspace connection, has no local->local outgoing collaboration, skip this connection.
	                            continue;
	                        }
	                        // Pair the outgoing connection with the local workspace as the incoming side
	                        flows.add(new Collaboration(local, outgoingConnection));
	                    }
	                    
	                } else {
	                    // Default mode uses the workspace's own incoming and outgoing
	                    // collaboration. When either cached connection is null, no flow is added,
	                    // so create produces no syncs for this workspace.
	                    WorkspaceCollaboration collaboration = ComponentCollaborationUtil.getWorkspaceCollaboration(local, convert.newChild(3));
	                    IConnection incommingConnection = collaboration.getIncomingCollaboration().getCachedConnection();
	                    IConnection outgoingConnection = collaboration.getOutgoingCollaboration().getCachedConnection();
	                    
	                    if (incommingConnection != null && outgoingConnection != null) {
	                        flows.add(new Collaboration(incommingConnection, outgoingConnection));
	                    }
	                }
	                // The list is stored even when empty, so create still runs for the workspace
	                // and refreshes its local connection.
	                if (flows != null) {
	                    collaborations.put(local, flows);
	                }
	                // The local workspace and both sides of every flow that are workspace
	                // connections join the set refreshed by the cache; other connection kinds are
	                // left out.
	                allConnections.add(local);
	                for (Iterator iterator = flows.iterator(); iterator.hasNext();) {
	                    Collaboration c = (Collaboration) iterator.next();
	                    if (c.getIncoming() instanceof IWorkspaceConnection) {
	                        allConnections.add((IWorkspaceConnection)c.getIncoming());
	                    }
	                    if (c.getOutgoing() instanceof IWorkspaceConnection) {
	                        allConnections.add((IWorkspaceConnection)c.getOutgoing());
	                    }
	                }
	            }
	            
	            // A single cache is refreshed once over every gathered connection and then shared
	            // by all create calls, which refresh individual connections again through it.
	            QueryCache cache = new QueryCache();
	            cache.refresh(allConnections, convert.newChild(1));
	            
	            // One tick per workspace's create call.
	            convert.setWorkRemaining(collaborations.entrySet().size());
	            
	            Iterator itr = collaborations.entrySet().iterator();
	            while (itr.hasNext()) {
	                Map.Entry<IWorkspaceConnection, List<Collaboration>> entry = (Entry<IWorkspaceConnection, List<Collaboration>>) itr.next();
	                // HashMap order is unspecified, so newSyncs may come out in any workspace
	                // order; the diff below compares by equals and does not depend on order.
	                newSyncs.addAll(create(entry.getKey(), entry.getValue(), allFlows, cache, convert.newChild(1)));
	            }
	            
	            // see which old syncs are no longer wanted
	            for (int i = 0; i < oldSyncs.length; i++) {
	                boolean removed = true;
	                for (ComponentSyncInfo info : newSyncs) {
	                    if (oldSyncs[i].equals(info)) {
	                        removed = false;
	                        break;
	                    }
	                }
	                if (removed) remove( oldSyncs[i] );
	            }
	            // see which new syncs are not already in the list
	            for (ComponentSyncInfo info : newSyncs) {
	                boolean added = true;
	                for (int i = 0; i < oldSyncs.length; i++) {
	                    if (info.equals(oldSyncs[i])) {
	                        added = false;
	                        break;
	                    }
	                }
	                if (added) add( info );
	            }
	        } finally {
	            // In a finally so the caller's monitor is finished whether the collaboration
	            // gathering and diff complete, return early or throw.
	            monitor.done();
	        }
    	}

        // Reached only when update runs to the end, not after the early return or an exception.
        if (ModelUtil.TRACE_REFRESH) {
        	ModelUtil.logEnd("ComponentSyncManager.update", begin); //$NON-NLS-1$
        }
    }
    
    /**
     * Replace the specified mappings
     * @param oldInfo2NewInfo
     */
    public void replace(final Map<ComponentSyncInfo, ComponentSyncInfo> oldInfo2NewInfo) {
        // Holding the set's monitor makes each remove and add pair a single step for other
        // synchronized readers. Only mappings whose old key is present are replaced, and no events
        // are queued for them.
        synchronized(componentSyncs) {
            Iterator<Entry<ComponentSyncInfo, ComponentSyncInfo>> itr = oldInfo2NewInfo.entrySet().iterator();
            while (itr.hasNext()) {
                Entry<ComponentSyncInfo, ComponentSyncInfo> entry = itr.next();
                if (componentSyncs.remove(entry.getKey())) {
                    componentSyncs.add(entry.getValue());
                }
            }
        }
    }
    
    /**
     * A snapshot taken under the set's monitor; update diffs against such a snapshot, so later
     * changes to the set do not affect that run.
     */
    public ComponentSyncInfo[] getComponentSyncs() {
        synchronized (componentSyncs) {
            return (ComponentSyncInfo[])componentSyncs.toArray(new ComponentSyncInfo[componentSyncs.size()]);
        }
    }
    
    void add(ComponentSyncInfo info) {
        try {
            acquire();
            // An event is queued only when the set did not already contain an equal sync.
            if (componentSyncs.add(info)) {
                queueEvent( new PropertyChangeEvent( this, "com.ibm.team.repository.PropertyAdd", this, "componentSyncs", null, info)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            release();
        }
    }
    
    void remove(ComponentSyncInfo info) {
        try {
            acquire();
            // An event is queued only when an equal sync was actually removed.
            if (componentSyncs.remove(info)) {
                queueEvent( new PropertyChangeEvent( this, "com.ibm.team.repository.PropertyRemove", this, "componentSyncs", info, null)); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } finally {
            release();
        }        
    }  
    
    /**
     * Builds the syncs for one local workspace from its collaborations, using the cache that
     * update has already refreshed. Component fetch failures propagate as TeamRepositoryException
     * and abort the whole update.
     */
    List<ComponentSyncInfo> create(IWorkspaceConnection local, List<Collaboration> collaborations, boolean allFlows, QueryCache cache,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Two ticks at first: one for refreshing the local workspace. The budget is then reset per
        // collaboration and per component.
        SubMonitor convert = SubMonitor.convert(monitor, 2 );
        if (local instanceof IWorkspaceConnection) {
            try {
                // Connectivity, login and permission failures are swallowed so syncs can still be
                // built from whatever the cache holds. Only an unknown host is logged.
                cache.refresh( (IWorkspaceConnection) local, convert.newChild(1) );
            } catch (HostUnknownException e) {
                StatusUtil.log( this, e );
            } catch (NotLoggedInException e) {
                // Do nothing, not logged in
            } catch (ConnectionException e) {
                // Do nothing, cannot connect to the repository
            } catch (PermissionDeniedException e) {
                // Do nothing, no access to remote
            }
        }
        
        List<ComponentSyncInfo> result = new ArrayList<ComponentSyncInfo>();
        
        // Six ticks per collaboration at first; inside each collaboration the budget is reset
        // again to four per fetched component.
        convert.setWorkRemaining(collaborations.size() * 6);      
        
        // The local workspace's components are fetched once, on the first collaboration, and
        // reused. localComps holds them by item id and loses each one that gets a sync, so the
        // leftovers can receive self-syncs at the end.
        List<IComponent> componentsInLocalWorkspace = null;
        Map<UUID, IComponent> localComps = new HashMap<UUID, IComponent>();
        
        for (Iterator iterator = collaborations.iterator(); iterator.hasNext();) {
            Collaboration collaboration = (Collaboration) iterator.next();
            IConnection incomingCollaboration = collaboration.getIncoming();
        
            // only try to refresh real workspaces, historical snapshots shouldn't be cached
            // since we don't refresh them we also cannot get their scope(s)!
            if (local != incomingCollaboration && 
                    incomingCollaboration instanceof IWorkspaceConnection) {
                // Uses identity, so the incoming side is skipped only when it is the very same
                // local connection object, which was refreshed above.
                try {
                    cache.refresh( (IWorkspaceConnection) incomingCollaboration, convert.newChild(1));
                } catch (HostUnknownException e) {
                    StatusUtil.log( this, e );
                } catch (NotLoggedInException e) {
                    // Do nothing, not logged in
                } catch (ConnectionException e) {
                    // Do nothing, cannot connect to the repository
                } catch (PermissionDeniedException e) {
                    // Do nothing, no access to remote
                }
            }
            IConnection outgoingCollaboration = collaboration.getOutgoing();
            
            // Ensure local sandbox is not included here if incoming and outgoing synthetic collaboration are the same.
            if (!collaboration.isIncomingOutgoingSame() && 
                    (local != outgoingCollaboration) && 
            		(outgoingCollaboration instanceof IWorkspaceConnection)) {
                // Refreshed only when it differs from the incoming side, so a first-pass (B, B)
                // pair refreshes B once, and only when it is neither the local connection object
                // nor a non-workspace connection.
                try {
                    cache.refresh( (IWorkspaceConnection) outgoingCollaboration, convert.newChild(1) );
                } catch (HostUnknownException e) {
                    StatusUtil.log( this, e );
                } catch (NotLoggedInException e) {
                    // Do nothing, not logged in
                } catch (ConnectionException e) {
                    // Do nothing, cannot connect to the repository
                } catch (PermissionDeniedException e) {
                    // Do nothing, no access to remote
                }
            }
            
            // Component lists of the local workspace and of both remote sides; their elements are
            // treated as IComponentHandle below.
            List localComponents = ModelUtil.getComponents( local );
            List remoteIncomingComponents = ModelUtil.getComponents( incomingCollaboration );
            List remoteOutgoingComponents = ModelUtil.getComponents( outgoingCollaboration );
            
            Collection incomingComponentScopes = null;
            if (incomingCollaboration instanceof IWorkspaceConnection) {
                // The flow table's component scopes for that remote workspace; an empty collection
                // means the flow is not scoped and is stored as null.
                Collection scopes = local.getFlowTable().getComponentScopes(((IWorkspaceConnection)incomingCollaboration).getResolvedWorkspace());
                if (!scopes.isEmpty()) {
                    incomingComponentScopes = scopes;
                }
            }
            
            Collection outgoingComponentScopes = null;
            if (outgoingCollaboration instanceof IWorkspaceConnection) {
                Collection scopes = local.getFlowTable().getComponentScopes(((IWorkspaceConnection)outgoingCollaboration).getResolvedWorkspace());
                if (!scopes.isEmpty()) {
                    outgoingComponentScopes = scopes;
                }
            }
            
            // Every local component is kept, whether or not any remote side has it.
            List<IComponentHandle> locals = new ArrayList<IComponentHandle>();
            List<IComponentHandle> remoteIncomingOnly = new ArrayList<IComponentHandle>();
            List<IComponentHandle> remoteOutgoingOnly = new ArrayList<IComponentHandle>();
            
            Iterator iLocalComponents = localComponents.iterator();
            while (iLocalComponents.hasNext()) {
                IComponentHandle handle = (IComponentHandle) iLocalComponents.next();
                    locals.add(handle);
            }
            Iterator iRemoteComponents = remoteIncomingComponents.iterator();
            while (iRemoteComponents.hasNext()) {
                IComponentHandle handle = (IComponentHandle) iRemoteComponents.next();
                // A remote incoming component is kept only if it is in scope, is not already
                // local, and has no sync state. For example, with scopes {X, Y} and local {X},
                // incoming {X, Y, Z} leaves just Y, provided Y has no sync state.
                if( incomingComponentScopes != null && !sameItemId( incomingComponentScopes, handle ) ) continue; // If we are scoping this list and this component isn't part of it, don't add it
                if (sameItemId(locals, handle)) continue; // already in the local list, don't add it
                if (ComponentFlowUtil.hasComponentSyncState(incomingCollaboration, local, handle)) continue;
                remoteIncomingOnly.add(handle);
            }
            
            Iterator iRemoteOutgoingComponents = remoteOutgoingComponents.iterator();
            while (iRemoteOutgoingComponents.hasNext()) {
                IComponentHandle handle = (IComponentHandle) iRemoteOutgoingComponents.next();
                if( outgoingComponentScopes != null && !sameItemId( outgoingComponentScopes, handle ) ) continue; // If we are scoping this list and this component isn't part of it, don't add it
                if (sameItemId(locals, handle)) continue; // already in the local list, don't add it
                // Unlike the incoming list, an outgoing-only component is kept only when it does
                // have sync state with local.
                if (ComponentFlowUtil.hasComponentSyncState(outgoingCollaboration, local, handle)) {
                    remoteOutgoingOnly.add(handle); 
                } // else already decided on incoming, incoming and outgoing should be the same
            }
                        
            List<IComponent> allComponents = new ArrayList<IComponent>();
            if (componentsInLocalWorkspace == null) {
                // Fetched from the local repository; null entries are skipped both here and in the
                // component loop below.
                componentsInLocalWorkspace = local.teamRepository().itemManager().fetchCompleteItems(locals, 0, convert.newChild(1));
                // populate the local component map
                for (IComponent comp : componentsInLocalWorkspace) {
                    if (comp != null) {
                        localComps.put(comp.getItemId(), comp);
                    }
                }
            }
            // The list holds local components first, then incoming-only components fetched from
            // the incoming side's repository, then outgoing-only ones from the outgoing side's
            // repository.
            allComponents.addAll(componentsInLocalWorkspace);
            allComponents.addAll(incomingCollaboration.teamRepository().itemManager().fetchCompleteItems(remoteIncomingOnly, 0, convert.newChild(1)));
            allComponents.addAll(outgoingCollaboration.teamRepository().itemManager().fetchCompleteItems(remoteOutgoingOnly, 0, convert.newChild(1)));
       
        
            // Four ticks per component: two for choosing the connections and one for each of the
            // two refreshConnection calls.
            convert.setWorkRemaining( 4 * allComponents.size() );
            
            Iterator iAllComponents = allComponents.iterator();
            while (iAllComponents.hasNext()) {
                IComponent comp = (IComponent) iAllComponents.next();
                if (comp == null) continue;
        
                ConnectionFacade remoteIncoming = null;
                ConnectionFacade remoteOutgoing = null;
                
                if (allFlows) {
                    
                    // If outgoing == local, then we only do self collaboration. If a local/local collaboration does not exist, 
                    // we expect that both local changes and flow-to-self components are the same, and hence this case should have already decided if the changes
                    // should be pulled. If it was a selfOnly sync we would have created the ComponentSyncInfo.
                    final boolean isIncomingOnlyCollaboration = outgoingCollaboration.getContextHandle().sameItemId(local.getContextHandle());
                    final boolean isRemoteIncomingAddition = sameItemId(remoteIncomingOnly, comp.getItemHandle());
                    final boolean hasComponentSyncState = ComponentFlowUtil.hasComponentSyncState(incomingCollaboration, local, comp);
                    // When the outgoing side is the local workspace itself, a component is skipped
                    // unless it is a new incoming component or has sync state with the incoming
                    // side. Skipped local components stay in localComps and can still get a
                    // self-sync.
                    if (isIncomingOnlyCollaboration && !isRemoteIncomingAddition && !hasComponentSyncState) {
                        continue;
                    }
                    
                    IComponentHandle handle = (IComponentHandle) comp.getItemHandle();
                    boolean isCollaborationScoped = incomingComponentScopes != null || outgoingComponentScopes != null;
                    boolean isComponentScopedInCollaboration = (incomingComponentScopes != null && sameItemId( incomingComponentScopes, handle))
                        || (outgoingComponentScopes != null && sameItemId( outgoingComponentScopes, handle )) ;
                    
                    // With no scopes on either side every component gets facades. With scopes, the
                    // component must be in at least one of them. For example, incoming scopes {X}
                    // and no outgoing scopes give X facades and leave Y with none.
                    boolean createSync = isCollaborationScoped ? isComponentScopedInCollaboration : true;
                    
                    if (createSync) {
                        remoteIncoming = new ConnectionFacade(incomingCollaboration);
                        remoteOutgoing = new ConnectionFacade(outgoingCollaboration);
                    }
                    
                    // Stands in for the two ticks the default branch gives to its per-component
                    // lookups.
                    convert.worked(2);
                    
                } else {
                    // Per-component lookup of the incoming and outgoing connections, given the
                    // workspace-level collaboration as the default.
                    remoteIncoming = ComponentCollaborationUtil.getComponentIncomingCollaborationConnection(
                            local, comp, new ConnectionFacade(incomingCollaboration), convert.newChild(1));
                    
                    remoteOutgoing = ComponentCollaborationUtil.getComponentOutgoingCollaborationConnection(
                            local, comp, new ConnectionFacade(outgoingCollaboration), convert.newChild(1));
                    
                    // Scoping is applied only when both lookups returned the workspace-level
                    // default. A component outside a side's scope has that side replaced by a
                    // facade on the local workspace, while per-component overrides are left as
                    // returned.
                    if (remoteIncoming.describesConnection(incomingCollaboration) &&
                        remoteOutgoing.describesConnection(outgoingCollaboration)) { // if default flow change to scoping
                        if (incomingComponentScopes != null && !sameItemId( incomingComponentScopes, comp)) {
                            // The component comp is not in the set of scoped components. 
                            // This is not a valid component to use in the remote collaboration.
                            remoteIncoming = new ConnectionFacade(local); // If the component isn't in scope, remove it.
                        }
                        if (outgoingComponentScopes != null && !sameItemId( outgoingComponentScopes, comp)) {
                            // The component comp is not in the set of scoped components. 
                            // This is not a valid component to use in the remote collaboration.
                            remoteOutgoing = new ConnectionFacade(local); // If the component isn't in scope, remove it.
                        }
                    }
                }
                    
                // Null facades are ignored by refreshConnection, so the scoped-out all-flows case
                // costs no lookup.
                refreshConnection(remoteIncoming, cache, convert.newChild(1));
                refreshConnection(remoteOutgoing, cache, convert.newChild(1));
            
                // In the all-flows branch both facades are null whenever createSync was false, so
                // such a component gets no sync and, if local, stays in localComps.
                if (remoteIncoming == null  && remoteOutgoing == null) continue; // No point creating a sync for NO possible sync
                
                // Removing from localComps is a no-op for remote-only components, which were never
                // in that map.
                result.add( new ComponentSyncInfo(comp, local, remoteIncoming, remoteOutgoing) );
                // Remove it from the map, since we have created a sync for it already.
                localComps.remove(comp.getItemId());
            }
        
        }
        // In all-flows mode, local components that no collaboration gave a sync get one with local
        // on both sides. For example, with local {P, Q} where only P got a sync, Q gets a
        // local-to-local sync. In default mode such leftovers get none.
        if (allFlows && !localComps.isEmpty()) {
            // create a sync from the current workspace to itself, these are the remaining components for which local changes were not pulled
            
            for (Entry<UUID,IComponent> entry : localComps.entrySet()) {
                result.add(new ComponentSyncInfo(entry.getValue(), local, new ConnectionFacade(local), new ConnectionFacade(local)));
            }
            
        }
        return result;
    }
    
    /**
     * Resolves the facade to a connection and refreshes it in the cache when it is a workspace,
     * using two ticks either way. All TeamRepositoryExceptions are caught, so one bad connection
     * never stops create's component loop.
     */
    void refreshConnection( ConnectionFacade connectionDescriptor, QueryCache cache, SubMonitor progress ) {
        if (connectionDescriptor == null) {
            return;
        }
        try {
            IConnection remote = connectionDescriptor.getConnection( progress.newChild(1));
            if (remote instanceof IWorkspaceConnection) {
                cache.refresh( (IWorkspaceConnection) remote, progress.newChild(1) );
            } else {
                // Keeps the tick count equal to the workspace path when the connection is not a
                // workspace, such as a snapshot.
                progress.worked(1);
            }
        } catch (HostUnknownException e) {
            StatusUtil.log( this, e );
        } catch (NotLoggedInException e) {
            // Do nothing, not logged in
        } catch (ConnectionException e) {
            // Do nothing, cannot connect to the repository
        } catch (ItemNotFoundException e) {
            // Do nothing, nothing to refresh
        } catch (PermissionDeniedException e) {
            // Do nothing, no access to remote
        } catch (TeamRepositoryException e) {
            // The specific exceptions above are caught first, so this clause logs only the
            // remaining repository failures.
            StatusUtil.log( this, e );
        } 
    }
    
    
        
    /**
     * Linear scan by item id over any collection whose elements are IItemHandle; it returns false
     * for an empty collection and expects a non-null handle.
     */
    static boolean sameItemId( Collection handles, IItemHandle handle ) {
        for (Iterator iter = handles.iterator(); iter.hasNext();) {
            IItemHandle h = (IItemHandle) iter.next();
            if (handle.sameItemId(h)) return true;
        }
        return false;
    }
    
    /**
     * Brings the loaded map in line with the manager's active workspaces: inactive ones are
     * unloaded first, then active ones not yet loaded get a connection. Workspaces already loaded
     * are not refetched.
     */
    void updateWorkspaceConnections(IProgressMonitor monitor) {
        
        // Without a manager the monitor is finished and the loaded set is left unchanged.
        if (manager == null) {
        	monitor.done();
        	return;
        }
        IWorkspaceHandle[] activeWorkspaces = manager.getActiveWorkspaces();
        // Three ticks per active workspace, matching the three-tick budget each helper sets on
        // this shared monitor.
        SubMonitor convert = SubMonitor.convert( monitor, activeWorkspaces.length * 3);      

        // Unload any inactive loaded workspaces
        for (IWorkspaceConnection wc : getLoadedWorkspaces()) {
            // Iterates a copy from getLoadedWorkspaces, so unload can remove map entries during
            // the loop.
            if (!manager.isActive(wc.getResolvedWorkspace())) {
                unload( wc );
            }
        }
    
        for (IWorkspaceHandle workspace : activeWorkspaces) {
            if (loadedWorkspaces.get(workspace.getItemId()) == null) {
                // A workspace whose repository is not logged in is skipped, and is tried again on
                // the next update once the repository is logged in.
                ITeamRepository repo = (ITeamRepository) workspace.getOrigin();
                if (!repo.loggedIn()) continue;
                
                if (manager.isWorkspaceTracked(workspace))
                {
                	// Tracked workspaces are loaded twice, first with the incoming and then with
                	// the outgoing collaboration. The second load replaces the first map entry and
                	// queues its own add event.
                	updateWorkspaceConnections(workspace, repo, true, convert );
                	updateWorkspaceConnections(workspace, repo, false, convert );
                } 
                else 
                {
                	// Untracked workspaces are loaded through the untracked connection lookup with
                	// no collaboration at all.
                	updateWorkspaceConnectionsUntracked(workspace, repo, convert);
                }
            }
        }
    }

    /**
     * Refresh the connections off the specified untracked workspace
     * @param workspace
     * @param repo
     * @param progress
     */
    private void updateWorkspaceConnectionsUntracked(IWorkspaceHandle workspace, ITeamRepository repo, SubMonitor progress) {
        
        if (ModelUtil.TRACE_REFRESH) ModelUtil.log("ComponentSyncManager.updateWorkspaceConnectionsUntracked()"); //$NON-NLS-1$

        // Three ticks: one for the connection lookup, one after loading, and the finally finishes
        // any remainder.
        progress = SubMonitor.convert(progress, 3 );

        IWorkspaceConnection wc = null;

        try {
            wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnectionUntracked( workspace, progress.newChild(1) );

            // A null collaboration marks the workspace as loaded without any remote side in the
            // queued event.
            load(wc, null );
            progress.worked(1);
        } 
        catch (NotLoggedInException e) 
        {
        	// Do nothing, user is not logged in
        } 
        catch (TeamRepositoryException e) 
        {
        	// Any other repository failure is logged and leaves the workspace unloaded, so the
        	// next update retries it.
        	StatusUtil.log( this, e );
        	return;
        } 
        finally 
        {
            progress.done();
        }	
	}

	/**
	 * Loads a tracked workspace with its incoming or outgoing collaboration connection, depending
	 * on the incoming flag.
	 */
	private void updateWorkspaceConnections(IWorkspaceHandle workspace, ITeamRepository repo, boolean incoming, SubMonitor progress) {
        
        if (ModelUtil.TRACE_REFRESH) ModelUtil.log("ComponentSyncManager.updateWorkspaceConnections(): "+ (incoming ? "incoming" : "outgoing")); //$NON-NLS-1$ //$NON-NLS-2$

        progress = SubMonitor.convert(progress, 3 );

        IWorkspaceConnection wc = null;

        try {
            // The connection is fetched first; if the collaboration lookup then fails, wc is
            // already set and the catch blocks can still load it.
            wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection( workspace, progress.newChild(1) );

            IConnection collaboration = null;
            if (incoming) {
                collaboration = ComponentCollaborationUtil.getWorkspaceIncomingCollaborationConnection(wc, progress.newChild(1));    
            } else {
                collaboration = ComponentCollaborationUtil.getWorkspaceOutgoingCollaborationConnection(wc, progress.newChild(1));
            }
            
            // The event carries this direction's collaboration, so listeners see separate add
            // events for the incoming and outgoing sides.
            load(wc, collaboration );

            progress.worked(1);

        } catch (PermissionDeniedException e) {
            // When the workspace was fetched but its collaboration was denied, the workspace is
            // still loaded without a remote. When the workspace itself was denied, the manager
            // revalidates its workspaces instead.
            if (wc != null) {
            	load(wc, null );
            	return;
            } 
            // the workspace could not be fetched, revalidate the workspaces
            // to see if it was deleted
            manager.validateWorkspaces(progress.newChild(1));
        } catch (NotLoggedInException e) {
            // Do nothing, user is not logged in
            if (wc != null) {
            	// also load this workspace, we won't update it though
                // since we don't have a collaboration other than itself incoming
            	load(wc, null );
            }            
        } catch (ItemNotFoundException e) {
            // A workspace that no longer exists leads the manager to revalidate its workspace
            // list, and nothing is loaded for it.
            manager.validateWorkspaces(progress.newChild(1));
        } catch (TeamRepositoryException e) {
           // Other repository failures are logged, and the workspace stays unloaded until a later
           // update.
           StatusUtil.log( this, e );
        } finally {
            progress.done();
        }
	}


	/**
	 * Returns null when no connection is loaded for that workspace's item id.
	 */
	public IWorkspaceConnection getLoadedWorkspace(IWorkspaceHandle workspace) {
		return loadedWorkspaces.get(workspace.getItemId());
	}
    
}
