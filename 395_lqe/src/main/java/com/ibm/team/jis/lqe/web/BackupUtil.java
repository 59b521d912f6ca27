/*
 * Turns stored backup configuration and state into values for web pages. These are whether a given
 * node is running a backup now, a JSON summary of the backup settings, a localized time of day for
 * the scheduled backup, and a JSON list of node ids and names. Every method is static and keeps no
 * state, and callers pass in the store, request and config objects. The data source status code
 * calls isBackupRunningOnNode once per live node for each data source.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.backup.IBackupConfig;
import com.ibm.team.integration.lqe.lib.backup.IBackupState;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.jis.lqe.backup.BackupUtils;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class BackupUtil {

	public static final Log logger = LogFactory.getLog(BackupUtil.class);

	/**
	 * Returns true only when the backup state read from the config store says a backup is running
	 * and that state's node id equals nodeId. A backup running on any other node gives false. A
	 * null store or a null or empty nodeId is rejected before the store is read, and IOException
	 * from reading the state propagates.
	 */
	public static boolean isBackupRunningOnNode(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId)
			throws IOException {
		if (lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		if (nodeId == null || nodeId.isEmpty()) {
			throw new IllegalArgumentException("nodeId can not be null or empty");
		}

		final IBackupState state = BackupUtils.getState(lqeConfigStore);
		if (state.isRunning() && state.getNodeId().equals(nodeId)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns an empty object when either argument is null, so callers get {} rather than an
	 * exception.
	 */
	public static JSONObject getBackupConfig(IBackupConfig backupConfig, IBackupState backupState)
			throws JSONException {
		JSONObject json = new JSONObject();
		if (backupConfig == null || backupState == null) {
			return json;
		}
		json.put("nodeid", backupConfig.getNodeId());
		json.put("running", backupState.isRunning());
		json.put("enabled", backupConfig.isEnabled());
		json.put("compress", backupConfig.isCompressed());
		json.put("preparing", backupState.isPreparing());
		// True only when a backup-now path is set, is not empty, and no backup is running. For
		// example, a set path while isRunning is true gives false.
		json.put("requested", backupState.getBackupNowDirectoryPath() != null
				&& !backupState.getBackupNowDirectoryPath().equals("") && !backupState.isRunning());

		// JSON keys are case-sensitive, so this key from the state sits beside the "nodeid" key
		// from the config as a separate entry.
		json.put("nodeId", backupState.getNodeId());
		// A disabled config omits the hour, minute, day flags and directory entirely.
		if (backupConfig.isEnabled()) {
			json.put("hour", backupConfig.getHour());
			json.put("minute", backupConfig.getMinute());
			json.put("isSunday", backupConfig.isSunday());
			json.put("isMonday", backupConfig.isMonday());
			json.put("isTuesday", backupConfig.isTuesday());
			json.put("isWednesday", backupConfig.isWednesday());
			json.put("isThursday", backupConfig.isThursday());
			json.put("isFriday", backupConfig.isFriday());
			json.put("isSaturday", backupConfig.isSaturday());
			json.put("dir", backupConfig.getBackupDirectoryPath());
		}
		return json;
	}

	/**
	 * Looks up the pattern for the request's locale and passes hour and minute as arguments 0 and
	 * 1. For example, 3:05 takes the lt10 pattern and 3:10 takes the plain one.
	 */
	public static String getBackupTime(IBackupConfig backupConfig, HttpServletRequest request) {
		// minutes below 10 use a separate format
		if (backupConfig.getMinute() < 10) {
			return MessageFormat.format(Messages.getClientString("hours_minutes_lt10", request),
					backupConfig.getHour(), backupConfig.getMinute());
		}
		return MessageFormat.format(Messages.getClientString("hours_minutes", request),
				backupConfig.getHour(), backupConfig.getMinute());
	}

	/**
	 * Builds {"validValues": [ids], "validValuesLabels": {id: name}}, with ids in the map's
	 * iteration order. On a store or JSON failure the error is logged and the object built so far
	 * is returned, which may lack both keys.
	 */
	public static JSONObject getNodes(IKeyValueStore<ConfigStoreId> lqeConfigStore) {
		JSONObject json = new JSONObject();

		try {
			JSONArray vals = new JSONArray();
			JSONObject labels = new JSONObject();
			final Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
			for (Map.Entry<String, INode> e : nodes.entrySet()) {
				logger.trace(new StringBuilder("NodeId:").append(e.getKey()).append("NodeLabal:")
						.append(e.getValue().getName()).toString());
				vals.add(e.getKey());
				labels.put(e.getKey(), e.getValue().getName());
			}

			json.put("validValues", vals);
			json.put("validValuesLabels", labels);
		} catch (KeyValueStoreException e) {
			NodeUtil.logger.error(Messages.getServerString("Web.metadata"), e); //$NON-NLS-1$
		} catch (JSONException e) {
			NodeUtil.logger.error(Messages.getServerString("Web.metadata"), e); //$NON-NLS-1$
		}
		return json;
	}
}
