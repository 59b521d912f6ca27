/*
 * Keeps a process-wide set of workspace handles marked active, keyed by workspace item UUID, and
 * saves that set under an instance-scope preference node so it can be read back later. getInstance
 * builds the single instance, registers it for repository and copy-file-area notifications, and
 * then merges the saved entries into memory. Every activate or deactivate rewrites the whole saved
 * list and queues a PropertyAdd or PropertyRemove event inside an acquire/release bracket.
 * Collaboration queries and changes go to an inner manager that caches, per workspace, a default
 * flow target plus per-component overrides read from the workspace's flow table. Copy-file-area
 * events with reason code 9 queue their sandbox on a background job, which activates the workspace
 * behind each share.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentFlowUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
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
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ActiveWorkspaceManager extends EventSource implements IActiveWorkspaceManager, ITeamRepositoryService.IRepositoryServiceListener,  ICopyFileAreaListener {
    
	/**
	 * Keyed by item UUID, so activating two handles of one workspace keeps a single entry. The
	 * synchronized wrapper covers single calls only; iterating the values needs the map's own
	 * lock, as getActiveWorkspaces takes.
	 */
	Map<UUID, IWorkspaceHandle> activeWorkspaces = Collections.synchronizedMap(new HashMap<UUID, IWorkspaceHandle>());
	/**
	 * Collaboration cache that lives as long as this manager; restart discards it together with
	 * the instance.
	 */
	CollaborationWorkspaceManager cwm = new CollaborationWorkspaceManager();
	
	/**
	 * Child node name under the plugin's instance preferences; it holds one numbered child per
	 * saved workspace.
	 */
	static final String PREF_LOADEDWORKSPACES = "loadedWorkspaces";

	/**
	 * Read and written only inside the class-synchronized getInstance and restart.
	 */
	static ActiveWorkspaceManager INSTANCE;
	/**
	 * Volatile because update reads it without a lock, from repository-service callbacks, while
	 * dispose may set it on another thread.
	 */
	volatile boolean disposed;

	private UpdateJob updateJob = new UpdateJob();
	
	/**
	 * Listeners are registered before update reads the preferences, so a repository added while
	 * the first read runs still triggers another read.
	 */
	public synchronized static ActiveWorkspaceManager getInstance() {
		if(INSTANCE == null) {
			INSTANCE = new ActiveWorkspaceManager();
			TeamPlatform.getTeamRepositoryService().addRepositoryServiceListener(INSTANCE);
			FileSystemCore.getSharingManager().addListener(INSTANCE);
			INSTANCE.update();
		}
		return INSTANCE;
	}

	/**
	 * Disposes the current instance and drops it, so the next getInstance builds a new one and
	 * reads the preferences again.
	 */
	public synchronized static void restart() {
		if (INSTANCE != null) {
			INSTANCE.dispose();
			INSTANCE = null;
		}
	}

	/**
	 * Read failures are logged, not thrown, because this runs inside listener callbacks.
	 */
	private void update() {
		if (disposed)
			return;
		
		try{
			read();
		} catch(TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}
	}
	
	/**
	 * Re-reads the saved list so entries skipped earlier for lack of a matching repository can now
	 * be loaded. Entries already loaded are put again under the same UUID and fire PropertyAdd
	 * again.
	 */
	public void addedRepository(ITeamRepository repository) {
		update();
	}

	/**
	 * Workspaces of a removed repository stay in the active set.
	 */
	public void removedRepository(ITeamRepository repository) {
	}

	/**
	 * Safe to call twice: the flag makes the second call return before the listeners are removed
	 * again.
	 */
	public void dispose() {
		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.dispose ",true);
		
		if (disposed)
			return;
		
		disposed = true;
		
		TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(this);
		FileSystemCore.getSharingManager().removeListener(this);
	}
	
	/**
	 * Removes the saved node and then empties the map, but queues no events. If removeNode throws,
	 * the in-memory set stays unchanged.
	 */
	public void clear() {
		try {
			Preferences loadWorkspacePrefs = getPrefsNode();
			loadWorkspacePrefs.removeNode();
			activeWorkspaces.clear();
		} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to clear loaded workspace list", e);
		}
	}
	
	/**
	 * Rewrites the saved list from scratch. The node is removed and fetched again because a
	 * removed preference node can no longer be used. For three active workspaces it writes
	 * children "0", "1" and "2", each with the item id, the repository URI and, when present, the
	 * repository id.
	 */
	void saveActiveWorkspaces() {
		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.save",true);
		// save the currently active workspaces
		Preferences loadWorkspacePrefs = getPrefsNode();
		if(loadWorkspacePrefs == null) {
			return;
		}
		
		try {
			loadWorkspacePrefs.removeNode();
			loadWorkspacePrefs = getPrefsNode();
			int i = 0;
			for(IWorkspaceHandle workspace : getActiveWorkspaces()) {
				Preferences prefs = loadWorkspacePrefs.node("" + i);
				prefs.put(IWorkspace.ITEM_ID_PROPERTY, workspace.getItemId().getUuidValue());
				// The cast depends on activate rejecting handles without an origin.
				ITeamRepository repo = (ITeamRepository)workspace.getOrigin();
				
				prefs.put("uri", repo.getRepositoryURI());
				// The repository id is written only when known; read uses its presence to choose
				// how to look the repository up.
				if(repo.getId() != null)
					prefs.put("id" , repo.getId().getUuidValue());
				i++;
			}
			// Without flush the rewritten list might not reach the backing store.
			loadWorkspacePrefs.flush();
			if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.save - " + i + " active workspaces saved");
		} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to save active workspaces list",e);
		}
	}
	
	/**
	 * Builds a fresh InstanceScope on each call, so the node is fetched again after a removeNode.
	 */
	private Preferences getPrefsNode() {
		Preferences loadWorkspacePrefs = new InstanceScope().getNode("com.ibm.team.filesystem.rcp.core").node(PREF_LOADEDWORKSPACES);
		return loadWorkspacePrefs;
	}
	
	/**
	 * Merges saved entries into the map without clearing it first, and fires PropertyAdd for each
	 * one loaded. An entry skipped because its repository is not found is missing from the map, so
	 * the next saveActiveWorkspaces drops it from the preferences.
	 */
	private void read() throws TeamRepositoryException {
		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.read ",true);
		// read the list of active workspaces
		Preferences serverPrefs = getPrefsNode();
		if(serverPrefs == null)
			return;
		try {
			acquire();
			String[] allLoadedPrefs = serverPrefs.childrenNames();
			
			for (int i = 0; i < allLoadedPrefs.length; i++) {
				Preferences prefs = null;
				
				try{
					// Fetching a child can throw IllegalStateException if the parent node was
					// removed in the meantime; that entry is skipped.
					prefs = serverPrefs.node(allLoadedPrefs[i]);
				} catch(IllegalStateException e) {
					continue; // skip nodes that can't be accessed
				}

				String uuidValue = prefs.get("id","");
				
				ITeamRepository repo;
				// An empty id means the entry was saved without a repository id, so the lookup
				// uses the URI alone; otherwise it uses the URI plus the saved UUID.
				if(uuidValue.length() == 0)
					repo = RepositoryUtils.getTeamRepository(prefs.get("uri",""), 4);
				else
					repo = RepositoryUtils.getTeamRepository(prefs.get("uri",""), 4, UUID.valueOf(uuidValue));
				
				if(repo == null) {
					if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.read - skipping workspace, no connection to repo: " + prefs.get("uri",""));
					continue;
				}
				String itemid = prefs.get(IWorkspace.ITEM_ID_PROPERTY, null);
				// Rebuilds the handle with the resolved repository as its origin, which
				// saveActiveWorkspaces and getConnection rely on.
				IWorkspaceHandle workspace = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(itemid), null);
				activeWorkspaces.put(workspace.getItemId(), workspace);
				queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "activeWorkspaces", null, workspace));
			}
			if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("ActiveWorkspaceManager.read - " + allLoadedPrefs.length + " active workspaces read, " + activeWorkspaces.size() + " currently active workspaces");
		} catch (BackingStoreException e) {
			StatusUtil.log(this, "Unable to read persisted active workspaces list", e);
		} finally {
			release();
		}
	}
	
	/**
	 * Returns a snapshot in hash order, not activation order. Callers can keep iterating it while
	 * the map changes.
	 */
	public IWorkspaceHandle[] getActiveWorkspaces() {
		 synchronized (activeWorkspaces) {
			 return activeWorkspaces.values().toArray(new IWorkspaceHandle[activeWorkspaces.values().size()]);
		 }
	}
	
	/**
	 * The origin is required because saveActiveWorkspaces casts it to ITeamRepository to record
	 * the URI. Re-activating a workspace replaces its entry and still saves and fires PropertyAdd.
	 */
	public void activate(IWorkspaceHandle workspace) {	
		
		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("activate " + workspace, true);
		
		if(workspace.getOrigin() == null)
			throw(new IllegalArgumentException("Origin not set"));
		
		try{
			acquire();
			activeWorkspaces.put(workspace.getItemId(), workspace);
			saveActiveWorkspaces();
			queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyAdd", this, "activeWorkspaces", null, workspace));
		}finally {
			release();
		}
	}
	
	/**
	 * Removing a workspace that is not active still rewrites the preferences and fires
	 * PropertyRemove.
	 */
	public void deactivate(IWorkspaceHandle workspace) {
		if (ModelUtil.TRACE_ACTIVE_WORKSPACES) ModelUtil.log("deactivate " + workspace, true);
		try{
			acquire();
			activeWorkspaces.remove(workspace.getItemId());
			saveActiveWorkspaces();
			queueEvent(new PropertyChangeEvent(this, "com.ibm.team.repository.PropertyRemove", this, "activeWorkspaces", workspace, null));
		}finally {
			release();
		}
	}
		
	/**
	 * Drops active workspaces the server no longer has and resets component collaborations whose
	 * target workspace is gone. Login and connection failures leave entries unchanged, and other
	 * repository errors stop the scan and are logged.
	 */
	public void validateWorkspaces(IProgressMonitor monitor) {
		
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		try{
			acquire();
			// The local snapshot hides the field, so calling deactivate inside the loop does not
			// disturb the iteration.
			IWorkspaceHandle[] activeWorkspaces = getActiveWorkspaces();
			// Each workspace gets two units: one for opening its connection and one for checking
			// its components. For example, three workspaces give six units.
			progress.setWorkRemaining(activeWorkspaces.length*2);
			
			for (IWorkspaceHandle activeWorkspace : activeWorkspaces) {
				
				IWorkspaceConnection wc = null;
				List<IComponentHandle> components = null;
				try{
					wc = (IWorkspaceConnection)getConnection(activeWorkspace, progress.newChild(1));
					components = ModelUtil.getComponents(wc);
				} catch (ItemNotFoundException e) {
					deactivate(activeWorkspace);
				} catch (NotLoggedInException e) {
				} catch (ConnectionException e) {
				}
				
				// Reached when the connection or the component list could not be obtained; the
				// component unit is still consumed so the total stays balanced.
				if (wc == null || components == null) {
				    progress.worked(1);
				    continue;
				}
				
				SubMonitor componentProgress = progress.newChild(1);
				// Three units per component; the collaboration lookup takes one of them from this
				// child monitor.
				componentProgress.setWorkRemaining(components.size()*3);
				for (IComponentHandle component : components) {
					// Only workspace collaborations are checked. A baseline or null context is
					// left alone.
					IContextHandle context = getComponentCollaboration(activeWorkspace, component, componentProgress.newChild(1));
					if (context instanceof IWorkspaceHandle) {
						try {
							getConnection((IWorkspaceHandle)context, progress.newChild(1));
							progress.worked(1);
						} catch (ItemNotFoundException e) {
							// The collaboration workspace no longer exists, so the component is
							// pointed back at the active workspace itself, and that change is
							// written to its flow table.
							setComponentCollaboration(activeWorkspace, Collections.singletonList(component), activeWorkspace, true,  progress.newChild(1));
						} catch (NotLoggedInException e) {
						} catch (ConnectionException e) {
						}
					}
				}
			}
		}catch(TeamRepositoryException e) {
			StatusUtil.log(this, e);
		}finally {
			release();
			progress.done();
		}
	}
	
	/**
	 * Matches on item UUID only, so any handle of the same workspace counts as active.
	 */
	public boolean isActive(IWorkspaceHandle workspace) {
		if(activeWorkspaces.get(workspace.getItemId()) != null)
				return true;
		return false;
	}

	public IContextHandle getWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		return cwm.getWorkspaceCollaboration(activeWorkspace, monitor);
	}

	public IContextHandle getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
		return cwm.getComponentCollaboration(activeWorkspace, component, monitor);
	}
	
	// Collaboration calls:
	
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
		cwm.setWorkspaceCollaboration(activeWorkspace, collaboration, persist, monitor);
		
	}
	
	public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
		cwm.setWorkspaceCollaboration(activeWorkspace, collaboration, persist, monitor);
	}

	public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
		cwm.setComponentCollaboration(activeWorkspace, components, collaboration, persist, monitor);
	}

	public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
		cwm.setComponentCollaboration(activeWorkspace, components, collaboration, persist, monitor);
	}

	/**
	 * Picks the workspace or baseline connection by handle type and returns null for any other
	 * context type. The handle's origin must be an ITeamRepository.
	 */
	public static IConnection getConnection(IContextHandle connectionHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		if(connectionHandle instanceof IWorkspaceHandle) {
			return SCMPlatform.getWorkspaceManager((ITeamRepository) connectionHandle.getOrigin()).getWorkspaceConnection((IWorkspaceHandle)connectionHandle, monitor);
		} else if(connectionHandle instanceof IBaselineHandle) {
			return SCMPlatform.getWorkspaceManager((ITeamRepository) connectionHandle.getOrigin()).getBaselineConnection((IBaselineHandle)connectionHandle, monitor);
		}
		return null;
	}

	/**
	 * Caches collaboration targets by workspace UUID and never evicts them. The set methods write
	 * the flow table when asked to persist, update the cache, and then queue events.
	 */
	class CollaborationWorkspaceManager{
		/**
		 * The workspace collaboration locally stores the collaboration info of a single workspace connection.
		 * It uses a simple data cache to avoid roundtrips to the repository when getting collaboration info.
		 */
		class WorkspaceCollaboration {
			IWorkspaceHandle workspace;
			IContextHandle collaboration;
			Hashtable<UUID, IContextHandle> componentCollaborations = new Hashtable<UUID, IContextHandle>();
			
			public WorkspaceCollaboration(IWorkspaceHandle workspace, IContextHandle collaboration) {
				this.workspace = workspace;
				this.collaboration = collaboration;
			}

			/**
			 * Returns the override it replaced, or null if the component had none.
			 */
			public IContextHandle setComponentCollaboration(IComponentHandle component, IContextHandle collaboration) {
				return componentCollaborations.put(component.getItemId(), collaboration);
			}
			
			/**
			 * Clears every override so all components fall back to the new workspace-level value.
			 */
			public IContextHandle resetCollaboration(IContextHandle newCollaboration) {
				IContextHandle old = collaboration;
				componentCollaborations.clear();
				collaboration = newCollaboration;
				return old;
			}
			
			/**
			 * With workspace collaboration W and an override B only for component C1, C1 resolves
			 * to B and any other component resolves to W.
			 */
			public IContextHandle getCollaboration(IComponentHandle component) {
				IContextHandle collaboration = componentCollaborations.get(component.getItemId());
				return collaboration != null ? collaboration : this.collaboration;
			}
		}

		Hashtable<UUID, WorkspaceCollaboration> workspaceCollaborations = new Hashtable<UUID, CollaborationWorkspaceManager.WorkspaceCollaboration>();

		public IContextHandle getWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 1);

			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress);
			return c.collaboration;
		}

		/**
		 * Loads under the table's lock so two callers cannot both load the same workspace; other
		 * lookups wait while a load is talking to the repository.
		 */
		private WorkspaceCollaboration internalGetCollaboration(IWorkspaceHandle activeWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
			synchronized (workspaceCollaborations) {
				WorkspaceCollaboration c = workspaceCollaborations.get(activeWorkspace.getItemId());
				if (c == null) {
					c = CollaborationWorkspaceManager.this.load(activeWorkspace, monitor);
					workspaceCollaborations.put(activeWorkspace.getItemId(), c);
				}
				return c;
			}
		}
		
		/**
		 * Takes the current collaboration from the flow table, or the default flow target if none
		 * is set, and adds an override only for components that have their own current
		 * collaboration. The workspace-level value can still be null if neither is found.
		 */
		private WorkspaceCollaboration load(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
			IWorkspaceConnection connection = getWorkspaceConnection(workspace, monitor);
			IWorkspaceHandle workspaceCollaboration = ComponentFlowUtil.getCurrentCollaboration(connection);
			if (workspaceCollaboration == null) {
				workspaceCollaboration = FlowUtils.getDefaultFlowTarget(connection);
			}
			WorkspaceCollaboration result = new WorkspaceCollaboration(workspace, workspaceCollaboration);
			for (Iterator i = connection.getComponents().iterator(); i.hasNext();) {
				IComponentHandle component = (IComponentHandle) i.next();
				IWorkspaceHandle componentCollaboration = ComponentFlowUtil.getCurrentCollaboration(connection, component);
				if (componentCollaboration != null) {
					result.setComponentCollaboration(component, componentCollaboration);
				}
			}
			return result;
		}

		private IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle workspace, IProgressMonitor monitor) throws TeamRepositoryException {
			return (IWorkspaceConnection) getConnection(workspace, monitor);
		}
		
		public IContextHandle getComponentCollaboration(IWorkspaceHandle activeWorkspace, IComponentHandle component, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 1);

			WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
			return c.getCollaboration(component);
		}
		
		/**
		 * Uses four progress units: the local connection, the remote connection, the flow-table
		 * write and the cache update. The flow table is edited as a working copy and written back
		 * only if something changed.
		 */
		public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 4);

			if (persist) {
				IWorkspaceConnection local = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
				IWorkspaceConnection remote = getWorkspaceConnection(collaboration, progress.newChild(1));
				IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
				boolean modified = false;
				
				// Registers the remote workspace in the flow table first, if it is not there yet,
				// so it can become the current collaboration.
				if (!ComponentFlowUtil.hasCollaboration(local, remote)) {
					ComponentFlowUtil.addCollaboration(flowTable, local, remote);
					modified = true;
				}
				
				if (!collaboration.sameItemId(ComponentFlowUtil.getCurrentCollaboration(local))) {
					// Clearing each component's current collaboration in the flow table matches
					// resetCollaboration clearing the overrides in the cache.
					ComponentFlowUtil.setCurrentCollaboration(flowTable, collaboration);
					for (Iterator i = local.getComponents().iterator(); i.hasNext();) {
						IComponentHandle component = (IComponentHandle) i.next();
						ComponentFlowUtil.setCurrentCollaboration(flowTable, component, null);
					}
					modified = true;
				}
				if (modified) {
					local.setFlowTable(flowTable, progress.newChild(1));
				}
			}
			try {
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				IContextHandle old = c.resetCollaboration(collaboration);
				// The event source is the manager, but the changed object is the active workspace,
				// with the old and new collaboration as values.
				queueEvent(new PropertyChangeEvent(ActiveWorkspaceManager.this, "com.ibm.team.repository.PropertySet", activeWorkspace, "workspaceCollaboration", old, collaboration));
			} finally {
				release();
				progress.done();
			}
		}
		
		/**
		 * Only the cache changes here; the persist flag is not used, so the flow table keeps its
		 * previous value.
		 */
		public void setWorkspaceCollaboration(IWorkspaceHandle activeWorkspace, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			
			try {
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				IContextHandle old = c.resetCollaboration(collaboration);
				queueEvent(new PropertyChangeEvent(ActiveWorkspaceManager.this, "com.ibm.team.repository.PropertySet", activeWorkspace, "workspaceCollaboration", old, collaboration));
			} finally {
				release();
				progress.done();
			}
		}
		
		/**
		 * Also uses four units. The flow table is changed only for components whose current
		 * collaboration differs from the target.
		 */
		public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IWorkspaceHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 4);
			
			if (persist) {
				IWorkspaceConnection local = getWorkspaceConnection(activeWorkspace, progress.newChild(1));
				IWorkspaceConnection remote = getWorkspaceConnection(collaboration, progress.newChild(1));
				IFlowTable flowTable = local.getFlowTable().getWorkingCopy();
				boolean modified = false;
				
				if (!ComponentFlowUtil.hasCollaboration(local, remote)) {
					ComponentFlowUtil.addCollaboration(flowTable, local, remote);
					modified = true;
				}
				for (Iterator i = components.iterator(); i.hasNext();) {
					IComponentHandle component = (IComponentHandle) i.next();
					if (!collaboration.sameItemId(ComponentFlowUtil.getCurrentCollaboration(local, component))) {
						ComponentFlowUtil.setCurrentCollaboration(flowTable, component, collaboration);
						modified = true;
					}
				}
				if (modified) {
					local.setFlowTable(flowTable, progress.newChild(1));
				}
			}
			
			try{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				for (IComponentHandle component : components) {
					c.setComponentCollaboration(component, collaboration);
					// Each component gets its own event, so listeners see one event for every
					// component in the collection.
					queueEvent(new ComponentCollaborationEvent(ActiveWorkspaceManager.this, activeWorkspace, component, collaboration));
				}
			} finally {
				release();
				progress.done();
			}
		}
		
		/**
		 * Baseline targets update only the cache; nothing is written to the flow table.
		 */
		public void setComponentCollaboration(IWorkspaceHandle activeWorkspace, Collection<? extends IComponentHandle> components, IBaselineHandle collaboration, boolean persist, IProgressMonitor monitor) throws TeamRepositoryException {
			SubMonitor progress = SubMonitor.convert(monitor, 1);
			try{
				acquire();
				WorkspaceCollaboration c = internalGetCollaboration(activeWorkspace, progress.newChild(1));
				for (IComponentHandle component : components) {
					c.setComponentCollaboration(component, collaboration);
					queueEvent(new ComponentCollaborationEvent(ActiveWorkspaceManager.this, activeWorkspace, component, collaboration));
				}
			} finally {
				release();
				progress.done();
			}
		}
	}
	
	/**
	 * Serializes workspace activation for sandboxes into one background job fed by change.
	 */
	private class UpdateJob extends Job {

		/**
		 * Guarded by its own monitor, which both queueing and run take.
		 */
		private List<ISandbox> updates = new ArrayList<ISandbox>();

		public UpdateJob() {
			super(Messages.ActiveWorkspaceManager_UpdateJobName); 
		}

		/**
		 * Takes one sandbox under the lock and handles it outside it, so callers can queue more
		 * sandboxes while network work runs. Because emptiness is checked under the lock, a
		 * sandbox added mid-run is still processed. A failing sandbox is logged and the loop moves
		 * on.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			/*
			 * Process queued sandboxes until the queue is empty.
			 */
			while (true) {
				ISandbox next;
				synchronized (updates) {
					if (updates.isEmpty())
						return Status.OK_STATUS;
					next = updates.remove(0);
				}
				try {
					activateWorkspaces(next, monitor);
				} catch (FileSystemClientException e) {
					StatusUtil.log(this, e);
				}
			}
		}

		/**
		 * A sandbox that is already waiting is not queued twice; schedule is called only when a
		 * new one is added.
		 */
		public void queueUpdate(ISandbox sandbox) {
			synchronized (updates) {
				if (!updates.contains(sandbox)) {
					updates.add(sandbox);
					schedule();
				}
			}
		}
		
		/**
		 * Holds the lock across the whole batch so run sees none of it until every sandbox is
		 * queued.
		 */
		public void queueUpdates(Collection<ISandbox> toAdd) {
			synchronized (updates) {
				for (ISandbox sandbox : toAdd) {
					queueUpdate(sandbox);
				}
			}
		}

		/**
		 * Activates through the plugin's manager, and each activate rewrites the preferences, so a
		 * sandbox with three workspaces saves three times.
		 */
		private void activateWorkspaces(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemClientException {
			Collection<IWorkspaceHandle> workspaces = getWorkspaces(sandbox, monitor);
			IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
			for (IWorkspaceHandle handle : workspaces) {
				manager.activate(handle);
			}
		}

		/**
		 * Collects one handle per workspace UUID, so several shares of the same workspace produce
		 * a single activation.
		 */
		private Collection<IWorkspaceHandle> getWorkspaces(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemClientException {
			/*
			 * For each share in the sandbox retrieve a workspace handle.
			 */
			ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();
			IShare[] allShares = sandbox.allShares(monitor);
			Map<UUID, IWorkspaceHandle> toActivate = new HashMap<UUID, IWorkspaceHandle>();
			for (IShare share : allShares) {
				ISharingDescriptor descriptor = share.getSharingDescriptor();
				if (descriptor.associatedWithWorkspace()) {
					IContextHandle handle = descriptor.getConnectionHandle();
					descriptor.getRepositoryUri();
					if (handle instanceof IWorkspaceHandle) {
						// Builds a new handle from the item id with the resolved repository as its
						// origin, because activate rejects handles without one.
						ItemId<IItem> id = ItemId.create((IWorkspaceHandle)handle);
						ITeamRepository origin;
						try {
							// If the lookup with a monitor fails, it falls back to the lookup
							// without a monitor.
							origin = teamRepositoryService.getTeamRepository(descriptor.getRepositoryUri(), monitor);
						} catch (TeamRepositoryException e) {
							origin = teamRepositoryService.getTeamRepository(descriptor.getRepositoryUri());
						}
						toActivate.put(handle.getItemId(), (IWorkspaceHandle) id.toHandle(origin));
					}
				}
			}
			return toActivate.values();
		}
	}

	/**
	 * Only events with reason code 9 queue their sandbox. The local synchronization update runs
	 * after every batch, even an empty one or one with no matching events.
	 */
	public void change(ICopyFileAreaEvent[] events) {
		for (ICopyFileAreaEvent event : events) {
			if (event.getReason() == 9) {
				IPath copyFileAreaRoot = event.getCopyFileAreaRoot();
				ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(copyFileAreaRoot, true);
				if (sandbox != null) {
					updateJob.queueUpdate(sandbox);
				}
			}
		}
		FileSystemResourcesPlugin.getComponentSyncModel().getLocalSynchronizationManager().update();
	}
}
