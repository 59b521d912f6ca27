/*
 * Carries the settings for one migration handler run and throttles online migrations through
 * pause. It also lazily creates the progress monitor that reports progress and relays cancellation
 * from the cancel monitor. pause measures the work time since the previous pause and sleeps long
 * enough that work takes about priority percent of wall time. It records the actual time slept in
 * a running total.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.common.InternalServerErrorException;
import com.ibm.team.jfs.sdk.storage.IMigrationContext;
import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.sdk.storage.internal.StorageService;
import com.ibm.team.repository.common.TeamRepositoryException;

import org.eclipse.core.runtime.IProgressMonitor;

public class MigrationContext implements IMigrationContext {

    /**
     * 60,000 ms: the longest single sleep. Cancellation is checked only between slices, so a stop
     * can take up to a minute to be noticed.
     */
    private static final long CHECK_CANCELED_FREQUENCY = 60 * 1000;

    private String handlerId;

    private boolean isOffline;

    public int fromVersion;

    public int toVersion;

    private IStorageServiceInternal.ICancelMonitor cancelMonitor;

    private IProgressMonitor progressMonitor;

    private int requestedResourceStatesByRun;

    private int priority;

    /**
     * Start of the current work stretch. It is set at construction and after each pause, so the
     * first pause measures from when the context was created.
     */
    private long lastPauseTimestamp;

    private long cumulativePauseTime;

    private StorageService service;

    public MigrationContext(String handlerId, boolean isOffline, int fromVersion, int toVersion, StorageService service, IStorageServiceInternal.ICancelMonitor cancelMonitor) {
        // Defaults to 100 states per run and priority 100, so pause never sleeps with this
        // constructor.
        this( handlerId, isOffline, fromVersion, toVersion, service, cancelMonitor, 100, 100 );
    }

    public MigrationContext(String handlerId, boolean isOffline, int fromVersion, int toVersion, StorageService service, IStorageServiceInternal.ICancelMonitor cancelMonitor, int numStatesPerRun, int priority) {
        super();
        this.handlerId = handlerId;
        this.isOffline = isOffline;
        this.fromVersion = fromVersion;
        this.toVersion = toVersion;
        this.service = service;
        this.cancelMonitor = cancelMonitor;
        this.requestedResourceStatesByRun = numStatesPerRun;
        this.priority = priority;  // a value from 0 (low priority) to 100 (max priority, default)
        this.lastPauseTimestamp = System.currentTimeMillis();
    }

    public StorageService getStorageService() {
        return service;
    }

    /**
     * @see com.ibm.team.jfs.sdk.storage.IMigrationContext#getHandlerId()
     */
    @Override
    public String getHandlerId() {
        return handlerId;
    }

    @Override
    public int getMigrateFromVersion() {
        return fromVersion;
    }

    @Override
    public int getMigrateToVersion() {
        return toVersion;
    }

    @Override
    public boolean isOfflineMigration() {
        return isOffline;
    }

    /**
     * Created on first use and reused afterwards. It shares this context's cancel monitor, and the
     * monitor's log comes from the service.
     */
    @Override
    public IProgressMonitor getProgressMonitor() {
        if( progressMonitor == null ) {
            progressMonitor = new MigrationProgressMonitor(handlerId, cancelMonitor, service.getLog());
        }
        return progressMonitor;
    }

    @Override
    public int getRequestedResourceStatesPerRun() {
        return requestedResourceStatesByRun;
    }

    /**
     * Must be called outside a transaction, so that no transaction stays open while the thread
     * sleeps.
     */
    @Override
    public void pause() throws TeamRepositoryException {

        // 1 means no transaction is active
        if( getStorageService().getTransactionService().currentTransactionType() != 1 ) {
            throw new InternalServerErrorException("This method must not be called in a transaction"); //$NON-NLS-1$
        }

        // Offline runs and priority 100 never sleep. They only restart the work-time measurement.
        if( priority != 100 && ! isOfflineMigration() ) {
            long currentTimestamp = System.currentTimeMillis();
            long runTime = currentTimestamp - lastPauseTimestamp;
            int initialPriority = priority;

            // compute the pause time in ms
            long delayTime = priority == 0 ? Long.MAX_VALUE : ( (runTime * 100) / priority ) - runTime;

            while( delayTime > 0 ) {
                long sleepInterval = Math.min( delayTime, CHECK_CANCELED_FREQUENCY );
                try {
                    Thread.sleep(sleepInterval);
                    delayTime -= sleepInterval;
                    // Checked only while sleep remains, so the last slice always runs to its end.
                    // Cancellation cuts the pause short so the work item can finish.
                    if( delayTime > 0 && ( cancelMonitor.isCanceled() || initialPriority != priority ) ) {
                        delayTime = 0; // we need to finish the workitem in a change came from the outside world
                    }
                }
                catch (InterruptedException e) {
                    // The interrupt is rethrown wrapped. The timestamp and the cumulative total
                    // are not updated on this path.
                    throw new TeamRepositoryException(e);
                }
            }

            lastPauseTimestamp = System.currentTimeMillis();
            // Adds the real elapsed time of this pause, not the computed delay, so pauses that
            // were cut short count only the time actually slept.
            cumulativePauseTime += lastPauseTimestamp - currentTimestamp;
        }
        else {
            lastPauseTimestamp = System.currentTimeMillis();
        }

    }

    public long getCumulativePauseTime() {
        return cumulativePauseTime;
    }

}
