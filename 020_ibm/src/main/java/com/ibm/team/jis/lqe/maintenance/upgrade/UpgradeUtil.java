/*
 * Static helpers for the upgrade flow: loading upgrade.properties, flattening the handler map,
 * deciding whether data needs upgrading or is newer than the app, checking that other cluster
 * nodes are quiet, reporting progress as JSON, and starting an UpgradeController. startUpgrade
 * ties these together. It reads the heartbeat settings from the app config and refuses to start
 * while another node's heartbeat is recent. Otherwise it loads the properties and starts the
 * controller with an UpgradeAccessor over the servlet context.
 */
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
import com.ibm.team.jis.lqe.util.Constants;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class UpgradeUtil {

	private static final Log _logger = LogFactory.getLog(UpgradeUtil.class);
	private static final String CONFIG_DESCRIPTOR_FILENAME = "upgrade.properties";
	
	/**
	 * Get the upgrade properties. The locations named by the system
	 * properties {context}.config.location and JAZZ_HOME are checked in
	 * that order. If a properties file is not found from these locations,
	 * an empty properties object is returned.
	 * 
	 * @param contextpath the context path of the application
	 * @return the loaded properties, or empty properties if none were found
	 */
	public static Properties loadUpgradeProperties(String contextpath)  throws FileNotFoundException, IOException {
	  Properties properties = null;
	  
	  String contextroot = contextpath;
	  // contextroot drops one leading slash from a non-empty path, so /lqe becomes lqe; it names
	  // the subdirectory that loadFromPath tries second.
	  if ((contextroot != null) && (contextroot.length() > 0) && (contextroot.startsWith("/"))) {
	    contextroot = contextroot.substring(1);
	  }
	  String context;
    // A null contextpath throws NullPointerException here; for /lqe the system property consulted
    // is lqe.config.location.
    if (contextpath.startsWith("/")) {
      context = contextpath.substring(1);
    }
    else {
      context = contextpath;
    }
    String propertyName = String.format("%s.config.location", context); //$NON-NLS-1$

    String lqeconfig =  System.getProperty(propertyName);
    // The location is parsed as a URL, so it needs a scheme such as file:; a value that is not a
    // URL, or that holds no file, falls through to JAZZ_HOME.
    if((lqeconfig != null) && (lqeconfig.length() > 0))
    {
      // load the file
      properties = loadFromPath(lqeconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
      if (properties != null) {
        return properties;
      }
    }
	  
    //now the JazzHome
    String jazzconfig = System.getProperty("JAZZ_HOME");
    // JAZZ_HOME also goes through new URL, so it must likewise be in URL form to be used.
    if((jazzconfig != null) && (jazzconfig.length() > 0))
    {
      // load the file
      properties = loadFromPath(jazzconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
      if (properties != null) {
        return properties;
      }
    } 

    // The debug note appears only when neither property is set; if one is set but no file is
    // found, the empty result comes back without it.
    if (((lqeconfig == null) || (lqeconfig.length() == 0)) && ((jazzconfig == null) || (jazzconfig.length() == 0))){
      _logger.debug(MessageFormat.format("System properties {0} or {1} not found", propertyName, "JAZZ_HOME")); 
    }
    // Callers always receive a non-null Properties, empty when no file was loaded.
    return new Properties();
	} 
	
	/**
	 * Concatenates the lists in the map's key iteration order; a null map yields an empty list,
	 * and a key mapped to a null list makes addAll throw NullPointerException.
	 */
	public static List<IUpgradeHandler> getAllHandlers(Map<IVersion,List<IUpgradeHandler>> map) {
		List<IUpgradeHandler> handlers = new ArrayList<IUpgradeHandler>();
		if (map != null) {
			@SuppressWarnings("rawtypes")
			Iterator iter = map.keySet().iterator();
			while(iter.hasNext()) {
				IVersion currentVersion = (IVersion) iter.next();
				handlers.addAll(map.get(currentVersion));
			}
			return handlers;
		}
		return handlers;
	}
	
	/**
	 * Returns the first file found among root/filename and root/context/filename. It returns null
	 * when root is not a valid URL, does not resolve to a file, or neither file exists. Read
	 * errors propagate as IOException.
	 */
	private static Properties loadFromPath(String root, String context, String filename) throws FileNotFoundException, IOException {
	  Properties props;
	  try {
	    File rootDir = LQEFileConfigurationBuilder.getFileFromLocation(new URL(root));
	    // A null File from the builder is treated as a missing location, and the caller moves on
	    // to its next source.
	    if (rootDir == null) {
	      _logger.warn(MessageFormat.format("Path {0} does not exist", root));
	      return null;
	    }
	    _logger.debug(MessageFormat.format("Searching path {0}", root));
	    File contextDir;
	    
	    // look in the rootDir
	    contextDir = new File(rootDir, filename);
	    _logger.debug(MessageFormat.format("Trying {0}", contextDir.getAbsolutePath()));

	    // A file directly under the root directory wins over one in the context subdirectory when
	    // both exist.
	    if (contextDir.exists()) {
	      props = new Properties();
	      // try-with-resources closes the reader even if load throws; FileReader decodes with the
	      // platform default charset.
	      try (FileReader reader = new FileReader(contextDir)) {
	        props.load(reader);
	      }
	      return props;
	    }
      // look in the context directory under the rootDir
      contextDir =  new File(rootDir, context);
      // With root /opt/conf and context lqe, this is /opt/conf/lqe/upgrade.properties.
      contextDir = new File(contextDir, filename);
      _logger.debug(MessageFormat.format("Trying {0}", contextDir.getAbsolutePath()));

      if (contextDir.exists()) {
        props = new Properties();
        try (FileReader reader = new FileReader(contextDir)) {
          props.load(reader);
        }
        return props;
      }
      
	  } catch (MalformedURLException e) {
	    _logger.warn(MessageFormat.format(Messages.getServerString("UpgradeUtil.loadFailed"), root), e);
	    return null;
	  }
    // Reached when the URL resolved but neither candidate file exists.
    _logger.debug(MessageFormat.format(Messages.getServerString("UpgradeUtil.noConfigFiles"), root));
	  return null;	  
	}
	
	/* JSON Format 
	 * This format is useful to the calling client. 
	 * {
	 *  started: <boolean>
	 *  title: <optional string>,
	 *  message: <optional string>,
	 *  total: <optional int>,
	 *  worked: <optional int>,
	 *  error: <optional string>
	 * }
	 */
	public static JSONObject getUpgradeStatus(Constants.AppState appState, UpgradeController upgrade, HttpServletRequest request) {
	  JSONObject status = new JSONObject();
    try {
      // With a monitor, the result holds started true plus title, message, total, worked, and the
      // error's message or null. Without an upgrade or monitor, it holds started false, and an
      // error only when the state is INIT_FAILED.
      if (upgrade != null) {
        IMonitor monitor = upgrade.getStatus();
        if (monitor != null) {
          status.put("title", monitor.getTitle()); //$NON-NLS-1$
          status.put("message", monitor.getMessage()); //$NON-NLS-1$
          status.put("total", monitor.getTotal()); //$NON-NLS-1$
          status.put("worked", monitor.getWorked()); //$NON-NLS-1$
          Throwable error = monitor.getError();
          status.put("error", error != null ? error.getMessage() : null); //$NON-NLS-1$
          status.put("started", true);
          return status;
        }
      }
      status.put("started", false);
      // appState is only dereferenced when no monitor is available, so a null appState throws
      // NullPointerException only on that path.
      if (appState.equals(Constants.AppState.INIT_FAILED)) {
    	  status.put("error", Messages.getClientString("UpgradeUtil.startFailed", request));
      }
    }
    catch (JSONException e) {
      // this should never happen
      throw new IllegalStateException(e);
    }
	  return status;
	}
	
	/**
	 * An upgrade is needed exactly when the factory returns at least one version of handlers for
	 * currentVersion; UpgradeTask builds the same map again when it runs.
	 */
	public static boolean requiresUpgrade(IVersion currentVersion) {
		if (currentVersion == null) {
			throw new IllegalArgumentException("currentVersion can not be null");
		}
	    _logger.debug(MessageFormat.format("Check if {0} {1} {2} needs to be upgraded.", currentVersion.getRelease(),
	    		currentVersion.getMilestone(), currentVersion.getBuildId()));
	    Map<IVersion,List<IUpgradeHandler>> handlers = UpgradeHandlerFactory.createHandlers(
			currentVersion);
		if(handlers.size() > 0) {
			return true;
		}
		return false;
	}
	
	public static void requiresAppUpgrade(IKeyValueStore<ConfigStoreId> configKVStore, 
	  IVersion appVersion, IVersion defaultVersion) throws KeyValueStoreException, JSONException, UpgradeException {
	  if (configKVStore == null) {
	    throw new IllegalArgumentException("configKVStore can not be null");
	  }
	  if (appVersion == null) {
	    throw new IllegalArgumentException("appVersion can not be null");
	  }
      if (defaultVersion == null) {
        throw new IllegalArgumentException("defaultVersion can not be null");
      }
	  IVersion dataVersion = null;
	  try {
	    // The bytes stored under IVersion.KEY are parsed as a Version; a store with no such key is
	    // treated as being at defaultVersion.
	    dataVersion = new Version(configKVStore.get(IVersion.KEY).value);
	  }
	  catch (KeyNotFoundException e) {
      // there is no version key, so fall back to the default version
      dataVersion = defaultVersion;
	  }
	  // Throws only when the app version sorts before the data version, meaning the app is older
	  // than its data; an equal or newer app returns normally.
	  if (new VersionComparator().compare(appVersion, dataVersion) < 0) {
	      throw new UpgradeException(MessageFormat.format(Messages.getServerString("UpgradeUtil.app"),
	          VersionUtil.toDisplayString(appVersion),
	          VersionUtil.toDisplayString(dataVersion)));
	  }
	  
	}
	
	/**
	 * An upgrade can only start if all other nodes are either stopped or not participating
	 * in the LQE cluster.
	 */
	public static boolean canNodeStartUpgrade(String nodeId, IKeyValueStore<ConfigStoreId> configKVStore,
	   int heartbeatInterval, int missedHeartbeatsAllowed) throws IOException, JSONException {
	  if ((nodeId == null) || (nodeId.isEmpty())) {
	    throw new IllegalArgumentException("nodeId can not be null");
	  }
	  if (configKVStore == null) {
	    throw new IllegalArgumentException("configKVStore can not be null");
	  }
	  // Ages are compared in milliseconds, so heartbeatInterval is read as milliseconds; an
	  // interval of 30000 with 2 missed allowed gives 90000, so a node heard from within 90
	  // seconds blocks the upgrade.
	  int delay = heartbeatInterval * (missedHeartbeatsAllowed + 1);
    long now = System.currentTimeMillis();
	  Map<String, ?> knownNodes = NodeUtil.getNodesFromStorage(configKVStore);
	  // Every known node except this one is checked, and the first recent heartbeat ends the check
	  // with false.
	  for(String node : knownNodes.keySet()) {
	    if (node.equals(nodeId)) {
	      continue;
	    }
	    try {
    	  KeyValuePair pair = configKVStore.get(new HeartbeatKey(node).toString());
    	  long diff = now - pair.timestamp.getTime();
    	  if (diff < delay) {
    	    return false;
    	  }
	    }
	    catch (KeyNotFoundException e) {
	      // A node with no heartbeat entry is treated as stopped and does not block the upgrade.
	      continue;
	    }
	  }
	  return true;
	}
	
	public static UpgradeController startUpgrade(IVersion dataVersion, IVersion appVersion, ServletContext sc) throws Exception {
	  // The heartbeat interval and limit come from the app config, read through the config store
	  // reader.
	  IAppConfig config = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
      
	  // The node id is taken from the servlet-context attribute lqe.node.id.
	  if (UpgradeUtil.canNodeStartUpgrade((String)sc.getAttribute("lqe.node.id"), 
	      SCUtil.lookupStoreByName(sc, StoreIdFactory.Config), 
	      config.get(IAppConfig.LQE_HEARTBEAT_INTERVAL).intValue(),
	      config.get(IAppConfig.LQE_HEARTBEAT_LIMIT).intValue()) == false) {
	    // log this in server locale
	    _logger.error(Messages.getServerString("UpgradeUtil.startFailed"));
	    // null tells the caller no upgrade was started because another node still looks active.
	    return null;
	  }
      
	  UpgradeController upgrade = new UpgradeController();
	  // Properties are loaded only after the node check passes, so a refused start never reads the
	  // file.
	  Properties props = loadUpgradeProperties(sc.getContextPath());
	  upgrade.start(dataVersion, appVersion, props, new UpgradeAccessor(sc));
	  return upgrade;
	  
	}
}
