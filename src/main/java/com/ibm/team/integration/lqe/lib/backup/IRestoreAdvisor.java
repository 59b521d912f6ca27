package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.RestoreException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Users of this interface should provide restoration participants with server specific information and operations
 * needed to configure restoration.
 * 
 * <p>
 * Interface also examines server configuration and state to provide that information to participants.
 */
public interface IRestoreAdvisor {

  /**
   * Key-value stores to clear before restoring.
   * 
   * @return the stores to clear
   * @throws RestoreException
   */
  Map<IKeyValueStore, List<String>> getStoresToClear()
      throws RestoreException;

  /**
   * Key-value stores to restore.
   * 
   * @return the stores to restore
   * @throws RestoreException
   */
  Map<IKeyValueStore, List<String>> getStoresToRestore()
      throws RestoreException;

  /**
   * Provide mapping of source id to destination id for node specific data.
   * 
   * <p>
   * The destination node id values are candidate. Lower level restore participants can substitute a source node id
   * with a different target node id value.
   * 
   * @return the source to destination node id mapping
   */
  Map<String, String> getNodeIdsToSubstitute()
      throws RestoreException;

  /**
   * A flat collection of names, unlike getTablesToBackup, which groups arrays of names under
   * string keys. Like getDataSource, it declares no checked exception, so an implementation cannot
   * throw RestoreException from it.
   */
  Collection<String> getTablesToRestore();

  DataSource getDataSource();

}
