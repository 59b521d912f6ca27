package com.ibm.team.jis.lqe.maintenance;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.util.List;
import java.util.Map;

/**
 * Supplies the configurations a backup covers and finds them again by storage name. MetricsBackup
 * looks up "lqe.config.metrics" through findConfig.
 */
public interface IConfigBackupRestoreAdvisor {

	/**
	 * Returns a map of which configuration need backed up. Maps a configuration 
	 * to the keys to backup.
	 *   
	 * @return a map from config to key set to backup
	 */
	public Map<ILQEDatabaseConfiguration,List<String>> getConfigsToBackup();
	
	/**
	 * Locates the configuration with the provided storage name.
	 * @param storageName
	 */
	public ILQEDatabaseConfiguration findConfig(String storageName);
	
}
