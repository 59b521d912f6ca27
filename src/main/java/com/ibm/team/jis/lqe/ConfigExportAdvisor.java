/*
 * Tells an export step which database configuration and key patterns to export, looking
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

/**
 * This advisor identifies the configuration values that should be exported.
 */
public class ConfigExportAdvisor implements IConfigBackupRestoreAdvisor {

	ServletContext _sc = null;

	public ConfigExportAdvisor(ServletContext sc) {
		if (sc == null)
			throw new IllegalArgumentException("sc must not be null");
		_sc = sc;
	}

	@Override
	public Map<ILQEDatabaseConfiguration, List<String>> getConfigsToBackup() {
		Map<ILQEDatabaseConfiguration, List<String>> configs = new HashMap<ILQEDatabaseConfiguration,List<String>>();

		// Only lqe.config is mapped, and a new map and list are built on each call.
		ILQEDatabaseConfiguration lqeconfig = SCUtil.lookupConfigByName(_sc, "lqe.config");
		List<String> lcprefixes = new ArrayList<String>();
		lcprefixes.add("releaseversion%");
		lcprefixes.add("appconfig%");
		lcprefixes.add("backupconfig%");
		lcprefixes.add("trsdescription%");
		lcprefixes.add("trsstate%");
		lcprefixes.add("notificationconfig%");
		// This list holds the backup advisor's six patterns plus resourceerror%, so an export
		// covers one more group of keys than a backup does.
		lcprefixes.add("resourceerror%");
		configs.put(lqeconfig, lcprefixes);

		return configs;
	}

	@Override
	public ILQEDatabaseConfiguration findConfig(String name) {
		// Any name goes through the same context lookup that getConfigsToBackup uses for
		// lqe.config.
		return SCUtil.lookupConfigByName(_sc, name);
	}

}
