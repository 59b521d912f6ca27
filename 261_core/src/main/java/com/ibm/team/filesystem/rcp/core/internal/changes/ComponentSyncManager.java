/*
 * Keeps three shared collections: the workspaces being loaded, the loaded workspaces as
 * connections, and the set of ComponentSyncInfo records that pair each component of a loaded
 * workspace with the connection it flows to. Every change to these collections that is reported
 * goes out as a PropertyAdd or PropertyRemove event, queued between acquire and release. UpdateJob
 * runs update, which is scheduled one second after init or after a repository reports a qualifying
 * state change. update first matches the loaded connections to the active workspace manager. It
 * then resolves each loaded workspace's collaborations, refreshes one shared QueryCache, rebuilds
 * the sync records with create, and compares them with the previous set. updateLock lets only one
 * update run at a time.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentCollaborationUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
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

public class ComponentSyncManager extends EventSource implements IComponentSyncManager, IListener {

	/**
	 * Holds connections from a call to loading until the matching loadingDone; because it is a
	 * set, repeated calls with the same connection raise only one event.
	 */
	private Set loadingWorkspaces = Collections.synchronizedSet(new HashSet());
	/**
	 * Keyed by the resolved workspace item id, so a workspace has at most one connection here;
	 * isLoaded and updateWorkspaceConnections look entries up by that id.
	 */
	private Map<UUID, IWorkspaceConnection> loadedWorkspaces = Collections.synchronizedMap(new HashMap());
	/**
	 * update compares old and new records with equals, so ComponentSyncInfo's equals and hashCode
	 * decide which records count as unchanged and raise no event.
	 */
	private Set<ComponentSyncInfo> componentSyncs = Collections.synchronizedSet(new HashSet());
	
	private Object updateLock = new Object();
	private UpdateJob updateJob = new UpdateJob();
	/**
	 * Repositories that have had this object added as a "state" listener; Set.add returning false
	 * for a known repository keeps the listener from being registered twice.
	 */
	private Set repos = new HashSet();
		
	public void init() {
		// Schedules the first update on the job rather than running it on the caller's thread.
		updateJob.requestUpdate();
	}
	
	public void dispose() {
		Iterator iRepos = repos.iterator();
		while (iRepos.hasNext()) {
			ITeamRepository repo = (ITeamRepository)iRepos.next();
			repo.removeGenericListener("state", this); //$NON-NLS-1$
		}
		repos = null;
	}
	
	/**
	 * Empties both collections without queuing any event.
	 */
	public void clear() {
		loadedWorkspaces.clear();
		componentSyncs.clear();
	}
	
	public IWorkspaceConnection[] getLoadingWorkspaces() {
		// Holding the set's monitor keeps the size used for the array and the contents copied by
		// toArray consistent.
		synchronized (loadingWorkspaces) {
			return (IWorkspaceConnection[])loadingWorkspaces.toArray(new IWorkspaceConnection[loadingWorkspaces.size()]);
		}
	}
	
	public IWorkspaceConnection[] getLoadedWorkspaces() {
		synchronized (loadedWorkspaces) {
			return (IWorkspaceConnection[])loadedWorkspaces.values().toArray(new IWorkspaceConnection[loadedWorkspaces.size()]);
		}
	}
	
	public void loading(IWorkspaceConnection wc) {
		try {
			acquire();
			// The event is queued only when the connection was not already present; its old value
			// is null and its new value is the connection.
			if (loadingWorkspaces.add(wc)) {
				queueEvent(new PropertyChangeEvent(
						this, "com.ibm.team.repository.PropertyAdd", //$NON-NLS-1$
						this, LOADING_WORKSPACES,
						null, wc));
			}
		} finally {
			release();
		}
	}
	
	public void loadingDone(IWorkspaceConnection wc) {
		try {
			acquire();
			if (loadingWorkspaces.remove(wc)) {
				queueEvent(new PropertyChangeEvent(
						this, "com.ibm.team.repository.PropertyRemove", //$NON-NLS-1$
						this, LOADING_WORKSPACES,
						wc, null));
			}
		} finally {
			release();
		}
	}
	
	void load(IWorkspaceConnection wc, IConnection collaboration) {
		try {
			acquire();
			// put replaces any earlier connection for the same workspace id; the event carries the
			// collaboration in the slot that the other events use for the old value.
			loadedWorkspaces.put(wc.getResolvedWorkspace().getItemId(), wc);
			queueEvent(new PropertyChangeEvent(
					this, "com.ibm.team.repository.PropertyAdd", //$NON-NLS-1$
					this, LOADED_WORKSPACES,
					collaboration, wc));
		} finally {
			release();
		}
	}
	
	void unload(IWorkspaceConnection wc) {
		try {
			acquire();
			// Unlike loadingDone, the event is queued even when nothing was removed.
			loadedWorkspaces.remove(wc.getResolvedWorkspace().getItemId());
			queueEvent(new PropertyChangeEvent(
					this, "com.ibm.team.repository.PropertyRemove", //$NON-NLS-1$
					this, LOADED_WORKSPACES,
					wc, null));
		} finally {
			release();
		}
	}
	
	public boolean isLoading(IWorkspaceHandle workspace) {
		// Iterating a synchronized set needs its monitor held by hand; workspaces match by item
		// id, not by connection identity.
		synchronized (loadingWorkspaces) {
			for (Iterator i = loadingWorkspaces.iterator(); i.hasNext(); ) {
				IWorkspaceConnection wc = (IWorkspaceConnection)i.next();
				if (wc.getResolvedWorkspace().sameItemId(workspace)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public boolean isLoaded(IWorkspaceHandle workspace) {
		return loadedWorkspaces.containsKey(workspace.getItemId());
	}
	
	public void update(IProgressMonitor monitor) throws TeamRepositoryException {
		long traceBegin = 0L;
		if (ModelUtil.TRACE_REFRESH) {
			traceBegin = ModelUtil.logBegin("ComponentSyncManager.update"); //$NON-NLS-1$
		}
		// The whole rebuild holds updateLock, so a second caller waits rather than diffing against
		// a half-updated set.
		synchronized (updateLock) {
			SubMonitor progress = SubMonitor.convert(monitor, 2);
			updateWorkspaceConnections(progress.newChild(1));

			// Snapshot taken before the rebuild; the connections it refers to are also given to
			// the cache, so records that are about to be replaced are refreshed too.
			ComponentSyncInfo[] oldSyncs = getComponentSyncs();
			
			Set<IWorkspaceConnection> allConnections = new HashSet<IWorkspaceConnection>();
			for (ComponentSyncInfo info : oldSyncs) {
				if (info.local instanceof IWorkspaceConnection) {
					allConnections.add((IWorkspaceConnection)info.local);
				}
				if (info.remote instanceof IWorkspaceConnection) {
					allConnections.add((IWorkspaceConnection)info.remote);
				}
			}
			
			IWorkspaceConnection[] loaded = getLoadedWorkspaces();
			
			try {
				// Resets the progress budget to ten units per loaded workspace now that the count
				// is known.
				progress.setWorkRemaining(loaded.length*10);

				Map<IWorkspaceConnection, IConnection[]> collaborations = new HashMap<IWorkspaceConnection, IConnection[]>();
				List<ComponentSyncInfo> newSyncs = new ArrayList<ComponentSyncInfo>();
				
				// With the "show_all_flow_targets" preference set, every collaboration of the
				// workspace is used; otherwise there is a one-element array holding its workspace
				// collaboration.
				boolean allFlows = FileSystemResourcesPlugin.getDefault().getPluginPreferences().getBoolean("show_all_flow_targets"); //$NON-NLS-1$
				
				for (int i = 0;i < loaded.length; ++i) {
					IWorkspaceConnection local = loaded[i];
					IConnection[] flows;
					if (allFlows) {
						flows = ComponentCollaborationUtil.getAllWorkspaceCollaborationConnections(local, progress.newChild(1));
					} else {
						flows = new IConnection[] { ComponentCollaborationUtil.getWorkspaceCollaborationConnection(local, progress.newChild(1)) };
					}
					collaborations.put(local, flows);
					
					// The local workspace and any collaborations that are workspaces are gathered
					// so one cache.refresh covers them all; other connection types are left out.
					allConnections.add(local);
					for (IConnection flow : flows) {
						if (flow instanceof IWorkspaceConnection) {
							allConnections.add((IWorkspaceConnection)flow);
						}
					}
				}

				// One cache is shared by every create call in this update, so a connection used by
				// several workspaces is queried once.
				QueryCache cache = new QueryCache();
				
				cache.refresh(allConnections, progress.newChild(1));
				
				progress.setWorkRemaining(collaborations.entrySet().size());
				
				for (Map.Entry<IWorkspaceConnection, IConnection[]> entry : collaborations.entrySet()) {
					newSyncs.addAll(create(entry.getKey(), entry.getValue(), allFlows, cache, progress.newChild(1)));
				}
				
				// Old records with no equal new record are removed and new records with no equal
				// old record are added. For example, old {A,B} and new {B,C} remove A and add C,
				// and B raises no event.
				for (int i = 0; i < oldSyncs.length; ++i) {
					boolean removed = true;
					for (ComponentSyncInfo info : newSyncs) {
						if (oldSyncs[i].equals(info)) {
							removed = false;
							break;
						}
					}
					if (removed) {
						remove(oldSyncs[i]);
					}
				}
				
				for (ComponentSyncInfo info : newSyncs) {
					boolean added = true;
					for (int i = 0;i < oldSyncs.length; ++i) {
						if (info.equals(oldSyncs[i])) {
							added = false;
							break;
						}
					}
					if (added) {
						add(info); 
					}
				}
			} finally {
				// done is called on the caller's monitor even when resolving or refreshing throws.
				monitor.done();
			}
		}
		if (ModelUtil.TRACE_REFRESH) {
			ModelUtil.logEnd("ComponentSyncManager.update", traceBegin); //$NON-NLS-1$
		}
	}
	
	/**
	 * Swaps records in place without events; an entry whose key is not currently present is
	 * ignored, so its new value is not added.
	 */
	public void replace(Map<ComponentSyncInfo, ComponentSyncInfo> oldInfo2NewInfo) {
		synchronized (componentSyncs) {
			for (Map.Entry<ComponentSyncInfo, ComponentSyncInfo> entry : oldInfo2NewInfo.entrySet()) {
				if (componentSyncs.remove(entry.getKey())) {
					componentSyncs.add(entry.getValue());
				}
			}
		}
	}

	public ComponentSyncInfo[] getComponentSyncs() {
		synchronized (componentSyncs) {
			return (ComponentSyncInfo[])componentSyncs.toArray(new ComponentSyncInfo[componentSyncs.size()]);
		}
	}
	
	void add(ComponentSyncInfo info) {
		try {
			acquire();
			// An event is queued only when the set actually changed.
			if (componentSyncs.add(info)) {
				queueEvent(new PropertyChangeEvent(
						this, "com.ibm.team.repository.PropertyAdd", //$NON-NLS-1$
						this, COMPONENT_SYNCS,
						null, info));
			}
		} finally {
			release();
		}
	}
	
	void remove(ComponentSyncInfo info) {
		try {
			acquire();
			if (componentSyncs.remove(info)) {
				queueEvent(new PropertyChangeEvent(
						this, "com.ibm.team.repository.PropertyRemove", //$NON-NLS-1$
						this, COMPONENT_SYNCS,
						info, null));
			}
		} finally {
			release();
		}
	}
	
	/**
	 * For each collaboration, gathers the local and remote components, keeps only those in the
	 * flow table's component scopes when there are any, and removes duplicates by item id. It then
	 * fetches the full component items and makes one ComponentSyncInfo per component. Progress
	 * starts at ten units and is reset to two per component.
	 */
	List<ComponentSyncInfo> create(IWorkspaceConnection local, IConnection[] collaborations, boolean allFlows, QueryCache cache, IProgressMonitor monitor) throws TeamRepositoryException {
		SubMonitor progress = SubMonitor.convert(monitor, 10);
		
		if (local instanceof IWorkspaceConnection) {
			try {
				// Refresh failures from not being logged in or from connection errors are ignored,
				// so the records are still built from what the cache holds.
				cache.refresh((IWorkspaceConnection)local, progress.newChild(1));
			} catch (NotLoggedInException e) {
			} catch (ConnectionException e) {
			}
		}
		
		List result = new ArrayList();
		for (IConnection collaboration : collaborations) {
	
			// Skipped when the collaboration is the same object as the local connection, which was
			// just refreshed.
			if (local != collaboration && collaboration instanceof IWorkspaceConnection) {
				try {
					cache.refresh((IWorkspaceConnection)collaboration, progress.newChild(1));
				} catch (NotLoggedInException e) {
				} catch (ConnectionException e) {
				}
			}
			
			List localComponents = ModelUtil.getComponents(local);
			List remoteComponents = ModelUtil.getComponents(collaboration);
			
			Collection componentScopes = null;
			
			// scope data is only available for workspace collaborations
			if (collaboration instanceof IWorkspaceConnection) {
				Collection scopes = local.getFlowTable().getComponentScopes(((IWorkspaceConnection)collaboration).getResolvedWorkspace());
				// An empty scope collection is treated like no scope data, so no component is
				// filtered out.
				if (!scopes.isEmpty()) {
					componentScopes = scopes;
				}
			}
			
			List allComponents = new ArrayList();
			for (Iterator iLocalComponents  = localComponents.iterator(); iLocalComponents.hasNext(); ) {
				IComponentHandle handle = (IComponentHandle)iLocalComponents.next();
				if (componentScopes == null || sameItemId(componentScopes, handle)) {
					allComponents.add(handle);
				}
			}
			for (Iterator iRemoteComponents  = remoteComponents.iterator(); iRemoteComponents.hasNext(); ) {
				IComponentHandle handle = (IComponentHandle)iRemoteComponents.next();
				// Remote components are added only if no kept component has the same item id; for
				// example, local {X,Y} and remote {Y,Z} give {X,Y,Z}.
				if ((componentScopes == null || sameItemId(componentScopes, handle)) && !sameItemId(allComponents, handle)) {
					allComponents.add(handle);
				}
			}
			// Replaces the handles with complete items; the cast to IComponent below depends on
			// this.
			allComponents = local.teamRepository().itemManager().fetchCompleteItems(allComponents, 0, progress.newChild(1));
			
			// Two units per component: one to resolve its collaboration and one to refresh it.
			progress.setWorkRemaining(2*allComponents.size());
			
			for (Iterator iAllComponents = allComponents.iterator(); iAllComponents.hasNext(); ) {
				IComponent component = (IComponent)iAllComponents.next();
				
				// When all flows are shown, the collaboration itself is the remote; otherwise the
				// remote is looked up per component and may differ from the collaboration.
				IConnection remote = allFlows ? collaboration : ComponentCollaborationUtil.getComponentCollaborationConnection(local, component, collaboration, progress.newChild(1));
				
				if (remote instanceof IWorkspaceConnection) {
					try {
						cache.refresh((IWorkspaceConnection)remote, progress.newChild(1));
					} catch (NotLoggedInException e) {
					} catch (ConnectionException e) {
					}
				} else {
					// Uses the refresh unit even when there is no refresh, so progress stays in
					// step.
					progress.worked(1);
				}
				
				result.add(new ComponentSyncInfo(component, local, remote));
			}
		}
		return result;
	}
	
	/**
	 * A linear scan that compares item ids, not object equality, so different handles to the same
	 * item match.
	 */
	static boolean sameItemId(Collection handles, IItemHandle handle) {
		for (Iterator iHandles = handles.iterator(); iHandles.hasNext();) {
			IItemHandle current = (IItemHandle)iHandles.next();
			if (handle.sameItemId(current)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Unloads each loaded connection whose workspace is no longer active, then loads each active
	 * workspace that is not loaded yet. Progress allows two units per active workspace, one for
	 * the connection and one for its collaboration.
	 */
	void updateWorkspaceConnections(IProgressMonitor monitor) {
		IActiveWorkspaceManager manager = FileSystemResourcesPlugin.getActiveWorkspaceManager();
		IWorkspaceHandle[] activeWorkspaces = manager.getActiveWorkspaces();
		
		SubMonitor progress = SubMonitor.convert(monitor, activeWorkspaces.length*2);
		
		IWorkspaceConnection[] loadedWorkspaces = getLoadedWorkspaces();
		
		for (IWorkspaceConnection wc : loadedWorkspaces) {
			if (!manager.isActive(wc.getResolvedWorkspace())) {
				unload(wc);
			}
		}
		
		for (IWorkspaceHandle workspace : activeWorkspaces) {
			// Reads the field, not the local array of the same name, so it looks up by item id.
			if (this.loadedWorkspaces.get(workspace.getItemId()) == null) {
				ITeamRepository repo = (ITeamRepository)workspace.getOrigin();
				if (repos.add(repo)) {
					repo.addGenericListener("state", this); //$NON-NLS-1$
				}
				// Workspaces on a repository that is not logged in are skipped; the state listener
				// added above can schedule a later update that tries again.
				if (repo.loggedIn()) {
					try {
						IWorkspaceConnection wc = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(workspace, progress.newChild(1));
						IConnection collaboration = ComponentCollaborationUtil.getWorkspaceCollaborationConnection(wc, progress.newChild(1));
						load(wc, collaboration);
					} catch (ItemNotFoundException e) {
						// A workspace that no longer exists is deactivated so later updates stop
						// trying it; other repository errors are only logged, and the workspace
						// stays unloaded.
						manager.deactivate(workspace);
					} catch (TeamRepositoryException e) {
						StatusUtil.log(this, e);
					}
				}
			}
		}
	}
	
	/**
	 * @see com.ibm.team.repository.client.util.IListener#handleEvents(java.util.List)
	 */
	public void handleEvents(List events) {
		Iterator iEvents = events.iterator();
		while (iEvents.hasNext()) {
			IEvent event = (IEvent)iEvents.next();
			if (event instanceof IPropertyChangeEvent) {
				IPropertyChangeEvent propertyEvent = (IPropertyChangeEvent)event;
				// Only "state" property events are checked, and only when the repository reports
				// the state and error-state values compared on the next line.
				if (propertyEvent.getProperty() == "state") { //$NON-NLS-1$
					ITeamRepository server = (ITeamRepository)propertyEvent.getObject();
					if (server.getState() == 1 && server.getErrorState() == 0) {
						// Returns after the first match because one scheduled update covers the
						// whole batch.
						updateJob.requestUpdate();
						return;
					}
				}
			}
		}
	}
	
	class UpdateJob extends Job {
		
		public UpdateJob() {
			super(Messages.ComponentSyncManager_JobName);
		}
		
		public void requestUpdate() {
			// Delays the run by 1000 milliseconds.
			schedule(1000);
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			try {
				update(monitor);
				return Status.OK_STATUS;
			} catch (TeamRepositoryException e) {
				// A TeamRepositoryException becomes a status under the client plugin id; other
				// exceptions are not caught here.
				return StatusUtil.newStatus("com.ibm.team.filesystem.client", e); //$NON-NLS-1$
			}
		}
		
	}

}
