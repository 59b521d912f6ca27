/*
 * Keeps the set of workspace/component pairs that are loaded on this machine from repositories the
 * user is logged into, and recomputes that set on a background job. init creates a
 * SharingManagerListener, which registers with the sharing manager and with the repository
 * service's "state" events, then requests a first run. Sharing events with reason 7 or 8, a state
 * event from a logged-in repository, or a call to update() each reschedule the job. Each job run
 * reads every loaded component and publishes that list, then rebuilds and swaps the shared set
 * under a lock and queues a "loadedComponents" event. Before init or after dispose, the query
 * methods return false or an empty collection.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This class is in charge of computing and maintaining the model of components being shared on the local machine.
 * Maintaining the model involves reacting to sharing changes and updating whenever the client gets refreshed.
 *
 */

public class LocalSynchronizationManager extends EventSource implements ILocalSynchronizationManager {
	/**
	 * Null until init and again after dispose, so every method that uses it checks for null first.
	 */
	SharingManagerListener sharingManagerListener;

	ComponentSyncModel model;

	boolean autoSave;

	boolean autoComplete;

	List sharedComponentSyncInfos;

	IListener modelListener;

	/**
	 * Volatile because the job thread assigns it while other threads read it; each run replaces
	 * the whole collection instead of changing it, and it stays empty until the first run
	 * finishes.
	 */
	volatile Collection<LoadedConfigurationDescriptor> loadedComponents = Collections.EMPTY_LIST;;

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

	public void setAutoSave(boolean enable) {
		autoSave = enable;
		// The flag is kept here for the getter and also pushed into the model.
		ComponentSyncUtil.setAutoSave(model, enable);
	}

	public void setAutoComplete(boolean enable) {
		autoComplete = enable;
		ComponentSyncUtil.setAutoComplete(model, enable);
	}

	public void update() {
		if(sharingManagerListener != null) {
			// Only schedules the job, so the shared set is not yet current when this returns.
			sharingManagerListener.update();
		}
	}

	public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
		return sharingManagerListener != null ? sharingManagerListener.isShared(workspace, component) : false;
	}

	public Collection<WorkspaceComponent> getSharedWorkspaceComponents() {
		return sharingManagerListener != null ? sharingManagerListener.getSharedWorkspaceComponents() : Collections.EMPTY_LIST;
	}

	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}

	public Collection<LoadedConfigurationDescriptor> getLoadedComponents() {
		return loadedComponents;
	}

	public void dispose() {
		if(sharingManagerListener != null) {
			sharingManagerListener.dispose();
		}
		// Clearing the field lets init be called again after dispose.
		sharingManagerListener = null;
	}

	public void init() {
		if(sharingManagerListener != null) {
			// A second init would register a second set of listeners.
			throw new IllegalStateException();
		}
		sharingManagerListener = new SharingManagerListener();
		sharingManagerListener.start();
	}

	class SharingManagerListener implements ICopyFileAreaListener{

		/**
		 * Set to null by dispose, so later update requests are dropped.
		 */
		private UpdateSharesJob updateSharesJob;
		private IListener serverListener = null;
		/**
		 * Guards sharedComponentWorkspaces, which the job thread replaces while other threads
		 * query it.
		 */
		private Object sharedComponentsLock = new Object();
		private HashSet<WorkspaceComponent> sharedComponentWorkspaces = new HashSet<WorkspaceComponent>();

		public SharingManagerListener() {

			updateSharesJob = new UpdateSharesJob();
			updateSharesJob.setPriority(Job.DECORATE);

			// Stops at the first event in a batch whose source is a logged-in repository, so a
			// batch triggers at most one update.
			serverListener = new IListener(){

				public void handleEvents(List events) {
					for (Iterator i = events.iterator(); i.hasNext();) {
						IEventSource notifier = ((IEvent)i.next()).getEventSource();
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
			if(updateSharesJob != null) {
				updateSharesJob.requestUpdate();
			}
		}

		public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
			synchronized (sharedComponentsLock) {
				// Builds a fresh key, so the lookup relies on WorkspaceComponent's equals and
				// hashCode.
				return sharedComponentWorkspaces.contains(new WorkspaceComponent(workspace, component));
			}
		}

		public void change(ICopyFileAreaEvent[] events) {
			// If no event in the batch has reason 7 or 8, no refresh is requested.
			for (final ICopyFileAreaEvent event : events) {
				switch(event.getReason()) {
				case 7:
				case 8:
					// a single refresh covers all remaining events
					update();
					return;
				default:
					break;
				}
			}
		}

		public Collection<WorkspaceComponent> getSharedWorkspaceComponents() {
			synchronized (sharedComponentsLock) {
				// The job replaces the set instead of changing it, so this view keeps showing the
				// set that was current when it was taken.
				return (Collection<WorkspaceComponent>) Collections.unmodifiableSet(sharedComponentWorkspaces);
			}
		}

		public void start() {
			FileSystemCore.getSharingManager().addListener(this);
			TeamPlatform.getTeamRepositoryService().addGenericListener("state", serverListener); //$NON-NLS-1$
			// The listeners are registered before the first request, so a change after this point
			// triggers another run.
			updateSharesJob.requestUpdate();
		}

		public void dispose() {
			FileSystemCore.getSharingManager().removeListener(this);
			TeamPlatform.getTeamRepositoryService().removeGenericListener("state", serverListener); //$NON-NLS-1$
			updateSharesJob = null;
		}

		class UpdateSharesJob extends Job {

			public UpdateSharesJob() {
				super(Messages.LocalSynchronizationManager_JobName);
			}

			public void requestUpdate() {
				// Each request runs the job after a 1000 ms delay.
				schedule(1000);
			}

			protected IStatus run(IProgressMonitor monitor) {
				try {
					/*
					 * Compute ids of all workspaces/components which are currently loaded.
					 */
					HashSet newSharedComponentWorkspaces = new HashSet<WorkspaceComponent>();
					// This list is published before any filtering, so it still includes stream
					// loads and components from repositories that are logged out.
					Collection<LoadedConfigurationDescriptor> loadedComponents = CopyFileAreaStore.getDefaultCopyFileArea().allLoadedComponents(monitor);
					LocalSynchronizationManager.this.loadedComponents = loadedComponents;
					for(ConfigurationDescriptor loadedComponent : loadedComponents) {
						// ignore stream loads
						if(loadedComponent.connectionHandle instanceof IWorkspaceHandle) {
							ITeamRepository repo = loadedComponent.getTeamRepository();
							// skip loaded componets from repositories we are not logged into
							if(repo != null && repo.loggedIn()) {
								IWorkspaceHandle workspace = (IWorkspaceHandle) loadedComponent.connectionHandle;
								IComponentHandle component = loadedComponent.componentHandle;

								IWorkspaceConnection wc = null;
								try {
									// If the connection lookup fails with not-found or a
									// connection error, the pair is just left out. Any other
									// TeamRepositoryException ends the run with an error status.
									wc = (IWorkspaceConnection) loadedComponent.getConnection(null);
								} catch (ItemNotFoundException e) {
									// ignore....the workspace was deleted
								} catch (ConnectionException e) {
									// ignore
								}
								if(wc != null) {
									newSharedComponentWorkspaces.add(new WorkspaceComponent(workspace, component));
								}
							}
						}
					}

					synchronized(sharedComponentsLock) {
						// The field is replaced only when the contents differ, so an unchanged
						// result keeps the same set object.
						if(sharedComponentWorkspaces.equals(newSharedComponentWorkspaces) == false) {
							sharedComponentWorkspaces = newSharedComponentWorkspaces;
						}
					}

					// Queued after every successful run, even when the set did not change.
					queueEvent(new Event(LocalSynchronizationManager.this, "loadedComponents")); //$NON-NLS-1$
				} catch (TeamRepositoryException e) {
					// On failure, the shared set keeps its previous contents, but loadedComponents
					// may already hold the new list if the error came after it was assigned.
					return FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e); //$NON-NLS-1$
				} catch (FileSystemClientException e) {
					return FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e); //$NON-NLS-1$
				}

				return Status.OK_STATUS;
			}
		}
	}

}
