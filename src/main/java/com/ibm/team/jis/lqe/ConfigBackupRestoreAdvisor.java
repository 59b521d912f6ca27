/*
 * Tells a backup or restore step which database configuration and key patterns to cover, looking
 * configurations up by name through the servlet context it stores at construction.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.maintenance.IConfigBackupRestoreAdvisor;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;

public class ConfigBackupRestoreAdvisor implements IConfigBackupRestoreAdvisor {

	ServletContext _sc = null;
	
	public ConfigBackupRestoreAdvisor(ServletContext sc) {
		// Rejecting null here means both lookups below can pass _sc on without checking it.
		if (sc == null)
			throw new IllegalArgumentException("sc must not be null");
		_sc = sc;
	}
	
	@Override
	public Map<ILQEDatabaseConfiguration, List<String>> getConfigsToBackup() {
		Map<ILQEDatabaseConfiguration, List<String>> configs = new HashMap<ILQEDatabaseConfiguration,List<String>>();
		
		// A new map is built on each call, and if the lookup returns null, HashMap still accepts
		// null as the single key.
		ILQEDatabaseConfiguration lqeconfig = SCUtil.lookupConfigByName(_sc, "lqe.config");
		List<String> lcprefixes = new ArrayList<String>();
		lcprefixes.add("releaseversion%");
		lcprefixes.add("appconfig%");
		lcprefixes.add("backupconfig%");
		lcprefixes.add("trsdescription%");
		lcprefixes.add("trsstate%");
		lcprefixes.add("notificationconfig%");
		configs.put(lqeconfig, lcprefixes);
		
		return configs;
	}

	@Override
	public ILQEDatabaseConfiguration findConfig(String name) {
		return SCUtil.lookupConfigByName(_sc, name);
	}

}
