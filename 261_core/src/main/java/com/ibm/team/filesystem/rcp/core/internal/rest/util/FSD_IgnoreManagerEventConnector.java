/*
 * Feeds workspace changes to .jazzignore files and externally detected ignore changes into the
 * ignore machinery of the file system client. A resource change listener collects changed ignore
 * files into a shared queue and schedules a system job that hands the whole batch to the
 * DefaultIgnoreProvider. A generic ignore-manager listener passes ignore events to a second job,
 * RefreshOnIgnoreChangeJob. That job turns each event into an IgnoreOperation and then syncs
 * pending changes for the event's roots. start() must run before any listener does work, and
 * stop() unregisters both listeners; the running flag gates the resource listener in between.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ILocalChangeManager;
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

//TODO Discuss flattening of classes, there are too many inner classes
/**
 * Responsible for connecting internal ignore maps to API throughout the IDE.
 */
public class FSD_IgnoreManagerEventConnector {

    //The default ignore provider that batches file changes to it for processing.
    private DefaultIgnoreProvider manager;

    // Singleton instance
    private static FSD_IgnoreManagerEventConnector instance;

    /**
     * Set true only at the end of start() and false at the start of stop(); the resource listener
     * returns at once while it is false.
     */
    boolean running = false;

    static {
        // The shared instance is built when the class loads and is bound to the default provider;
        // start() must still be called before it reacts to anything.
        instance = new FSD_IgnoreManagerEventConnector(DefaultIgnoreProvider.getDefault());
    }

    /** @return the global instance of this class. */
    public static FSD_IgnoreManagerEventConnector getInstance() {
        return instance;
    }

    /**
     * Constructor.
     *
     * @param manager
     *            the default ignore provider to which file changes are transmitted
     */
    public FSD_IgnoreManagerEventConnector(DefaultIgnoreProvider manager) {
        this.manager = manager;
        // Field initializers run before this body, so the job already exists here; a system job is
        // not shown to the user as a progress entry.
        ignoreFilesChangedJob.setSystem(true);
    }

    /**
     * Registers the resource and ignore listeners, unless the IDE UI bundle is active.
     */
    public void start() {
        //If the IDE UI bundle is active, then this code is not being run.
        Bundle ui = Platform.getBundle("com.ibm.team.filesystem.ide.ui");
        // When the IDE UI bundle is active, nothing is registered and running stays false, so
        // every later event is ignored.
        if (ui != null && ui.getState() == Bundle.ACTIVE) {
            return;
        }

        // Both listeners are registered before running is set, so events that arrive during
        // registration are dropped rather than processed half set up.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener,
            IResourceChangeEvent.POST_CHANGE);

        SharingManager.getInstance().getIgnoreManager().addGenericListener("external_change", //$NON-NLS-1$
            ignoreFileChangedListener);

        running = true;
    }

    /**
     * Unregisters the resource and ignore listeners.
     */
    public void stop() {
        // Cleared before the listeners are removed, so a resource event already being delivered
        // returns early instead of queuing work.
        running = false;

        SharingManager.getInstance().getIgnoreManager().purgeGenericListener(ignoreFileChangedListener);
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(resourceChangeListener);
    }

    /**
     * This is used to notify listeners that a system ignore file has changed.
     */
    public IResourceChangeListener resourceChangeListener = new IResourceChangeListener() {
        @Override
        @SuppressWarnings("synthetic-access")
        public void resourceChanged(IResourceChangeEvent event) {

            if (!running) {
                return;
            }

            // Registration in start() asks only for POST_CHANGE events, so any other type here
            // breaks that contract.
            Assert.isTrue(event.getType() == IResourceChangeEvent.POST_CHANGE);

            // Look for changes to .jazzignore files and hand them
            // to the DefaultIgnoreProvider.
            IResourceDelta delta = event.getDelta();
            // Collects every .jazzignore shareable from this one delta, so a single event produces
            // at most one batch and one job schedule.
            final ArrayList<IShareable> ignoreFiles = new ArrayList<IShareable>();

            try {
                delta.accept(new IResourceDeltaVisitor() {
                    @Override
                    public boolean visit(IResourceDelta delta) throws CoreException {
                        int kind = delta.getKind();
                        // REMOVED is included so that deleting an ignore file also updates ignore
                        // state, not only adding or editing one.
                        if (kind == IResourceDelta.ADDED || // kind == ADDED
                            kind == IResourceDelta.REMOVED || // kind == REMOVED - needed so that we
                            // change ignore information when all files are ignored/mangaged
                            kind == IResourceDelta.CHANGED) { // kind == CHANGED
                            // Any change under a linked resource flushes the linked-resource
                            // ignore cache, whether or not an ignore file is involved.
                            if (delta.getResource().isLinked()) {
                                LinkedResourceIgnoreProvider.getInstance().triggerCacheFlush();
                            }

                            IPath path = delta.getFullPath();
                            if (".jazzignore".equals(path.lastSegment())) { //$NON-NLS-1$
                                IResource resource = delta.getResource();
                                //Silently ignore any operations on a closed project.
                                if (!resource.getProject().isOpen()) {
                                    // Returning false stops the visitor from descending into this
                                    // delta's children; the ignore file of a closed project is not
                                    // queued.
                                    return false;
                                }
                                IShareable shareable = (IShareable) resource.getAdapter(IShareable.class);
                                ignoreFiles.add(shareable);
                            }
                        }
                        return true;
                    }

                });

                // For example, two edited .jazzignore files are appended under the job's lock and
                // the job is scheduled once for both.
                if (ignoreFiles.size() > 0) {
                    // Locks the job object itself, which is the same monitor the job's run() takes
                    // with synchronized (this).
                    synchronized (ignoreFilesChangedJob) {
                        ignoreFilesChangeQueue.addAll(ignoreFiles);
                    }
                    ignoreFilesChangedJob.schedule();
                }
            } catch (CoreException e) {
                LoggingHelper.error("com.ibm.team.filesystem.rcp.core", Messages.FSD_IgnoreManagerEventConnector_0, e); //$NON-NLS-1$
            }
        }
    };

    /**
     * Listens for external ignore changes and queues them up for the refresh job.
     */
    private IListener ignoreFileChangedListener = new IListener() {
        @Override
        public void handleEvents(List events) {
            // Only queues the events and schedules the refresh job, so the listener returns
            // without doing repository work.
            refreshOnIgnoreChangeJob.addEvent(events);
        }
    };

    /** Holds ignore files that have been identified as having changed. */
    private List<IShareable> ignoreFilesChangeQueue = new LinkedList<IShareable>();

    /** Informs the ignore manager that a file has changed. */
    private final Job ignoreFilesChangedJob = new Job(Messages.FSD_IgnoreManagerEventConnector_1) {

        @Override
        protected IStatus run(IProgressMonitor progress) {
            List<IShareable> ignoreFiles;
            // Swaps in a fresh list under the lock so the listener can keep appending while this
            // batch is processed; items added after the swap go to the next run.
            synchronized (this) {
                ignoreFiles = ignoreFilesChangeQueue;
                ignoreFilesChangeQueue = new ArrayList<IShareable>();
            }
            SubMonitor monitor = SubMonitor.convert(progress, 2);
            // The whole batch goes to the provider in one call, and a status that is not OK is
            // returned as the job's result.
            IStatus filesChangedResult = manager.ignoreFilesChanged(ignoreFiles, monitor.newChild(1));
            if (!filesChangedResult.isOK()) {
                return filesChangedResult;
            }
            return Status.OK_STATUS;
        }
    };

    /**
     * System job that drains a FIFO queue of ignore events, processing each one through
     * processIgnoreEvent and gathering any failures into a single MultiStatus.
     */
    public static class RefreshOnIgnoreChangeJob extends Job {

        private RefreshOnIgnoreChangeJob(String name) {
            super(name);
            setSystem(true);
        }

        /**
         * Guarded by its own monitor; addEvent appends to it and run() removes from it.
         */
        private LinkedList<IIgnoreEvent> events = new LinkedList<IIgnoreEvent>();

        public void addEvent(List<IIgnoreEvent> newEvents) {
            synchronized (this.events) {
                this.events.addAll(newEvents);
            }
            // Per Eclipse Jobs, scheduling a job that is already running makes it run again after
            // it finishes, so events added mid-run are not lost.
            schedule();
        }

        @Override
        protected IStatus run(IProgressMonitor progress) {
            SubMonitor monitor = SubMonitor.convert(progress);
            MultiStatus errors = null;
            try {
                // Takes one event per pass under the lock and stops only when the queue is empty,
                // so events added during the run are picked up in the same run.
                do {
                    IIgnoreEvent event;
                    IStatus errorStatus = null;
                    synchronized (this.events) {
                        // The remaining work is reset to the queue size on each pass; with 3
                        // events queued it is set to 3, then 2, then 1, each event consuming one
                        // tick.
                        monitor.setWorkRemaining(this.events.size());
                        if (this.events.size() <= 0) {
                            // Returns OK when no event failed; otherwise it returns the
                            // MultiStatus holding one child status for each failed event.
                            if (errors == null) return Status.OK_STATUS;
                            return errors;
                        }
                        event = this.events.removeFirst();
                    }
                    try {
                        // A failure for one event is recorded and the loop moves on, so one bad
                        // event does not block the rest.
                        processIgnoreEvent(event, monitor.newChild(1));
                    } catch (FileSystemClientException ce) {
                        errorStatus = ce.getStatus();
                    } catch (TeamRepositoryException e) {
                        errorStatus = new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", //$NON-NLS-1$
                            Messages.FSD_IgnoreManagerEventConnector_2, e);
                    }

                    //Transform the exception into an error message and batch those up.
                    if (errorStatus != null) {
                        // The MultiStatus is created lazily on the first failure, which lets a run
                        // with no errors return plain OK.
                        if (errors == null) {
                            errors = new MultiStatus("com.ibm.team.filesystem.rcp.core", -1, //$NON-NLS-1$
                                Messages.FSD_IgnoreManagerEventConnector_3, null);
                        }
                        errors.add(errorStatus);
                    }
                } while (true);
            } finally {
                monitor.done();
            }

        }

        /**
         * Only process ignore events that can come from outside the client
         * 
         * @return true if the implementation should keep processing
         */
        private boolean shouldProcessIgnoreEvent(IDefaultIgnoreProviderEvent dipe) {
            // Only events whose change type is "unknown" pass; the code treats every other change
            // type as needing no further processing here.
            if (!"unknown".equals(dipe.getChangeType())) { //$NON-NLS-1$
                return false;
            }

            IShareable file = dipe.getIgnoreFile();
            // Adapts the ignore file back to a workspace resource to find its project.
            IResource resource = (IResource) file.getAdapter(IResource.class);

            //Silently ignore any operations on a closed project.
            if (!resource.getProject().isOpen()) {
                return false;
            }
            return true;
        }

        private void processIgnoreEvent(IIgnoreEvent event, SubMonitor monitor)
                throws FileSystemClientException, TeamRepositoryException {
            // The cast assumes every event on this queue is a default-provider event, as the
            // "external_change" listener delivers them.
            IDefaultIgnoreProviderEvent dipe = (IDefaultIgnoreProviderEvent) event;

            //Skip events that don't need processing
            if (!shouldProcessIgnoreEvent(dipe)) {
                return;
            }

            monitor = SubMonitor.convert(monitor, 2);
            ISharingDescriptor descriptor = dipe.getIgnoreFile().getShare().getSharingDescriptor();
            IWorkspaceConnection conn;
            try {
                // Resolves the workspace connection from the ignore file's share; this throws
                // IllegalArgumentException if the share is not with a workspace.
                conn = getContributorTeamPlace(descriptor, monitor.newChild(1));
            } catch (NotLoggedInException e) {
                // When not logged in, the event is dropped silently, without recording an error.
                return;
            }

            Collection<? extends IgnoreRule> rules = event.getRules();

            IgnoreOperation op = new IgnoreOperation();
            // With no rules on the event, the operation is filled by scanning for what the event's
            // rules now ignore; otherwise the rules are set directly on the component.
            if (rules == null) {
                configureIgnoreOpForUnknownEventType(op, dipe);
            } else {
                op.setIgnoreRules(conn, descriptor.getComponent(), rules, true, monitor.newChild(1));
            }

            op.execute(monitor.newChild(1));

            //Sync any pending changes to reflect the new ignore state.
            ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
            // After the operation runs, each root of the event has its pending changes re-synced
            // against the share's connection and component, so the local change state reflects the
            // new ignore rules.
            for (IShareable root : (List<IShareable>) (List) event.getRoots()) {
                lcm.syncPendingChanges(descriptor.getConnectionHandle(), descriptor.getComponent(),
                    root.getLocalFullPath());
            }
        }

        /**
         * Gets the proper contributor (team place).
         * 
         * @throws TeamRepositoryException
         */
        public static IWorkspaceConnection getContributorTeamPlace(ISharingDescriptor descriptor,
                IProgressMonitor monitor) throws TeamRepositoryException {
            // Only workspace handles are accepted; any other context kind throws
            // IllegalArgumentException.
            IContextHandle connectable = descriptor.getConnectionHandle();
            if (!(connectable instanceof IWorkspaceHandle)) {
                throw new IllegalArgumentException("Sharing descriptor must be shared with a workspace"); //$NON-NLS-1$
            }
            IWorkspaceHandle workspace = (IWorkspaceHandle) connectable;

            ITeamRepository server = RepositoryUtils.getTeamRepository(descriptor.getRepositoryUri(),
                descriptor.getRepositoryId());
            // The repository is found from the descriptor's URI and id, and the connection is
            // fetched through that repository's workspace manager.
            IWorkspaceConnection connection = SCMPlatform.getWorkspaceManager(server).getWorkspaceConnection(workspace,
                monitor);
            return connection;
        }

        /**
         * Adds to the operation every IShareable that the ignore rules of this IDefaultIgnoreProviderEvent
         * now ignore.
         * 
         * @param op
         *            this contains the results for this computation
         * @param dipe
         *            the default ignore provider event to process
         */
        private void configureIgnoreOpForUnknownEventType(IgnoreOperation op, IDefaultIgnoreProviderEvent dipe)
                throws FileSystemClientException {
            IgnoreUtils.IIgnoredForRuleController controller = new IgnoreUtils.IIgnoredForRuleController() {
                // Caches one connection per share root for the duration of a single scan, so many
                // shareables under the same root look up their connection once.
                HashMap<IPath, IWorkspaceConnection> sharesToConnections = new HashMap<IPath, IWorkspaceConnection>();

                @Override
                public void addIgnored(IIgnoreProvider.IIgnoreRule rule, IShareable shareable) {
                    IWorkspaceConnection conn = null;
                    IPath shareRoot = shareable.getRoot();
                    if (sharesToConnections.containsKey(shareRoot)) {
                        conn = sharesToConnections.get(shareRoot);
                    } else {
                        try {
                            conn = getConnectionFor(shareable);
                        } catch (TeamRepositoryException e) {
                            LoggingHelper.log("com.ibm.team.filesystem.rcp.core", //$NON-NLS-1$
                                new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", "", e)); //$NON-NLS-1$ //$NON-NLS-2$
                        } finally {
                            // Runs in finally, so a root whose lookup failed or returned null is
                            // cached as null, and later shareables under that root are skipped
                            // without retrying.
                            sharesToConnections.put(shareRoot, conn);
                        }
                    }

                    if (conn == null) {
                        return;
                    }

                    // Each ignored shareable is added to the operation together with the
                    // connection of its share.
                    op.addIgnoreable(conn, shareable);
                }

                @Override
                public boolean shouldSkip(IIgnoreProvider.IIgnoreRule rule, IShareable shareable)
                        throws FileSystemClientException {
                    // Never skips, so the operation receives every shareable that the scan reports
                    // as ignored.
                    return false;
                }
            };

            // The scan walks the event and calls addIgnored for each match, filling op as a side
            // effect.
            IgnoreUtils.findIgnoresForEvent(dipe, controller);

        }

        /**
         * Gets the workspace connection for the share of the given shareable.
         * 
         * @return the connection, or null if there is no share or it is not shared with a workspace
         * @throws TeamRepositoryException
         */
        final IWorkspaceConnection getConnectionFor(IShareable shareable) throws TeamRepositoryException {
            IShare share = shareable.getShare();
            // A shareable outside any share yields null, and the controller then leaves it out of
            // the operation.
            if (share == null) {
                return null;
            }
            ISharingDescriptor desc = share.getSharingDescriptor();
            IContextHandle handle = share.getSharingDescriptor().getConnectionHandle();
            ITeamRepository repo = null;

            repo = RepositoryUtils.getTeamRepository(desc.getRepositoryUri(), desc.getRepositoryId());

            IWorkspaceManager wsMan = SCMPlatform.getWorkspaceManager(repo);
            if (handle instanceof IWorkspaceHandle) {
                // A null monitor is passed, so this lookup reports no progress.
                return wsMan.getWorkspaceConnection((IWorkspaceHandle) handle, null);
            }
            LoggingHelper.log("com.ibm.team.filesystem.rcp.core", //$NON-NLS-1$
                new Status(IStatus.ERROR, "com.ibm.team.filesystem.rcp.core", //$NON-NLS-1$
                    Messages.FSD_IgnoreManagerEventConnector_4));
            // Non-workspace shares are logged as errors and yield null rather than throwing.
            return null;
        }
    }

    /** Handles processing of ignore changes. */
    RefreshOnIgnoreChangeJob refreshOnIgnoreChangeJob =
        new RefreshOnIgnoreChangeJob(Messages.FSD_IgnoreManagerEventConnector_5);

}
