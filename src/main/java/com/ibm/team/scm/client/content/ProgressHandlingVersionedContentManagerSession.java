package com.ibm.team.scm.client.content;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.internal.content.ScmClientUtil;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IVersionedContent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A helper class for creating sessions which report the status of uploads
 * and downloads.
 * 
 * <p>
 * This class also handles cancelation on behalf of its subclasses.  The <code>log*</code>
 * methods will throw <code>OperationCanceledException</code> if it is determined that
 * the <code>monitor</code> has been canceled.
 *
 * @param <StoreContext> Type of client defined context that will be passed along when uploading
 * content for this session.
 * @param <RetrieveContext> Type of client defined context that will be passed along when downloading
 * content for this session.
 * 
 * @see ProgressTrackingInputStream
 */
public abstract class ProgressHandlingVersionedContentManagerSession<StoreContext, RetrieveContext> {
    /**
     * Where upload/download progress will be sent; only the {@link ProgressHandlingVersionedContentManagerSession} instances 
     * should be using this.
     */
    protected final SubMonitor monitor;
    
    /**
     * The number of transfers that must be completed before we are finished.  If more transfers are
     * attempted than specified here we may have inconsistent monitor progress.  While less than
     * this amount of work may be done if transfers are canceled, no more work than this amount
     * may be done.
     */
    protected final long expectedTransfers;
    
    /**
     * Controls access to our long counters, start and last update times.
     */
    private final Object lock = new Object();
    /** Time at which the first transfer started, or -1 if no such event has yet occurred. */
    private long startTime = -1L;
    /** The last nanoTime at which the monitor's subTask has been set, or -1 if it has not been set yet. */
    private long lastMonitorUpdate = -1L;
    /** Minimum amount of time between monitor updates (measured in nanoseconds.) */
    private static final long UPDATE_INTERVAL = 500000000L; // update no more often than twice a second
    /** Number of transfers attempted by the owner */
    private long transferCount = 0L;
    /** Number of transfers completed */
    private long completedTransfers;
    /** Number of bytes transferred */
    private long completedBytes;
    /** Is the external code updating the monitor by itself and we should not update it? */
    private boolean externallyTrackedMonitoring;
    
    /**
     * Create a new session for updating the {@link IProgressMonitor} during a bulk transfer.
     * 
     * @param name Name of the task shown on the monitor
     * @param totalWork Expected number of transfers. If more transfers are attempted than what is noted here there may be an error.
     * @param externallyTrackedMonitoring true if the external code will be 
     * updating the monitor by itself so we should not do so ourselves
     * @param mon Monitor to update during transfer
     */
    public ProgressHandlingVersionedContentManagerSession(String name, long totalWork, boolean externallyTrackedMonitoring, IProgressMonitor mon) {
        // Progress is reported in thousandths of the whole task, spread across expectedTransfers;
        // with 3 expected transfers each completion is worth about 333 units.
        monitor = SubMonitor.convert(mon, name, 1000);
        this.expectedTransfers = totalWork;
        this.externallyTrackedMonitoring = externallyTrackedMonitoring;
    }

    /**
     * Record <code>howMuch</code> transfers as completed without tracking them individually,
     * and update the progress monitor.
     * 
     * @param howMuch
     */
    protected void decrementTransferCount(long howMuch) {
        if (isCanceled())
            throw new OperationCanceledException();

        synchronized(lock) {
            // Work is converted to thousandths before and after the change, and only the
            // difference is reported, so rounding never builds up: with 3 expected, the steps are
            // 333, 333 and 334. A zero or negative expectedTransfers reports no work rather than
            // dividing by zero.
            int oldWorked = expectedTransfers <= 0 ? 0 : (int)(completedTransfers * 1000 / expectedTransfers);
            completedTransfers += howMuch;
            int newWorked = expectedTransfers <= 0 ? 0 : (int)(completedTransfers * 1000 / expectedTransfers);
            if ((newWorked - oldWorked) != 0) {
                monitor.worked(newWorked - oldWorked);
            }
            // Runs only with assertions enabled; extra completions would push reported work past
            // 1000.
            assert completedTransfers <= expectedTransfers;
        }

        updateProgressMonitor(false);
    }
    
    /**
     * Retrieve some content
     * 
     * @param handle Version whose content is needed now
     * @param content Versionable whose content is needed now
     * @param handler Handler the caller wants to use for the download
     * @param context Optional client provided context
     */
    protected void retrieveContent(IVersionableHandle handle, IVersionedContent content, AbstractDownloadHandler<RetrieveContext> handler, RetrieveContext context) throws TeamRepositoryException
    {
        synchronized (lock) {
            // transferCount is the number of transfers in flight. logTransferCompleted decrements
            // it, and logTransferredBytes asserts that it is positive.
            ++transferCount;
        }
        internalRetrieveContent(handle, content, handler, context);
    }
    
    /**
     * Store some content.
     * 
     * @param handler Handler that will be called during the upload
     */
    protected void storeContent(AbstractUploadHandler<StoreContext> handler) throws TeamRepositoryException {
        synchronized (lock) {
            ++transferCount;
        }
        internalStoreContent(handler);
    }

    protected abstract void internalRetrieveContent(IVersionableHandle handle, IVersionedContent content, AbstractDownloadHandler<RetrieveContext> handler, RetrieveContext context) throws TeamRepositoryException;
    protected abstract void internalStoreContent(AbstractUploadHandler<StoreContext> handler) throws TeamRepositoryException;
    
    /**
     * Record that a transfer (download/upload) is starting
     */
    protected void logTransferStart() {
        // Cancellation is checked before the lock is taken and surfaces as
        // OperationCanceledException.
        if (isCanceled())
            throw new OperationCanceledException();

        synchronized (lock) {
            // Only the first transfer sets the start time, so rates cover the whole session rather
            // than one transfer.
            if (startTime == -1L) {
                startTime = System.nanoTime();
            }
        }
    }
    
    protected void logTransferredBytes(long bytes) {
        if (isCanceled())
            throw new OperationCanceledException();
        
        synchronized (lock) {
            assert transferCount > 0L;
            completedBytes += bytes;
        }
        updateProgressMonitor(false);
    }
    
    /**
     * Log that a unit of potential work has been completed.  Once the number of completed
     * transfers reaches <code>expectedTransfers</code> the progress monitor will be told
     * that work is done.
     */
    protected void logTransferCompleted() {
        // Counting happens before the cancellation check, so a transfer closed after cancellation
        // is still counted and removed from the active count.
        boolean forceUpdate;
        boolean finished;
        synchronized (lock) {
            --transferCount;
    
            // log the work
            int oldWorked = 0;
            // When the caller drives the monitor itself, completions are still counted but no work
            // is reported.
            if (!externallyTrackedMonitoring)
                oldWorked = expectedTransfers <= 0 ? 0 : (int)(completedTransfers * 1000 / expectedTransfers);
            completedTransfers += 1;
            if (!externallyTrackedMonitoring) {
                int newWorked = expectedTransfers <= 0 ? 0 : (int)(completedTransfers * 1000 / expectedTransfers);
                if ((newWorked - oldWorked) != 0) {
                    monitor.worked(newWorked - oldWorked);
                }
            }
            assert completedTransfers <= expectedTransfers;
            assert transferCount >= 0L;
            // With no transfers active, the subtask is refreshed whatever the interval, so the
            // last stats are shown.
            forceUpdate = transferCount == 0L;
            finished = expectedTransfers == completedTransfers;
        }

        // check for cancellation
        if (isCanceled())
            throw new OperationCanceledException();
        
        // force an update once no transfers are active
        updateProgressMonitor(forceUpdate);

        // if the number of done transfers reaches what was expected, let the monitor know that the work is done
        if (finished) {
            // Called outside the lock, and only when completions equal expectedTransfers exactly.
            monitor.done();
        }
    }
    
    /**
     * Update the progress information given the current state of the progress monitor.
     * 
     * @param force If <code>true</code> an update of the progress monitor will be forced, otherwise the {@link #UPDATE_INTERVAL}
     * will be observed.
     */
    protected void updateProgressMonitor(boolean force) {
        // Timestamps are copied under the lock and the monitor is called outside it.
        long now = System.nanoTime();
        long snapLastUpdate;
        long snapStartTime;
        synchronized (lock) {
            snapLastUpdate = lastMonitorUpdate;
            snapStartTime = startTime;
        }
        // An update happens when forced, on the first call, or more than half a second after the
        // last one. Before any transfer has started, elapsed time is passed as 0.
        if (force || snapLastUpdate == -1L || (now - snapLastUpdate) > UPDATE_INTERVAL) {
            monitor.subTask(getDownloadStats((snapStartTime == -1L) ? 0L : (now - snapStartTime)));
            synchronized (lock) {
                lastMonitorUpdate = now;
            }
        }
    }

    /**
     * Get an appropriate string declaring how well the current transfer is doing.
     * 
     * @param totalTime The number of nanoseconds that have elapsed since the first transfer was started.
     * @return The string describing the most up to date transfer rates
     */
    protected String getDownloadStats(long totalTime) {
        long bytesComplete;
        long transfersComplete;
        long transfersExpected;
        String ts;
        synchronized (lock) {
            bytesComplete = completedBytes;
            transfersComplete = completedTransfers;
            transfersExpected = expectedTransfers;
            // Zero elapsed time gives the message without a rate instead of dividing by zero. The
            // rate is in bytes per second: 10,000,000 bytes over 2,000,000,000 ns gives 5,000,000.
            if (totalTime == 0)
                ts = null;
            else {
                double amt = (double) (1L * completedBytes / (totalTime / 1000000000.0));
                ts = ScmClientUtil.bytesAsHumanReadable((long) amt);
            }
        }
        
        if (ts != null)
            return String.format(com.ibm.team.scm.client.internal.Messages.ProgressHandlingVersionedContentManagerSession_0, ScmClientUtil.bytesAsHumanReadable(bytesComplete), transfersComplete, transfersExpected, ts);
        else
            return String.format(com.ibm.team.scm.client.internal.Messages.ProgressHandlingVersionedContentManagerSession_1, ScmClientUtil.bytesAsHumanReadable(bytesComplete), transfersComplete, transfersExpected);
    }
    
    protected boolean isCanceled() {
        boolean canceled;
        synchronized (lock) {
            // The monitor is queried under the same lock that guards the counters.
            canceled = monitor.isCanceled();
        }
        return canceled;
    }

    /**
     * @return  A snapshot copy of the number of transfers that are
     * known to have completed.
     */
    protected long getCompletedTransfers() {
        long completedTransfers;
        synchronized (lock) {
            // The value is read under the lock so that a concurrent update is never seen half
            // done.
            completedTransfers = this.completedTransfers;
        }
        return completedTransfers;
    }
}
