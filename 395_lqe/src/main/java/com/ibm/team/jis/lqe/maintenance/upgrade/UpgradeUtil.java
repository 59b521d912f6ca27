package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.HeartbeatKey;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.Version;
import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;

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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Utilities used for upgrading LQE.
 */
public class UpgradeUtil {

    private static final Log _logger = LogFactory.getLog(UpgradeUtil.class);

    /**
     * This is the file name where the upgrade handlers can be defined.
     * It is looked up in the locations given by the lqe.config.location
     * and JAZZ_HOME system properties.
     */
    private static final String CONFIG_DESCRIPTOR_FILENAME = "upgrade.properties"; //$NON-NLS-1$

    /**
     * Get the property that was overridden for the entire configuration.
     * @return The {@link Properties}.
     * @throws IOException Thrown when an unrecovable error occurs loading the properties file.
     */
    public static Properties loadUpgradeProperties(final String contextpath) throws FileNotFoundException, IOException {
        // A single leading slash is removed, so "/lqe" becomes "lqe". A null context root is
        // passed through unchanged.
        String contextroot = contextpath;

        if (null != contextroot) {
            if (contextroot.length() > 0 && contextroot.startsWith("/")) //$NON-NLS-1$
                contextroot = contextroot.substring(1);
        }

        Properties properties;

        // lqe.config.location is searched before JAZZ_HOME. The first location that yields a file
        // ends the search.
        final String lqeconfig = System.getProperty("lqe.config.location"); //$NON-NLS-1$

        if ((null != lqeconfig) && (lqeconfig.length() > 0)) {

            properties = loadFromPath(lqeconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
            if (properties != null) {
                return properties;
            }
        }

        final String jazzconfig = System.getProperty("JAZZ_HOME"); //$NON-NLS-1$

        if ((null != jazzconfig) && (jazzconfig.length() > 0)) {

            properties = loadFromPath(jazzconfig, contextroot, CONFIG_DESCRIPTOR_FILENAME);
            if (properties != null) {
                return properties;
            }
        }

        // This only logs when neither property is set. When a property is set but holds no file,
        // loadFromPath has already logged that.
        if ((null == lqeconfig || lqeconfig.length() == 0) && (null == jazzconfig || jazzconfig.length() == 0)) {

            _logger.debug(MessageFormat.format("System properties {0} or {1} not found", "lqe.config.location", "JAZZ_HOME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

        }

        // Not existing
        return new Properties();
    }

    /**
     * Gets a flat list of all <code>IUpgradeHandler</code>.
     * @param handlers A discovered set of upgrade handlers for each version.
     * @return A list of all handlers.
     */
    public static List<IUpgradeHandler> getAllHandlers(Map<IVersion, List<IUpgradeHandler>> handlers) {
        // Handlers are appended in the map's key order, so the result is version-ordered only if
        // the map is. A null map gives an empty list.
        List<IUpgradeHandler> upgradeHandlers = new ArrayList<IUpgradeHandler>();

        if (null != handlers) {
            for (Iterator<?> iterator = handlers.keySet().iterator(); iterator.hasNext();) {
                IVersion currentVersion = (IVersion) iterator.next();
                upgradeHandlers.addAll(handlers.get(currentVersion));
            }
        }

        return upgradeHandlers;
    }

    /**
     * Loads the upgrade configuration properties from a directory.
     *
     * @param root The root directory to search in.
     * @param context The context root.
     * @param filename The file.
     * @return The loaded properties or <code>null</code> if loading them failed.
     * @throws IOException
     * @throws FileNotFoundException
     */
    private static Properties loadFromPath(String root, String context, String filename) throws FileNotFoundException, IOException {
        try {
            // The root is parsed as a URL, not a plain path. If it is malformed, the error is
            // logged and null is returned, so the caller moves on to the next location.
            File file = LQEFileConfigurationBuilder.getFileFromLocation(new URL(root));
            if (null == file) {

                _logger.warn(MessageFormat.format("Path {0} does not exist", root)); //$NON-NLS-1$
                return null;
            }

            _logger.debug(MessageFormat.format("Searching path {0}", root)); //$NON-NLS-1$
            // A file directly under the root wins over one in the context subfolder.
            File location = new File(file, filename);

            _logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$

            if (location.exists()) {
                Properties properties = new Properties();
                properties.load(new FileReader(location));
                return properties;
            }

            // This is the second candidate: <root>/<context>/upgrade.properties.
            location = new File(file, context);
            location = new File(location, filename);

            _logger.debug(MessageFormat.format("Trying {0}", location.getAbsolutePath())); //$NON-NLS-1$

            if (location.exists()) {
                Properties properties = new Properties();
                properties.load(new FileReader(location));
                return properties;
            }
        } catch (MalformedURLException e) {
            _logger.warn(MessageFormat.format(Messages.getServerString("UpgradeUtil.loadFailed"), root), e); //$NON-NLS-1$
            return null;
        }

        _logger.debug(MessageFormat.format(Messages.getServerString("UpgradeUtil.noConfigFiles"), root)); //$NON-NLS-1$
        return null;
    }

    /**
     * Gets the upgrade status of the specified job monitor.
     *
     * @return The status of the monitor.
     */
    public static JSONObject getUpgradeStatus(UpgradeController upgrade) {
        // "started" is false when there is no controller or no monitor yet. Otherwise the progress
        // fields are filled and "error" holds the failure message, or null when there is none.
        JSONObject status = new JSONObject();

        try {

            if (null != upgrade) {
                IMonitor monitor = upgrade.getStatus();
                if (null != monitor) {
                    status.put("title", monitor.getTitle()); //$NON-NLS-1$
                    status.put("message", monitor.getMessage()); //$NON-NLS-1$
                    status.put("total", monitor.getTotal()); //$NON-NLS-1$
                    status.put("worked", monitor.getWorked()); //$NON-NLS-1$

                    Throwable error = monitor.getError();
                    status.put("error", ((null != error) ? error.getMessage() : null)); //$NON-NLS-1$
                    status.put("started", true); //$NON-NLS-1$
                    return status;
                }
            }

            status.put("started", false); //$NON-NLS-1$
            return status;

        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked, so callers never handle a checked
            // exception here.
            throw new IllegalStateException(e);
        }

    }

    /**
     * Compares a given version with this version to determine if an upgrade is required.
     *
     * @param currentVersion The current running version.
     * @return <code>true</code> if an upgrade is required to use this data.
     */
    public static boolean requiresUpgrade(IVersion currentVersion) {
        if (null == currentVersion) {
            throw new IllegalArgumentException("currentVersion can not be null");
        }

        _logger.debug(MessageFormat.format("Check if {0} {1} {2} needs to be upgraded.", currentVersion.getRelease(), currentVersion.getMilestone(), //$NON-NLS-1$
                currentVersion.getBuildId()));

        // An upgrade is required exactly when at least one handler applies to the current version.
        List<IUpgradeHandler> handlers = UpgradeHandlerFactory.createHandlers(currentVersion);
        int amount = handlers.size();
        if (amount > 0) {
            return true;
        }

        return false;
    }

    /**
     * Determines if the current application will actually work with the version of the metadata storage.  An exception will be thrown if the
     * application version is less than the version loaded from storage.
     *
     * @param configKVStore The configuration key value store.
     * @param defaultVersion The version from the file.
     * @param appVersion The application version.
     * @throws KeyValueStoreException When an error occurs reading the version from storage.
     * @throws JSONException When an error loading the version from JSON occurs.
     * @throws UpgradeException Thrown when the application is the incorrect version.
     */
    public static void requiresAppUpgrade(IKeyValueStore<ConfigStoreId> configKVStore, IVersion appVersion, IVersion defaultVersion)
            throws KeyValueStoreException, JSONException, UpgradeException {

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
            // A missing version key means the store has never recorded a version, so the default
            // version stands for the data.
            dataVersion = new Version(configKVStore.get(IVersion.KEY).value);
        } catch (KeyNotFoundException e) {

            // Getting this exception is fine because it means we are at the default version
            dataVersion = defaultVersion;
        }

        VersionComparator comparator = new VersionComparator();
        // Here we just check that the app is at or greater than the data.
        if (comparator.compare(appVersion, dataVersion) < 0) {

            throw new UpgradeException(MessageFormat.format(Messages.getServerString("UpgradeUtil.app"), //$NON-NLS-1$
                    VersionUtil.toDisplayString(appVersion), VersionUtil.toDisplayString(dataVersion)));
        }
    }

    /**
     * Determines if this node can run an upgrade by checking the heartbeat status of all other nodes in the topology.  If all other nodes
     * have stopped publishing heartbeat messages, it is safe to run an upgrade from this node.
     *
     * @param nodeId The id of this node.
     * @param configKVStore The configuration key value store.
     * @param heartbeatInterval The amount of time (milliseconds) in between heartbeat publishes.
     * @param missedHeartbeatsAllowed The number of times a publisher is allowed to miss a heartbeat before we assume they are down.
     * @return <code>true</code> if no other nodes are publishing heartbeats.
     * @throws IOException When an error occurs getting the topology information.
     * @throws JSONException When an error occurs loading the topology data.
     */
    public static boolean canNodeStartUpgrade(String nodeId, IKeyValueStore<ConfigStoreId> configKVStore, int heartbeatInterval, int missedHeartbeatsAllowed)
            throws IOException, JSONException {
        if (nodeId == null || nodeId.isEmpty()) {
            throw new IllegalArgumentException("nodeId can not be null");
        }

        if (configKVStore == null) {
            throw new IllegalArgumentException("configKVStore can not be null");
        }

        // For example, an interval of 5000 ms with 2 misses allowed gives 5000 * 3 = 15000 ms.
        int maxTimeNoHeartbeat = (heartbeatInterval * (missedHeartbeatsAllowed + 1));

        // One timestamp is taken for the whole loop, so every node is measured against the same
        // instant.
        long localTime = System.currentTimeMillis();
        // This node is skipped. A topology that is empty, or holds only this node, returns true.
        for (String id : NodeUtil.getNodesFromStorage(configKVStore).keySet()) {
            if (id.equals(nodeId)) {
                continue;
            }

            try {
                KeyValuePair targetNodeKvp = configKVStore.get(new HeartbeatKey(id).toString());
                // The stored pair's timestamp is compared with this node's clock, so any clock
                // difference shifts the result.
                long diff = (localTime - targetNodeKvp.timestamp.getTime());
                // A single node with a recent heartbeat blocks the upgrade. A gap exactly equal to
                // the limit counts as stopped.
                if (diff < maxTimeNoHeartbeat) {
                    return false;
                }

                // The heartbeat interval has passed
                continue;

            } catch (KeyNotFoundException e) {
                // No heartbeat is stored for this node.
                continue;
            }
        }

        return true;
    }

}
