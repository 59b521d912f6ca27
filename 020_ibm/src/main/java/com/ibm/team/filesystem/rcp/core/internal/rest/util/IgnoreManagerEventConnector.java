/*
 * Connects Eclipse workspace changes to the ignore manager in two directions. A POST_CHANGE
 * resource listener collects changed `.jazzignore` files, flushes the linked-resource ignore cache
 * when linked resources change, and hands the files to the ignore manager in one batch. The ignore
 * manager's "external_change" events are queued into a single `RefreshOnIgnoreChangeJob`. That job
 * applies each event's ignore rules to the repository workspace through an `IgnoreOperation` and
 * then syncs pending local changes. `start()` must be called before events are handled, and the
 * `running` flag drops resource events outside the start/stop window.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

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
import com.ibm.team.filesystem.client.internal.ignore.IgnoreManager;
import com.ibm.team.filesystem.client.internal.ignore.IgnoreRule;
import com.ibm.team.filesystem.client.internal.utils.IgnoreUtils;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.LinkedResourceIgnoreProvider;
import com.ibm.team.filesystem.rcp.core.operations.IgnoreOperation;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.NotLoggedInException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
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

public class IgnoreManagerEventConnector {
	
	/**
	 * Set last in `start()` and cleared first in `stop()`, so `resourceChanged` drops any event
	 * delivered while listeners are being added or removed.
	 */
	boolean running = false;
	
	private static IgnoreManagerEventConnector instance = null;
	/**
	 * Creates the shared connector lazily; the method is synchronized so concurrent first calls
	 * still create only one instance.
	 */
	public static synchronized IgnoreManagerEventConnector getInstance() {
		if (instance == null)
			instance = new IgnoreManagerEventConnector();
		return instance; 
	}
	
	/**
	 * Registers only for POST_CHANGE, which the assertion in `resourceChanged` depends on;
	 * `running` is set after both listeners are in place.
	 */
	public void start() { 
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		SharingManager.getInstance().getIgnoreManager().addGenericListener("external_change", ignoreFileChangedListener); //$NON-NLS-1$
		running = true; 
	}
	
	/**
	 * Clears `running` before removing the listeners, so an event arriving mid-removal is ignored
	 * rather than processed.
	 */
	public void stop() { 
		running = false; 
		SharingManager.getInstance().getIgnoreManager().purgeGenericListener(ignoreFileChangedListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
	};
	
	public IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
		
		public void resourceChanged(final IResourceChangeEvent event) {
			if(!running) {
				/* ignore events until start() has been called */
				return; 
			}
			// Holds because `start()` subscribes with the POST_CHANGE mask only.
			Assert.isTrue(event.getType() == IResourceChangeEvent.POST_CHANGE);
			final IResourceDelta delta = event.getDelta();
			final ArrayList<IShareable> ignoreFiles = new ArrayList<IShareable>();
			try {
				// The visitor sees every delta node; returning true makes it descend into
				// children, so `.jazzignore` files at any depth are found.
				delta.accept(new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) throws CoreException {
						int kind = delta.getKind();
						// Other delta kinds are not examined, but their children are still
						// visited.
						if (!((IResourceDelta.ADDED == kind) || (IResourceDelta.REMOVED == kind) || (IResourceDelta.CHANGED == kind) ))
							return true;
						
						// Any added, removed or changed linked resource flushes the
						// linked-resource ignore cache, whether or not it is an ignore file.
						if (delta.getResource().isLinked() ){
							LinkedResourceIgnoreProvider.triggerCacheFlushFor(SharingManager.getInstance().getIgnoreManager());
						}
						
						IPath path = delta.getFullPath();
						if (".jazzignore".equals(path.lastSegment())) { //$NON-NLS-1$
							IResource resource = delta.getResource();
							// A closed project's ignore file is not reported, and false stops the
							// walk below this node.
							if (!resource.getProject().isOpen())
								return false;
							IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
							if (shareable != null) {
								/*
								 * When a .jazzignore file is added, skip it if the default ignore provider
								 * reports that the ignore file has not been modified.
								 */
								if (kind == IResourceDelta.ADDED) {
									// When no default provider exists, the added file is always
									// collected; otherwise it is collected only if the provider
									// reports it modified.
									DefaultIgnoreProvider dip = DefaultIgnoreProvider.getDefault(null);
									if (dip != null && !dip.isIgnoreFileModified(shareable, null)) { 
										return true;
									}
								}
								ignoreFiles.add(shareable);
							}
						}
						return true;
					}
				});
				
				// One `ignoreFilesChanged` call per resource event, and only when at least one
				// ignore file was collected.
				if (ignoreFiles.size() > 0)
					SharingManager.getInstance().getIgnoreManager().ignoreFilesChanged(ignoreFiles);
				
			} catch (CoreException e) {
				// A `CoreException` from the walk ends it, so files collected before the failure
				// are not reported; the error is only logged.
				StatusUtil.log("com.ibm.team.filesystem.rcp.core", Messages.IgnoreManagerEventConnector_0, e); //$NON-NLS-1$
			}
		}
	};
	
	/**
	 * Forwards ignore manager "external_change" events into the job queue.
	 */
	private IListener ignoreFileChangedListener = new IListener() {
		
		@Override
		public void handleEvents(List events) {
			refreshOnIgnoreChangeJob.addEvent(events);
		}
	};
	
	/**
	 * One job per connector; all external ignore events funnel through this instance.
	 */
	RefreshOnIgnoreChangeJob refreshOnIgnoreChangeJob = new RefreshOnIgnoreChangeJob(Messages.IgnoreManagerEventConnector_5);
	
	/**
	 * Drains queued ignore events one at a time, so events that arrive while it runs are picked up
	 * by the same loop.
	 */
	public static class RefreshOnIgnoreChangeJob extends Job {
		
		
		private RefreshOnIgnoreChangeJob(String name) {
			super(name);
			// Not a system job, so it shows as ordinary user-visible work.
			setSystem(false);
		}
		
		/**
		 * Guarded by its own monitor in both `addEvent` and `run`.
		 */
		private LinkedList<IIgnoreEvent> events = new LinkedList<IIgnoreEvent>();
		
		/**
		 * Appends under the lock, then schedules the job so the new events are processed.
		 */
		public void addEvent(List<IIgnoreEvent> newEvents) {
			synchronized(events) {
				events.addAll(newEvents);
			}
			schedule();
		}
		
		@Override
		public boolean belongsTo(Object family) {
			if (family == IgnoreManager.IGNORE_FILES_CHANGED_JOB)
				return true;
			return false;
		}
		
		
		/**
		 * Each pass pops one event under the lock and processes it outside the lock, so `addEvent`
		 * is never blocked by server work. Per-event failures are gathered rather than stopping
		 * the loop. For example, with three queued events where the second throws
		 * `FileSystemStatusException`, all three are attempted and a `MultiStatus` with one child
		 * is returned. Exceptions of other types leave the loop, and unprocessed events stay
		 * queued.
		 */
		protected IStatus run(IProgressMonitor progress) {
			final SubMonitor monitor = SubMonitor.convert(progress);
			MultiStatus errors = null;
			try { 
				while (true) {
					IIgnoreEvent event;
					IStatus errorStatus = null;
					synchronized(events) {
						// Resetting remaining work to the queue size on each pass keeps progress
						// meaningful as the queue grows or shrinks.
						monitor.setWorkRemaining(events.size());
						if (events.size() <= 0) {
							if (errors == null)
								return Status.OK_STATUS;
							else
								return errors;
						}
						event = events.removeFirst();
					}
					try {
						processIgnoreEvent(event, monitor.newChild(1));
					} catch (FileSystemStatusException e) {
						errorStatus = e.getStatus();
					} catch (TeamRepositoryException e) {
						errorStatus = FileSystemStatusUtil.getStatusFor(Status.ERROR, "com.ibm.team.filesystem.rcp.core", Messages.IgnoreManagerEventConnector_2, e); //$NON-NLS-1$
					}
					if (errorStatus != null) {
						if (errors == null)
							errors = new MultiStatus("com.ibm.team.filesystem.rcp.core", -1, Messages.IgnoreManagerEventConnector_3, null); //$NON-NLS-1$
						errors.add(errorStatus);
					}
				}
				
			}
			finally {
				monitor.done();
			}
		}
		
		/**
		 * True only for events whose change type is "unknown" and whose ignore file is shared and
		 * adapts to a resource in an open project.
		 */
		private boolean shouldProcessIgnoreEvent(IDefaultIgnoreProviderEvent dipe, SubMonitor monitor) throws FileSystemException {
			if (!("unknown".equals(dipe.getChangeType()))) //$NON-NLS-1$
				return false; // Only handle events whose change type is unknown
			IShareable file = dipe.getIgnoreFile();
			if (file.getShare(monitor) == null)
				return false;
			IResource resource = (IResource) file.getAdapter(IResource.class);
			if (resource == null || !resource.getProject().isOpen())
				return false; // Skip any resources that are not in a local, open project
			
			return true;
		}
		
		@SuppressWarnings("unchecked")
		private void processIgnoreEvent(IIgnoreEvent event, SubMonitor monitor) throws FileSystemException, TeamRepositoryException {
			// The event must be an `IDefaultIgnoreProviderEvent`; any other `IIgnoreEvent` fails
			// this cast.
			IDefaultIgnoreProviderEvent dipe = (IDefaultIgnoreProviderEvent) event;

			// Progress uses 100 units: 1 for the check, 1 for the share lookup and 10 for the
			// connection. It is then reset to 100, split 5 for configuration, 90 for execution and
			// 5 for the sync.
			monitor = SubMonitor.convert(monitor, 100);
			if (!shouldProcessIgnoreEvent(dipe, monitor.newChild(1)))
				return;
			
			// `getShare` is non-null here because `shouldProcessIgnoreEvent` already checked it.
			ISharingDescriptor descriptor = dipe.getIgnoreFile().getShare(monitor.newChild(1)).getSharingDescriptor();
			IWorkspaceConnection conn; 
			try {
				conn = getContributorTeamPlace(descriptor, monitor.newChild(10));
			}
			catch (NotLoggedInException e) {
				return; // Don't make any changes if they are not logged in to the server
			}
			Collection<? extends IgnoreRule> rules = event.getRules();
			IgnoreOperation op = new IgnoreOperation();
			monitor.setWorkRemaining(100);
			// With no explicit rules, the ignorable shareables are found by walking the event;
			// otherwise the given rules are set on the descriptor's component.
			if (rules == null) {
				configureIgnoreOpForUnknownEventType(op, dipe, monitor.newChild(5));
			}
			else {
				op.setIgnoreRules(conn, descriptor.getComponent(), rules, true, monitor.newChild(5));
			}
			op.execute(monitor.newChild(90));
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			
			// Run after the operation so pending changes for this component and sandbox reflect
			// the new ignore state.
			lcm.syncPendingChanges(descriptor.getConnectionHandle(), descriptor.getComponent(), event.getSandbox(), monitor.newChild(5));
			
		}
		
		/**
		 * Only workspace-backed shares are supported. Any other handle throws
		 * `IllegalArgumentException`, which `run` does not catch.
		 */
		private static IWorkspaceConnection getContributorTeamPlace(ISharingDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException {
			IContextHandle connectable = descriptor.getConnectionHandle();
			IWorkspaceConnection conn;
			if (connectable instanceof IWorkspaceHandle) {
				IWorkspaceHandle workspace = (IWorkspaceHandle) connectable;
				ITeamRepository server = RepositoryUtils.getTeamRepository(descriptor);
				conn = SCMPlatform.getWorkspaceManager(server).getWorkspaceConnection(workspace, monitor);
			}
			else
				throw new IllegalArgumentException("Sharing descriptor must be shared with a workspace"); //$NON-NLS-1$
			return conn;
		}
		
		/**
		 * Returns null when the shareable is not shared, when its repository is unknown, or when
		 * the share is not backed by a workspace; the last two cases are logged. Share lookup
		 * takes 10 of 100 progress units and the connection takes 90.
		 */
		final IWorkspaceConnection getConnectionFor(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IShare share = shareable.getShare(progress.newChild(10));
			if (share == null)
				return null; // Not shared, so don't care
			ISharingDescriptor desc = share.getSharingDescriptor();
			IContextHandle handle = share.getSharingDescriptor().getConnectionHandle();
			ITeamRepository repo = null;
			
			repo = RepositoryUtils.getTeamRepositoryById(desc.getRepositoryId());
			if (repo == null) {
				StatusUtil.log(new Status(Status.ERROR, "com.ibm.team.filesystem.rcp.core", NLS.bind(Messages.IgnoreManagerEventConnector_6, desc.getConnectionName()))); //$NON-NLS-1$
				return null;
			}
			IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
						
			IWorkspaceConnection conn;
			if (handle instanceof IWorkspaceHandle)
				conn = wsMan.getWorkspaceConnection((IWorkspaceHandle) handle, progress.newChild(90));
			else {
				StatusUtil.log(new Status(Status.ERROR, "com.ibm.team.filesystem.rcp.core", Messages.IgnoreManagerEventConnector_4)); //$NON-NLS-1$
				conn = null;
			}	

			return conn;
		
		}
		
		/**
		 * Builds a visitor that adds each shareable ignored by the event's rules to `op`, using a
		 * connection resolved once per sandbox, and then runs it through
		 * `IgnoreUtils.findIgnoresForEvent`.
		 */
		private void configureIgnoreOpForUnknownEventType(final IgnoreOperation op, IDefaultIgnoreProviderEvent dipe, IProgressMonitor monitor) throws FileSystemException {
			IgnoreUtils.IIgnoredShareablesVisitor visitor = new IgnoreUtils.IIgnoredShareablesVisitor() {

				// Caches null results as well; `containsKey` rather than a null check means a
				// failed sandbox is looked up and logged only once.
				HashMap<ISandbox, IWorkspaceConnection> sharesToConnections = new HashMap<ISandbox, IWorkspaceConnection>();
				public void visitShareableIgnoredByRule(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					IWorkspaceConnection conn = null;
					ISandbox sandbox = shareable.getSandbox();
					if (sharesToConnections.containsKey(sandbox))
						conn = sharesToConnections.get(sandbox);
					else {
						try {
							conn = getConnectionFor(shareable, progress.newChild(70));
						} catch (TeamRepositoryException e) {
							StatusUtil.log(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
						}
						finally {
							// Keep track of any nulls so we don't spam the log more than necessary
							sharesToConnections.put(sandbox, conn);
						}
					}
					if (conn == null)
						return;
					
					// Resets the budget because the lookup may or may not have used 70 units,
					// depending on whether the connection was cached.
					progress.setWorkRemaining(100);
					op.addIgnoreable(conn, shareable, progress.newChild(100));
				}
				
				// Nothing is skipped, so every shareable the rules match is visited.
				public boolean shouldSkip(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor progress) throws FileSystemException {
					return false;
				}
			};
			IgnoreUtils.findIgnoresForEvent(dipe, visitor, monitor);
			}
	}

}
