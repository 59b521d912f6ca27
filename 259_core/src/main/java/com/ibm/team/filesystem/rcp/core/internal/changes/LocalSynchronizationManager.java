/*
 * Works out which workspace and component pairs are loaded in registered sandboxes, and answers
 * whether a given pair is among them. init creates a SharingManagerListener and starts it. Sandbox
 * registration events, repository log-ins and explicit update calls all schedule the same
 * UpdateSharesJob. The job rebuilds a map from sandbox root to pairs, swaps it in under a lock and
 * queues a "loadedComponents" event. isShared reads that map under the same lock, and the
 * auto-save and auto-complete settings are passed on to ComponentSyncUtil.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.Event;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IEvent;
import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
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

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class LocalSynchronizationManager extends EventSource implements ILocalSynchronizationManager {
	SharingManagerListener sharingManagerListener;
	ComponentSyncModel model;
	boolean autoSave;
	boolean autoComplete;
	List sharedComponentSyncInfos;
	IListener modelListener;
	
	public LocalSynchronizationManager(ComponentSyncModel model) {
		super(model);
		this.model = model;
	}

	public boolean getAutoSave() {
		return autoSave;
	}
	
	public boolean getAutoComplete() {
		return autoComplete;
	}
	
	/**
	 * Keeps the local flag and the model setting in step; getAutoSave only reports the local flag.
	 */
	public void setAutoSave(boolean enable) {
		this.autoSave = enable;
		ComponentSyncUtil.setAutoSave(model, enable);
	}
	
	public void setAutoComplete(boolean enable) {
		this.autoComplete = enable;
		ComponentSyncUtil.setAutoComplete(model, enable);
	}
	
	/**
	 * Does nothing before init or after dispose, because sharingManagerListener is null then.
	 */
	public void update() {
		if (sharingManagerListener != null) {
			sharingManagerListener.update();
		}
	}
	
	/**
	 * Before init or after dispose this is false for every pair.
	 */
	public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
		return (sharingManagerListener != null) ? sharingManagerListener.isShared(workspace, component) : false;
	}
	
	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}
	
	/**
	 * Nulling the field lets init be called again; without dispose a second init throws.
	 */
	public void dispose() {
		if (sharingManagerListener != null) {
			sharingManagerListener.dispose();
		}
		sharingManagerListener = null;
	}
	
	/**
	 * Only one listener may be active at a time. start registers it and also requests a first
	 * refresh, so the map fills without waiting for an event.
	 */
	public void init() {
		if (sharingManagerListener != null)
			throw new IllegalStateException();
		sharingManagerListener = new SharingManagerListener();
		sharingManagerListener.start();
	}
	
	class SharingManagerListener implements ICopyFileAreaListener {
		private UpdateSharesJob updateSharesJob;
		
		private IListener serverListener = null;
		
		private Object sharedComponentsLock = new Object();
		
		private Map<IPath, Set<WorkspaceComponent>> sharedComponentWorkspaces = new HashMap<IPath, Set<WorkspaceComponent>>();
		
		public SharingManagerListener() {
			updateSharesJob = new UpdateSharesJob();
			updateSharesJob.setPriority(Job.DECORATE);
			// A batch of events triggers at most one refresh, because the loop returns after the
			// first logged-in repository. Events from other sources, or from repositories that are
			// not logged in, are ignored.
			serverListener = new IListener() {			
				public void handleEvents(List events) {
					for (Iterator iterator = events.iterator(); iterator.hasNext();) {
						IEvent event = (IEvent) iterator.next();
						IEventSource notifier = event.getEventSource();
						
						//	refresh the shares once any repository is logged in
						if (notifier instanceof ITeamRepository) {
							ITeamRepository repository = (ITeamRepository) notifier;
							if (repository.loggedIn()) {
								update();
								return;
							}
						}
					}
				}
			};
		}
		
		public void update() {
			if (updateSharesJob != null)
				updateSharesJob.requestUpdate();
		}
		
		/**
		 * Searches every sandbox's set, so a pair loaded in any sandbox counts. The match relies
		 * on WorkspaceComponent equality for the workspace and component pair.
		 */
		public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
			synchronized (sharedComponentsLock) {
				WorkspaceComponent wc = new WorkspaceComponent(workspace, component);
				for (Set<WorkspaceComponent> components : sharedComponentWorkspaces.values()) {
					if (components.contains(wc))
						return true;
				}
				return false;
			}
		}
		
		/**
		 * One refresh per batch: the loop returns at the first event with a matching reason, and
		 * the other reasons are ignored.
		 */
		public void change(ICopyFileAreaEvent[] events) {
			ICopyFileAreaEvent[] copiedEvents = events;
			for (ICopyFileAreaEvent event : copiedEvents) {
				switch (event.getReason()) {
				//	sandbox registration changes
				case 7:
				case 8:
					update();
					return;
				}
			}
		}

		public void start() {
			FileSystemCore.getSharingManager().addListener(this);
			TeamPlatform.getTeamRepositoryService().addGenericListener("state", serverListener); //$NON-NLS-1$
			updateSharesJob.requestUpdate();
		}
		
		/**
		 * With the job nulled, any later update call on this listener does nothing. A run already
		 * scheduled is not cancelled here.
		 */
		public void dispose() {
			//	remove listeners
			FileSystemCore.getSharingManager().removeListener(this);
			TeamPlatform.getTeamRepositoryService().removeGenericListener("state", serverListener); //$NON-NLS-1$
			
			updateSharesJob = null;
		}
		
		class UpdateSharesJob extends Job {
			public UpdateSharesJob() {
				super(Messages.LocalSynchronizationManager_JobName);
			}
			
			/**
			 * The job runs after a 1000 ms delay. Because a single Job instance is reused, it
			 * cannot be queued twice at once.
			 */
			public void requestUpdate() {
				schedule(1000);
			}

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<IPath, Set<WorkspaceComponent>> newSharedComponentWorkspaces = new HashMap<IPath, Set<WorkspaceComponent>>();
					ISharingManager sharingManager = FileSystemCore.getSharingManager();
					Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
					// Each sandbox gets one unit of the parent monitor, split into 100 parts.
					// allLoadedConfigurations takes 40 of them, and the rest are spread one per
					// descriptor; with two sandboxes, each covers half the bar.
					SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());
					for (ISandbox sandbox : sandboxes) {
						SubMonitor subProgress = progress.newChild(1);
						subProgress.setWorkRemaining(100);
						Collection<LoadedConfigurationDescriptor> loadedComponents = sandbox.allLoadedConfigurations(subProgress.newChild(40));
						Set<WorkspaceComponent> components = new HashSet<WorkspaceComponent>();
						subProgress.setWorkRemaining(loadedComponents.size());
						for (ConfigurationDescriptor loadedComponent : (Collection<ConfigurationDescriptor>) (Collection) loadedComponents) {
							Object connectionHandle = loadedComponent.connectionHandle;
							// Only descriptors whose connection handle is a workspace are counted,
							// and only when their repository is non-null and logged in.
							if (connectionHandle instanceof IWorkspaceHandle) {
								ITeamRepository repo = loadedComponent.getTeamRepository();
								if (repo == null || !repo.loggedIn())
									continue;
								IWorkspaceHandle workspace = (IWorkspaceHandle) connectionHandle;
								IComponentHandle component = loadedComponent.componentHandle;
								IWorkspaceConnection wc;
								// A missing item or a connection failure skips only this
								// descriptor, not the whole run.
								try {
									wc = (IWorkspaceConnection) loadedComponent.getConnection(subProgress.newChild(1));
								} catch (ItemNotFoundException e) {
									wc = null;
								} catch (ConnectionException e) {
									wc = null;
								}
								if (wc != null)
									components.add(new WorkspaceComponent(workspace, component));
							}
						}
						// Sandboxes with no qualifying pairs are left out, so every value in the
						// map is a non-empty set.
						if (!components.isEmpty()) {
							newSharedComponentWorkspaces.put(sandbox.getRoot(), components);
						}
					}
					synchronized (sharedComponentsLock) {
						sharedComponentWorkspaces = newSharedComponentWorkspaces;
					}
					// The event is queued on every successful run, even when the map has not
					// changed.
					queueEvent(new Event(LocalSynchronizationManager.this, "loadedComponents")); //$NON-NLS-1$
					progress.done();
				} catch (TeamRepositoryException e) {
					return FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e); //$NON-NLS-1$
				} catch (FileSystemClientException e) {
					return FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}
		}
	}
}
