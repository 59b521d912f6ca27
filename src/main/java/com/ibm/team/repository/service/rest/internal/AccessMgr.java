package com.ibm.team.repository.service.rest.internal;

import com.ibm.juno.core.ini.ConfigFile;
import com.ibm.juno.core.ini.ConfigMgr;
import com.ibm.juno.core.ini.Section;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.SimpleServerDescription;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Maintains a list of which services are available to which users.
 * <p>
 * Entries in the <js>"access.properties"</js> file are keys that correspond to service class names,
 * and values are comma-delimited list of user IDs of the users
 * allowed to use the service.
 * <p>
 * By default, a <js>"*"</js> user ID means <b>ALL</b> users.
 */
public class AccessMgr {
	private static JazzLog log = JazzLog.getLog(AccessMgr.class);

	private static final String FILE_access_properties = "access.properties";
	private static final String SP_access_properties = "com.ibm.team.repository.access.properties";

	/**
	 * These keys are written with an empty user list the first time an empty file is loaded.
	 */
	private static final String[] defaultAccessKeys = new String[]{
		// Default access map.
		"*",                    // Default for all services.
		"AccessService",
		"DeleteItemService",
		"ExecuteJarService",
		"JvmDumpService",
		"RawSqlService",
		"RawUserSyncDataService",
		"ServicesService",
	};

	private static ConfigFile accessCfg;
	private static File accessFile;
	/**
	 * Keys are simple class names, fully-qualified class names or "*". The values are the user IDs
	 * allowed for that key.
	 */
	private static Map<String,Set<String>> accessMap = new TreeMap<String,Set<String>>();
	/**
	 * lastChecked and modifiedTimestamp limit how often isAccessAllowed rereads the file.
	 */
	private static long lastChecked, modifiedTimestamp;

	static {
		// This runs once, when the class loads. Errors inside init are logged, not thrown.
		init();
	}

	//--------------------------------------------------------------------------------
	// Initialization
	//--------------------------------------------------------------------------------

	private static synchronized void init() {
		try {
			File parentDir = null;
			// The system property overrides the location. Otherwise the file lives in the
			// application config directory.
			String path = System.getProperty(SP_access_properties);
			if (! StringUtils.isEmpty(path)) {
				accessFile = new File(path);
				parentDir = accessFile.getParentFile();
			} else {
				parentDir = SimpleServerDescription.INSTANCE.getAppConfigDir();
				if (parentDir != null) {
					accessFile = new File(parentDir, FILE_access_properties);
				}
			}

			// If the directory cannot be created, the code falls back to a temporary file below.
			if (parentDir != null && ! parentDir.exists() && ! parentDir.mkdirs()) {
				log.debug("Could not create directory {0}", parentDir.getAbsolutePath());
				accessFile = null;
			}

			if (accessFile == null) {
				accessFile = File.createTempFile("access", "properties");
				log.debug("Creating temp file {0}", accessFile.getAbsolutePath());
			}

			if (! accessFile.exists()) {
				if (! accessFile.createNewFile()) {
					log.debug("Could not create file {0}", accessFile.getAbsolutePath());
				}
			}

			accessCfg = ConfigMgr.DEFAULT.create(accessFile);

			// If this is the first time we loaded this file, populate default access map.
			if (accessFile.exists() && accessCfg.isEmpty()) {
				accessCfg.addHeaderComments(null, "--------------------------------------------------------------------------------",
					" Grant access to particular REST services for particular services.",
					" This overrides any existing role restrictions such as JazzAdmins or JazzDebug.",
					" Keys are class names, and can be simple or fully-qualified.",
					" A server restart is not required to pick up changes.",
					"--------------------------------------------------------------------------------");
				for (String key : defaultAccessKeys) {
					accessCfg.putString(key, "");
				}
				accessCfg.save();
				return;
			}
		} catch (Exception e) {
			log.error(e);
		}
	}

	//--------------------------------------------------------------------------------
	// Public methods
	//--------------------------------------------------------------------------------

	/**
	 * Returns <jk>true</jk> if the specified service class name is accessible by the specified user ID.
	 *
	 * @param serviceClass The service class to check.
	 * @param userId The user ID to check.
	 * @return <jk>true</jk> if the service is accessible by the specified user ID.
	 */
	public static boolean isAccessAllowed(Class serviceClass, String userId) {
		// The file is reread at most once every 10 seconds, and only if it changed since the last
		// load. For example, calls at 0 s and 5 s share one load.
		if (System.currentTimeMillis() - lastChecked > 10000 && accessFile.lastModified() > modifiedTimestamp) {
			load();
		}
		// Keys are checked in this order: simple name, fully-qualified name, then "*". Within each
		// key, either the user ID or "*" grants access. A user matched by none of them is denied.
		Set<String> set = accessMap.get(serviceClass.getSimpleName());
		if (set != null && (set.contains(userId) || set.contains("*")))
			return true;
		set = accessMap.get(serviceClass.getName());
		if (set != null && (set.contains(userId) || set.contains("*")))
			return true;
		set = accessMap.get("*");
		if (set != null && (set.contains(userId) || set.contains("*")))
			return true;
		return false;
	}

	/**
	 * Returns an unmodifiable view of the access map.
	 *
	 * @return The access map.
	 */
	public static Map<String,Set<String>> getAccessMap() {
		// Unlike isAccessAllowed, this always reloads, with no 10-second throttle.
		load();
		return Collections.unmodifiableMap(accessMap);
	}

	/**
	 * Grants access to one or more users to the specified service.
	 *
	 * @param serviceClassName The service to grant access to.
	 * @param userIds The user IDs to grant access to.
	 */
	public synchronized static void grantAccess(String serviceClassName, String...userIds) {
		// Without a file, changes are made only to the in-memory map, and load leaves that map
		// alone.
		if (! accessFile.exists()) {
			String name = serviceClassName;
			if (! accessMap.containsKey(name)) {
				accessMap.put(name, new HashSet<String>());
			}
			Set<String> set = accessMap.get(name);
			for (String userId : userIds) {
				if (! set.contains(userId)) {
					set.add(userId);
				}
			}
		} else {
			load();
			Section section = accessCfg.get(null);
			// Values are comma-separated. User IDs already present are not added again.
			List<String> list = StringUtils.split(section.getString(serviceClassName, ""), ",");
			for (String userId : userIds) {
				if (! list.contains(userId)) {
					list.add(userId);
					section.put(serviceClassName, StringUtils.join(list, ","));
				}
			}
			// save writes the file and then reloads it, so accessMap matches the file afterwards.
			save();
		}
	}

	/**
	 * Clears all access for the specified service.  After calling this method, access to the service
	 * falls back to the default <b>*</b> service key, if defined.
	 *
	 * @param serviceClassName The service to clear access from.
	 */
	public synchronized static void revokeAccess(String serviceClassName) {
		if (! accessFile.exists()) {
			String name = serviceClassName;
			if (accessMap.containsKey(name)) {
				accessMap.remove(name);
			}
		} else {
			load();
			Section section = accessCfg.get(null);
			// Removing the key means lookups for this service fall through to the "*" key.
			if (section.containsKey(serviceClassName)) {
				section.remove(serviceClassName);
				save();
			}
		}
	}

	/**
	 * Clears access for the specified service for the specified user.
	 *
	 * @param serviceClassName The service to revoke access from.
	 * @param userIds The user IDs to revoke access from.
	 */
	public synchronized static void revokeAccess(String serviceClassName, String...userIds) {
		if (! accessFile.exists()) {
			String name = serviceClassName;
			if (accessMap.containsKey(name)) {
				Set<String> set = accessMap.get(name);
				for (String userId : userIds) {
					set.remove(userId);
				}
			}
		} else {
			load();
			Section section = accessCfg.get(null);
			List<String> list = StringUtils.split(section.getString(serviceClassName, ""), ",");
			for (String userId : userIds) {
				list.remove(userId);
			}
			// The key is kept even when its list becomes empty. An empty entry grants nothing, but
			// it does not block the fallback to other keys.
			section.put(serviceClassName, StringUtils.join(list, ","));
			save();
		}
	}

	private synchronized static void load() {
		// With no file, the in-memory map is left unchanged.
		if (! accessFile.exists())
			return;
		lastChecked = System.currentTimeMillis();
		try {
			accessCfg.load();
			Map<String,Set<String>> map = new TreeMap<String,Set<String>>();
			Section section = accessCfg.get(null);
			for (String key : section.keySet()) {
				map.put(key, new TreeSet<String>(StringUtils.split(section.get(key), ",")));
			}
			// The new map is built separately and assigned in one step, so a reader sees either
			// the old map or the new one.
			accessMap = map;
		} catch (IOException e) {
			log.error(e);
		}
		// This is updated even after a failed read, so a failed file is not retried until its
		// modification time changes again.
		modifiedTimestamp = accessFile.lastModified();
	}

	private synchronized static void save() {
		try {
			accessCfg.save();
		} catch (IOException e) {
			log.error(e);
		}
		load();
	}
}
