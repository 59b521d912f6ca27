package com.ibm.team.integration.lqe.lib.backup;

import java.io.IOException;

/**
 * Called by the backup task around each backup run. BackupScheduler rejects a null listener.
 */
public interface IBackupListener {

    public void prepareForBackup();

    /**
     * This method allows the creator to signal that the maintenance task should avoid waiting on data to be prepared.
     *
     * @return true if data is prepared, false otherwise.
     */
    public boolean isPrepared();

    public void backupDone();

    public void statusChanged(boolean completed, boolean success, long startTime, String details, String reason) throws IOException;
}
