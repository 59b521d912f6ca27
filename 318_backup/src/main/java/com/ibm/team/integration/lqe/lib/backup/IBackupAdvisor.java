package com.ibm.team.integration.lqe.lib.backup;

import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.dataset.IDatasetProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Use this class to provide the backup service with some information about what type of stores or datasets can be
 * backed up.
 */
public interface IBackupAdvisor {

  /**
   * Each store to back up maps to a list of strings. Failing to determine the stores raises
   * BackupException.
   */
  Map<IKeyValueStore, List<String>> getStoresToBackup() throws BackupException;

  Collection<IDatasetProvider> getDatasetsToBackup();

}
