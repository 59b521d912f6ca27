/*
 * Handles the backup settings page: GET reports the stored backup schedule, the current backup
 * state, the known nodes and recent backup metrics as one JSON object, and POST either records a
 * request for an immediate backup or saves a weekly schedule. Both kinds of POST first check that
 * the request names a node present in the config key-value store and a directory that exists and
 * is writable. Writes use optimistic concurrency: the version read from the store is passed back,
 * a missing key is created with add, and an existing key is replaced with set. Validation and
 * store failures are all answered with a 400 status and a JSON body of the form {"error":
 * message}.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.backup.impl.BackupException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyAlreadyExistsException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.pojo.NodeKey;
import com.ibm.team.jis.lqe.backup.BackupUtils;
import com.ibm.team.jis.lqe.config.pojo.BackupConfig;
import com.ibm.team.jis.lqe.config.pojo.BackupState;
import com.ibm.team.jis.lqe.health.metrics.AllHealthMetricsKVReader;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.BackupUtil;
import com.ibm.team.jis.lqe.web.DataSourceUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Servlet supporting our backup mechanism. Used to configure a backup operation or trigger an immediate backup.
 *
 */
public class BackupServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Each section of the reply is added only when its store is found, so a server with neither
     * store answers 200 with an empty object "{}".
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
        JSONObject allStatuses = new JSONObject();
        JSONObject backupJson;
        
        //Add backup config and nodes to the response json
        try {
            if (store != null) {
                IBackupConfig backup = BackupUtils.getConfig(store);
                IBackupState state = BackupUtils.getState(store);
                // The schedule and the live state are merged into the single "config" entry;
                // "nodes" is listed separately so the client can offer a choice of backup node.
                backupJson = BackupUtil.getBackupConfig(backup, state);
                allStatuses.put("config", backupJson);
                
                JSONObject nodes = BackupUtil.getNodes(store);
                allStatuses.put("nodes", nodes);
            }
            
            //Add backup status info to the response json
            IKeyValueStore<MetricsStoreId> metrics = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
            if (null != metrics) {
                // The metrics reader only supplies the latest backup results under "history"; the
                // config store plays no part in this lookup.
                JSONObject history = DataSourceUtil.getLatestBackupMetrics(new AllHealthMetricsKVReader(metrics));
                allStatuses.put("history", history);
            }
        } catch (JSONException e) {
            // JSON building errors are rethrown as IOException so that doGet keeps the servlet's
            // declared exception types.
            throw new IOException(e);
        }
        

        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        response.getWriter().write(allStatuses.toString(false));
        response.flushBuffer();

    }

    /**
     * Utility function that grabs a backup nodeid from the request json or throws an exception if it is null or not found in the kvstore
     * @param store      The kvstore to look for the node in
     * @param json       The request json to grab the nodeid from
     * @param request    The HttpRequest
     * @return           The node id string if found or an exception if not found
     * @throws BackupException
     * @throws KeyValueStoreException
     */
    private String getNodeId(IKeyValueStore<ConfigStoreId> store, JSONObject json, HttpServletRequest request) throws BackupException, KeyValueStoreException {
        // The null-or-empty test below covers both a missing "nodeid" and an empty string.
        String id = json.optString("nodeid");
        if (null != id && !id.isEmpty()) {
            //Check node id is valid by looking for key in the kvstore
            NodeKey key = new NodeKey(id);
            try {
                // The value is never used; the call only proves the node is registered. A missing
                // key becomes a user-facing BackupException, while any other store error is passed
                // on to the caller.
                store.get(key.toString());
            } catch (KeyNotFoundException e) {
                throw new BackupException(Messages.getClientString("BackupServlet.badBackupNodeid", request));
            }
            return id;
        } else {
            throw new BackupException(Messages.getClientString("BackupServlet.noBackupNodeid", request));
        }
    }
    
    /**
     * Utility function that finds the backup location in a request json
     * @param json 			 The json object to retrieve the location from
     * @param request		 The HttpRequest
     * @return				 The backup location string
     * @throws BackupException
     * @throws IOException
     */
    private String getBackupLocation(JSONObject json, HttpServletRequest request) throws BackupException, IOException {
    	// A missing "dir" field and an empty one are rejected with the same message as a directory
    	// that does not exist.
    	String dir = json.optString("dir");
    	if (dir == null || dir.isEmpty()) {
    		throw new BackupException(Messages.getClientString("TaskConfigServlet.badBackupDir", request));
    	}
    	
    	// Try reducing path to canonical name and check if writable
    	File test = new File(dir);
    	// Called only for its side effect: a path that cannot be resolved throws IOException,
    	// which doPost answers with the invalid-directory message.
    	test.getCanonicalPath();
    	if (!test.exists()) {
    		throw new BackupException(Messages.getClientString("TaskConfigServlet.badBackupDir", request));
    	}
    	// The path is checked in this order: it must exist, then it must be writable. A
    	// SecurityException from either check is handled by doPost.
    	if (!test.canWrite()) {
    		throw new BackupException(
    				MessageFormat.format(Messages.getClientString("TaskConfigServlet.noWriteAccess", request), test.toString()));
    	}
    	
    	// The text is returned exactly as sent, not the canonical form.
    	return dir;
    }
    	
    /**
     * The node and the directory are checked before the "type" parameter is read, so both the
     * immediate and the scheduled request fail with 400 unless both are valid.
     */
    @Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        ServletContext sc = getServletContext();
        String type = request.getParameter("type");
        
        try {
        	IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
            JSONObject json = new JSONObject(request.getInputStream());
            
            String nodeId = getNodeId(store, json, request);
            String dir = getBackupLocation(json, request);
            
            // Only type=now starts a backup; a missing or different value saves the schedule
            // instead.
            if (type != null && type.equals("now")) {
                // Start immediate backup
                KeyValuePair kvp = null;

                try {
                    kvp = store.get(BackupState.KEY);
                } catch (KeyNotFoundException e) {}

                // A missing state key gives version 0, so setBackupNow will add the key. If the
                // key is stored at version 5, then 5 is sent back, and a write by another user in
                // the meantime makes the store reject the update.
                long expectedVersion = (kvp == null ? 0 : kvp.version);
                IBackupState currentBackupState = kvp == null ? BackupState.DEFAULT_STATE : new BackupState(kvp.value);

                // At most one backup may run at a time; a second request while one is running is
                // refused with 400.
                if (currentBackupState.isRunning()) {
                    throw new BackupException(Messages.getServerString("BackupServlet.running"));
                }

                // The stored running and preparing flags, the last start time and the last
                // location are carried over. Only the target directory, the compression flag and
                // the node come from the request.
                setBackupNow(store, expectedVersion, currentBackupState.isRunning(), currentBackupState.isPreparing(), 
                    currentBackupState.getLastStartTime(), currentBackupState.getLastLocation(), dir,
                    json.getBoolean("compress"), nodeId);
            } else {
                // Set up time and days of the week to start backup
                KeyValuePair kvp = null;

                try {
                    kvp = store.get(BackupConfig.KEY);
                } catch (KeyNotFoundException e) {}
                long expectedVersion = (kvp == null ? 0 : kvp.version);
                // When no config is stored yet, the default config is used as the base for the
                // values that are not changed.
                IBackupConfig currentBackupConfig = kvp == null ? BackupConfig.DEFAULT_CONFIG : new BackupConfig(kvp.value);

                Boolean enabled = json.getBoolean("enabled");
                if (enabled == null) {
                    throw new IllegalArgumentException();
                }
                // Disabling keeps the stored node, time and weekdays so they return when backups
                // are switched on again. The directory still comes from the request, and
                // compression comes from the stored config.
                if (!enabled) {
                    setBackupSchedule(store, expectedVersion, currentBackupConfig.getNodeId(), enabled, 
                        currentBackupConfig.getHour(), currentBackupConfig.getMinute(),
                        currentBackupConfig.isSunday(), currentBackupConfig.isMonday(), currentBackupConfig.isTuesday(),
                        currentBackupConfig.isWednesday(), currentBackupConfig.isThursday(), currentBackupConfig.isFriday(), 
                        currentBackupConfig.isSaturday(), dir, currentBackupConfig.isCompressed());
                } else {
                    // When enabled, every schedule value comes from the request: the hour and
                    // minute, the seven weekday flags and the compression flag.
                    setBackupSchedule(store, expectedVersion, nodeId, enabled, json.getInt("hour"), json.getInt("min"),
                        json.getBoolean("sunday"), json.getBoolean("monday"), json.getBoolean("tuesday"),
                        json.getBoolean("wednesday"), json.getBoolean("thursday"), json.getBoolean("friday"), 
                        json.getBoolean("saturday"), dir, json.getBoolean("compress"));
                }
                
            }

            response.setStatus(HttpServletResponse.SC_OK);
        } catch (NullPointerException e) {
            String msg = Messages.getClientString("TaskConfigServlet.noBackupDir", request);
            send400Response(msg, response);
            return;
        } catch (IOException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.invalidBackupDir", request), response);
            return;
        } catch (SecurityException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.inaccessibleBackupDir", request), response);
            return;
        } catch (BackupException e) {
            send400Response(e.getMessage(), response);
            return;
        } catch (NumberFormatException e) {
            send400Response(e.getLocalizedMessage(), response);
            return;
        } catch (IllegalArgumentException e) {
            send400Response(Messages.getClientString("TaskConfigServlet.badBackupConfig", request), response);
            return;
        } catch (JSONException e) {
            send400Response(e.getMessage(), response);
        } catch (KeyAlreadyExistsException e) {
            send400Response("Another user has setup the backup configuration while you were editing it. Please refresh and try again.", response);
        } catch (KeyNotFoundException e) {
            send400Response("Another user has removed the backup configuration while you were editing it. Please refresh and try again.", response);
        } catch (VersionMismatchException e) {
            send400Response("Another user has changed the backup configuration while you were editing it. Please refresh and try again.", response);
        }
    }

    private void send400Response(String message, HttpServletResponse response) throws IOException {
        // The status and content type are set before anything is written, because writing the body
        // can commit the response.
        response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
        response.setContentType(ContentType.APPLICATION_JSON.toString());
        JSONObject errObj = new JSONObject();
        try {
            errObj.put("error", message);
            errObj.write(response.getWriter());
        } catch (JSONException e) {
            throw new IOException(e);
        }
        response.flushBuffer(); // marks response as committed - MUST be last line of method.
    }

    @Override
    protected String[] getAllowedMethods() {
        // Only GET and POST are listed, matching the two handlers this class overrides.
        return new String[] { "GET", "POST" };
    }

    /**
     * Builds the schedule record and stores it under the single backup-config key, so there is one
     * schedule for the whole server.
     */
    private static void setBackupSchedule(IKeyValueStore<ConfigStoreId> store, long expectedVersion, String nodeId, boolean enabled, int hour, int minute,
            boolean sunday, boolean monday, boolean tuesday, boolean wednesday, boolean thursday, boolean friday, boolean saturday, String backupPath,
            boolean compressBackup) throws KeyValueStoreException, KeyAlreadyExistsException,  JSONException, KeyNotFoundException, VersionMismatchException {

        if (store == null) {
            throw new IllegalArgumentException("store can not be null");
        }
        
        BackupConfig config = new BackupConfig(nodeId, enabled, hour, minute, sunday, monday, tuesday, wednesday, thursday, friday, saturday, backupPath, compressBackup);
        // An expected version of 0 or less means no config was found, so the key is created. For
        // example, version 0 uses add, and version 3 uses set, which checks against version 3.
        if (expectedVersion <= 0) {
            store.add(BackupConfig.KEY, config.toBytes());
        } else {
            store.set(BackupConfig.KEY, config.toBytes(), expectedVersion);
        }
    }
    
    /**
     * Stores a backup-state record carrying the new target directory, compression flag and node.
     * It uses the same add-or-versioned-set rule as setBackupSchedule, on the single backup-state
     * key.
     */
    private void setBackupNow(IKeyValueStore<ConfigStoreId> store, long expectedVersion, boolean running, boolean waiting, long startTime, String location, String dir,
            boolean compress, String nodeId) throws KeyValueStoreException,
            KeyAlreadyExistsException, JSONException, KeyNotFoundException, VersionMismatchException {
        if (store == null) {
            throw new IllegalArgumentException("store can not be null");
        }

        BackupState state = new BackupState(running, waiting, startTime, location, dir, compress, nodeId);
        if (expectedVersion <= 0) {
            store.add(BackupState.KEY, state.toBytes());
        } else {
            store.set(BackupState.KEY, state.toBytes(), expectedVersion);
        }
    }

}
