package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * Users of this interface should provide backup participants with server specific information and operations needed
 * to configure backup.
 * 
 * <p>
 * Interface also examines server configuration and state to provide that information to participants.
 */
public interface IBackupAdvisor {

  /**
   * Key-value stores to back up.
   * 
   * @return the stores to back up
   * @throws BackupException
   */
  Map<IKeyValueStore, List<String>> getStoresToBackup()
      throws BackupException;

  /**
   * Unlike getStoresToBackup, this declares no checked exception, so an implementation cannot
   * throw BackupException from it.
   */
  Collection<IDatasetProvider> getDatasetsToBackup();

  /**
   * Tables are given as arrays of names under string keys.
   */
  Map<String, String[]> getTablesToBackup();

  DataSource getDataSource();

}
