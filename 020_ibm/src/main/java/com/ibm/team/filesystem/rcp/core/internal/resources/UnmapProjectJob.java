/*
 * Unmaps Eclipse projects from the filesystem repository provider in the background, with at most
 * one pending request per project path. queueUnmapProject wraps a project in a request, adds it to
 * the shared updates map of the single job instance, and schedules the job. run waits until the
 * resources bundle is active. It then takes entries out of the map one at a time and passes each
 * to process, which unmaps and times the call. A request that was canceled or ran longer than
 * MAX_LOCK_TIME is put back for its path and the job rescheduled.
 */
package com.ibm.team.filesystem.rcp.core.internal.resources;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemCoreActivator;
import com.ibm.team.filesystem.client.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.core.TeamException;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;

/**
 * This job unmaps projects. Requests are queued and processed in the background; a request that takes
 * too long is requeued and the job rescheduled.
 */
public class UnmapProjectJob extends Job {
    
    /**
     * Job family object that belongsTo matches by identity, so callers can find or join these jobs
     * through the job manager by passing this same constant.
     */
    public static final String UNMAP_PROJECTS = Messages.UnmapProjectJob_JobName;

    /**
     * Both flags are read once at class load from system properties; only the exact value "true"
     * turns them on.
     */
    private static final boolean DEBUG; 
    private static final boolean DETAILED_DEBUG;
    static {
        DEBUG = System.getProperty("jazz.scm.debug.unmapProjectJob", "false").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$
        DETAILED_DEBUG = System.getProperty("jazz.scm.debug.unmapProjectJob.detailed", "false").equals("true"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
    
    /**
     * Milliseconds an unmap may take before process treats it as timed out and run requeues the
     * request.
     */
    private static final long MAX_LOCK_TIME = 500L;
    /**
     * Delay in milliseconds for each scheduling; run waits ten times this, 2000 ms, while the
     * workspace is not ready.
     */
    private static final long SCHEDULING_DELAY = 200L;

    /**
     * Single job shared by all callers, created lazily by getInstance under the class lock.
     */
    private static UnmapProjectJob instance;
    private static class UnMapProjectRequest {
        private final IProject project;
        public UnMapProjectRequest(IProject project) {
            this.project = project;
        }

        /**
         * Returns true when any share in the project's sandbox has a path with the project's local
         * path as a prefix, which makes unmap leave the project mapped. A project with no
         * IShareable adapter gives false, and so does a FileSystemException, which is logged.
         */
        private boolean checkShares(IProject proj, IProgressMonitor monitor) {
             try {
                 Object adapter = proj.getAdapter(IShareable.class);
                 if (adapter != null) {
                     IShareable shareable = (IShareable)adapter;
                     IShare[] allShares = shareable.getSandbox().allShares(monitor); 
                     IRelativeLocation localPath = shareable.getLocalPath();
                     for (IShare currentShare : allShares) {
                         if (localPath.isPrefixOf(currentShare.getPath())) {
                             return true;
                         }
                     }
                 } else {
                     return false;
                 }
            } catch (FileSystemException e) {
                FileSystemResourcesPlugin.log(e);
            }
            return false;
        }

        /**
         * Returns true only when the project is mapped to the filesystem provider id and gets
         * unmapped. It returns false when shares still exist under the project or a different
         * provider, or none, is mapped. A TeamException is logged rather than thrown, and also
         * gives false.
         */
        protected boolean unmap(IProgressMonitor monitor) {
            String projectName = project.getName();
            try {
                monitor.subTask(NLS.bind(Messages.UnmapProjectJob_UpdatingUnmapProjectSubTask, projectName));
                if (DETAILED_DEBUG) {
                    System.out.println("Unmapping project " + projectName); //$NON-NLS-1$
                }
                if (checkShares(project, monitor)) {
					return false;
				}
                if (RepositoryProvider.getProvider(project, "com.ibm.team.filesystem.rcp.core.provider") != null){ //$NON-NLS-1$
                    RepositoryProvider.unmap(project);
                    return true;
                }
                return false;
            } catch (TeamException e) {
                FileSystemResourcesPlugin.log(e);
            }
            return false;
        }
        
        public IPath getProjectPath() {
            return project.getFullPath();
        }
    }
    private synchronized static UnmapProjectJob getInstance() {
        if (instance == null) {
            instance = new UnmapProjectJob();
            // Marks the job as a system job, which the platform treats as an internal background
            // job rather than a user job.
            instance.setSystem(true);
        }
        return instance;
    }

    public static void queueUnmapProject(IProject project) {
        if (DETAILED_DEBUG) {
            System.out.println("Request to unmap project " + project.getName()); //$NON-NLS-1$
        }
        getInstance().queue(new UnMapProjectRequest(project));
    }

    /**
     * Pending requests keyed by project full path, at most one per path; guarded by synchronizing
     * on the map itself and drained by run in the map's iteration order.
     */
    private final Map<IPath, UnMapProjectRequest> updates = new HashMap<IPath, UnMapProjectRequest>();

    private UnmapProjectJob() {
        super(Messages.UnmapProjectJob_JobName);
    }

    /**
     * A request is added only when its path has no pending request, so a duplicate is dropped and
     * the earlier one kept. When the calling thread is inside process, the updating flag is set
     * and the request is dropped, so a queue call made during an unmap on the job's thread adds
     * nothing. The job is scheduled in every case.
     */
    private void queue(UnMapProjectRequest request) {
        synchronized(updates) {
            if (!updating.get()) {
                IPath path = request.getProjectPath();
                UnMapProjectRequest updateRequest = updates.get(path);
                if (updateRequest == null) {
                    updates.put(path, request);
                }
            }
        }
        schedule(SCHEDULING_DELAY);
    }

    /**
     * Puts a timed-out request back only if no request for the same path arrived meanwhile;
     * otherwise the newer request stands and this one is discarded.
     */
    private void requeue(IPath path, UnMapProjectRequest skippedRequest) {
        synchronized(updates) {
            UnMapProjectRequest request = updates.get(path);
            if (request == null) {
                // only if there isn't something else for this path do we requeue
                updates.put(path, skippedRequest);
            }
        }
    }

    /**
     * The job manager runs a scheduled job only when this returns true, so an empty map skips the
     * run and run's self-rescheduling chain stops until queue schedules again.
     */
    public boolean shouldRun() {
        synchronized(updates) {
            return !(updates.isEmpty());
        }
    }

    /**
     * Checks the state of the OSGi Resource bundle to see if the workspace has started.
     */
    private boolean workspaceReady = false;
    /**
     * A true result is cached in workspaceReady and later calls skip the check; a false result is
     * recomputed on every call. The workspace counts as ready when there is no bundle context or
     * no PackageAdmin service, when there is not exactly one org.eclipse.core.resources bundle, or
     * when the check throws. Otherwise it is ready only when that bundle is ACTIVE.
     */
    public boolean isWorkspaceReady() {
        if (!workspaceReady) {
            BundleContext context = FileSystemCoreActivator.getBundleContext();
            if (context == null) {
                workspaceReady = true;
            } else {
                ServiceTracker bundleTracker = getPackageAdminServiceTracker(context);
                try {
                    PackageAdmin bundleAdmin = (PackageAdmin)bundleTracker.getService();
                    if (bundleAdmin == null) {
                        workspaceReady = true;
                    } else {
                        Bundle[] bundles = bundleAdmin.getBundles("org.eclipse.core.resources", null); //$NON-NLS-1$
                        if (bundles.length != 1) {
                            // Not exactly one resources bundle: assume the workspace is ready
                            workspaceReady = true;
                        } else {
                            workspaceReady = bundles[0].getState() == Bundle.ACTIVE;
                        }
                    }
                } catch (Exception e) {
                    // Exceptions in the state checking just lead to assuming the workspace is ready.
                    workspaceReady = true;
                } finally {
                    // The tracker opened for this one lookup is closed whatever happened above;
                    // errors while closing are ignored.
                    try {
                        if (bundleTracker != null) {
                            bundleTracker.close();
                        }
                    } catch (Exception e) {
                        // Don't care what happened here
                    }
                }
            }
        }
        return workspaceReady;
    }

    /**
     * Opens a tracker for the PackageAdmin service; the caller owns it and must close it.
     */
    private ServiceTracker getPackageAdminServiceTracker(BundleContext context) {
        ServiceTracker bundleTracker = new ServiceTracker(context, PackageAdmin.class.getName(), null);
        bundleTracker.open();
        return bundleTracker;
    }

    /**
     * Per-thread flag, true only while process is calling unmap; queue reads it on the same thread
     * to drop requests.
     */
    private ThreadLocal<Boolean> updating = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Total work of 100; each processed request takes one unit through newChild.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if (!isWorkspaceReady()) {
            // If the workspace isn't setup yet keep waiting
            schedule(SCHEDULING_DELAY * 10);
            return Status.OK_STATUS;
        }

        // perform all scheduled work
        while(true) {
            UnMapProjectRequest next = null;
            IPath path = null;
            // One entry is removed under the lock and unmapped after the lock is released, so
            // queue calls from other threads are not blocked during an unmap.
            synchronized(updates) {
                if (updates.isEmpty()) {
                    // reschedule unless shutting down
                    if (!FileSystemCore.isShutDown()) {
                        schedule(SCHEDULING_DELAY);
                    }
                    return Status.OK_STATUS;
                }
                Iterator<Map.Entry<IPath, UnMapProjectRequest>> iterator = updates.entrySet().iterator();
                Map.Entry<IPath, UnMapProjectRequest> entry = iterator.next();
                next = entry.getValue();
                path = entry.getKey();
                iterator.remove();
            }

            if (next != null) {
                try {
                    process(next, progress.newChild(1));
                } catch (OperationCanceledException e) {
                    // The unmap timed out or was canceled: requeue it and reschedule
                    requeue(path, next);
                    schedule(SCHEDULING_DELAY);
                    // Rethrowing ends this run; the requeued request is picked up by the run
                    // scheduled just above.
                    throw e;
                }
            }
        }
    }

    @Override
    public boolean belongsTo(Object family) {
        // Identity comparison: only the UNMAP_PROJECTS constant itself matches, not an equal
        // string.
        if (family == UNMAP_PROJECTS) {
            return true;
        }
        return false;
    }

    /**
     * The unmap runs to completion with the updating flag set, and only afterwards is the monitor
     * checked for cancellation and the elapsed time measured. In either case
     * OperationCanceledException is thrown for run to requeue. Example: an unmap taking 650 ms
     * exceeds 500, so it is reported as timed out.
     */
    private void process(UnMapProjectRequest request, SubMonitor monitor) {
        long startTime = System.currentTimeMillis();
        if (DEBUG) {
            System.out.println("Processing unmapping project " + request.getProjectPath()); //$NON-NLS-1$
        }
        monitor.setWorkRemaining(1);
        try {
            updating.set(true);
            request.unmap(monitor.newChild(1));
        } finally {
            // Reset in finally so the flag is cleared even when unmap throws, and later queue
            // calls on this thread are accepted again.
            updating.set(false);
        }
        if (monitor.isCanceled() || isTimeToStop(startTime)) {
            if (DEBUG) {
                System.out.println("Processing time expired. Requeuing request to unmap "  + request.getProjectPath()); //$NON-NLS-1$
            }
            monitor.subTask(Messages.UnmapProjectJob_TimedoutSubtask);
            throw new OperationCanceledException();
        }
        if (DEBUG) {
            System.out.println("Unmapping completed in " + (System.currentTimeMillis() - startTime) + "ms" ); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Never reports a timeout once the file system core is shut down. Otherwise it is true only
     * when strictly more than 500 ms have passed, so exactly 500 ms does not count.
     */
    private boolean isTimeToStop(long startTime) {
        if (FileSystemCore.isShutDown()) {
            return false;
        }
        if (System.currentTimeMillis() - startTime > MAX_LOCK_TIME) {
            return true;
        }
        return false;
    }
}
