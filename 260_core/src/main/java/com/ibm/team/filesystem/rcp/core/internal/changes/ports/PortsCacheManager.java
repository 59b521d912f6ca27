package com.ibm.team.filesystem.rcp.core.internal.changes.ports;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PendingPortsContainerNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortNodesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.PortsNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Maintains a cache of the current ports and pending ports of components in workspaces.
 */
public class PortsCacheManager extends EventSource {

    /**
     * Event id specifying that the ports cache has been updated.
     */
    public final static String PORTS_CACHE_UPDATED = "PORTS_CACHE_UPDATED"; //$NON-NLS-1$

    private static PortsCacheManager INSTANCE = null;

    private PortsCache fPortsCache;
    /**
     * This lock guards only reads and swaps of the fPortsCache reference. The cache's contents are
     * guarded by the synchronized methods of PortsCache.
     */
    private final Object fPortsCacheMutex = new Object();
    private PortCacheUpdateJob fPortsCacheUpdateJob;
    
    private final AtomicBoolean fUpdatingCache = new AtomicBoolean(false);
    
    /**
     * Returns a singleton instance of the class.
     * @return singleton instance.
     */
    public synchronized static PortsCacheManager getInstance() {
    	// getInstance is a synchronized static method, so this check and creation run under the
    	// class lock, and repeated calls return the same instance.
    	if (INSTANCE == null) {
	        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
	        	ModelUtil.log("\nPortsCacheManager#getInstance --> new PortsCacheManager() - The call stack is shown below:", true); //$NON-NLS-1$
	        }
	        INSTANCE = new PortsCacheManager();
    	}
        return INSTANCE;
    }

    public PortsCacheManager() {
        fPortsCache = new PortsCache();
        fPortsCacheUpdateJob = new PortCacheUpdateJob(Messages.PortsCacheManager_CACHE_UPDATE_JOB_NAME);
    }
    
    /**
     * Contains the port nodes of the cache.
     * 
     * The higher level cache stores data by using Team Repositories as a key. Each value stored is a reference
     * to the second level cache. A second level of cache maps workspaces to component port nodes. 
     * 
     */
    public class PortsCache {
    	
    	/*
    	 * Map of repository to a second cache level
    	 */
    	private Map<ITeamRepository, Map<UUID, CachedWorkspaceToPortNodeMap>> fRepoToWorkspaces;

    	public PortsCache() {
    		fRepoToWorkspaces = new HashMap<ITeamRepository, Map<UUID, CachedWorkspaceToPortNodeMap>>();
    	}

    	/**
    	 * Fetches a single {@link PortsNode} object from the cache based on supplied values
    	 * 
    	 * @param repo
    	 * @param workspaceHandle
    	 * @param componentHandle
    	 * @return {@link PortsNode}
    	 * 			A PortsNode, or null if no nodes are available for specific workspace and component
    	 */
    	public synchronized PortsNode getPortsNode(ITeamRepository repo, IWorkspaceHandle workspaceHandle,
    			IComponentHandle componentHandle) {
    		PortsNode portsNode = null;
    		CachedWorkspaceToPortNodeMap portNodesInWorkspace = getPortsCacheWorkspace(repo, workspaceHandle);
    		if (portNodesInWorkspace != null) {
    			portsNode = portNodesInWorkspace.getPortsNode(workspaceHandle, componentHandle); 
    		}
			return portsNode;
    	}


    	/**
    	 * Processes and stores new port nodes
    	 * @param portsNode
    	 * 			The new port node to be stored
    	 */
    	public synchronized void addPortsNodeToCache(PortsNode portsNode) {
    		// Extract values from newly created portNode
    		ITeamRepository repo = portsNode.getRepository();
    		IWorkspaceConnection workspace = portsNode.getWorkspaceConnection();
    		IComponent component = portsNode.getComponent();
    		
    		Map<UUID, CachedWorkspaceToPortNodeMap> repoToWorkspacesMap = fRepoToWorkspaces.get(repo);
    		// Maps are created lazily and stored by the put calls below, which also register newly
    		// created maps.
    		if (repoToWorkspacesMap == null) {
    			repoToWorkspacesMap = new HashMap<UUID, CachedWorkspaceToPortNodeMap>();
    		}

    		// Workspaces are keyed by the resolved workspace item id. Lookups and removals use
    		// workspaceHandle.getItemId(), so the handle passed must refer to the same item.
    		CachedWorkspaceToPortNodeMap workspaceToPortNodeMap = repoToWorkspacesMap.get(workspace.getResolvedWorkspace().getItemId());
    		if (workspaceToPortNodeMap == null) {
    			workspaceToPortNodeMap = new CachedWorkspaceToPortNodeMap(repo);
    		}
    		
			// A node already cached for the same component is replaced by the new one.
			workspaceToPortNodeMap.addPortNodeToCache(portsNode);

			// Store nodes now that they are updated
			repoToWorkspacesMap.put(workspace.getResolvedWorkspace().getItemId(), workspaceToPortNodeMap);
			fRepoToWorkspaces.put(repo, repoToWorkspacesMap);

			if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
				ModelUtil.log(NLS.bind("PortsCache#addPortsNodeToCache : Component \"{0}\" ({1}) in workspace \"{2}\" ({3})", //$NON-NLS-1$
						new String[] { component.getName(), component.getItemId().getUuidValue(), workspace.getName(), workspace.getResolvedWorkspace()
						.getItemId().getUuidValue() })); 
			}
    	}
    	
    	/**
    	 * Remove the cache data for a particular workspace and all components contained in the workspace.
    	 * 
    	 * @param repo
    	 * @param workspaceHandle
    	 */
    	public synchronized void removePortCache(ITeamRepository repo, IWorkspaceHandle workspaceHandle) {
    		boolean cacheDataRemoved = false;
    		
    		Map<UUID, CachedWorkspaceToPortNodeMap> workspaceToPortNodeMap = fRepoToWorkspaces.get(repo);
    		if (workspaceToPortNodeMap != null) {
        		workspaceToPortNodeMap.remove(workspaceHandle.getItemId());
        		// The repository entry is dropped once it holds no workspaces, so later lookups
        		// find null rather than an empty map.
        		if (workspaceToPortNodeMap.size() == 0 && fRepoToWorkspaces.containsKey(repo)) {
        			fRepoToWorkspaces.remove(repo);
        			cacheDataRemoved = true;
        		}
    		}
    		
    		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
    			if (cacheDataRemoved) {
    				ModelUtil.log(NLS.bind("PortsCache#removePortCache : Removed all port cache data for the workspace ({0})", //$NON-NLS-1$
    						new String[] { workspaceHandle.getItemId().getUuidValue() })); 
    			}
    			else {
    				ModelUtil.log(NLS.bind("PortsCache#removePortCache : Nothing to remove. Port cache data did not exist for the workspace ({0})", //$NON-NLS-1$
    						new String[] { workspaceHandle.getItemId().getUuidValue() })); 
    			}
    		}
    	}
    	
    	/**
    	 * Remove cache data for the supplied component in the supplied workspace.
    	 * 
    	 * @param repo
    	 * @param workspaceHandle
    	 * @param componentHandle
    	 */
    	public synchronized void removePortCache(ITeamRepository repo, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle) {
    		boolean cacheDataRemoved = false;
    		
    		Map<UUID, CachedWorkspaceToPortNodeMap> workspaceToPortNodeMap = fRepoToWorkspaces.get(repo);
    		if (workspaceToPortNodeMap != null) {
    			CachedWorkspaceToPortNodeMap workspaceToPortNode = workspaceToPortNodeMap.get(workspaceHandle.getItemId());
    			if (workspaceToPortNode != null) {
    				if (workspaceToPortNode.getPortsNode(workspaceHandle, componentHandle) != null) {
    					workspaceToPortNode.removePortsNode(workspaceHandle, componentHandle);
    					cacheDataRemoved = true;
    				}
    				// removePortsNode already drops an emptied component map, so this test fails
    				// once the workspace's last component is gone. The empty workspace and
    				// repository levels are then pruned as well.
    				if (!workspaceToPortNode.containsPortNodes(workspaceHandle)) {
    					workspaceToPortNodeMap.remove(workspaceHandle.getItemId());
    					if (workspaceToPortNodeMap.size() == 0) {
    						fRepoToWorkspaces.remove(repo);
    					}
    				}
    			}
    		}
    		
    		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
    			if (cacheDataRemoved) {
    				ModelUtil.log(NLS.bind("PortsCache#removePortCache : Removed port cache data for the component ({0}) in workspace ({1})", //$NON-NLS-1$
    						new String[] { componentHandle.getItemId().getUuidValue(), workspaceHandle.getItemId().getUuidValue() })); 
    			}
    			else  {
    				ModelUtil.log(NLS.bind("PortsCache#removePortCache : Nothing to remove. Port cache data did not exist for the component ({0}) in workspace ({1})", //$NON-NLS-1$
    						new String[] { componentHandle.getItemId().getUuidValue(), workspaceHandle.getItemId().getUuidValue() })); 
    			}
    		}
    	}
    	
    	/**
    	 * Get a copy of all ({@link PortsNode}) data
    	 * @return new PortsCache
    	 */
    	public synchronized PortsCache copy() {
    		PortsCache newCache = new PortsCache();
    		// The HashMap copy constructor copies only the top level. setValue on entries of that
    		// copy replaces the nested maps in the copy without touching this cache.
    		Map<ITeamRepository, Map<UUID, CachedWorkspaceToPortNodeMap>> copiedCacheData = new HashMap<ITeamRepository, Map<UUID, CachedWorkspaceToPortNodeMap>>(fRepoToWorkspaces);
    		for (Map.Entry<ITeamRepository, Map<UUID, CachedWorkspaceToPortNodeMap>> entry : copiedCacheData.entrySet()) {
    			entry.setValue(new HashMap<UUID, CachedWorkspaceToPortNodeMap>(entry.getValue()));
    			//copy second level of the original cache
    			for (Map.Entry<UUID, CachedWorkspaceToPortNodeMap> subCacheEntry : entry.getValue().entrySet()) {
    				subCacheEntry.setValue(subCacheEntry.getValue().copy());
    			}
    		}
    		newCache.fRepoToWorkspaces = copiedCacheData;
    		return newCache;
    	}
    	
    	
    	private CachedWorkspaceToPortNodeMap getPortsCacheWorkspace(ITeamRepository repo, IWorkspaceHandle workspaceHandle) {
    		CachedWorkspaceToPortNodeMap workspace = null;		
			Map<UUID, CachedWorkspaceToPortNodeMap> uuidToWorkspace = fRepoToWorkspaces.get(repo);
			if (uuidToWorkspace != null) {
				workspace = uuidToWorkspace.get(workspaceHandle.getItemId());
			}
			return workspace;
    	}

    }
    
    /*
     * Maps a workspace to components. A component is mapped to a Ports node.
     */
    private class CachedWorkspaceToPortNodeMap {
    	/**
    	 * This is the repository every stored node must belong to. addPortNodeToCache asserts it,
    	 * so a node from another repository fails rather than being filed under the wrong key.
    	 */
    	private ITeamRepository fRepo;
    	private Map<UUID, Map<UUID, PortsNode>> fWorkspacesToPortNode;
    	
    	public CachedWorkspaceToPortNodeMap(ITeamRepository repo) {
        	Assert.isNotNull(repo);
        	fWorkspacesToPortNode = new HashMap<UUID, Map<UUID, PortsNode>>();
        	fRepo = repo;
    	}
    	
    	public CachedWorkspaceToPortNodeMap copy() {
        	CachedWorkspaceToPortNodeMap newCache = new CachedWorkspaceToPortNodeMap(fRepo);
        	// Each inner component map is copied too, while the PortsNode values are shared by
        	// both copies.
        	Map<UUID, Map<UUID, PortsNode>> copiedCacheData = new HashMap<UUID, Map<UUID, PortsNode>>(fWorkspacesToPortNode);
        	for (Map.Entry<UUID, Map<UUID, PortsNode>> entry : copiedCacheData.entrySet()) {
        		entry.setValue(new HashMap<UUID, PortsNode>(entry.getValue()));
        	}
        	newCache.fWorkspacesToPortNode = copiedCacheData;
        	return newCache;
    	}
    	
    	/**
    	 * Search for cached port nodes based on supplied values
    	 * 
    	 * @param workspaceHandle
    	 * @param componentHandle
    	 * @return PortsNode 
    	 * 			null if node is not found.
    	 */
    	public PortsNode getPortsNode(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle) {
			PortsNode portNode = null;
			Map<UUID, PortsNode> uuidToPortNode = fWorkspacesToPortNode.get(workspaceHandle.getItemId());
			if (uuidToPortNode != null) {
				portNode = uuidToPortNode.get(componentHandle.getItemId());
			}
			return portNode;
    	}
    	
    	public void removePortsNode(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle) {
			Map<UUID, PortsNode> uuidToPortNode = fWorkspacesToPortNode.get(workspaceHandle.getItemId());
			if (uuidToPortNode != null) {
				uuidToPortNode.remove(componentHandle.getItemId());
				if (uuidToPortNode.size() == 0) {
					fWorkspacesToPortNode.remove(workspaceHandle.getItemId());
				}
			}
    	}
    	
    	public void addPortNodeToCache(PortsNode portNode) {
        	Assert.isTrue(fRepo.equals(portNode.getRepository()));
			Map<UUID, PortsNode> uuidToPortNodes = fWorkspacesToPortNode.get(portNode.getWorkspaceConnection().getResolvedWorkspace().getItemId());
			if (uuidToPortNodes == null) {
				uuidToPortNodes = new HashMap<UUID, PortsNode>();
			}
			
			uuidToPortNodes.put(portNode.getComponent().getItemId(), portNode);
			fWorkspacesToPortNode.put(portNode.getWorkspaceConnection().getResolvedWorkspace().getItemId(), uuidToPortNodes);
    	}
    	
    	public boolean containsPortNodes(IWorkspaceHandle workspaceHandle) {
    		if (fWorkspacesToPortNode.get(workspaceHandle.getItemId()) != null) {
        		if (fWorkspacesToPortNode.get(workspaceHandle.getItemId()).size() > 0) {
        			return true;
        		}
    		}
    		return false;
    	}
    }

    /**
     * Get the PortsCache
     * 
     * @return PortsCache
     */
    public PortsCache getPortsCache() {
    	// The job publishes a new instance rather than changing this one, so a caller holding the
    	// result keeps a fixed view of the data.
    	PortsCache portsCache = null;
    	synchronized (fPortsCacheMutex) {
    		portsCache = fPortsCache;
    	}
        return portsCache;
    }
    
    /**
     * Set the PortsCache
     * 
     * @param newCache
     */
    private void setPortsCache(PortsCache newCache) {
        synchronized (fPortsCacheMutex) {
        	fPortsCache = newCache;
        }
    }

    /**
     * Get the port node for the supplied parameters
     * 
     * @param repo
     * 				Used to access the correct repository in the cache
     * @param workspaceHandle
     * 				Used to access the correct workspace in the cache
     * @param componentHandle
     * 				Used to access the correct component in the cache
     * @return {@link PortsNode}
     * 				A {@link PortsNode} or null if the component is not mapped in the cache
     */
    public PortsNode getPortNode(ITeamRepository repo, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle) {
        return getPortsCache().getPortsNode(repo, workspaceHandle, componentHandle);
    }
    
    /**
     * Returns a boolean result indicating whether the component
     * in the workspace has a current port.
     * @param repo
     * @param workspaceHandle
     * @param componentHandle
     * @return TRUE - the component in the workspace has a current port.
     * 		   FALSE - the component in the workspace does not have a current port.
     */
    public boolean hasCurrentPort(ITeamRepository repo, IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle) {
    	boolean hasCurrentPort = false;
    	PortsNode portsNode = getPortsCache().getPortsNode(repo, workspaceHandle, componentHandle);
    	if (portsNode != null) {
    		if (portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() != null) {
    			hasCurrentPort = true;
    		}
    	}
    	return hasCurrentPort;
    }
    
    /**
     * Returns a boolean result indicating whether the component
     * in the workspace has pending ports.
     * @param repo
     * @param workspace
     * @param component
     * @return TRUE - the component in the workspace has pending ports.
     * 		   FALSE - the component in the workspace does not have pending ports.
     */
    public boolean hasPendingPorts(ITeamRepository repo, IWorkspaceHandle workspace, IComponentHandle component) {
    	boolean hasPendingPorts = false;
    	PortsNode portsNode = getPortsCache().getPortsNode(repo, workspace, component);
    	if (portsNode != null) {
    		if (portsNode.getChildPendingPortsContainerNode().getChildPendingPorts().size() > 0) {
    			hasPendingPorts = true;
    		}
    	}
    	return hasPendingPorts;
    }

    /**
     * Returns a boolean result indicating whether a component
     * in a workspace has port data.
     * @param repo
     * @param workspace
     * @param component
     * @return TRUE - the component in the workspace has a current port and/or pending ports.
     * 		   FALSE - the component in the workspace does not have a current port and does not have pending ports.
     */
    public boolean hasPortData(ITeamRepository repo, IWorkspaceHandle workspace, IComponentHandle component) {
    	boolean hasPortData = false;
    	PortsNode portsNode = getPortsCache().getPortsNode(repo, workspace, component);
    	if (portsNode != null) {
    		if (portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode() != null ||
    			portsNode.getChildPendingPortsContainerNode().getChildPendingPorts().size() > 0) {
    			hasPortData = true;
    		}
    	}
    	return hasPortData;
    }
    
    /**
     * Returns a boolean result indicating whether the supplied
     * changeset is the target of the current port for the component
     * in the workspace.
     * @param changeSetHandle
     * 			ChangeSet to check
     * @param repo
     * @param workspace
     * @param component
     * @return TRUE - the changeset is the target of the current port for the component in the workspace
     * 		   FALSE - the changeset is not the target of the current port for the component in the workspace
     */
    public boolean isPortTargetOfCurrentPort(IChangeSetHandle changeSetHandle, ITeamRepository repo, IWorkspaceHandle workspace, IComponentHandle component) {
    	boolean isCurrentPort = false;
    	PortsNode portsNode = getPortsCache().getPortsNode(repo, workspace, component);
    	if (portsNode != null) {
    		CurrentPortNode currentPortNode = portsNode.getChildCurrentPortContainerNode().getChildCurrentPortNode();
    		if (currentPortNode!= null) {
    			IChangeSetHandle portChangeSetHandle = currentPortNode.getPortTargetChangeSet();
    			// Only item ids are compared, so any handle to the target change set matches.
    			if (portChangeSetHandle != null && portChangeSetHandle.sameItemId(changeSetHandle)) {
    				isCurrentPort = true;
    			}
    		}
    	}
    	return isCurrentPort;
    }
    
    /**
     * Requests that the ports' cache row of each supplied component be refreshed.
     * @param components
     */
    public void requestPortCacheComponentRefresh(Set<ComponentUpdateRequest> components) {
        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
        	for (ComponentUpdateRequest componentUpdateRequest : components) {
    			IWorkspaceConnection workspace = componentUpdateRequest.getWorkspaceConnection();
    			ModelUtil.log(NLS.bind("PortsCacheManager#requestPortCacheComponentRefresh : Component {0} in workspace \"{1}\" ({2})", //$NON-NLS-1$
    					new String[] { componentUpdateRequest.getComponent().getItemId().getUuidValue(), workspace.getName(), workspace.getResolvedWorkspace()
    					        .getItemId().getUuidValue() }));
        	}
        }
        // The work is deferred to the update job. The cache reflects this request only once the
        // PORTS_CACHE_UPDATED event has been queued.
        fPortsCacheUpdateJob.requestComponentCacheRefresh(components);
    }
    
    /**
     * Requests a workspace cache refresh. All port data for the workspace is refreshed.
     * 
     * @param workspaces
     */
    public void requestPortCacheWorkspaceRefresh(Set<IWorkspaceConnection> workspaces) {
        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
        	for (IWorkspaceConnection workspace : workspaces) {
        		ModelUtil.log(NLS.bind("PortsCacheManager#requestPortCacheWorkspaceRefresh : Workspace \"{0}\" ({1})", //$NON-NLS-1$
        				workspace.getName(), workspace.getResolvedWorkspace()
        				        .getItemId().getUuidValue()));
        	}
        }
        fPortsCacheUpdateJob.requestWorkspaceCacheRefresh(workspaces);
    }
    
    /**
     * Removes all port cache data for the supplied workspaces.
     * 
     * @param workspaces
     */
    public void requestPortCacheWorkspaceRemoval(Set<IWorkspaceConnection> workspaces) {
        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
        	for (IWorkspaceConnection workspace : workspaces) {
        		ModelUtil.log(NLS.bind("PortsCacheManager#requestPortCacheWorkspaceRemoval : Workspace \"{0}\" ({1})", //$NON-NLS-1$
        				workspace.getName(), workspace.getResolvedWorkspace()
        				        .getItemId().getUuidValue()));
        	}
        }
        fPortsCacheUpdateJob.requestCacheRemoval(workspaces);
    }

    /**
     * Returns a result indicating whether the cache is being updated.
     * @return TRUE - the cache is being updated.
     * 		   FALSE - the cache is not being updated at the moment. 
     */
    public boolean isUpdatingCache() {
    	return fUpdatingCache.get();
    }
    
    private void setUpdatingCache(boolean updatingCache) {
    	fUpdatingCache.set(updatingCache);
    }
    
    private IStatus internalCacheUpdate(Set<ComponentUpdateRequest> componentsToRefresh, Set<IWorkspaceConnection> workspacesToRefresh, Set<IWorkspaceConnection> workspacesToDelete,
            IProgressMonitor monitor) {
        long traceBegin = 0;

        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
            traceBegin = ModelUtil.logBegin("PortsCacheManager#internalCacheUpdate"); //$NON-NLS-1$
        }

        int workspaceSize = workspacesToRefresh.size();
        int componentSize = componentsToRefresh.size();
        // One unit goes to each refreshed workspace and one to each requested component. For
        // example, 2 workspaces and 3 components give 5 units.
        SubMonitor progress = SubMonitor.convert(monitor, workspaceSize + componentSize);
        
    	// The update works on a copy and publishes it below in one reference swap. Readers that
    	// call getPortsCache keep seeing the previous complete cache while the job runs. The copy
    	// duplicates every map level but shares the PortsNode objects.
    	PortsCache newCache = getPortsCache().copy(); // shallow copy - creates a new ports cache instance
    	
        // Remove data from workspaces marked for removal
    	if (workspacesToDelete != null) {
	        // Deletions run first, then whole-workspace refreshes, then single component requests,
	        // all against the same copy.
	        for (IWorkspaceConnection workspace : workspacesToDelete) {
	        	// Remove deleted workspaces from ports cache
	            newCache.removePortCache(workspace.teamRepository(), workspace.getResolvedWorkspace());
	        }
    	}
    	
    	// Refresh all components in supplied workspaces
    	if (workspacesToRefresh != null) {
	        for (IWorkspaceConnection workspace : workspacesToRefresh) {
	            if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
	                ModelUtil.log(NLS.bind("PortsCacheManager#internalCacheUpdate : Refreshing the following workspace in the cache \"{0}\" ({1})", workspace //$NON-NLS-1$
	                        .getName(), workspace.getResolvedWorkspace().getItemId().getUuidValue()));
	            }
	            
	            // Remove all existing component port nodes for this workspace from ports cache
	            newCache.removePortCache(workspace.teamRepository(), workspace.getResolvedWorkspace());
	            // Update all components mapped in this workspace
	            List components = null;
                // If the component list cannot be read, the error is logged and the workspace
                // keeps no port data, because its entry was already removed just above.
                try {
                    components = workspace.getComponents();
                } catch (TeamRepositoryException e) {
                    StatusUtil.log(this, e);
                }
                if (components != null && components.size() > 0) {
    	            // Each component update will be given its relative amount of progress
    	            SubMonitor componentLoop = SubMonitor.convert(progress, 1).setWorkRemaining(components.size());
	                for (Object object : components) {
	    	            // A workspace refresh rebuilds both halves of each component. The refresh
	    	            // flags keep their default of false, so cached items may be used.
	    	            updatePortNode(
	    	            		new ComponentUpdateRequest(workspace, (IComponentHandle) object, true, true),
	    	            		newCache, 
	    	            		componentLoop.newChild(1));
	                }
		            componentLoop.setWorkRemaining(0);
                }
	        }
    	}

    	// Update supplied components
        progress.setWorkRemaining(componentSize);
    	if (componentsToRefresh != null) {
	    	for (ComponentUpdateRequest componentUpdateRequest : componentsToRefresh) {
	            updatePortNode(componentUpdateRequest, newCache, progress.newChild(1));
	        }
    	}
    	
    	// Save updated cache
    	setPortsCache(newCache);

        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
            ModelUtil.log(NLS.bind("PortsCacheManager#internalCacheUpdate --> \"{0}\" event queued.", PORTS_CACHE_UPDATED)); //$NON-NLS-1$
        }

        // The event is queued only after the new cache is published, so listeners that read the
        // cache on this event see the new data.
        queueEvent(new Event(this, PORTS_CACHE_UPDATED));

        if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
            ModelUtil.logEnd("PortsCacheManager#internalCacheUpdate", traceBegin); //$NON-NLS-1$
        }

        return Status.OK_STATUS;
    }
    
    public void updatePortNode(ComponentUpdateRequest componentUpdateRequest, PortsCache newCache, IProgressMonitor monitor) {
		IWorkspaceConnection workspace = componentUpdateRequest.getWorkspaceConnection();
		ITeamRepository repo = workspace.teamRepository();
		IComponentHandle componentHandle = componentUpdateRequest.getComponent();
		if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
			StringBuffer logBuffer = new StringBuffer("PortsCacheManager#updatePortNode : Component {0} in workspace \"{1}\" ({2}) with the following attributes:");
			logBuffer.append("\n   -isUpdateCurrentPort = {3}");
			logBuffer.append("\n   -isRefreshCurrentPortItems = {4}");
			logBuffer.append("\n   -isUpdatePendingPorts = {5}");
			logBuffer.append("\n   -isRefreshPendingPortItems = {6}");
			ModelUtil.log(NLS.bind(logBuffer.toString(), //$NON-NLS-1$
					new String[] { componentHandle.getItemId().getUuidValue(), workspace.getName(), workspace.getResolvedWorkspace()
					        .getItemId().getUuidValue(), Boolean.toString(componentUpdateRequest.isUpdateCurrentPort()), Boolean.toString(componentUpdateRequest.isRefreshCurrentPortItems()),
					        Boolean.toString(componentUpdateRequest.isUpdatePendingPorts()), Boolean.toString(componentUpdateRequest.isRefreshPendingPortItems()) }));
		}

		// The 100 units split as 10 for the component fetch, 30 for the current port and 60 for
		// pending ports. A half reused from the old node uses none of its share, and
		// setWorkRemaining(0) at the end completes whatever is left.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		
		
		// Get old port node data for reuse in the new port node data - only certain items are updated
		PortsNode oldPortsNode = newCache.getPortsNode(repo, workspace.getResolvedWorkspace(), componentHandle);
		// Remove component from cache
		newCache.removePortCache(repo, workspace.getResolvedWorkspace(), componentHandle);
	
		// The component's entry was removed just above, before this try. It stays absent if the
		// component is no longer in the workspace, if the fetch returns no item, if there is no
		// port data, or if a TeamRepositoryException is thrown.
		try {
			boolean containsComponent = false;
			// Workspace membership is tested by component item id.
			for (Object o : workspace.getComponents() ) {
			    IComponentHandle componentInWC = (IComponentHandle) o;
			    if (componentInWC.sameItemId(componentHandle)) {
			        containsComponent = true;
			        break;
			    }
			}
			// Do not fetch data for components that are not in the workspace
			if (containsComponent) {
				// 1 requests a refresh of the fetched items, 0 allows cached items
				int refreshFlag = componentUpdateRequest.isRefreshCurrentPortItems() || componentUpdateRequest.isRefreshPendingPortItems() ?  1 : 0;
				// Fetch updated component
			    IFetchResult componentResult = repo.itemManager()
			            .fetchCompleteItemsPermissionAware(Arrays.asList(new IComponentHandle[] { componentHandle }), refreshFlag, progress.newChild(10));
			    // An empty fetch result yields null, and no node is added for the component.
			    IComponent component = (IComponent) (componentResult.getRetrievedItems().size() == 0 ? null : componentResult.getRetrievedItems().get(0));
				if (component != null) {
					//***** Begin : Current Port *****
					int currentPortRefreshFlag = componentUpdateRequest.isRefreshCurrentPortItems() ? 1 : 0;
					// The old container is reused only when this half was not requested and an old
					// node exists. With no old node both halves are fetched, even if only one was
					// requested. The constructor's assertion ensures at least one half is always
					// fetched.
					CurrentPortContainerNode currentPortContainerNode = 
							!componentUpdateRequest.isUpdateCurrentPort() && oldPortsNode != null ? 
									oldPortsNode.getChildCurrentPortContainerNode() : 
									PortNodesUtil.getCurrentPortContainerNode(workspace, component, currentPortRefreshFlag, progress.newChild(30));
					//***** End : Current Port *****
					
					//***** Begin : Pending Ports *****
					int pendingPortRefreshFlag = componentUpdateRequest.isRefreshPendingPortItems() ? 1 : 0;
					PendingPortsContainerNode pendingPortsContainerNode =
							!componentUpdateRequest.isUpdatePendingPorts() && oldPortsNode != null ?
									oldPortsNode.getChildPendingPortsContainerNode() :
									PortNodesUtil.getPendingPortsContainerNode(workspace, component, pendingPortRefreshFlag, progress.newChild(60));
					//***** End : Pending Ports *****
					
					// Do not add node if there is no port data
					if (currentPortContainerNode.getChildCurrentPortNode() != null || pendingPortsContainerNode.getChildPendingPorts().size() > 0) {
						PortsNode portsNode = new PortsNode(
								workspace, 
								component,
								currentPortContainerNode,
								pendingPortsContainerNode);
						
						// Add component's port cache data
						newCache.addPortsNodeToCache(portsNode);
					} 
				}
			}
		}
		catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
		progress.setWorkRemaining(0);
    }

    /**
     * Contains all data necessary to update a component's ports node.
     */
    public static class ComponentUpdateRequest {
    	private IWorkspaceConnection fWorkspaceConnection;
    	private IComponentHandle fComponent;
    	private boolean fUpdateCurrentPort = true;
    	private boolean fRefreshCurrentPortItems = false;
    	private boolean fUpdatePendingPorts = true;
    	private boolean fRefreshPendingPortItems = false;
    	
		/**
		 * The refresh flags start false and can only be turned on later. The assertion rejects a
		 * request that would update neither half.
		 */
		public ComponentUpdateRequest(IWorkspaceConnection workspaceConnection, IComponentHandle component, boolean updateCurrentPort, boolean updatePendingPorts) {
			Assert.isTrue(updateCurrentPort || updatePendingPorts, "At least one of the following must be true: updateCurrentPort or updatePendingPorts"); //$NON-NLS-1$
			fWorkspaceConnection = workspaceConnection;
			fComponent = component;
			fUpdateCurrentPort = updateCurrentPort;
			fUpdatePendingPorts = updatePendingPorts;
		}
    	
		public IWorkspaceConnection getWorkspaceConnection() {
        	return fWorkspaceConnection;
        }
    	
    	public IComponentHandle getComponent() {
        	return fComponent;
        }
    	
    	public boolean isUpdateCurrentPort() {
        	return fUpdateCurrentPort;
        }
    	
    	public void requestUpdateCurrentPort() {
    		fUpdateCurrentPort = true;
    	}
    	
		public boolean isRefreshCurrentPortItems() {
        	return fRefreshCurrentPortItems;
        }
    	
    	public void refreshCurrentPortItems() {
    		fRefreshCurrentPortItems = true;
    	}
    	
    	public boolean isUpdatePendingPorts() {
        	return fUpdatePendingPorts;
        }
    	
    	public void requestUpdatePendingPorts() {
    		fUpdatePendingPorts = true;
    	}
    	
    	public boolean isRefreshPendingPortItems() {
        	return fRefreshPendingPortItems;
        }
    	
    	public void refreshPendingPortItems() {
    		fRefreshPendingPortItems = true;
    	}

    	@Override
    	public int hashCode() {
    		final int prime = 31;
    		int result = 1;
    		// Hashing the item id matches the sameItemId test in equals, so two handles to the
    		// same component hash alike.
    		result = prime * result + ((fComponent == null) ? 0 : fComponent.getItemId().hashCode());
    		result = prime * result + ((fWorkspaceConnection == null) ? 0 : fWorkspaceConnection.hashCode());
    		return result;
    	}

    	@Override
    	public boolean equals(Object obj) {
    		if (this == obj)
    			return true;
    		if (obj == null)
    			return false;
    		if (getClass() != obj.getClass())
    			return false;
    		ComponentUpdateRequest other = (ComponentUpdateRequest) obj;
    		if (fComponent == null) {
    			if (other.fComponent != null)
    				return false;
    		} else if (!fComponent.sameItemId(other.fComponent))
    			return false;
    		if (fWorkspaceConnection == null) {
    			if (other.fWorkspaceConnection != null)
    				return false;
    		} else if (!fWorkspaceConnection.equals(other.fWorkspaceConnection))
    			return false;
    		return true;
    	}

		
    }
    
    /**
     * Job that collects cache update requests and applies them to the ports cache.
     */
	public class PortCacheUpdateJob extends Job {
		private final Object fInputMutex = new Object();
		private Set<ComponentUpdateRequest> fComponentsToRefresh = new HashSet<ComponentUpdateRequest>(); // Pending component update requests
		private Set<IWorkspaceConnection> fWorkspacesToRefresh = new HashSet<IWorkspaceConnection>();	
		private Set<IWorkspaceConnection> fWorkspacesToRemove = new HashSet<IWorkspaceConnection>();
		
		public PortCacheUpdateJob(String name) {
			super(name);
		}

		/**
		 * Requests an update of the supplied components' ports cache rows
		 * 
		 * @param components
		 */
		public void requestComponentCacheRefresh(Set<ComponentUpdateRequest> components) {
			synchronized (fInputMutex) {
				for (ComponentUpdateRequest componentUpdateRequest : components) {
		        	IWorkspaceConnection workspace = componentUpdateRequest.getWorkspaceConnection();
					// Component is contained by a workspace which is scheduled to refresh. Refrain from adding it.
					if (fWorkspacesToRefresh.contains(workspace)) {
						continue;
					}
					// Add component
					// A new update request is added to the current list of requests, if the exact request does not exist already.
					boolean alreadyExists = false;
					// A HashSet cannot hand back its stored element, so a linear scan finds the
					// equal request and merges flags into it. The four flags are left out of
					// equals and hashCode, so setting flags on a stored entry keeps the set
					// consistent. Merging only turns flags on, never off, so the stored request
					// ends up with the union of both requests.
					for (ComponentUpdateRequest existingEntry : fComponentsToRefresh) {
						if (componentUpdateRequest.equals(existingEntry)) {
							// Request already exists. "OR" the params and break
							alreadyExists = true;
							// "OR" all true values 
							if (componentUpdateRequest.isUpdateCurrentPort()) {
								existingEntry.requestUpdateCurrentPort();
							}
							if (componentUpdateRequest.isRefreshCurrentPortItems()) {
								existingEntry.refreshCurrentPortItems();
							}
							if (componentUpdateRequest.isUpdatePendingPorts()) {
								existingEntry.requestUpdatePendingPorts();
							}
							if (componentUpdateRequest.isRefreshPendingPortItems()) {
								existingEntry.refreshPendingPortItems();
							}
							break;
						}
					}
					
					if (!alreadyExists) {
						fComponentsToRefresh.add(componentUpdateRequest);
					}
				}
			}
			// schedule() is called outside the lock. Under Eclipse Jobs, scheduling a job that is
			// already waiting folds into that one run, and scheduling a running job makes it run
			// again when it finishes, so queued requests are picked up.
			schedule();
		}

		/**
		 * Requests a refresh of all port data of the supplied workspaces
		 * 
		 * @param workspaces
		 */
		public void requestWorkspaceCacheRefresh(Set<IWorkspaceConnection> workspaces) {
			// Queued component requests for these workspaces are dropped because the refresh
			// covers them. An earlier queued removal of the same workspace is replaced by this
			// refresh, so a workspace sits in at most one of the refresh and removal sets.
			synchronized (fInputMutex) {
				// Remove component data for workspace. The workspace will replace its data.
				for (IWorkspaceConnection workspace : workspaces) {
					for (Iterator<ComponentUpdateRequest> iterator = fComponentsToRefresh.iterator(); iterator.hasNext();) {
			        	IWorkspaceConnection workspaceInList = iterator.next().getWorkspaceConnection();
						// Remove all entries with the same workspace as the workspace being checked
						if (workspaceInList != null && workspaceInList.equals(workspace)) {
							iterator.remove();
						}
					}
				}
				// If the workspaces are already mapped to be removed, they should be removed from the remove list and added to refresh
				fWorkspacesToRemove.removeAll(workspaces);
				// Add workspaces
				fWorkspacesToRefresh.addAll(workspaces);
			}
			schedule();
		}
		
		/**
		 * Requests removal of all port data of the supplied workspaces
		 * 
		 * @param workspaces
		 */
		public void requestCacheRemoval(Set<IWorkspaceConnection> workspaces) {
			// A removal replaces an earlier queued refresh of the same workspace and drops its
			// queued component requests; the later request wins.
			synchronized (fInputMutex) {
				// If the workspaces are already mapped for update data for them should be removed.
				for (IWorkspaceConnection workspace : workspaces) {
					for (Iterator<ComponentUpdateRequest> iterator = fComponentsToRefresh.iterator(); iterator.hasNext();) {
			        	IWorkspaceConnection workspaceInList = iterator.next().getWorkspaceConnection();
						// Remove all entries with the same workspace as the one being checked
						if (workspaceInList != null && workspaceInList.equals(workspace)) {
							iterator.remove();
						}
					}
				}
				// If the workspaces are already mapped for update they should be removed from the update list and added to delete
				fWorkspacesToRefresh.removeAll(workspaces);
				// Add workspaces
				fWorkspacesToRemove.addAll(workspaces);
			}
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			long traceBegin = 0;
			if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
				traceBegin = ModelUtil.logBegin("PortCacheUpdateJob#run"); //$NON-NLS-1$
			}
			// The flag is true only while run executes, and the finally block resets it even if
			// the update throws.
			PortsCacheManager.this.setUpdatingCache(true);
			Set<ComponentUpdateRequest> componentsToRefresh;
			Set<IWorkspaceConnection> workspacesToRefresh;
			Set<IWorkspaceConnection> workspacesToRemove;
			try {
				// Get input as local objects. This will allow existing input buffers to be cleared while the job runs to avoid blocking query threads.
				componentsToRefresh = new HashSet<ComponentUpdateRequest>();
				workspacesToRefresh = new HashSet<IWorkspaceConnection>();
				workspacesToRemove = new HashSet<IWorkspaceConnection>();
	
				// The input sets are copied and cleared under the lock. Requests that arrive
				// during the update go into the emptied sets and are handled by a later run.
				synchronized (fInputMutex) {
					componentsToRefresh.addAll(fComponentsToRefresh);
					fComponentsToRefresh.clear();
					
					workspacesToRefresh.addAll(fWorkspacesToRefresh);
					fWorkspacesToRefresh.clear();
					
					workspacesToRemove.addAll(fWorkspacesToRemove);
					fWorkspacesToRemove.clear();
				}
		
				IStatus status = internalCacheUpdate(componentsToRefresh, workspacesToRefresh, workspacesToRemove, monitor);
				// If the update did not succeed, add back the data that we tried to refresh.
				if (!status.isOK()) {
					synchronized (fInputMutex) {
						for (ComponentUpdateRequest componentUpdateRequest : componentsToRefresh) {
							IWorkspaceConnection workspace = componentUpdateRequest.getWorkspaceConnection();
							// Add component back to list to refresh unless it is going to be refreshed or removed
							if (!fWorkspacesToRefresh.contains(workspace) && !fWorkspacesToRemove.contains(workspace)) {
								// A new update request is added to the current list of requests, if the exact request does not exist already.
								boolean alreadyExists = false;
								for (ComponentUpdateRequest existingEntry : fComponentsToRefresh) {
									if (componentUpdateRequest.equals(existingEntry)) {
										// Request already exists. "OR" the params and break
										alreadyExists = true;
										// "OR" all true values 
										if (componentUpdateRequest.isUpdateCurrentPort()) {
											existingEntry.requestUpdateCurrentPort();
										}
										if (componentUpdateRequest.isRefreshCurrentPortItems()) {
											existingEntry.refreshCurrentPortItems();
										}
										if (componentUpdateRequest.isUpdatePendingPorts()) {
											existingEntry.requestUpdatePendingPorts();
										}
										if (componentUpdateRequest.isRefreshPendingPortItems()) {
											existingEntry.refreshPendingPortItems();
										}
										break;
									}
								}
	
								// Add if request does not exist
								if (!alreadyExists) {
									fComponentsToRefresh.add(componentUpdateRequest);
								}
							}
						}
						// Add back unless the workspace is now scheduled for removal
						for (IWorkspaceConnection workspace : workspacesToRefresh) {
							if (!fWorkspacesToRemove.contains(workspace)) {
								fWorkspacesToRefresh.add(workspace);
							}
						}
						// Add back unless the workspace is now scheduled for refresh
						for (IWorkspaceConnection workspace : workspacesToRemove) {
							if (!fWorkspacesToRefresh.contains(workspace)) {
								fWorkspacesToRemove.add(workspace);
							}
						}
					}
				}
				return status;
			}
			finally {
				PortsCacheManager.this.setUpdatingCache(false);
				if (ModelUtil.TRACE_PORT_CACHE_UPDATE) {
					ModelUtil.logEnd("PortCacheUpdateJob#run", traceBegin); //$NON-NLS-1$
				}
			}
		}
		
	}

}
