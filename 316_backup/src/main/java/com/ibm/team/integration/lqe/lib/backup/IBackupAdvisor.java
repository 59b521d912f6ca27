package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

import java.util.List;
import java.util.Map;

/**
 * Supplies the data a backup covers: key-value stores, each with a list of strings, plus a
 * streaming dataset handled apart from the zip entries. BackupScheduler rejects a null advisor.
 */
public interface IBackupAdvisor {

    /**
     * Provides the stores whose data needs to be backed up.
     * 
     * @return a map of stores to backup.
     * 
     * @throws BackupException
     *             if the stores can not be determined.
     */
    public Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException;
    
    /**
     * Gets a provider for an update streaming backup/restore dataset. This is different
     * from stores that are backed up to entries in the backing zip file.
     * 
     * @return an update/streaming based dataset.
     */
    public IDatasetProvider getDatasetToBackup();
}
