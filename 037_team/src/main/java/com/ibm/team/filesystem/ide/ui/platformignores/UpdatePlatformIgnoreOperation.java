/*
 * Applies a new set of platform ignore patterns and then refreshes local change tracking so that
 * files whose ignored state changed are reported correctly. Callers either run execute directly or
 * queue a request with schedule, which adds a pattern/handler pair to a shared list that a single
 * lazily created job drains. For each request, doExecute stops early if the patterns match what is
 * installed; otherwise it asks the dilemma handler, under the workspace scheduling rule, whether
 * to keep the change, and it continues only on OK. Once accepted, it takes the locks in a fixed
 * order, pushes the patterns to the ignore provider and refreshes every share, releasing the locks
 * in reverse order in finally blocks.
 */
package com.ibm.team.filesystem.ide.ui.platformignores;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaLockRequest;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreaManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICopyFileAreasLock;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.team.core.IIgnoreInfo;
import org.eclipse.team.core.Team;

/**
 * The instance returned by getInstance owns the request queue and the job, so requests queued
 * through it run one after another.
 */
public class UpdatePlatformIgnoreOperation {
    private static UpdatePlatformIgnoreOperation instance = new UpdatePlatformIgnoreOperation();
    public static UpdatePlatformIgnoreOperation getInstance() { return instance; }

    /**
     * changesAcceptable returns OK to keep the new patterns or UNDO to restore the previously
     * enabled ones; any other value is logged as an error and the change is not applied.
     */
    public static interface IUpdatePlatformIgnoreDilemmaHandler {
        public final static int OK = 0;
        public final static int UNDO = 1;

        public int changesAcceptable(IIgnoreInfo[] oldPatterns, IIgnoreInfo[] newPatterns, SubMonitor monitor);
    }

    /**
     * Wraps doExecute so that a FileSystemException becomes an error status instead of
     * propagating; other exceptions are not caught here.
     */
    public IStatus execute(IIgnoreInfo[] newMatchers, IUpdatePlatformIgnoreDilemmaHandler handler, IProgressMonitor progress) {
        try {
            return doExecute(newMatchers, handler, progress);
        }
        catch (FileSystemException e) {
            return FileSystemStatusUtil.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Exception running ignore operation", e); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Spends one tick of the given monitor on the handler and returns its choice unchanged, so
     * that doExecute can stop on anything other than OK.
     */
    private int runDilemmaHandler(IIgnoreInfo[] oldPatterns, IIgnoreInfo[] newPatterns, IUpdatePlatformIgnoreDilemmaHandler handler, SubMonitor monitor) {
        int choice = handler.changesAcceptable(oldPatterns, newPatterns, monitor.newChild(1));
        if (choice == IUpdatePlatformIgnoreDilemmaHandler.UNDO) {
            undoNewIgnores(oldPatterns, newPatterns);
        }
        else if (choice != IUpdatePlatformIgnoreDilemmaHandler.OK) {
            StatusUtil.log(new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Unexpected return code from dilemma handler")); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return choice;
    }

    /**
     * Budget of 100 ticks: 5 to get the provider, 5 for the comparison, 5 to read the old
     * patterns, 1 for the rule and 20 for the handler; the remainder is rebudgeted once the change
     * is accepted.
     */
    private IStatus doExecute(IIgnoreInfo[] newPatterns, IUpdatePlatformIgnoreDilemmaHandler handler, IProgressMonitor progress) throws FileSystemException {
        SubMonitor monitor = SubMonitor.convert(progress, 100);

        final EclipseIgnoreProvider eip = EclipseIgnoreProvider.getInstance(monitor.newChild(5));

        // When the patterns are unchanged, no handler runs, no lock is taken and nothing is
        // refreshed.
        if (eip.sameAsInstalled(newPatterns, monitor.newChild(5))) return Status.OK_STATUS;

        // The installed patterns are read before anything changes, so an undo can rebuild from
        // them.
        final IIgnoreInfo[] oldPatterns = eip.getInfos(monitor.newChild(5));

        // Holding the workspace root rule keeps other jobs that use workspace resources waiting
        // while the handler decides.
        final ISchedulingRule workspaceRule = ResourcesPlugin.getWorkspace().getRoot();
        final int choice;
        try {
            Job.getJobManager().beginRule(workspaceRule, monitor.newChild(1));
            choice = runDilemmaHandler(oldPatterns, newPatterns, handler, monitor.newChild(20));
        }
        finally {
            Job.getJobManager().endRule(workspaceRule);
        }

        // Both UNDO and an unexpected code end here with an OK status; only OK goes on to change
        // ignores and refresh.
        if (choice != IUpdatePlatformIgnoreDilemmaHandler.OK) return Status.OK_STATUS;

        // Safe to change state in the system now
        monitor.setWorkRemaining(100);

        final Collection<ISandbox> sandboxes = SharingManager.getInstance().getRegisteredSandboxes();
        // The set removes duplicate configurations that several sandboxes load; the size of five
        // per sandbox only sets the initial capacity.
        final Set<LoadedConfigurationDescriptor> descriptors = new HashSet<LoadedConfigurationDescriptor>(sandboxes.size() * 5); // rough estimate of components per sandbox

        // Each sandbox takes one tick of a 5-tick slice, so the bar moves evenly whatever the
        // number of sandboxes.
        SubMonitor loopMon = monitor.newChild(5).setWorkRemaining(sandboxes.size());
        for (ISandbox sandbox : sandboxes) {
            descriptors.addAll(sandbox.allLoadedConfigurations(loopMon.newChild(1)));
        }
        loopMon.done();


        // Lock order is the flow write lock on all loaded configurations, then the workspace rule,
        // then the copy file area lock; the nested finally blocks release them in reverse order.
        FlowNodeLock flowLock = WorkspaceLockUtil.acquireWrite(descriptors, monitor.newChild(1));
        try {
            Job.getJobManager().beginRule(workspaceRule, monitor.newChild(1));
            try {
                final ICopyFileAreaLockRequest req = ICopyFileAreaManager.instance.lockRequestFactory().getLockRequest(descriptors, true);
                monitor.setWorkRemaining(16);
                final ICopyFileAreasLock lock = ICopyFileAreaManager.instance.lock(Collections.singleton(req), monitor.newChild(5));
                try {
                    // The provider gets the new patterns before the refresh, so the refresh
                    // already sees the new ignore state.
                    eip.ignoresChanged(newPatterns, monitor.newChild(5));
                    return refreshFilesystem(newPatterns, oldPatterns, monitor.newChild(100));
                }
                finally {
                    lock.release(monitor.newChild(1));
                }
            }
            finally {
                Job.getJobManager().endRule(workspaceRule);
            }
        }
        finally {
            WorkspaceLockUtil.release(flowLock);
        }
    }

    /**
     * Restores the old enabled state while keeping every new pattern in the list: with old enabled
     * {a, b} and new [a, c], the result is patterns [a, c, b] with enablement [true, false, true].
     */
    private void undoNewIgnores(IIgnoreInfo[] oldPatterns, IIgnoreInfo[] newPatterns) {
        SortedSet<String> oldEnabled = new TreeSet<String>();
        for (IIgnoreInfo oldPattern : oldPatterns) {
            if (oldPattern.getEnabled()) oldEnabled.add(oldPattern.getPattern());
        }

        final ArrayList<String> patterns = new ArrayList<String>(newPatterns.length);
        boolean[] enablement = new boolean[newPatterns.length];
        int i=0;
        for (IIgnoreInfo newPattern : newPatterns) {
            patterns.add(newPattern.getPattern());
            // remove returns true only if the old state enabled this pattern, and it leaves in
            // oldEnabled only the enabled patterns that are missing from the new list.
            enablement[i++] = oldEnabled.remove(newPattern.getPattern());
        }

        // The array grows to fit the old enabled patterns that are appended after the new ones, in
        // the TreeSet's sorted order.
        final boolean[] newEnablement = new boolean[enablement.length + oldEnabled.size()];
        System.arraycopy(enablement, 0, newEnablement, 0, enablement.length);
        enablement = newEnablement;

        for (String pattern : oldEnabled) {
            patterns.add(pattern);
            enablement[i++] = true;
        }

        Team.setAllIgnores(patterns.toArray(new String[patterns.size()]), enablement);
    }

    /**
     * Returns an error status if the shares cannot be listed; otherwise it gives one tick to each
     * share and returns OK even if a refresh fails.
     */
    private IStatus refreshFilesystem(IIgnoreInfo[] newPatterns, IIgnoreInfo[] oldPatterns, SubMonitor monitor) {
        monitor.setWorkRemaining(100);

        final IShare[] shares;
        try {
            shares = SharingManager.getInstance().allShares(monitor.newChild(5));
        } catch (FileSystemException e) {
            return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", "Problem determining ignored resources"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        // run the refresh task
        monitor.setWorkRemaining(shares.length);
        for (IShare share: shares) {
            // The task name shows the first segment of the share's path.
            monitor.setTaskName(NLS.bind(Messages.UpdatePlatformIgnoreOperation_RefreshingUnignoredChangesProgressName, share.getPath().segment(0)));
            refresh(share, monitor.newChild(1));
        }
        monitor.done();
        return Status.OK_STATUS;
    }


    /**
     * A failure in one share is printed and does not stop the refresh of the remaining shares.
     */
    private void refresh(final IShare share, SubMonitor monitor) {
        try {
            ((LocalChangeManager)SharingManager.getInstance().getLocalChangeManager()).refreshChanges(share.getShareable(), monitor);
        }
        catch (FileSystemException e) {
            e.printStackTrace();
        }
    }

    /**
     * One queued request: the patterns to install and the handler that decides on them.
     */
    private static class IgnoresAndHandler {
        IIgnoreInfo[] ignores;
        IUpdatePlatformIgnoreDilemmaHandler handler;
        IgnoresAndHandler(IIgnoreInfo[] ignores, IUpdatePlatformIgnoreDilemmaHandler handler) {
            this.ignores = ignores;
            this.handler = handler;
        }
    }

    /**
     * Shared by schedule callers and the job thread, and guarded by synchronizing on the list
     * itself.
     */
    private LinkedList<IgnoresAndHandler> toRun = new LinkedList<IgnoresAndHandler>();

    /**
     * The request is queued before the job is scheduled, so the job's drain loop always finds it
     * even if the job is already running.
     */
    public void schedule(IIgnoreInfo[] newIgnores, IUpdatePlatformIgnoreDilemmaHandler handler) {
        synchronized (toRun) {
            toRun.add(new IgnoresAndHandler(newIgnores, handler));
        }
        getJob().schedule();
    }

    Job job;
    /**
     * Synchronized so that concurrent callers cannot create two jobs; every caller gets the same
     * job.
     */
    public synchronized Job getJob() {
        if (job == null) {
            job = new Job(Messages.UpdatePlatformIgnoreOperation_UpdatePlatformIgnoresJobName) {
                protected IStatus run(IProgressMonitor monitor) {
                    IgnoresAndHandler iah;
                    // Drains the queue in FIFO order and stops when remove throws on an empty
                    // list.
                    while (true) {
                        try {
                            synchronized (toRun) {
                                iah = toRun.remove();
                            }
                        } catch (NoSuchElementException e) {
                            break;
                        }
                        execute(iah.ignores, iah.handler, SubMonitor.convert(monitor));
                    }
                    return Status.OK_STATUS;
                }
            };
        }
        return job;
    }
}
