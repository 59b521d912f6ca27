/*
 * Keeps a background-refreshed record of which workspace/component pairs are loaded in registered
 * sandboxes and still have a reachable workspace connection on a logged-in repository, and answers
 * isShared from it. init must run once before queries give real answers: it creates a
 * SharingManagerListener that registers with the sharing manager and with repository "state"
 * events, then schedules the first refresh. Sandbox events with reason 7 or 8, and state events
 * from a logged-in repository, reschedule UpdateSharesJob. The job builds a fresh map without the
 * lock, swaps it in under sharedComponentsLock and then queues a "loadedComponents" event. The
 * auto-save and auto-complete flags are mirrored into the model.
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

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class LocalSynchronizationManager extends EventSource  implements ILocalSynchronizationManager{

	

	/**
	 * Null until init and again after dispose; each method that uses it checks for null, so before
	 * init isShared returns false and update does nothing.
	 */
	SharingManagerListener sharingManagerListener;
	ComponentSyncModel model;
	
	/**
	 * Volatile so a reader on another thread sees the last value set; the getters return this
	 * field, not a value read back from the model.
	 */
	volatile boolean autoSave;
	volatile boolean autoComplete;
	IListener modelListener;
	public LocalSynchronizationManager(ComponentSyncModel model) {
		super(model);
		this.model = model;
	}
	
	public boolean getAutoSave()
	{
		return this.autoSave;
	}
	
	public boolean getAutoComplete()
	{
		return this.autoComplete;
	}
	
	public void setAutoSave(boolean enable)
	{
		this.autoSave = enable;
		ComponentSyncUtil.setAutoSave(model, enable);
	}
	
	public void setAutoComplete(boolean enable)
	{
		this.autoComplete = enable;
		ComponentSyncUtil.setAutoComplete(model, enable);
	}
	
	/**
	 * Only schedules a refresh, delayed by one second, so isShared can still answer from the
	 * previous map right after this returns.
	 */
	public void update() {
		if (sharingManagerListener != null) {
			sharingManagerListener.update();
		}
	}

	public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
		return sharingManagerListener != null ? sharingManagerListener.isShared(workspace, component) : false;
	}
	

	public IComponentSyncModel getComponentSyncModel() {
		return model;
	}	
	
	/**
	 * Nulling the listener lets init be called again; a second dispose in a row does nothing.
	 */
	public void dispose() {
		if (sharingManagerListener != null) {
			sharingManagerListener.dispose();
		}		
		sharingManagerListener = null;
	}

	/**
	 * Throws IllegalStateException if init has already run without a dispose in between.
	 */
	public void init() {
		if (sharingManagerListener != null) {
			throw new IllegalStateException();
		}
		sharingManagerListener = new SharingManagerListener();
		sharingManagerListener.start();
		
		
	}
	class SharingManagerListener implements ICopyFileAreaListener {

		private UpdateSharesJob updateSharesJob;

		private IListener serverListener = null;

		private final Object sharedComponentsLock = new Object();
		/**
		 * Keyed by sandbox root; a sandbox gets an entry only if at least one pair qualified. The
		 * job replaces the whole map instead of editing it, so readers under the lock always see a
		 * complete result.
		 */
		private Map<ILocation, Set<WorkspaceComponent>> sharedComponentWorkspaces;

		public SharingManagerListener() {
			super();
			sharedComponentWorkspaces = new HashMap<ILocation, Set<WorkspaceComponent>>();
			updateSharesJob = new UpdateSharesJob();
			// Decoration priority makes these refreshes give way to other jobs.
			updateSharesJob.setPriority(Job.DECORATE);
			serverListener = new IListener() {
				public void handleEvents(List events) {
					// refresh the shares as soon as any repository we're logged into changes state
					for (Iterator i = events.iterator(); i.hasNext();) {
						IEventSource notifier = ((IEvent) i.next()).getEventSource();
						// Stops at the first event from a logged-in repository, because one
						// refresh covers them all; events from logged-out repositories trigger
						// nothing.
						if (notifier instanceof ITeamRepository) {
							ITeamRepository repo = (ITeamRepository) notifier;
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
			// Null once dispose has run, so events that arrive later schedule nothing.
			if (updateSharesJob != null) {
				updateSharesJob.requestUpdate();
			}
		}

		public boolean isShared(IWorkspaceHandle workspace, IComponentHandle component) {
			synchronized (sharedComponentsLock) {
				// A pair counts as shared if any sandbox's set holds it; the lookup depends on
				// WorkspaceComponent's equals and hashCode.
				WorkspaceComponent wc = new WorkspaceComponent(workspace, component);
				for (Set<WorkspaceComponent> components : sharedComponentWorkspaces.values()) {
					if (components.contains(wc)) {
						return true;
					}
				}
				return false;
			}
		}

		public void change(ICopyFileAreaEvent[] events) {
			for (ICopyFileAreaEvent event : events) {
				// only these event reasons require refreshing the shares
				switch (event.getReason()) {
				case 7:
				case 8:
					update();
					return;
				}
			}
		}

		public void start() {
			// The listeners are added before the first refresh is requested, so a change during
			// startup still leads to a refresh.
			FileSystemCore.getSharingManager().addListener(this);
			TeamPlatform.getTeamRepositoryService().addGenericListener("state", serverListener); //$NON-NLS-1$
			updateSharesJob.requestUpdate();
		}

		public void dispose() {
			FileSystemCore.getSharingManager().removeListener(this);
			TeamPlatform.getTeamRepositoryService().removeGenericListener("state", serverListener); //$NON-NLS-1$
			if (updateSharesJob != null) {
				// cancel returns false when the job is already running; in that case this waits up
				// to one second for its thread, then carries on whether or not it has finished.
				if (!updateSharesJob.cancel()) {
					try {
						Thread th = updateSharesJob.getThread();
						if (th != null) {
							th.join(1000);
						}
					} catch (InterruptedException e) {
						// ignore
					}
				}
			}
			updateSharesJob = null;
		}


		class UpdateSharesJob extends Job {

			public UpdateSharesJob() {
				super(Messages.LocalSynchronizationManager_JobName);
			}

			public void requestUpdate() {
				// If the job is running when this is called, Eclipse runs it again after it
				// finishes, so a change seen mid-run still gets a fresh pass.
				schedule(1000);
			}

			protected IStatus run(IProgressMonitor monitor) {
				try {
					Map<ILocation, Set<WorkspaceComponent>> newSharedComponentWorkspaces = new HashMap<ILocation, Set<WorkspaceComponent>>();
					ISharingManager sharingManager = FileSystemCore.getSharingManager();

					Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
					// One unit of work per sandbox. Inside it, the child is reset to 100: 40 go to
					// loading the configurations, then the rest is reset to one unit per loaded
					// configuration. For example, 5 configurations give 5 units, one for each
					// connection lookup.
					SubMonitor progress = SubMonitor.convert(monitor, sandboxes.size());
					for (Iterator<ISandbox> it = sandboxes.iterator(); it.hasNext();) {
						ISandbox sandbox = it.next();
						SubMonitor subProgress = progress.newChild(1);
						subProgress.setWorkRemaining(100);
						Collection<LoadedConfigurationDescriptor> loadedComponents = sandbox
								.allLoadedConfigurations(subProgress.newChild(40));

						// OperationCanceledException is not caught here, so a cancelled run leaves
						// the shared map as it was.
						if (subProgress.isCanceled()) {
							throw new OperationCanceledException();
						}

						Set<WorkspaceComponent> components = new HashSet<WorkspaceComponent>();
						subProgress.setWorkRemaining(loadedComponents.size());
						for (Iterator<LoadedConfigurationDescriptor> jt = loadedComponents.iterator(); jt.hasNext();) {
							LoadedConfigurationDescriptor loaded = jt.next();
							// Skips loads whose connection handle is not a workspace, and loads
							// whose repository is unknown or not logged in.
							if (loaded.getConnectionHandle() instanceof IWorkspaceHandle) {
								ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(loaded.getRepositoryId());
								if (repo != null && repo.loggedIn()) {
									// permit ourselves to block this job on potential network calls
									ConfigurationFacade loadedComponent = new ConfigurationFacade(repo, loaded.getConnectionHandle(),
											loaded.getComponentHandle());

									IWorkspaceHandle workspace = (IWorkspaceHandle) loadedComponent.getConnectionHandle();
									IComponentHandle component = loadedComponent.getComponentHandle();

									if (subProgress.isCanceled()) {
										throw new OperationCanceledException();
									}

									IWorkspaceConnection wc = null;
									try {
										// A missing item or a connection failure leaves wc null
										// and drops the pair. Any other TeamRepositoryException
										// ends the whole run with an error status and keeps the
										// old map.
										wc = (IWorkspaceConnection) loadedComponent.getConnection(subProgress.newChild(1));
									} catch (ItemNotFoundException e) {
										// no wc is expected
									} catch (ConnectionException e) {
										// no wc is expected
									}
									if (wc != null) {
										if (subProgress.isCanceled()) {
											throw new OperationCanceledException();
										}
										components.add(new WorkspaceComponent(workspace, component));
									}
								}
							}
						}

						if (!components.isEmpty()) {
							if (subProgress.isCanceled()) {
								throw new OperationCanceledException();
							}
							newSharedComponentWorkspaces.put(sandbox.getRoot(), components);
						}
					}

					// The finished map is swapped in with one assignment under the same lock that
					// isShared holds.
					synchronized (sharedComponentsLock) {
						sharedComponentWorkspaces = newSharedComponentWorkspaces;
					}

					// Queued after the swap, so listeners that call isShared see the new map.
					queueEvent(new Event(LocalSynchronizationManager.this, "loadedComponents")); //$NON-NLS-1$
					progress.done();
				} catch (TeamRepositoryException e) {
					return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LocalSynchronizationManager_ErrorRefreshingLoadedWorkspaceList, e);
				}
				return Status.OK_STATUS;
			}

			public boolean shouldRun() {
				return !isShuttingDown();
			}

			/**
			 * A null plugin default means the plugin has stopped; both shouldRun and
			 * shouldSchedule then return false.
			 */
			protected boolean isShuttingDown() {
				// prevent jobs from starting after the plugin has shut down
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
