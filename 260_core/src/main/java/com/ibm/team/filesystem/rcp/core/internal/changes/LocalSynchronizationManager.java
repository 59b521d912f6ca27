/*
 * Keeps a background-built snapshot of which workspace and component pairs are loaded in the
 * registered sandboxes and answers isShared queries from it. init creates a SharingManagerListener
 * that subscribes to sandbox events and repository "state" events; each trigger schedules
 * UpdateSharesJob, which rebuilds the whole map off-lock, swaps it in under sharedComponentsLock,
 * then queues a "loadedComponents" event. init must be called before queries return anything but
 * false, and dispose stops the listener. The autoSave and autoComplete flags are held locally and
 * also pushed into the ComponentSyncModel through ComponentSyncUtil.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.ConnectionException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class LocalSynchronizationManager extends EventSource implements ILocalSynchronizationManager {
	
	/**
	 * Null before init and after dispose; update and isShared check it and fall back to doing
	 * nothing or returning false.
	 */
	SharingManagerListener sharingManagerListener;
	
	ComponentSyncModel model;
	
	/**
	 * Volatile so any thread reads the last value set without locking; the getters return these
	 * fields, not the model's state, and both start false.
	 */
	volatile boolean autoSave;
	volatile boolean autoComplete;
	
	IListener modelListener;
	
	public LocalSynchronizationManager(ComponentSyncModel model) {
		super(model);
		this.model = model;
	}
	
	@Override
	public boolean getAutoSave()
	{
		return autoSave;
	}
	
	@Override
	public boolean getAutoComplete()
	{
		return autoComplete;
	}

	@Override
	public void setAutoSave(boolean enable)
	{
		// The local flag changes first, then the model is updated through ComponentSyncUtil.
		autoSave = enable;
		ComponentSyncUtil.setAutoSave(model, enable);
	}
	
	@Override
	public void setAutoComplete(boolean enable)
	{
		autoComplete = enable;
		ComponentSyncUtil.setAutoComplete(model, enable);
	}
	
	@Override
	public void update()
	{
		if (sharingManagerListener != null) {
			sharingManagerListener.update();
		}
	}
	
	@Override
	public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component)
	{
		return sharingManagerListener != null ? sharingManagerListener.isShared(workspace, component) : false;
	}
	
	@Override
	public IComponentSyncModel getComponentSyncModel()
	{
		return model;
	}
	
	/**
	 * Safe to call repeatedly: the second call finds the field null and does nothing, and init may
	 * then start a fresh listener.
	 */
	public void dispose() {
		if (sharingManagerListener != null) {
			sharingManagerListener.dispose();
		}
		
		sharingManagerListener = null;
	}

	/**
	 * Throws IllegalStateException if a listener is already running, so init cannot be called
	 * twice without a dispose in between.
	 */
	public void init() {
		if (sharingManagerListener != null) {
			throw new IllegalStateException();
		}
		sharingManagerListener = new SharingManagerListener();
		sharingManagerListener.start();
	}
	
	/**
	 * One sandbox's view: a map from workspace item id to the components of that workspace loaded
	 * under this root.
	 */
	private class WorkspacesInSandbox {
		
		private ILocation sandboxRoot;
		private Map<UUID, WorkspaceInSandbox> workspaces = new HashMap<UUID, WorkspaceInSandbox>();
		
		
		public WorkspacesInSandbox(ILocation root) {
			sandboxRoot = root;
		}
		
		/**
		 * Creates the workspace entry on first use; adding the same component again has no effect
		 * because components are kept in a set.
		 */
		public void add(IWorkspaceHandle workspace, IComponentHandle component) {
			WorkspaceInSandbox workspaceInSandbox = workspaces.get(workspace.getItemId());
			if (workspaceInSandbox == null) {
				workspaceInSandbox = new WorkspaceInSandbox(workspace.getItemId());
				workspaces.put(workspaceInSandbox.getWorkspaceId(), workspaceInSandbox);
			}
			workspaceInSandbox.add(component.getItemId());
		}
		
		public WorkspaceInSandbox get(IWorkspaceHandle workspaceHandle) {
			return workspaces.get(workspaceHandle.getItemId());
		}
		
		public ILocation getRoot() {
			return sandboxRoot;
		}
	}
	
	/**
	 * Holds the component item ids loaded from one workspace.
	 */
	private class WorkspaceInSandbox {
		
		private UUID workspace;
		private Set<UUID> components = new HashSet<UUID>();
		
		public WorkspaceInSandbox(UUID itemId) {
			workspace = itemId;
		}
		
		public UUID getWorkspaceId() {
			return workspace;
		}
		
		public void add(UUID componentItemId) {
			components.add(componentItemId);
		}
		
		/**
		 * Matches by item id, so a different handle object for the same component still counts.
		 */
		public boolean contains(IComponentHandle component) {
			return components.contains(component.getItemId());
		}
	}
	
	class SharingManagerListener implements ICopyFileAreaListener {
		
		private UpdateSharesJob updateSharesJob;
		private IListener serverListener = null;
		
		/**
		 * Guards only the reading and swapping of the map reference; the job builds each new map
		 * privately, so isShared sees either the old or the new snapshot, never a partial one.
		 */
		private final Object sharedComponentsLock = new Object();
		private Map<ILocation, WorkspacesInSandbox> sharedComponentWorkspaces = new HashMap<ILocation, WorkspacesInSandbox>();
		
		public SharingManagerListener() {
			updateSharesJob = new UpdateSharesJob();
			updateSharesJob.setPriority(Job.DECORATE);
			// Within one batch, the first event from a logged-in repository triggers a single
			// update and ends the scan; events from other sources are ignored.
			serverListener = new IListener() {
				@Override
				public void handleEvents(List events) {
					Iterator i = events.iterator();
					while (i.hasNext()) {
						IEvent event = (IEvent)i.next();
						IEventSource notifier = event.getEventSource();
						if (notifier instanceof ITeamRepository) {
							ITeamRepository repo = (ITeamRepository)notifier;
							if (repo.loggedIn()) {
								update();
								return;
							}
						}
					}
				}
			};
		}
		
		public void update() {
			if (updateSharesJob != null) {
				updateSharesJob.requestUpdate();
			}
		}
		
		/**
		 * Scans every sandbox and returns true as soon as any of them has this workspace with this
		 * component, so a pair loaded in two sandboxes is still found once.
		 */
		public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component)
		{
			synchronized(sharedComponentsLock) {
				Iterator iterator = sharedComponentWorkspaces.values().iterator();
				while (iterator.hasNext())
				{
					WorkspacesInSandbox workspaces = (WorkspacesInSandbox)iterator.next();
					WorkspaceInSandbox wis = workspaces.get(workspace);
					if (wis != null)
					{
						if (wis.contains(component)) {
							return true;
						}
					}
				}
				return false;
			}
		}
		
		public void change(ICopyFileAreaEvent[] events) {
			for (ICopyFileAreaEvent event : events) {
				// Only reasons 7 and 8 trigger a refresh, and at most one per batch because of the
				// return.
				switch (event.getReason()) {
				case 7:
				case 8:
					update();
					return;
				}
			}
		}
		
		/**
		 * Listeners are registered first, then an initial update is requested so the snapshot
		 * fills even if no event ever arrives.
		 */
		public void start() {
			FileSystemCore.getSharingManager().addListener(this);
			TeamPlatform.getTeamRepositoryService().addGenericListener("state", serverListener); //$NON-NLS-1$
			updateSharesJob.requestUpdate();
		}

		public void dispose() {
			FileSystemCore.getSharingManager().removeListener(this);
			TeamPlatform.getTeamRepositoryService().removeGenericListener("state", serverListener); //$NON-NLS-1$
			// cancel returns false when the job is already running; the code then waits up to one
			// second for its thread and ignores interruption.
			if (updateSharesJob != null && !updateSharesJob.cancel()) {
				try {
					Thread th = updateSharesJob.getThread();
					if (th != null) {
						th.join(1000);
					}
				} catch (InterruptedException e) {
					// ignore
				}
			}
			// Clearing the job makes later update calls no-ops.
			updateSharesJob = null;
		}
		
		class UpdateSharesJob extends Job {
			
			public UpdateSharesJob() {
				super(Messages.LocalSynchronizationManager_JobName);
			}
			
			/**
			 * Runs after a one-second delay; by Job.schedule rules, a request made while the job
			 * runs causes another run after it ends.
			 */
			public void requestUpdate() {
				schedule(1000);
			}

			/**
			 * Progress: one unit per sandbox, each split 40 for listing configurations and the
			 * rest across its components. A cancel or any TeamRepositoryException exits before the
			 * swap, so the previous snapshot and no event remain.
			 */
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
					Map<ILocation, WorkspacesInSandbox> newSharedComponentWorkspaces = new HashMap<ILocation, WorkspacesInSandbox>();
					ISharingManager sharingManager = FileSystemCore.getSharingManager();
					Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
					SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());
					for (ISandbox sandbox : sandboxes) {
						SubMonitor subProgress = progress.newChild(1);
						subProgress.setWorkRemaining(100);
						Collection<LoadedConfigurationDescriptor> loadedComponents = sandbox.allLoadedConfigurations(subProgress.newChild(40));
						if (subProgress.isCanceled()) {
							throw new OperationCanceledException();
						}
						// Spreads the remaining 60 units over the components, e.g. 3 components
						// get 20 each, and each connection lookup takes one.
						subProgress.setWorkRemaining(loadedComponents.size());
						if (ModelUtil.TRACE_REFRESH) {
							ModelUtil.log("LocalSynchronizationManager.UpdateSharesJob.run(): Number of loaded components: " + loadedComponents.size()); //$NON-NLS-1$
						}
						for (LoadedConfigurationDescriptor loaded : loadedComponents) {
							// Only configurations loaded from workspaces count; other connection
							// types are left out of the snapshot.
							if (loaded.getConnectionHandle() instanceof IWorkspaceHandle) {
								ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(loaded.getRepositoryId());
								// Components of unknown or logged-out repositories are skipped, so
								// they count as not shared until a later run after login.
								if (repo == null || !repo.loggedIn()) {
									continue;
								}
								
								ConfigurationFacade loadedComponent = new ConfigurationFacade(repo, loaded.getConnectionHandle(), loaded.getComponentHandle());
								IWorkspaceHandle workspace = (IWorkspaceHandle)loadedComponent.getConnectionHandle();
								IComponentHandle component = loadedComponent.getComponentHandle();
								if (subProgress.isCanceled()) {
									throw new OperationCanceledException();
								}
								IWorkspaceConnection wc = null;
								try {
									// The manager decides per workspace whether the connection is
									// fetched tracked or untracked.
									if (manager.isWorkspaceTracked(workspace)) {
										wc = (IWorkspaceConnection)loadedComponent.getConnection(subProgress.newChild(1));
									} else {
										wc = (IWorkspaceConnection)loadedComponent.getConnectionUntracked(subProgress.newChild(1));
									}
									if (ModelUtil.TRACE_REFRESH) {
										ModelUtil.log("LocalSynchronizationManager.UpdateSharesJob.run(): Got workspace connection for component in workspace -- " + wc.getName() + ": " + loadedComponent.getComponentHandle().getItemId().getUuidValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
									}
								} catch (ItemNotFoundException e) {
								} catch (ConnectionException e) {
								}
								if (wc != null) {
									if (subProgress.isCanceled()) {
										throw new OperationCanceledException();
									}
									// Entries are keyed by sandbox root, and a root gets an entry
									// only if at least one component resolved.
									WorkspacesInSandbox workspacesInSandbox = newSharedComponentWorkspaces.get(sandbox.getRoot());
									if (workspacesInSandbox == null) {
										workspacesInSandbox = new WorkspacesInSandbox(sandbox.getRoot());
										newSharedComponentWorkspaces.put(workspacesInSandbox.getRoot(), workspacesInSandbox);
									}
									workspacesInSandbox.add(workspace, component);
								}
							}
						}
					}
					synchronized(sharedComponentsLock) {
						sharedComponentWorkspaces = newSharedComponentWorkspaces;
					}
					// Queued after the swap, so listeners that query isShared see the new
					// snapshot.
					queueEvent(new Event(LocalSynchronizationManager.this, "loadedComponents")); //$NON-NLS-1$
					progress.done();
				} catch (TeamRepositoryException e) {
					// Other repository errors end the run with an error status, leaving the old
					// snapshot in place.
					return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e);
				}
				return Status.OK_STATUS;
			}
		
			/**
			 * Both shouldRun and shouldSchedule return false once the plugin's default instance is
			 * gone.
			 */
			public boolean shouldRun() {
				return !isShuttingDown();
			}
	
			protected boolean isShuttingDown() {
				if (FileSystemResourcesPlugin.getDefault() == null) {
					return true;
				}
				return false;
			}
			
			public boolean shouldSchedule() {
				return !isShuttingDown();
			}
		}
	}

}
