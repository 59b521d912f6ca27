/*
 * Reads and updates backup settings kept in the configuration key-value store. GET gathers the
 * stored backup config and state, the node list and the latest backup metrics into one JSON
 * object. POST parses a JSON body and validates its node id and target directory. It then writes
 * either a backup state (type=now) or the schedule config. Each write passes the version read just
 * before it, so the store accepts it only if no one else changed the key in between. Every
 * expected failure becomes a 400 response carrying a JSON error message.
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
import com.ibm.team.jis.lqe.metrics.AllMetricsKVReader;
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

public class BackupServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		// The lookup can yield null; GET then leaves out the "config" and "nodes" keys instead of
		// failing.
		IKeyValueStore<ConfigStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);	
		
		JSONObject allStatuses = new JSONObject();
		
		JSONObject backupJson = null;
		try {
			if(store != null) {
				IBackupConfig backup = BackupUtils.getConfig(store);
				IBackupState state = BackupUtils.getState(store);
				backupJson = BackupUtil.getBackupConfig(backup, state);
				allStatuses.put("config", backupJson); // put the config whether or not backupJson is null
				JSONObject nodes = BackupUtil.getNodes(store);			
				allStatuses.put("nodes", nodes);  // put the nodes whether or not nodes is null
			}
			
			// Metrics are looked up on their own, so "history" can appear even when the config
			// store is absent.
			IKeyValueStore<MetricsStoreId> metrics = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
			if(metrics != null) {
				JSONObject history = DataSourceUtil.getLatestBackupMetrics(new AllMetricsKVReader(metrics));
				allStatuses.put("history", history); // put the history whether or not history is null			
			}
		} catch(JSONException e) {
			// No output has been written yet at this point, so a JSON failure never leaves a
			// partial body behind.
			throw new IOException(e);
		}
		
		response.setStatus(HttpServletResponse.SC_OK);
		response.setContentType(ContentType.APPLICATION_JSON.toString());		
		// Passing false selects the compact form rather than indented output.
		response.getWriter().write(allStatuses.toString(false));
		response.flushBuffer();
	}

	/**
	 * Requires a non-empty "nodeid" field whose NodeKey exists in the store. The value fetched by
	 * get is discarded, because only its existence is checked. A missing or unknown id becomes a
	 * BackupException with a localized text, which doPost returns as a 400.
	 */
	private String getNodeId(IKeyValueStore<ConfigStoreId> store, JSONObject json,
			HttpServletRequest request) throws BackupException, KeyValueStoreException {
		String id = json.optString("nodeid");
		if(id == null || id.isEmpty()) {
			throw new BackupException(Messages.getClientString("BackupServlet.noBackupNodeid", request)); //$NON-NLS-1$
		}
		// check that key exists
		NodeKey key = new NodeKey(id);
		try {
			store.get(key.toString());
		} catch(KeyNotFoundException e) {
			throw new BackupException(Messages.getClientString("BackupServlet.badBackupNodeid", request)); //$NON-NLS-1$
		}
		return id;
	}
	
	/**
	 * Requires a non-empty "dir" naming an existing, writable path. getCanonicalPath throws
	 * IOException for a path the OS cannot resolve, and doPost reports that as invalidBackupDir.
	 * exists and canWrite may throw SecurityException, which doPost reports as
	 * inaccessibleBackupDir.
	 */
	private String getBackupLocation(JSONObject json,
			HttpServletRequest request) throws BackupException, IOException {
		String dir = json.optString("dir");
		if(dir == null || dir.isEmpty()) {
			throw new BackupException(Messages.getClientString("TaskConfigServlet.badBackupDir", request)); //$NON-NLS-1$
		} 
		File test = new File(dir);
		test.getCanonicalPath(); // make sure we can translate to a valid OS path
		if(!test.exists()) {
			throw new BackupException(Messages.getClientString("TaskConfigServlet.badBackupDir", request)); //$NON-NLS-1$
		}
		if(!test.canWrite()) {
			throw new BackupException(MessageFormat.format(Messages.getClientString("TaskConfigServlet.noWriteAccess", request), test.toString())) ; //$NON-NLS-1$
		}
		return dir;
	}	
	
	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		// Only the exact query value "now" selects the immediate-backup branch; null or any other
		// value updates the schedule.
		String type = request.getParameter("type");
		try {
			IKeyValueStore<ConfigStoreId> store = SCUtil
					.lookupStoreByName(sc, StoreIdFactory.Config);
			JSONObject json = new JSONObject(request.getInputStream());
			// The node id is checked before the directory, so a body with both wrong reports the
			// node error.
			String nodeId = getNodeId(store, json, request);
			String dir = getBackupLocation(json, request);
			if(type != null && type.equals("now")) {
				KeyValuePair kvp = null;
				try {
					// A missing key is not an error here. kvp stays null, the expected version
					// becomes 0 and the default state is used, so setBackupNow adds the key
					// instead of setting it.
					kvp = store.get(BackupState.KEY); 
				} catch(KeyNotFoundException e) {
				}
				long expectedVersion = kvp == null ? 0 : kvp.version;
				IBackupState currentBackupState = kvp == null ? BackupState.DEFAULT_STATE : new BackupState(kvp.value);
				// Only dir, compress and nodeId come from the request. The running and preparing
				// flags, last start time and last location are copied from the current state, so
				// this write does not reset them.
				setBackupNow(store, expectedVersion, currentBackupState.isRunning(), currentBackupState.isPreparing(), currentBackupState.getLastStartTime(), 
						currentBackupState.getLastLocation(), dir, json.getBoolean("compress"), nodeId);
			} else {
				KeyValuePair kvp = null;
				try {
					kvp = store.get(BackupConfig.KEY); 
				} catch(KeyNotFoundException e) {
				}
				long expectedVersion = kvp == null ? 0 : kvp.version;
				IBackupConfig currentBackupConfig = kvp == null ? BackupConfig.DEFAULT_CONFIG : new BackupConfig(kvp.value);
				Boolean enabled = json.getBoolean("enabled");
				// An absent value becomes IllegalArgumentException, which is reported as
				// badBackupConfig.
				if(enabled == null) {
					throw new IllegalArgumentException();
				}
				// Disabling keeps every stored schedule field, including the stored node id, and
				// changes only the enabled flag and the directory. For example, a 02:30 Monday
				// schedule is still 02:30 Monday after being disabled.
				if(!enabled) {
					setBackupSchedule(store, expectedVersion, currentBackupConfig.getNodeId(), enabled, currentBackupConfig.getHour(), currentBackupConfig.getMinute(), 
							currentBackupConfig.isSunday(), currentBackupConfig.isMonday(), currentBackupConfig.isTuesday(), currentBackupConfig.isWednesday(), currentBackupConfig.isThursday(), 
							currentBackupConfig.isFriday(), currentBackupConfig.isSaturday(), dir, currentBackupConfig.isCompressed());					
				} else {
					// Enabling takes every schedule field from the body: "hour" and "min" as ints,
					// plus seven separate weekday flags.
					setBackupSchedule(store, expectedVersion, nodeId, enabled, 
						json.getInt("hour"), json.getInt("min"), 
						json.getBoolean("sunday"), json.getBoolean("monday"), json.getBoolean("tuesday"), json.getBoolean("wednesday"), 
						json.getBoolean("thursday"), json.getBoolean("friday"), json.getBoolean("saturday"), dir, json.getBoolean("compress"));
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
		} catch(NullPointerException e) {
			String msg = Messages.getClientString("TaskConfigServlet.noBackupDir", request); //$NON-NLS-1$
			send400Response(msg, response);
			return;
		} catch(IOException e) {
			send400Response(
					Messages.getClientString("TaskConfigServlet.invalidBackupDir", request), //$NON-NLS-1$
					response);
			return;
		} catch(SecurityException e) {
			send400Response(
					Messages.getClientString("TaskConfigServlet.inaccessibleBackupDir", request), //$NON-NLS-1$
					response);
			return;
		} catch(BackupException e) {
			send400Response(e.getMessage(), response);
			return;
		} catch(NumberFormatException e) {
			send400Response(e.getLocalizedMessage(), response);
			return;
		} catch(IllegalArgumentException e) {
			send400Response(Messages.getClientString("TaskConfigServlet.badBackupConfig", request), response); //$NON-NLS-1$
			return;
		} catch(JSONException e) {
			// This handler and the three after it have no return statement, but nothing follows
			// the try, so the effect is the same.
			send400Response(e.getMessage(), response);
		} catch(KeyAlreadyExistsException e) {
			send400Response(
					"Another user has setup the backup configuration while you were editing it. "
					+ "Please refresh and try again.",
					response);
		} catch(KeyNotFoundException e) {
			send400Response(
					"Another user has removed the backup configuration while you were editing it. "
										+ "Please refresh and try again.",
					response);
		} catch(VersionMismatchException e) {
			send400Response(
					"Another user has changed the backup configuration while you were editing it. "
					+ "Please refresh and try again.",
					response);
		}
	}

	/**
	 * Sends status 400 with a body of the form {"error": message}. Status and content type are set
	 * before the writer is obtained, so the headers go out ahead of the body.
	 */
	private void send400Response(String message,
			HttpServletResponse response) throws IOException {
		response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		response.setContentType(ContentType.APPLICATION_JSON.toString());
		JSONObject errObj = new JSONObject();
		try {
			errObj.put("error", message);
			errObj.write(response.getWriter());
		} catch (JSONException e) {
			throw new IOException(e);
		}
		response.flushBuffer();
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"GET", "POST"}; //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * An expectedVersion of 0 or less, meaning the key was absent when read, creates the key with
	 * add. A positive version updates it with set, but only while the stored version still
	 * matches. A null store throws IllegalArgumentException, which doPost reports as
	 * badBackupConfig.
	 */
	private static void setBackupSchedule(IKeyValueStore<ConfigStoreId> store,
			long expectedVersion, String nodeId, boolean enabled,
			int hour, int minute, boolean sunday, boolean monday,
			boolean tuesday, boolean wednesday, boolean thursday,
			boolean friday, boolean saturday, String backupPath,
			boolean compressBackup) throws KeyValueStoreException,
			KeyAlreadyExistsException, JSONException, KeyNotFoundException,
			VersionMismatchException {
		if(store == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		BackupConfig config = new BackupConfig(nodeId, enabled, hour, minute, sunday, monday, tuesday, wednesday, thursday,
				friday, saturday, backupPath, compressBackup);
		if(expectedVersion <= 0){
			store.add(BackupConfig.KEY, config.toBytes());
		} else {
			store.set(BackupConfig.KEY, config.toBytes(), expectedVersion);
		}
	}
	
	/**
	 * Uses the same add-or-versioned-set rule as setBackupSchedule, applied to BackupState.KEY.
	 */
	private void setBackupNow(IKeyValueStore<ConfigStoreId> store,
			long expectedVersion, boolean running, boolean waiting, long startTime, String location, String dir, 
			boolean compress, String nodeId) throws KeyValueStoreException, KeyAlreadyExistsException,
			JSONException, KeyNotFoundException, VersionMismatchException {
		if(store == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		BackupState state = new BackupState(running, waiting, startTime, location, dir, compress, nodeId);
		if(expectedVersion <= 0){
			store.add(BackupState.KEY, state.toBytes());
		} else {
			store.set(BackupState.KEY, state.toBytes(), expectedVersion);
		}	
	}
}
