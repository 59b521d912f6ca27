/*
 * Implements the progress monitor interface by writing progress lines to the supplied log instead
 * of tracking a UI. beginTask records the total and logs the start. Each worked call adds to the
 * running count and logs count, total and a rate. Cancellation is taken from the cancel monitor
 * and latched once true. The remaining progress methods do nothing.
 */
package com.ibm.team.jfs.sdk.storage.internal.migration;

import com.ibm.team.jfs.sdk.storage.internal.IStorageServiceInternal;
import com.ibm.team.jfs.sdk.storage.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The MigrationProgressMonitor class is responsible to generate progression messages visible in the server log file
 * 
 */
public class MigrationProgressMonitor implements IProgressMonitor {

    private String handlerId;

    private IStorageServiceInternal.ICancelMonitor cancelMonitor;

    private boolean canceled = false;

    private Log log;

    /**
     * −1 until beginTask runs. While the total is not positive, worked neither counts nor logs.
     */
    private int totalWork = -1;

    private int currentWork;

    private long lastLoggingTime;

    public MigrationProgressMonitor(String handlerId, IStorageServiceInternal.ICancelMonitor cancelMonitor, Log log) {
        super();
        this.handlerId = handlerId;
        this.cancelMonitor = cancelMonitor;
        this.log = log;
    }

    @Override
    public void beginTask(String name, int totalWork) {
        this.totalWork = totalWork;
        log.info(NLS.bind(Messages.getServerString("StorageService.MigrationProgressStart"), handlerId, totalWork)); //$NON-NLS-1$
        // Starts the rate clock. The first worked call measures its rate from here.
        lastLoggingTime = System.currentTimeMillis();
    }

    @Override
    public void done() {
    }

    @Override
    public void internalWorked(double work) {
    }

    @Override
    public boolean isCanceled() {
        // Once true, the cancel monitor is no longer asked. setCanceled(false) clears the latch,
        // so the next call asks it again.
        if( !canceled && cancelMonitor != null ) {
            canceled = cancelMonitor.isCanceled();
        }
        return canceled;
    }

    @Override
    public void setCanceled(boolean value) {
       this.canceled = value;
    }

    @Override
    public void setTaskName(String name) {
    }

    @Override
    public void subTask(String name) {
    }

    @Override
    public void worked(int work) {

        if( totalWork > 0 ) {
            // Every call while the total is positive logs one line, however small the increment.
            currentWork += work;
            long duration = System.currentTimeMillis() - lastLoggingTime;
            // Rate in units per second, rounded to one decimal. For example, 50 units in 2,000 ms
            // gives round(500,000/2,000) = 250, then 250/10 = 25.0.
            double speed = Math.round((10000 * (double)work) / (double)duration) / 10.0;
            log.info(NLS.bind(Messages.getServerString("StorageService.MigrationProgress"), currentWork, totalWork, speed )); //$NON-NLS-1$
            // Reset after each log line, so each rate covers only the time since the previous
            // call.
            lastLoggingTime = System.currentTimeMillis();
        }

    }

}
