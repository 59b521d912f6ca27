package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

import java.util.List;
import java.util.Map;

/**
 * Supplies the restore plan: stores to clear, stores to restore, and a map from node IDs in the
 * backup to current node IDs. Any of these may fail with RestoreException.
 */
public interface IRestoreAdvisor {

    /**
     * Determine which stores need to be cleared
     * @return a list of stores that need to be cleared
     * @throws RestoreException 
     */
    public Map<IKeyValueStore, List<String>> getStoresToClear() throws RestoreException;
    
    /**
     * Determine which stores need to be restored from the backup.
     * @return a list of stores that need to be restored
     * @throws RestoreException 
     */
    public Map<IKeyValueStore, List<String>> getStoresToRestore() throws RestoreException;
    /**
     * Identify any nodeIds that will need to be substituted during restore as backups can have 
     * different node IDs than current.
     * @return a mapping between backup nodeIds and target node IDs
     * @throws RestoreException 
     */
    public Map<String, String> getNodeIdsToSubstitute() throws RestoreException;
    
}
