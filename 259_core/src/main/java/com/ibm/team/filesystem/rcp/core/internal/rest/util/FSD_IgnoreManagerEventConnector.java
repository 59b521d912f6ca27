/*
 * Watches the Eclipse workspace for added, changed or removed .jazzignore files in open projects
 * and hands them in batches to the default ignore provider through a background system job. It
 * also receives ignore-manager events of type "external_change" and queues them in a second system
 * job, which builds and runs an ignore operation for each event and then syncs pending changes for
 * the event's roots. The first queue is guarded by the lock of the first job; the event list is
 * guarded by its own lock. Nothing is queued until start has run, and start does nothing while the
 * IDE UI bundle is active.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.ignore.DefaultIgnoreProvider;
import com.ibm.team.filesystem.client.internal.ignore.IDefaultIgnoreProviderEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreEvent;
import com.ibm.team.filesystem.client.internal.ignore.IIgnoreProvider;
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
import com.ibm.team.repository.rcp.core.internal.LoggingHelper;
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
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Bundle;

/**
 * A connector class which connects the DefaultIgnoreProvider change events to
 * the scm environment.
 * 
 */
public class FSD_IgnoreManagerEventConnector {
	/**
	 * The single instance of the connector.
	 */	
	private static FSD_IgnoreManagerEventConnector instance = new FSD_IgnoreManagerEventConnector(DefaultIgnoreProvider.getDefault(null));
	/**
	 * The default ignore provider created from the context.
	 */	
	private DefaultIgnoreProvider manager;
	/**
	 * Whether the connector has been started.
	 */
	boolean running = false;
	
	/**
	 * Public listener that finds .jazzignore deltas, queues their shareables and schedules the
	 * batch job. The running check drops events that arrive before start or after stop.
	 */
	public IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			if(!running){
				return;
			}
			// start registers this listener only for POST_CHANGE, so any other event type fails
			// this assertion.
			Assert.isTrue(event.getType() == IResourceChangeEvent.POST_CHANGE);
			final IResourceDelta delta = event.getDelta();
			final ArrayList<IShareable> ignoreFiles = new ArrayList<IShareable>();
			try {
				delta.accept(new IResourceDeltaVisitor() {
					public boolean visit(IResourceDelta delta) throws CoreException {
						// Only ADDED, CHANGED and REMOVED deltas reach the checks below; any other
						// kind just keeps visiting the children.
						switch (delta.getKind()) {
						case IResourceDelta.ADDED:
						case IResourceDelta.CHANGED:
						case IResourceDelta.REMOVED:
							break;
						default:
							return true;
						}

						// Flush the linked resource ignore provider's cache
						// when a linked resource changed.
						if(delta.getResource().isLinked()){
							// This runs before the name check, so a change to any linked resource
							// flushes the cache, not only a change to an ignore file.
							LinkedResourceIgnoreProvider.triggerCacheFlushFor(SharingManager.getInstance().getIgnoreManager());
						}
						
						IPath path = delta.getFullPath();
						// Only the last segment is compared, so a .jazzignore at any depth in the
						// tree matches.
						if (".jazzignore".equals(path.lastSegment())){
							IResource resource = delta.getResource();
							if(!resource.getProject().isOpen()){
								return false; // Ignore files in closed projects are skipped.
							}
							// The shareable comes from the resource's adapter and is added to the
							// list without a null check.
							IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
							ignoreFiles.add(shareable);
						}
						return true;
					}
				});
				// The job is scheduled only when at least one ignore file was found in this delta.
				if (ignoreFiles.size() > 0) {
					// Locking on the job object matches the synchronized (this) in its run method,
					// so this addAll and the queue swap there cannot interleave.
					synchronized (ignoreFilesChangedJob) {
						ignoreFilesChangeQueue.addAll(ignoreFiles);
					}
					ignoreFilesChangedJob.schedule();
				}
			} catch (CoreException e) {
				LoggingHelper.error("com.ibm.team.filesystem.rcp.core", Messages.FSD_IgnoreManagerEventConnector_0, e);
			}
		}
	};
	
	/**
	 * A listener that hands ignore file change events to the refresh job.
	 */
	private IListener ignoreFileChangedListener = new IListener() {
		// The raw list from the ignore manager is passed on to addEvent unchecked.
		public void handleEvents(List events) {
			refreshOnIgnoreChangeJob.addEvent(events);
		}
	};

	/**
	 * The queued change events. Accesss synchronized on the ignore file changed job.
	 */
	private List<IShareable> ignoreFilesChangeQueue = new LinkedList<IShareable>();

	/**
	 * The job that processes change events.
	 */
	private final Job ignoreFilesChangedJob = new Job(Messages.FSD_IgnoreManagerEventConnector_1) {
		protected IStatus run(IProgressMonitor progress) {
			List<IShareable> ignoreFiles;
			// The queue is swapped under the lock, so the listener can keep adding to a fresh list
			// while this run hands the taken batch to the provider.
			synchronized (this) {
				// swap queues
				ignoreFiles = ignoreFilesChangeQueue;
				ignoreFilesChangeQueue = new ArrayList<IShareable>();
			}
			// The provider call gets one of the two units of work.
			SubMonitor monitor = SubMonitor.convert(progress, 2);
			IStatus filesChangedResult = manager.ignoreFilesChanged(ignoreFiles, monitor.newChild(1));
			// A non-OK status from the provider becomes the job's result; otherwise the job
			// reports OK.
			if(!filesChangedResult.isOK()){
				return filesChangedResult;
			}
			return Status.OK_STATUS;
		}
	};
	
	/**
	 * Processes queued ignore events by applying their ignore rules and
	 * syncing the pending changes of the affected roots.
	 */
	public static class RefreshOnIgnoreChangeJob extends Job {
	
		private RefreshOnIgnoreChangeJob(String name) {
			super(name);
			// Marking the job as system keeps it out of the default progress views.
			this.setSystem(true);
		}

		/**
		 * Pending events; every read and write happens inside synchronized blocks on this list.
		 */
		private LinkedList<IIgnoreEvent> events = new LinkedList<IIgnoreEvent>();
		
		public void addEvent(List<IIgnoreEvent> newEvents) {
			synchronized(events){
				events.addAll(newEvents);
			}
			// Scheduling happens outside the lock. Events added while run is looping are taken by
			// that same loop, because it only stops once the list is empty.
			schedule();
		}

		@Override
		protected IStatus run(IProgressMonitor monitorIn) {
			SubMonitor monitor = SubMonitor.convert(monitorIn);
			MultiStatus errors = null;
			try{
				IIgnoreEvent event;
				// Drains the list one event at a time until it is empty, so a single run can
				// handle any number of events.
				while(true){
					IStatus errorStatus = null;
					synchronized(events){
						// The remaining work is reset on every pass to the current number of
						// queued events.
						monitor.setWorkRemaining(events.size());
						if(events.size() <= 0){
							// Short-circuit, all done
							if(errors == null){
								return Status.OK_STATUS; // Terminating condition
							}else{
								return errors;
							}
						}
						// Only the removal is done under the lock; the event is processed outside
						// it, so addEvent is not blocked by slow server work.
						event = events.removeFirst();
					}
					
					// Process the event
					try {
						// A failing event does not stop the loop; its status is kept and the next
						// event is taken.
						processIgnoreEvent(event, monitor.newChild(1));
					} catch (FileSystemClientException e) {
						errorStatus = e.getStatus();
					} catch (TeamRepositoryException e) {
						errorStatus = new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", Messages.FSD_IgnoreManagerEventConnector_2, e);
					}
					if(errorStatus != null){
						// The MultiStatus is created only on the first error, so a run with no
						// failures returns OK_STATUS.
						if(errors == null){
							errors = new MultiStatus("com.ibm.team.filesystem.rcp.core", -1, Messages.FSD_IgnoreManagerEventConnector_3, null);
						}
						errors.add(errorStatus);
					}
				}
			}finally{
				monitor.done();
			}
		}

		private boolean shouldProcessIgnoreEvent(IDefaultIgnoreProviderEvent dipe) {
			// Only events whose change type is "unknown" are processed; every other type is
			// skipped.
			if(!"unknown".equals(dipe.getChangeType())){
				return false;
			}
			IShareable file = dipe.getIgnoreFile();
			IResource resource = (IResource) file.getAdapter(IResource.class);
			if(!resource.getProject().isOpen()){
				return false; // Ignore files in closed projects are skipped.
			}
			return true;
		}

		private void processIgnoreEvent(IIgnoreEvent event, SubMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
			// The cast assumes every queued event is an IDefaultIgnoreProviderEvent; any other
			// event type would throw ClassCastException here.
			IDefaultIgnoreProviderEvent dipe = (IDefaultIgnoreProviderEvent) event;
			if(!shouldProcessIgnoreEvent(dipe)){
				return;
			}
			// The budget of 100 is split as 5 for the share, 20 for the connection, 5 for setting
			// rules and 60 for running the operation.
			monitor = SubMonitor.convert(monitor, 100);
			
			final ISharingDescriptor descriptor = dipe.getIgnoreFile().getShare(monitor.newChild(5)).getSharingDescriptor();
			IWorkspaceConnection conn;
			try{
				conn = getContributorTeamPlace(descriptor, monitor.newChild(20));
			}catch(NotLoggedInException e){
				// A NotLoggedInException drops the event with no error status, so nothing is added
				// to the job result.
				return; // Not logged in means nothing will update.
			}
			Collection<? extends IgnoreRule> rules = event.getRules();
			
			IgnoreOperation op = new IgnoreOperation();
			// With no rules on the event, the operation is filled with the concrete ignored
			// shareables; otherwise the rules are set for the descriptor's component.
			if(rules == null){
				configureIgnoreOpForUnknownEventType(op, dipe);
			}else{
			    op.setIgnoreRules(conn, descriptor.getComponent(), rules, true /* does not matter */, monitor.newChild(5));
			}
			// After the 5 + 20 (+ 5) units used so far, 70 remain, of which 60 go to execute.
			monitor.setWorkRemaining(70);
			op.execute(monitor.newChild(60));
			ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
			
			// Each root gets one unit of work, and each is synced against the same connection
			// handle and component taken from the ignore file's descriptor.
			monitor.setWorkRemaining(event.getRoots().size());
			for (IShareable root : (List<IShareable>) (List) event.getRoots()) {
				lcm.syncPendingChanges(descriptor.getConnectionHandle(), descriptor.getComponent(), root.getSandbox(), monitor.newChild(1));
			}
		}

		/**
		 * Get a workspace connection from a sharing descriptor
		 * 
		 * @throws TeamRepositoryException
		 */
		public static IWorkspaceConnection getContributorTeamPlace(ISharingDescriptor descriptor, IProgressMonitor monitor) throws TeamRepositoryException{
			// Only a workspace handle yields a connection; any other handle causes an
			// IllegalArgumentException, which the two catch clauses in run do not catch.
			IContextHandle connectable = descriptor.getConnectionHandle();
			if(connectable instanceof IWorkspaceHandle){
				IWorkspaceHandle workspace = (IWorkspaceHandle) connectable;  
				ITeamRepository server = RepositoryUtils.getTeamRepository(descriptor.getRepositoryUri(), descriptor.getRepositoryId());			
				IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(server).getWorkspaceConnection(workspace, monitor);				
				return connection;
			}
			// else
			throw new IllegalArgumentException("Sharing descriptor must be shared with a workspace");
		}

		private void configureIgnoreOpForUnknownEventType(final IgnoreOperation op, IDefaultIgnoreProviderEvent dipe) throws FileSystemClientException {
			/*
			 * Adds each ignored shareable straight to the operation, caching
			 * the workspace connection per sandbox.
			 */
			IgnoreUtils.IIgnoredForRuleController controller = new IgnoreUtils.IIgnoredForRuleController(){
				// Caches the connection for each sandbox, including a null result, so a failed
				// lookup is not retried for another shareable of the same sandbox during this
				// event.
				HashMap<ISandbox, IWorkspaceConnection> sharesToConnections = new HashMap<ISandbox, IWorkspaceConnection>();
				public void addIgnored(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor monitor) throws FileSystemClientException {
					SubMonitor progress = SubMonitor.convert(monitor, 100);
					IWorkspaceConnection conn = null;
					ISandbox sandbox = shareable.getSandbox();
					if(sharesToConnections.containsKey(sandbox)){
						conn = sharesToConnections.get(sandbox);
					}else{
						try {
							conn = getConnectionFor(shareable, progress.newChild(50));
						} catch (TeamRepositoryException e) {
							// The failure is logged with an empty message and conn stays null.
							LoggingHelper.log("com.ibm.team.filesystem.rcp.core", new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", "", e)); //$NON-NLS-1$
						}finally{
							// The put runs in finally, so a failed lookup is cached as null.
							sharesToConnections.put(sandbox, conn);
						}	
					}
					// Shareables without a connection are left out of the operation.
					if(conn == null){
						return;
					}
					progress.setWorkRemaining(50);
					op.addIgnoreable(sandbox, conn, shareable, progress.newChild(50));
				}
				public boolean shouldSkip(IIgnoreProvider.IIgnoreRule rule, IShareable shareable, IProgressMonitor progress) throws FileSystemClientException {
					// Nothing is skipped.
					return false;
				}
			
			};
			// findIgnoresForEvent drives the controller above, calling addIgnored for each ignored
			// shareable it finds.
			IgnoreUtils.findIgnoresForEvent(dipe, controller);
		}

		/**
		 * Returns null when the shareable has no share, or when the share's handle is not a
		 * workspace handle; only the second case is logged.
		 */
		final IWorkspaceConnection getConnectionFor(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
			SubMonitor progress = SubMonitor.convert(monitor, 100);
			IShare share = shareable.getShare(progress.newChild(30));
			if (share == null) {
				return null;
			}
			ISharingDescriptor desc = share.getSharingDescriptor();
			IContextHandle handle = share.getSharingDescriptor().getConnectionHandle();
			ITeamRepository repo = null;
			repo = RepositoryUtils.getTeamRepository(desc.getRepositoryUri(), desc.getRepositoryId());
			IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
			if(handle instanceof IWorkspaceHandle){
				return wsMan.getWorkspaceConnection((IWorkspaceHandle) handle, progress.newChild(70));
			}
			// else
			LoggingHelper.log("com.ibm.team.filesystem.rcp.core", new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", Messages.FSD_IgnoreManagerEventConnector_4));
			return null;
		}

	}
	/**
	 * Each connector instance has its own refresh job, fed by ignoreFileChangedListener.
	 */
	RefreshOnIgnoreChangeJob refreshOnIgnoreChangeJob = new RefreshOnIgnoreChangeJob(Messages.FSD_IgnoreManagerEventConnector_5);

	/**
	 * Get the FSD_IgnoreManagerEventConnecter.
	 * 
	 * @return
	 */
	public static FSD_IgnoreManagerEventConnector getInstance() {
		// Returns the instance built when the class loads; the public constructor can still make
		// other instances.
		return instance;
	}

	/**
	 * Create a new FSD_IgnoreManagerEventConnecter.
	 * 
	 * @param manager
	 */
	public FSD_IgnoreManagerEventConnector(DefaultIgnoreProvider manager) {
		this.manager = manager;
		// Marks the batch job as a system job, just as the refresh job marks itself in its
		// constructor.
		ignoreFilesChangedJob.setSystem(true);
	}

	/**
	 * Start the connector.
	 */
	public void start() {
		// Do nothing when the IDE UI bundle is already active.
		Bundle bundle = Platform.getBundle("com.ibm.team.filesystem.ide.ui");
		// When the IDE UI bundle is active, no listener is registered and running stays false.
		if ((bundle != null) && (bundle.getState() == Bundle.ACTIVE)) {
			return;
		}
		// Registered only for POST_CHANGE events, which the assertion in the listener depends on.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);
		
		SharingManager.getInstance().getIgnoreManager().addGenericListener("external_change", ignoreFileChangedListener);
		// The flag is set only after both listeners are registered.
		running = true;
	}

	/**
	 * Stop the connector.
	 */
	public void stop() {
		// The flag is cleared first so a resource event that still arrives returns at once; queued
		// files and events and scheduled jobs are not cancelled.
		running = false;
		SharingManager.getInstance().getIgnoreManager().purgeGenericListener(ignoreFileChangedListener);
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
	}

	
}
