/*
 * Tracks which workspaces are active, keyed by item ID, and stores that list in instance-scope
 * preferences. Each workspace gets a numbered child node holding its item ID, repository URI and,
 * when present, the repository ID. The list is reread when the singleton is created and whenever a
 * repository is added. activate and deactivate update the map, rewrite the preferences and queue
 * property-change events. A nested manager caches each workspace's current collaboration and its
 * per-component overrides, loaded lazily from the flow table; its setters can first write the
 * change to the flow table, then update the cache and queue events.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.FlowUtils;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

/**
 * Registers as a repository service listener so that stored workspaces whose repository was not
 * resolvable earlier get another chance when a repository is added.
 */
public class ActiveWorkspaceManager extends EventSource implements IActiveWorkspaceManager, ITeamRepositoryService.IRepositoryServiceListener
{
    /**
     * Keyed by workspace item UUID, so activating the same workspace twice leaves one entry;
     * getActiveWorkspaces still locks the map explicitly because copying its values iterates them.
     */
    Map<UUID, IWorkspaceHandle> activeWorkspaces = Collections.synchronizedMap(new HashMap<>());
    /**
     * Collaboration cache kept apart from the active set; deactivate does not touch it.
     */
    CollaborationWorkspaceManager cwm = new CollaborationWorkspaceManager();
    
    
    /**
     * Child node under the plug-in's instance-scope node; each active workspace is stored as a
     * numbered child of it.
     */
    static final String PREF_LOADEDWORKSPACES = "loadedWorkspaces"; //$NON-NLS-1$
    
    static ActiveWorkspaceManager INSTANCE;
    
    /**
     * The listener is registered before the first read, so a repository added after that point
     * triggers another read through addedRepository.
     */
    public synchronized static ActiveWorkspaceManager getInstance()
    {
        if (INSTANCE == null)
        {
            INSTANCE = new ActiveWorkspaceManager();
            // listen for added repositories
            TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(INSTANCE);
            INSTANCE.update();
        }
        return INSTANCE;
    }
	
    /**
     * Disposes the current instance and drops it, so the next getInstance builds a new one,
     * registers again and rereads preferences; the old in-memory map and collaboration cache are
     * discarded with it.
     */
    public synchronized static void restart()
    {
    	if (INSTANCE != null)
    	{
    		INSTANCE.dispose();
    		INSTANCE=null;
    	}
    }
	
    /**
     * Set once by dispose; volatile so listener callbacks on other threads see it and stop
     * rereading.
     */
    volatile boolean disposed;
    
    /**
     * Does nothing after dispose; repository errors from read are logged rather than thrown, so
     * getInstance and listener callbacks never fail because of them.
     */
    private void update()
    {
        if (disposed)
        {
            return;
        }
        
        // may run more than once; re-reading puts the same handles into the map again
        try {
			read();
		} catch (TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#addedRepository(com.ibm.team.repository.client.ITeamRepository)
     */
    public void addedRepository(ITeamRepository repository)
    {
        // reload the persisted workspaces once a repository is added
    	update();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.repository.client.ITeamRepositoryService.IRepositoryServiceListener#removedRepository(com.ibm.team.repository.client.ITeamRepository)
     */
    public void removedRepository(ITeamRepository repository)
    {
    }
    
    /**
     * Calling it again does nothing; it only unregisters the listener and leaves the map and
     * stored preferences as they are.
     */
    public void dispose()
    {
        if (disposed)
        {
            return;
        }
        disposed = true;
        
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
    }
    
    /**
     * Removes the stored node before emptying the map, so if removal throws the in-memory set is
     * left intact; no events are queued.
     */
    public void clear()  
    {
    	try {
			Preferences loadWorkspacePrefs = getPrefsNode();
			loadWorkspacePrefs.removeNode();
			activeWorkspaces.clear();
		} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to clear loaded workspace list", e); //$NON-NLS-1$
		}
		
    }
    
    /**
     * Rewrites the whole stored list from the map. Example: with two active workspaces the node
     * gets children "0" and "1", each holding the item ID and "uri", plus "id" when the repository
     * has one.
     */
    void saveActiveWorkspaces() 
    {
    	Preferences loadWorkspacePrefs = getPrefsNode();
    	if (loadWorkspacePrefs == null) return;
		try {
			// A removed preference node can no longer be used, so a fresh node is fetched under
			// the same path before writing.
			loadWorkspacePrefs.removeNode();
			loadWorkspacePrefs = getPrefsNode();
			
			int nodeIndex = 0;
			for (IWorkspaceHandle workspace : getActiveWorkspaces())
			{
				Preferences prefs = loadWorkspacePrefs.node(Integer.toString(nodeIndex));
				prefs.put(IWorkspace.ITEM_ID_PROPERTY, workspace.getItemId().getUuidValue()); 
				// activate rejects handles without an origin, and read builds handles with a
				// repository origin, so this cast has a value to work on.
				ITeamRepository repo = (ITeamRepository)workspace.getOrigin();
				prefs.put("uri", repo.getRepositoryURI()); //$NON-NLS-1$	
				if (repo.getId()!= null) 
				{
					prefs.put("id", repo.getId().getUuidValue()); //$NON-NLS-1$
				}
				nodeIndex++;
			}
			// Writes the rebuilt node to the backing store; a failure is logged and the in-memory
			// map is unchanged.
			loadWorkspacePrefs.flush();
		} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to save active workspaces list", e); //$NON-NLS-1$
		}	
    }

	/**
	 * Preferences.node creates missing nodes, so this returns a usable node even on first run.
	 */
	private Preferences getPrefsNode() {
		Preferences loadWorkspacePrefs = new InstanceScope().getNode("com.ibm.team.filesystem.rcp.core").node(PREF_LOADEDWORKSPACES); //$NON-NLS-1$
		return loadWorkspacePrefs;
	}
    
    /**
     * For each stored child, resolves the repository by URI (and by ID when one was stored),
     * builds a workspace handle, adds it to the map and queues an add event. Children whose
     * repository cannot be resolved are skipped; they remain on disk only until the next save
     * writes the map's contents.
     */
    private void read() throws TeamRepositoryException
    {
    	Preferences serverPrefs = getPrefsNode();
    	if (serverPrefs == null) return;
    	try {
    		acquire();
			String[] allLoadedPrefs = serverPrefs.childrenNames();
			for (int i = 0; i < allLoadedPrefs.length; i++)
			{
				Preferences prefs = null;
				try {
					prefs = serverPrefs.node(allLoadedPrefs[i]);
				} catch (IllegalStateException e) {
					continue;
				}
				// An empty value means no repository ID was saved, so the lookup falls back to the
				// URI alone.
				String uuidValue = prefs.get("id", ""); //$NON-NLS-1$//$NON-NLS-2$
				ITeamRepository repo;
				if (uuidValue.length() == 0)
				{
					repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					repo = RepositoryUtils.getTeamRepository(prefs.get("uri", ""), 4, UUID.valueOf(uuidValue)); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// Unresolved repositories add nothing to the map and queue no event.
				if (repo != null)
				{
					String itemid = prefs.get(IWorkspace.ITEM_ID_PROPERTY, null); 
					IWorkspaceHandle workspace = 
						(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemid), null);
					activeWorkspaces.put(workspace.getItemId(), workspace);
					// Uses the same property name and event shape as activate, so listeners treat
					// a restored workspace like a newly activated one.
					queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "activeWorkspaces", null, workspace)); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
    	} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to read persisted active workspaces list", e); //$NON-NLS-1$
        } 
    	finally
        {
            release();
        }
	}
    
    /**
     * Returns a snapshot; the lock keeps the size and the copy consistent while other threads
     * change the map. The order follows the HashMap and is unspecified.
     */
    public IWorkspaceHandle[] getActiveWorkspaces()
    {
        synchronized (activeWorkspaces) {
			return (IWorkspaceHandle[]) activeWorkspaces.values().toArray(new IWorkspaceHandle[activeWorkspaces.values().size()]);
        }
    }
    
    /**
     * Requires an origin because saving casts it to the repository. Activating an ID already
     * present replaces the handle, but still rewrites preferences and queues an add event.
     */
    public void activate(IWorkspaceHandle workspace)
    {
    	if (workspace.getOrigin() == null) throw new IllegalArgumentException("Origin not set"); //$NON-NLS-1$
    	try {
    		acquire();
    		activeWorkspaces.put(workspace.getItemId(), workspace);
    		// persist the list
    		saveActiveWorkspaces();
	        queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "activeWorkspaces", null, workspace)); //$NON-NLS-1$ //$NON-NLS-2$
    	} finally {
    		release();
    	}
    }
    
    /**
     * Removing an ID that is not active still rewrites preferences and queues a remove event.
     */
    public void deactivate(IWorkspaceHandle workspace) 
    {
    	try {
    		acquire();
            activeWorkspaces.remove(workspace.getItemId());
            // persist the list
            saveActiveWorkspaces();
            queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "activeWorkspaces", workspace, null)); //$NON-NLS-1$ //$NON-NLS-2$
    	} finally {
    		release();
    	}
    	
    }
    
    /**
     * Matches by item ID only, so any handle with the same ID counts as active.
     */
    public boolean isActive(IWorkspaceHandle workspace)
    {
        if (activeWorkspaces.get(workspace.getItemId()) != null) return true;
        return false;
    }
    
    
    /**
     * Collaboration queries and updates delegate to the nested manager, which uses this object's
     * acquire, release and event queue.
     */
    public IContextHandle getWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException
	{
		return cwm.getWorkspaceCollaboration(activeWorkspace, monitor);
	}
	
	public IContextHandle getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException
	{
		return cwm.getComponentCollaboration(activeWorkspace, component, monitor);
	}
	
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
	{
		cwm.setWorkspaceCollaboration(activeWorkspace, collaboration, persist, monitor);
	}
	
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
	{
		cwm.setWorkspaceCollaboration(activeWorkspace, collaboration, persist, monitor);
	}
	
	public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
	{
		cwm.setComponentCollaboration(activeWorkspace, components, collaboration, persist, monitor);
	}
	
	public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
	{
		cwm.setComponentCollaboration(activeWorkspace, components, collaboration, persist, monitor);
	}
	
	/**
	 * Chooses the connection type from the handle's type; the origin must be an ITeamRepository.
	 * Any other context handle gives null.
	 */
	public static IConnection getConnection(IContextHandle connectionHandle, IProgressMonitor monitor) throws TeamRepositoryException
	{
	    if (connectionHandle instanceof IWorkspaceHandle)
	    {
	        return SCMPlatform.getWorkspaceManager(
	                (ITeamRepository)connectionHandle.getOrigin()).getWorkspaceConnection((IWorkspaceHandle)connectionHandle, monitor);
	    } else if (connectionHandle instanceof IBaselineHandle)
	    {
	        return SCMPlatform.getWorkspaceManager(
	                (ITeamRepository)connectionHandle.getOrigin()).getBaselineConnection((IBaselineHandle)connectionHandle, monitor);
	    }
	    return null;

	}
	
	/**
	 * Caches, per workspace, the collaboration that is in effect for the workspace and for each
	 * component.
	 */
	class CollaborationWorkspaceManager
	{
		/**
		 * Holds a workspace-wide collaboration plus per-component overrides keyed by component
		 * item ID.
		 */
		class WorkspaceCollaboration
		{
			IWorkspaceHandle workspace;
			IContextHandle collaboration;
			/**
			 * Hashtable does not accept null values, so an override can only be cleared by
			 * resetCollaboration.
			 */
			Hashtable<UUID, IContextHandle> componentCollaborations = new Hashtable<>();
			
			public WorkspaceCollaboration(IWorkspaceHandle workspace, IContextHandle collaboration)
			{
				this.workspace = workspace;
				this.collaboration = collaboration;
			}
			
			/**
			 * Returns the previous override for that component, or null if there was none.
			 */
			public IContextHandle setComponentCollaboration(IComponentHandle component, IContextHandle collaboration)
			{
				return (IContextHandle) componentCollaborations.put(component.getItemId(), collaboration);
			}
			
			/**
			 * Dropping every override makes all components fall back to the new workspace value,
			 * which matches the persisted path clearing each component's flow table entry.
			 */
			public IContextHandle resetCollaboration(IContextHandle newCollaboration)
			{
				IContextHandle old = this.collaboration;
				componentCollaborations.clear();
				this.collaboration = newCollaboration;
				return old;
			}
			
			/**
			 * An override wins; otherwise the workspace value is used. Example: component A
			 * overridden to X with workspace value Y gives X for A and Y for any other component.
			 */
			public IContextHandle getCollaboration(IComponentHandle component)
			{
				IContextHandle collaboration = (IContextHandle)componentCollaborations.get(component.getItemId());
				return (collaboration != null) ? collaboration : this.collaboration;
			}
		}
			
		/**
		 * Keyed by workspace item ID; entries are created on first access and never removed here.
		 */
		Hashtable<UUID, WorkspaceCollaboration> workspaceCollaborations = new Hashtable<>();
		
		public IContextHandle getWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException
		{
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress);
			return c.collaboration;
		}
		
		/**
		 * The load runs while holding the table lock, so concurrent requests for the same
		 * workspace load it once; other lookups wait in the meantime.
		 */
		private WorkspaceCollaboration internalGetCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException
		{
			synchronized (workspaceCollaborations) {
			    WorkspaceCollaboration c =
				    (WorkspaceCollaboration) workspaceCollaborations.get(activeWorkspace.getItemId());
	
				if (c == null)
				{
					c = load(activeWorkspace, monitor);
					workspaceCollaborations.put(activeWorkspace.getItemId(), c);
				}
				return c;
			}
		}
		
		/**
		 * Reads the flow table's current collaboration, falling back to the default flow target,
		 * then records an override only for components whose flow table entry names one.
		 */
		private WorkspaceCollaboration load(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException
		{
            IWorkspaceConnection connection = getWorkspaceConnection(workspace, monitor);
            IWorkspaceHandle workspaceCollaboration = ComponentFlowUtil.getCurrentCollaboration(connection);
            if (workspaceCollaboration == null)
            {
            	workspaceCollaboration = FlowUtils.getDefaultFlowTarget(connection);
            }
            WorkspaceCollaboration result = new WorkspaceCollaboration(workspace, workspaceCollaboration);
            for (Iterator i = connection.getComponents().iterator(); i.hasNext();)
            {
            	IComponentHandle component = (IComponentHandle) i.next();
                IWorkspaceHandle componentCollaboration = 
                	ComponentFlowUtil.getCurrentCollaboration(connection, component);
                if (componentCollaboration != null)
                {
                    result.setComponentCollaboration(component, componentCollaboration);
                }
            }
            
            return result;
		}
		
		private IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return (IWorkspaceConnection) ActiveWorkspaceManager.getConnection(workspace, monitor);
		}
		
		public IContextHandle getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException
		{
			// One unit of work, all spent on loading or fetching the cached entry.
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			return c.getCollaboration(component);
		}
		
		public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
		{
			// Four units: the local connection, the remote connection, writing the flow table, and
			// the cache update.
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			
			if (persist) {
				IWorkspaceConnection local = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
				IWorkspaceConnection remote = getWorkspaceConnection(collaboration, progress.newChild(1));
	            // Edits a working copy that is written back only when modified, so an unchanged
	            // table causes no server write.
	            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
	            boolean modified = false;
				// Adds a flow entry to the collaboration workspace if the local one has none yet.
				if (!ComponentFlowUtil.hasCollaboration(local, remote))
	            {
	                ComponentFlowUtil.addCollaboration(flowTable, local, remote);
	                modified = true;
	            }
	            // Changing the current collaboration also clears each component's entry in the
	            // flow table, so every component follows the new target.
	            if (!collaboration.sameItemId(ComponentFlowUtil.getCurrentCollaboration(local)))
	            {
	                ComponentFlowUtil.setCurrentCollaboration(flowTable, collaboration);
					// remove the component collaborations
					for (Iterator i = local.getComponents().iterator(); i.hasNext();)
					{
						IComponentHandle component = (IComponentHandle) i.next();
	                    ComponentFlowUtil.setCurrentCollaboration(flowTable, component, null);
					}
	                modified = true;
	            }
	            if (modified)
	            {
	                local.setFlowTable(flowTable, progress.newChild(1));
	            }
			}
			
			// The cache is updated whether or not persist was set, so without persist the change
			// lasts only in memory. The event carries the old and new values.
			try 
			{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
	            IContextHandle old = c.resetCollaboration(collaboration);			
	            queueEvent(new PropertyChangeEvent(ActiveWorkspaceManager.this, "com.ibm.team.repository.PropertySet", activeWorkspace, "workspaceCollaboration", old, collaboration)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally
			{
				release();
				progress.done();
			}
		}
		
		/**
		 * Baseline variant: only the in-memory cache is updated, and an event is queued.
		 */
		public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
		{
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			try 
			{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
	            IContextHandle old = c.resetCollaboration(collaboration);
	            queueEvent(new PropertyChangeEvent(ActiveWorkspaceManager.this, "com.ibm.team.repository.PropertySet", activeWorkspace, "workspaceCollaboration", old, collaboration)); //$NON-NLS-1$ //$NON-NLS-2$
			}
			finally
			{
				release();
				progress.done();
			}
		}
		
		/**
		 * The persisted path adds a flow entry if needed and sets each listed component's
		 * collaboration in the flow table, skipping components that already point at it.
		 */
		public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
		{
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			if (persist) {
				IWorkspaceConnection local = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
				IWorkspaceConnection remote = getWorkspaceConnection(collaboration, progress.newChild(1));
	            IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
	            boolean modified = false;
				if (!ComponentFlowUtil.hasCollaboration(local, remote))
	            {
	                ComponentFlowUtil.addCollaboration(flowTable, local, remote);
	                modified = true;
	            }
				for (Iterator i = components.iterator(); i.hasNext();)
	            {
	                IComponentHandle component = (IComponentHandle) i.next();
	                // Compared by item ID, so a different handle for the same workspace counts as
	                // unchanged.
	                if (collaboration.sameItemId
	                    (ComponentFlowUtil.getCurrentCollaboration(local, component)))
	                {
	                    continue;
	                }
	                ComponentFlowUtil.setCurrentCollaboration
	                    (flowTable, component, collaboration);
	                modified = true;
	            }
	            if (modified)
	            {
	                local.setFlowTable(flowTable, progress.newChild(1));
	            }
			} 
			try
			{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				// Every listed component gets a cache override and its own event, including those
				// skipped in the flow table update above.
				for (Iterator i = components.iterator(); i.hasNext();)
                {
                    IComponentHandle component = (IComponentHandle) i.next();
                	c.setComponentCollaboration(component, collaboration);
                    queueEvent(new ComponentCollaborationEvent(ActiveWorkspaceManager.this, activeWorkspace, component, collaboration));
                }
			}
			finally
			{
				release();
				progress.done();
			}
		}
		
		/**
		 * Baseline variant: only the cache overrides are set, with one event per component.
		 */
		public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException
		{
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			try
			{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				for (Iterator i = components.iterator(); i.hasNext();)
				{
					IComponentHandle component = (IComponentHandle) i.next();
					c.setComponentCollaboration(component, collaboration);
					queueEvent(new ComponentCollaborationEvent(ActiveWorkspaceManager.this, activeWorkspace, component, collaboration));
				}
			}
			finally
			{
				release();
				progress.done();
			}
		}
		
	}
	
    
}
