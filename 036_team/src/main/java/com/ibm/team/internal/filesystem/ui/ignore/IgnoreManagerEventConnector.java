/*
 * Connects resource, ignore-manager and preference notifications to the file system's ignore
 * handling. A POST_CHANGE resource listener collects changed .jazzignore files and queues them for
 * a background job that hands them to the default ignore provider. "external_change" events from
 * the ignore manager go to RefreshOnIgnoreChangeJob, which runs an IgnoreOperation for each event
 * and then resyncs pending changes under the event's roots. A change to the "ignore_files" team
 * preference schedules a platform-ignore update through a replaceable dilemma handler. start()
 * registers all three listeners and stop() removes them, and the running flag makes the resource
 * listener do nothing outside that window.
 */
package com.ibm.team.internal.filesystem.ui.ignore;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.FileSystemStatusException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IDefaultIgnoreProviderEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.utils.IgnoreUtils;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ide.ui.platformignores.PlatformIgnoreChangeCollector;
import com.ibm.team.filesystem.ide.ui.platformignores.PlatformIgnoreChangeDialog;
import com.ibm.team.filesystem.ide.ui.platformignores.UpdatePlatformIgnoreOperation;
import com.ibm.team.filesystem.rcp.core.internal.resources.LinkedResourceIgnoreProvider;
import com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.Team;

public class IgnoreManagerEventConnector {
	
	/**
	 * Read by the resource listener on every event. It is set only after the listeners are added
	 * in start and cleared first in stop, so deltas outside that window are dropped.
	 */
	boolean running = false;
	
	private static IgnoreManagerEventConnector instance;

	/**
	 * Registered only for POST_CHANGE in start, which is what the Assert below relies on.
	 */
	public IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {

		public void resourceChanged(IResourceChangeEvent event) {
			if (!running)
				return;
			Assert.isTrue(event.getType() == IResourceChangeEvent.POST_CHANGE);
			IResourceDelta delta = event.getDelta();
			final ArrayList<IShareable> ignoreFiles = new ArrayList<IShareable>(); 
			try {
				delta.accept(new IResourceDeltaVisitor() {

					public boolean visit(IResourceDelta delta) throws CoreException {
						int kind = delta.getKind();
						// Any added, changed or removed delta on a linked resource flushes the
						// linked-resource ignore cache, whether or not it is an ignore file.
						if (kind == IResourceDelta.ADDED || kind == IResourceDelta.CHANGED || kind==IResourceDelta.REMOVED) {
							if(delta.getResource().isLinked()) {
								LinkedResourceIgnoreProvider.triggerCacheFlushFor(SharingManager.getInstance().getIgnoreManager());
								
							}
							IPath path = delta.getFullPath();
							// Matches only an exact last segment of ".jazzignore"; a file with any
							// other name is never queued.
							if (".jazzignore".equals(path.lastSegment())) {
								IResource resource = delta.getResource();
								if (!resource.getProject().isOpen()) {
									// If a project is closed, return false so that we don't continue to process its files
									return false;
								}
								// Resources that do not adapt to IShareable are left out of the
								// queue.
								IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
								if (shareable != null) {
									ignoreFiles.add(shareable);
								}
							}
						}
						return true;
					}
				});
				
				// The lock is the job object itself, the same object its run method locks as this.
				// Files added while the job is already running are picked up by the rerun that
				// schedule() triggers.
				if (ignoreFiles.size() > 0) {
					synchronized (ignoreFilesChangedJob) {
						ignoreFilesChangeQueue.addAll(ignoreFiles);
					}
					ignoreFilesChangedJob.schedule();
				}
			} catch (CoreException e) {
				// A CoreException from the visitor is only logged; files collected before the
				// failure are not queued.
				StatusUtil.log("com.ibm.team.filesystem.rcp.core", Messages.IgnoreManagerEventConnector_1, e); //$NON-NLS-1$
			}
		}
	};
	
	private IListener ignoreFileChangedListener = new IListener() {

		// Forwards the raw event list, so every element must be an IIgnoreEvent;
		// processIgnoreEvent narrows it further to IDefaultIgnoreProviderEvent.
		public void handleEvents(List events) {
			refreshOnIgnoreChangeJob.addEvent(events);
		}
	};

	/**
	 * Owned by ignoreFilesChangedJob and guarded by that job's monitor; run swaps it out instead
	 * of clearing it.
	 */
	private List<IShareable> ignoreFilesChangeQueue = new LinkedList<IShareable>();
	private final Job ignoreFilesChangedJob = new Job(Messages.IgnoreManagerEventConnector_3) {

		@Override
		protected IStatus run(final IProgressMonitor progress) {
			List<IShareable> ignoreFiles;
			synchronized (this) {
				// Taking the list and installing a fresh one under the same lock as the producer
				// means files queued while the provider works go into the new list for the next
				// run, not into the one being processed.
				ignoreFiles = ignoreFilesChangeQueue;
				ignoreFilesChangeQueue = new ArrayList<IShareable>();
			}
			SubMonitor monitor = SubMonitor.convert(progress, 2);
			// Two units of progress: one to look up the "default" provider, one for it to process
			// the files.
			DefaultIgnoreProvider dip = (DefaultIgnoreProvider) SharingManager.getInstance().getIgnoreManager().getIgnoreProvider("default", monitor.newChild(1)); //$NON-NLS-1$
			IStatus filesChangedResult = dip.ignoreFilesChanged(ignoreFiles, monitor.newChild(1));
			// A non-OK result from the provider becomes the job's result; otherwise the job
			// reports OK_STATUS.
			if (!filesChangedResult.isOK())
				return filesChangedResult;
			return Status.OK_STATUS;
		}
		
	};

	/**
	 * System job that drains a queue of ignore events one at a time and gathers their failures
	 * into one MultiStatus.
	 */
	public static class RefreshOnIgnoreChangeJob extends Job {

		private RefreshOnIgnoreChangeJob(String name) {
			super(name);
			setSystem(true);
		}

		/**
		 * Guarded by its own monitor, which addEvent and run both take.
		 */
		private LinkedList<IIgnoreEvent> events = new LinkedList<IIgnoreEvent>();
		
		public void addEvent(List<IIgnoreEvent> newEvents) {
			synchronized (events) {
				events.addAll(newEvents);
			}
			// Scheduling after every add means an event that arrives while the job runs is taken
			// either by the current loop or by a rerun.
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor progress) {
			SubMonitor monitor = SubMonitor.convert(progress);
			MultiStatus errors = null;
			try {
			// Each pass removes one event under the lock and processes it outside the lock, so
			// addEvent is not blocked during slow work. Remaining work is reset to the queue size
			// each pass. For example, with three events where the second throws
			// TeamRepositoryException, all three are processed and the job returns a MultiStatus
			// with one child.
			while (true) {
				IIgnoreEvent event;
				IStatus errorStatus;
				synchronized (events) {
					monitor.setWorkRemaining(events.size());
					if (events.size() <= 0) {
						if (errors == null)
							return Status.OK_STATUS;
						return errors;
					}
					event = events.removeFirst();
					errorStatus = null;
				}
				try {
					processIgnoreEvent(event, monitor.newChild(1));
				} catch (FileSystemStatusException e) {
					errorStatus = e.getStatus();
				} catch (TeamRepositoryException e) {
					errorStatus = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.IgnoreManagerEventConnector_4, e); //$NON-NLS-1$
				}
				if (errorStatus != null) {
					if (errors == null)
						errors = new MultiStatus("com.ibm.team.filesystem.ide.ui", -1, Messages.IgnoreManagerEventConnector_5, null); //$NON-NLS-1$
					errors.add(errorStatus);
				}
			}
			} finally {
				monitor.done();
			}
		}

		/**
		 * return true if ignore provider event should cause IgnoreOperation to ignore unchanged files when event type is "unknown"
		 */
		private boolean shouldProcessIgnoreEvent(IDefaultIgnoreProviderEvent dipe) {
			// Events with any other change type are skipped entirely, so processIgnoreEvent does
			// nothing for them.
			if (!"unknown".equals(dipe.getChangeType())) { //$NON-NLS-1$
				return false;
			}
			IShareable file = dipe.getIgnoreFile();
			IResource resource = (IResource) file.getAdapter(IResource.class);
			if (!resource.getProject().isOpen()) {
				// If a project is closed, return false so that we don't continue to process files in the project
				return false;
			}
			return true;
		}

		private void processIgnoreEvent(IIgnoreEvent event, SubMonitor monitor) throws FileSystemException, TeamRepositoryException {
			// Assumes every queued event is a default-provider event.
			IDefaultIgnoreProviderEvent dipe = (IDefaultIgnoreProviderEvent) event;
			if (!shouldProcessIgnoreEvent(dipe)) {
				return;
			}
			// Progress: 1 unit for the share, 10 for the connection, 1 for setting rules, then
			// reset to 100 so the operation gets 90, then reset again to one unit per root.
			monitor = SubMonitor.convert(monitor,100);
			ISharingDescriptor descriptor = dipe.getIgnoreFile().getShare(monitor.newChild(1)).getSharingDescriptor();
			IWorkspaceConnection conn;
			try {
				// A NotLoggedInException drops this event without adding an error status.
				conn = ShareablesUtil.getContributorTeamPlace(descriptor, monitor.newChild(10));
			} catch (NotLoggedInException e) {
				// Skip the event when not logged in
				return;
			}
			Collection<? extends IgnoreRule> rules = event.getRules();
			IgnoreOperation op = new IgnoreOperation();
			// Null rules mean the event carries no rule set, so the ignored shareables are found
			// by walking the event; otherwise the given rules are applied to the ignore file's
			// component.
			if (rules == null) {
				configureIgnoreOpForUnknownEventType(op, dipe);
			} else {
				op.setIgnoreRules(conn, descriptor.getComponent(), rules, true, monitor.newChild(1));
			}
			monitor.setWorkRemaining(100);
			op.execute(monitor.newChild(90));
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			monitor.setWorkRemaining(event.getRoots().size());
			// Every root is synced against the connection and component of the ignore file's
			// share, not each root's own share.
			for (IShareable root : (List<IShareable>) (List) event.getRoots()) {
				lcm.syncPendingChanges(descriptor.getConnectionHandle(), descriptor.getComponent(), root.getSandbox(), monitor.newChild(1));
			}
		}

		/**
		 * Configure the specified ignore operation to
		 * ignore the unchanged files indicated by the ignore provider event
		 */
		private void configureIgnoreOpForUnknownEventType(final IgnoreOperation op, IDefaultIgnoreProviderEvent dipe) throws FileSystemException {
			// Caches one connection per sandbox, null results included. For example, two
			// shareables in the same sandbox cause one getConnectionFor call, and a failed lookup
			// is not retried for the rest of this event.
			IgnoreUtils.IIgnoredForRuleController controller = new IgnoreUtils.IIgnoredForRuleController() {
				HashMap<ISandbox, IWorkspaceConnection> sharesToConnections = new HashMap<ISandbox, IWorkspaceConnection>();
				
				public void addIgnored(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					IWorkspaceConnection conn = null;
					ISandbox sandbox = shareable.getSandbox();
					if (sharesToConnections.containsKey(sandbox)) {
						conn = sharesToConnections.get(sandbox);
					} else {
						try {
							conn = getConnectionFor(shareable, progress.newChild(70));
						} catch (TeamRepositoryException e) {
							StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
						} finally {
							// Runs even when the lookup throws, storing null so later shareables
							// in the same sandbox are skipped.
							sharesToConnections.put(sandbox, conn);
						}
					}
					if (conn == null)
						return;
					progress.setWorkRemaining(100);
					op.addIgnoreable(sandbox, conn, shareable, progress.newChild(100));
				}

				public boolean shouldSkip(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor progress) throws FileSystemException {
					// Never skips, so every match that findIgnoresForEvent reports reaches
					// addIgnored.
					return false;
				}
				
			};
			IgnoreUtils.findIgnoresForEvent(dipe, controller);
		}
		
		/**
		 * Returns null when the shareable has no share, and logs an error and returns null when
		 * the share's connection handle is not a workspace handle. Progress is split 10 for the
		 * share and 90 for fetching the connection.
		 */
		final IWorkspaceConnection getConnectionFor(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IShare share = shareable.getShare(progress.newChild(10));
			if (share == null) {
				return null;
			}
			ISharingDescriptor desc = share.getSharingDescriptor();
			IContextHandle handle = share.getSharingDescriptor().getConnectionHandle();
			ITeamRepository repo = null;
			repo = RepositoryUtils.getTeamRepository(desc.getRepositoryUri(), desc.getRepositoryId());
			IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
			if (handle instanceof IWorkspaceHandle) {
				return wsMan.getWorkspaceConnection((IWorkspaceHandle) handle, progress.newChild(90));
			}
			StatusUtil.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.IgnoreManagerEventConnector_8)); //$NON-NLS-1$
			return null;
		}
	}
	
	/**
	 * One job per connector, fed only by ignoreFileChangedListener.
	 */
	RefreshOnIgnoreChangeJob refreshOnIgnoreChangeJob = new RefreshOnIgnoreChangeJob(Messages.IgnoreManagerEventConnector_9);

	private IEclipsePreferences.IPreferenceChangeListener platformIgnoreListener = new IEclipsePreferences.IPreferenceChangeListener() {

		public synchronized void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event) {
			// Reacts only to the "ignore_files" key. It passes the complete current ignore list
			// and whatever handler the field holds at that moment, so a handler set later applies
			// to later changes.
			if ("ignore_files".equals(event.getKey())) { //$NON-NLS-1$
				synchronized (this) {
					UpdatePlatformIgnoreOperation.getInstance().schedule(Team.getAllIgnores(), updatePlatformIgnoreDilemmaHandler);
				}

			}
		}
		
	};
	
	/**
	 * The dilemma handler which handles changes to the platform ignore list.
	 */
	private UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler updatePlatformIgnoreDilemmaHandler =
		new UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler() {
		// Default handler: it builds a collector over the old and new patterns, gives it a factory
		// that creates PlatformIgnoreChangeDialog, runs it, and returns the collector's return
		// code as the answer.
		public int changesAcceptable(final IIgnoreInfo[] oldPatterns, final IIgnoreInfo[] newPatterns, SubMonitor newChild) {
			final PlatformIgnoreChangeCollector collector = new PlatformIgnoreChangeCollector(oldPatterns, newPatterns);
			collector.setDialogFactory(new PlatformIgnoreChangeCollector.DialogFactory() {
				public PlatformIgnoreChangeDialog createDialog(IIgnoreInfo[] oldMatchers, IIgnoreInfo[] newMatchers, PlatformIgnoreChangeCollector collector) {
					return new PlatformIgnoreChangeDialog(oldMatchers, newMatchers, collector);
				}
			});
			collector.run(SubMonitor.convert(newChild));
			return collector.getReturnCode();
		}
	};
	
	/**
	 * Set the dilemma handler to use for platform ignore changes.
	 * @param handler
	 */
	public void setUpdatePlatformIgnoreDilemmaHandler(UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler handler) {
		this.updatePlatformIgnoreDilemmaHandler = handler;
	}
	
	/**
	 * Return the dilemma handler used for platform ignore changes.
	 */
	public UpdatePlatformIgnoreOperation.IUpdatePlatformIgnoreDilemmaHandler getUpdatePlatformIgnoreDilemmaHandler() {
		return updatePlatformIgnoreDilemmaHandler;
	}

	public IgnoreManagerEventConnector() {
		// Only the queue job is marked as a system job here; RefreshOnIgnoreChangeJob does this in
		// its own constructor.
		ignoreFilesChangedJob.setSystem(true);
	}
	
	/**
	 * Lazily creates the shared connector under the class lock. The constructor is public, so this
	 * method shares only the instance it creates itself.
	 */
	public static synchronized IgnoreManagerEventConnector getInstance() {
		if (instance == null) {
			instance = new IgnoreManagerEventConnector();
		}
		return instance;
	}
	
	/**
	 * Set up connections to the resource change notification 
	 */
	public void start() {
		// The resource listener is added before running is set, so deltas delivered before that
		// point return early.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		SharingManager.getInstance().getIgnoreManager().addGenericListener("external_change", //$NON-NLS-1$
				ignoreFileChangedListener);
		running = true;
		IEclipsePreferences prefs = getTeamPrefs();
		prefs.addPreferenceChangeListener(platformIgnoreListener);
	}

	private IEclipsePreferences getTeamPrefs() {
		return new InstanceScope().getNode("org.eclipse.team.core"); //$NON-NLS-1$
	}

	public void stop() {
		// Jobs already scheduled and events already queued are not cancelled; only new
		// notifications stop.
		getTeamPrefs().removePreferenceChangeListener(platformIgnoreListener);
		running = false;
		SharingManager.getInstance().getIgnoreManager().purgeGenericListener(ignoreFileChangedListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(
				resourceChangeListener);
	}

}
