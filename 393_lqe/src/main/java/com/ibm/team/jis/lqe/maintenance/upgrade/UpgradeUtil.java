package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.HeartbeatKey;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.UpgradeAccessor;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This class provides the utility methods that support data upgrade processing
 */
public class UpgradeUtil {

	/**
	 * Logger instance 
	 */
	private final static Log _logger = LogFactory.getLog(UpgradeUtil.class);
	
	/**
	 * upgrade descriptor file name under location 
	 */
	private final static String CONFIG_DESCRIPTOR_FILENAME = "upgrade.properties"; //$NON_NLS-1$
	
	/**
	 * Load upgrade config properties for upgrade handlers
	 * @param contextpath context path of current server request
	 * @return Loaded properties, or empty properties if no file can be found
	 * @throws FileNotFoundException : there is error happens when searching files
	 * @throws IOException : I/O error occurs when trying to read upgrade.properties file
	 */
	public static Properties loadUpgradeProperties(String contextpath) throws FileNotFoundException, IOException {
		// A leading slash is stripped, so a context path of "/lqe" gives "lqe" for the subfolder
		// lookup in loadFromPath.
		String contextroot = contextpath;
		if (contextroot != null && contextroot.length() > 0 && contextroot.startsWith("/")) { //$NON-NLS-1$
			contextroot = contextroot.substring(1);
		}
		String context = contextpath.startsWith("/") ? contextpath.substring(1) : contextpath; //$NON-NLS-1$
		// With context path "/lqe" this reads the system property "lqe.config.location".
		String propertyName = String.format("%s.config.location", context); //$NON-NLS-1$
		
		// First, look at the system property that overrides the location
		String lqeconfig = System.getProperty(propertyName);
		// The property override wins; if it is set but yields no file, the search falls through to
		// JAZZ_HOME instead of giving up.
		if (lqeconfig != null && lqeconfig.length() > 0) {
			Properties properties = loadFromPath(lqeconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
			if (properties != null) {
				return properties;
			}
		}
		
		// JAZZ_HOME is the second and last place searched.
		String jazzconfig = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$
		if (jazzconfig != null && jazzconfig.length() > 0) {
			Properties properties = loadFromPath(jazzconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
			if (properties != null) {
				return properties;
			}
		}
		
		// Can't find any upgrade.properties
		if ((lqeconfig == null || lqeconfig.length() == 0) && (jazzconfig == null || jazzconfig.length() == 0)) {
			Object[] parameterList = new Object[]{propertyName, "JAZZ_HOME"}; //$NON-NLS-1$
			_logger.debug(MessageFormat.format("System properties {0} or {1} not found", parameterList)); //$NON-NLS-1$
		}
		// Return empty properties
		return new Properties();
	}
	
	/**
	 * Get the list of all upgrade handlers in the map.
	 * @param map: map that retrieve [IVersion, UpgradeHandlers]
	 * @return List of upgrade handlers
	 */
	public static List<IUpgradeHandler> getAllHandlers(Map<IVersion, List<IUpgradeHandler>> map) {
		// An empty list is returned for a null map. Handlers are appended in the map's key
		// iteration order, so any ordering between versions depends on the map type the caller
		// passes.
		List<IUpgradeHandler> upgradeHandlers = new ArrayList<IUpgradeHandler>();
		if (null != map) {
			Iterator<?> iterator = map.keySet().iterator();
			// Append handlers of the version to upgrade handlers list
			while (iterator.hasNext()) {
				IVersion currentVersion = (IVersion)iterator.next();
				upgradeHandlers.addAll(map.get(currentVersion));
			}
			return upgradeHandlers;
		} else {
			return upgradeHandlers;
		}
	}
	
	/**
	 * Function to load the property file
	 * @param root : location that contains lqe config files including upgrade.properties
	 * @param context : context path of the of current server request
	 * @param filename : name of the property file to look for
	 * @return loaded properties, or null if the file cannot be found
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static Properties loadFromPath(String root, String context, String filename) throws FileNotFoundException, IOException {
		try {
			// From the config path, get the location where all the lqe configuration files are located
			File file = LQEFileConfigurationBuilder.getFileFromLocation(new URL(root));
			if (file == null) {
				_logger.warn(MessageFormat.format("Path {0} does not exist", root)); //$NON-NLS-1$
				return null;
			}
			
			// Try to find the upgrade handler files in the root folder
			_logger.debug(MessageFormat.format("Searching path {0}", root)); //$NON-NLS-1$
			// The root folder is tried before the context subfolder, and the first file found
			// wins.
			File location = new File(file, filename);
			
			_logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				Properties properties = new Properties();
				// try-with-resources closes the reader even when load fails. An IOException from
				// reading propagates to the caller.
				try (FileReader reader = new FileReader(location)) {
					properties.load(reader);
				}
				return properties;
			}

			// Try to find it by looking into a subfolder
			location = new File(file, context);
			location = new File(location, filename);
			
			_logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$
			if (location.exists()) {
				Properties properties = new Properties();
				try (FileReader reader = new FileReader(location)) {
					properties.load(reader);
				}
				return properties;
			}
		}
		catch (MalformedURLException e) {
			_logger.warn(MessageFormat.format(Messages.getServerString("UpgradeUtil.loadFailed"), root), e); //$NON-NLS-1$
			return null;
		}

		_logger.debug(MessageFormat.format(Messages.getServerString("UpgradeUtil.noConfigFiles"), root)); //$NON-NLS-1$
		return null;
	}
	
	/**
	 * Retrieve the status of the currect upgrading work flow
	 * 
	 * @param upgrade : current upgrade controller 
	 * @return JSON object describing the upgrade status
	 */
	public static JSONObject getUpgradeStatus(UpgradeController upgrade) {
		// "started" is false both when there is no controller and when the controller has no
		// monitor yet.
		JSONObject status = new JSONObject();
		try {
			// Check the status object to see if the upgrade started
			if (upgrade != null) {
				IMonitor monitor = upgrade.getStatus();
				if (monitor != null) {
					status.put("title", monitor.getTitle()); //$NON-NLS-1$
					status.put("message", monitor.getMessage()); //$NON-NLS-1$
					status.put("total", monitor.getTotal()); //$NON-NLS-1$
					status.put("worked", monitor.getWorked()); //$NON-NLS-1$
					
					Throwable error = monitor.getError();
					// Only the error message is exposed, with null meaning no failure recorded.
					status.put("error", error != null ? error.getMessage() : null); //$NON-NLS-1$
					status.put("started", true); //$NON-NLS-1$
					return status;
				}
			}
			status.put("started", false); //$NON-NLS-1$
		}
		catch (JSONException e) {
			// JSONException is rethrown unchecked, so callers do not have to declare it.
			throw new IllegalStateException(e);
		}
		return status;
	}
	
	/**
	 * Determine if there are any upgrade handlers exist more than current version
	 * @param currentVersion: Current version to check if there is any upgrade exist
	 * @return : return true if there is any upgrade process exists. Otherwise, return false.
	 */
	public static boolean requiresUpgrade(IVersion currentVersion) {
		if (null == currentVersion) {
			throw new IllegalArgumentException("currentVersion can not be null");
		}
		_logger.debug(MessageFormat.format( //$NON-NLS-1$
						"Check if {0} {1} {2} needs to be upgraded.", //$NON-NLS-1$
						currentVersion.getRelease(), 
						currentVersion.getMilestone(), 
						currentVersion.getBuildId())); 
		// An upgrade is needed exactly when the factory produces at least one handler for this
		// version.
		List<IUpgradeHandler> handlers = UpgradeHandlerFactory.createHandlers(currentVersion);
		if (handlers.size() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Function to check if the LQE can be upgraded
	 * This is mainly checking if the data version is less than the version of app 
	 * @throws UpgradeException 
	 * @throws JSONException: Error occurs when data definition in kv store is encoded in wrong format
	 * @throws KeyValueStoreException : Error occurs when reading from the store
	 */
	public static void requiresAppUpgrade(IKeyValueStore<ConfigStoreId> configKVStore, IVersion appVersion, IVersion defaultVersion) throws KeyValueStoreException, JSONException, UpgradeException {
		if (null == configKVStore) {
			throw new IllegalArgumentException("configKVStore can not be null");
		}
		if (null == appVersion) {
			throw new IllegalArgumentException("appVersion can not be null");
		}
		if (null == defaultVersion) {
			throw new IllegalArgumentException("defaultVersion can not be null");
		}
		// Get the version of the data
		IVersion dataVersion = null;
		try {
			// Only a missing version key falls back to defaultVersion; other store or parse errors
			// propagate.
			dataVersion = new Version(configKVStore.get(IVersion.KEY).value);
		} catch (KeyNotFoundException knfe) {
			// If there is no key in version store, use the default version
			dataVersion = defaultVersion;
		}

		// Check version numbers to see if the data needs to be upgraded
		Comparator<IVersion> compare = new VersionComparator();
		// An equal or newer app version returns normally. Only an app older than the data throws,
		// so the result is signalled solely by the exception.
		Integer result = compare.compare(appVersion, dataVersion);
		if (result < 0) { // If the app version is older than the data version, not possible to downgrade
			throw new UpgradeException(MessageFormat.format(Messages.getServerString("UpgradeUtil.app"), VersionUtil.toDisplayString(appVersion), VersionUtil.toDisplayString(dataVersion))); //$NON-NLS-1$
		}
	}
	
	/**
	 * Decide whether upgrade can be started by checking whether this is the last node that is still alive
	 * @param nodeId: Machine ID of the current LQE node
	 * @param configKVStore : LQE config kv store
	 * @param heartbeatInterval : Heartbeat interval of the node behaviour
	 * @param missedHeartbeatsAllowed : Number of miss heartbeat allowed before it is being considered as dead node 
	 * @return boolean : return true if upgrade could start on the node
	 * @throws IOException : Cannot read kv store properly
	 * @throws JSONException : json error occurs when parsing json object from properties in kv store
	 */
	public static boolean canNodeStartUpgrade(String nodeId, IKeyValueStore<ConfigStoreId> configKVStore, int heartbeatInterval, int missedHeartbeatsAllowed) throws IOException, JSONException {
		if (null == nodeId || nodeId.isEmpty()) {
			throw new IllegalArgumentException("nodeId can not be null");
		}
		if (null == configKVStore) {
			throw new IllegalArgumentException("configKVStore can not be null");
		}
		
		// Check heartbeats of other nodes to see if they are shut down, and this is the last node
		// Node is considered lost if it hasn't polled for the maximum heart beat
		int maxTimeNoHeartbeat = heartbeatInterval * (missedHeartbeatsAllowed + 1);
		long localTime = System.currentTimeMillis();

		// The node list and each heartbeat are read separately. A listed node with no heartbeat
		// key is treated as gone.
		for (String id : NodeUtil.getNodesFromStorage(configKVStore).keySet()) {
			// Machine node doesn't need to compare its own id
			if (!id.equals(nodeId)) {
				try {
					KeyValuePair targetNodeKvp = configKVStore.get(new HeartbeatKey(id).toString());
					long diff = localTime - targetNodeKvp.timestamp.getTime();
					// Can't start upgrade if there is a live node
					if (! (diff >= maxTimeNoHeartbeat)) {
						return false;
					}
				} catch (KeyNotFoundException ke) {
					// Nothing to do. Node can upgrade only if there are no other live Nodes
				}
			}
		}
		// This is also reached when the store lists no nodes or only this one.
		return true;
	}
	
	/**
	 * Start upgrade on the current data
	 * @param sc : Servlet context
	 * @param dataVersion : current data version, can be null if data version is not stored before
	 * @param appVersion : current app version
	 * @return : Return the current upgrade controller that contains current upgrade status. 
	 * If currently there is a node that is active, return null meaning current is not able to start the upgrade.
	 * @throws Exception : exception happens when trying to load app config
	 */
	public static UpgradeController startUpgrade(IVersion dataVersion, IVersion appVersion, ServletContext sc) throws Exception {
		IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc,StoreIdFactory.Config));
		String nodeId = (String) sc.getAttribute("lqe.node.id"); //$NON-NLS-1$
		// Both heartbeat settings must be stored as Integer, or the casts throw
		// ClassCastException. A missing or empty node id makes canNodeStartUpgrade throw
		// IllegalArgumentException.
		if (!canNodeStartUpgrade(nodeId, SCUtil.lookupStoreByName(sc, StoreIdFactory.Config), (Integer)appConfig.get(IAppConfig.LQE_HEARTBEAT_INTERVAL), (Integer)appConfig.get(IAppConfig.LQE_HEARTBEAT_LIMIT))) {
			// Null tells the caller that another node is still live and nothing was started.
			return null;
		}
		// Start a new upgrade
		UpgradeController upgrade = new UpgradeController();
		// Properties are loaded only after the liveness check passes, so a refused start never
		// touches the file system.
		Properties props = UpgradeUtil.loadUpgradeProperties(sc.getContextPath());
		upgrade.start(dataVersion, appVersion, props, new UpgradeAccessor(sc));
		return upgrade;
	}
}
