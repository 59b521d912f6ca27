package com.ibm.team.repository.service.rest.internal;

import com.ibm.juno.core.ini.ConfigFile;
import com.ibm.juno.core.ini.ConfigMgr;
import com.ibm.juno.core.ini.Section;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.service.SimpleServerDescription;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Class for loading/creating/maintaining the access list for controlling REST access.
 * <p>
 * Access is defined by a properties file for the location defined by the Java system property
 * <js>"com.ibm.team.repository.access.properties"</js>.<br> This can be set using the JVM argument:
 * <p class='code'>
 * -Dcom.ibm.team.repository.access.properties=<i>$RepositoryDir$</i>/jazz/server-local/access.properties </p>
 * <p>
 * If this system property isn't set, the file <js>"access.properties"</js> in the application config directory is used.
 * If that can't be determined or created, a temporary file will be created in the system temp directory.
 * <p>
 * The format of the access file is the following...
 * <p class='code'>
 * <i>FullyQualifiedResourceClassNameOrSimpleName</i> = <i>userId</i>,<i>userId</i>,... </p>
 * <p>
 * The reserved key <js>"*"</js> gives access to all resource classes.
 * Matches are checked in this order...
 * <ol>
 * <li>simpleName
 * <li>fullyQualifiedName
 * <li><js>"*"</js>
 * </ol>
 * If none of the above match, access is denied.
 * <p>
 * If the access file is empty when this class is initialized, it is filled with the following content...
 * <p class='code'>[ 
 * &nbsp;&nbsp;&nbsp;&bdquo;*&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;AccessService&rdquo; <js>"="</js> <jc>""</jc>,
 * &nbsp;&nbsp;&nbsp;&bdquo;DeleteItemService&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;ExecuteJarService&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;JvmDumpService&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;RawSqlService&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;RawUserSyncDataService&rdquo; <js>"="</js> <jc>""</jc>, 
 * &nbsp;&nbsp;&nbsp;&bdquo;ServicesService&rdquo; <js>"="</js> <jc>""</jc>
 * ]
 * </p>
 * The empty values mean that no users are granted access by these entries.  
 * Additional users can be added to the values as comma-delimited strings.
 */
public class AccessMgr {

	//-----------------------------------------------------------------------------------------------------------------
	// Static fields
	//-----------------------------------------------------------------------------------------------------------------

	private static final String FILE_access_properties = "access.properties";
	private static final String
		SP_access_properties = "com.ibm.team.repository.access.properties";

	/**
	 * Keys seeded with an empty value when the file is first found empty. An empty value grants no
	 * one through that key.
	 */
	private static final String[] defaultAccessKeys = {
		"*",
		"AccessService",
		"DeleteItemService",
		"ExecuteJarService",
		"JvmDumpService",
		"RawSqlService",
		"RawUserSyncDataService",
		"ServicesService"
	};

	private static JazzLog log = JazzLog.getLog(AccessMgr.class);

	//-----------------------------------------------------------------------------------------------------------------
	// Static init
	//-----------------------------------------------------------------------------------------------------------------

	static {
		// Exceptions inside init() are only logged, so the class still loads. accessFile and
		// accessCfg then keep whatever was assigned before the failure.
		init();
	}

	private static synchronized void init() {
		try {
			File parentDir = null;

			// See what system properties we have set.
			String accessPath = System.getProperty(SP_access_properties);

			// A non-empty system property wins. For a bare file name, getParentFile() returns
			// null, so no directory is created and the path resolves against the working
			// directory.
			if (! StringUtils.isEmpty(accessPath)) {
				// If configured by the system property, go with that.
				accessFile = new File(accessPath);
				parentDir = accessFile.getParentFile();

			} else {
				// If no config directory is known, accessFile stays null and a temp file is used
				// below.
				parentDir = SimpleServerDescription.INSTANCE.getAppConfigDir();
				if (parentDir != null) {
					accessFile = new File(parentDir, FILE_access_properties);
				}

			}

			// If the directory cannot be created, accessFile is cleared so the temp-file fallback
			// takes over.
			if (parentDir != null && ! parentDir.exists()) {
				if (! parentDir.mkdirs()) {
					log.debug("Could not create directory {0}", parentDir.getAbsolutePath());
					accessFile = null;
				}
			}

			if (accessFile == null) {
				// The suffix has no leading dot, so the name looks like "access123properties".
				accessFile = File.createTempFile("access", "properties");
				log.debug("Creating temp file {0}", accessFile.getAbsolutePath());
			}

			// If file doesn't exist, create an empty one.
			if (! accessFile.exists()) {
				// A failure is only logged. The exists() check below then skips the seeding.
				if (! accessFile.createNewFile())
					log.debug("Could not create file {0}", accessFile.getAbsolutePath());
			}

			// Create the config file.
			accessCfg = ConfigMgr.DEFAULT.create(accessFile);

			// Insert a few default values if this is the first time creating this file.
			if (accessFile.exists() && accessCfg.isEmpty()) {
				
				// Seeding runs only when the file exists and has no entries, either on first
				// creation or after it was emptied.
				accessCfg.addHeaderComments(null,
					"--------------------------------------------------------------------------------",
					" Grant access to particular REST services for particular services.",
					" This overrides any existing role restrictions such as JazzAdmins or JazzDebug.",
					" Keys are class names, and can be simple or fully-qualified.",
					" A server restart is not required to pick up changes.",
					"--------------------------------------------------------------------------------"
				);
				
				for (String s : defaultAccessKeys)
					accessCfg.put(s, "");

				accessCfg.save();
			}

		} catch (Exception e) {
			log.error(e);
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	// Static fields
	//-----------------------------------------------------------------------------------------------------------------

	private static ConfigFile accessCfg;
	/**
	 * These two fields have no initializers, so the values assigned by init() in the static block
	 * above survive. Adding "= null" here would wipe them.
	 */
	private static File accessFile;

	/**
	 * This initializer runs after the static block above, so init() must not touch accessMap.
	 */
	private static Map<String,Set<String>> accessMap = new TreeMap<String,Set<String>>();
	private static long lastChecked;
	private static long modifiedTimestamp;

	//-----------------------------------------------------------------------------------------------------------------
	// Methods
	//-----------------------------------------------------------------------------------------------------------------

	/**
	 * Returns <jk>true</jk> if the specified servlet has been granted access.
	 * <p>
	 * Checks the file for new entries if more than 10 seconds have elapsed since last check.
	 *
	 * @param c The servlet class.
	 * @param userId The user ID.
	 * @return <jk>true</jk> if the specified user is granted access.
	 */
	public static boolean isAccessAllowed(Class c, String userId) {
		// Reloads only if more than 10 s have passed since the last load and the file changed
		// since then. lastChecked moves only in load(), so after 10 s every call compares
		// timestamps until the file changes. A missing file reports 0 and never triggers a reload.
		if (System.currentTimeMillis() - lastChecked > 10000 && accessFile.lastModified() > modifiedTimestamp) {
			load();
		}
		// Lookup order is simple name, then fully-qualified name, then "*". A "*" in a value
		// grants every user; for example, "RawSqlService=*" opens that class to all.
		Set<String> s = accessMap.get(c.getSimpleName());
		// A key that matches without listing the user does not deny access. The check falls
		// through to the next key, so an empty simple-name entry is still overridden by a grant
		// under "*".
		if (s != null && (s.contains(userId) || s.contains("*"))) {
			return true;
		} else {
			s = accessMap.get(c.getName());
			if (s != null && (s.contains(userId) || s.contains("*"))) {
				return true;
			} else {
				s = accessMap.get("*");
				if (s != null && (s.contains(userId) || s.contains("*")))
					return true;
			}
		}
		return false;
	}

	/**
	 * Returns an unmodifiable map of all access entries.
	 *
	 * @return All access entries.
	 */
	public static Map<String,Set<String>> getAccessMap() {
		// Always check for updates on this call.
		load();
		// The view wraps the map as it is now. A later load() assigns a new map, so the view does
		// not follow reloads.
		return Collections.unmodifiableMap(accessMap);
	}

	/**
	 * Grants access to the specified user(s) for the specified class.
	 *
	 * @param className The fully-qualified or simple class name.
	 * @param userIds The userIds.
	 */
	public static synchronized void grantAccess(String className, String...userIds) {
		String name = className;

		// Without the file, changes live only in memory. load() returns early in that case, so
		// they are kept.
		if (accessFile.exists() == false) {
			if (! accessMap.containsKey(name))
				accessMap.put(name, new HashSet<String>());
			Set<String> users = accessMap.get(name);
			for (String userId : userIds) {
				if (! users.contains(userId)) {
					users.add(userId);
				}
			}
		}
		else {
			load();

			// Duplicates are skipped and the list is written back comma-joined. For example, "a,b"
			// plus grants b and c gives "a,b,c".
			List<String> list = new ArrayList<String>(Arrays.asList(accessCfg.getStringArray(name, new String[0])));

			for (String userId : userIds)
				if (! list.contains(userId))
					list.add(userId);

			try {
				accessCfg.put(name, StringUtils.join(list.toArray(new String[list.size()]), ","));
			} catch (SerializeException e) {
				throw new RuntimeException(e);
			}

			// save() reloads afterwards, so accessMap reflects the new value at once.
			save();
		}
	}

	/**
	 * Revokes all access for the specified class.
	 *
	 * @param className The fully-qualified or simple class name.
	 */
	public static synchronized void revokeAccess(String className) {
		String name = className;

		if (accessFile.exists() == false) {
			if (accessMap.containsKey(name))
				accessMap.remove(name);
		}
		else {
			load();

			// Top-level keys live in the unnamed default section.
			Section sec = accessCfg.get(null);
			if (sec.containsKey(className)) {
				sec.remove(className);
				save();
			}
		}
	}

	/**
	 * Revokes access to the specified user(s) for the specified class.
	 *
	 * @param className The fully-qualified or simple class name.
	 * @param userIds The userIds.
	 */
	public static synchronized void revokeAccess(String className, String...userIds) {
		String name = className;

		if (accessFile.exists() == false) {
			if (accessMap.containsKey(name)) {
				Set<String> users = accessMap.get(name);
				for (String userId : userIds)
					users.remove(userId);
			}
		}
		else {
			load();

			// Removing every user leaves the key with an empty value instead of deleting it.
			List<String> list = new ArrayList<String>(Arrays.asList(accessCfg.getStringArray(name, new String[0])));

			for (String userId : userIds)
				list.remove(userId);

			try {
				accessCfg.put(name, StringUtils.join(list.toArray(new String[list.size()]), ","));
			} catch (SerializeException e) {
				throw new RuntimeException(e);
			}

			save();
		}
	}

	/**
	 * After an IOException the old map stays in place. The timestamp still advances, so the next
	 * reload waits for another change to the file.
	 */
	private static synchronized void load() {
		if (accessFile.exists() == false)
			return;
		lastChecked = System.currentTimeMillis();
		try {
			accessCfg.load();
			Map<String,Set<String>> map = new TreeMap<String,Set<String>>();
			Section section = accessCfg.get(null);
			for (String key : section.keySet())
				map.put(key, new TreeSet<String>(StringUtils.split(section.get(key), ",")));
			accessMap = map;
		} catch (IOException e) {
			log.error(e);
		}
		modifiedTimestamp = accessFile.lastModified();
	}

	private static synchronized void save() {
		try {
			accessCfg.save();
		} catch (IOException e) {
			log.error(e);
		}
		load();
	}
}
