package com.ibm.team.jis.lqe.compaction;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.jis.lqe.health.metrics.AllHealthMetricsKVReader;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Utility class to produce {@link JSONObject}s for the web GUI and website.
 * <p>
 * Contains static methods that will return {@link JSONObject}s for producing
 * the "compaction" section in the GUI JSON state.
 */
public class CompactionWebUtil {

	public static final Log logger = LogFactory.getLog(CompactionWebUtil.class);
	
	
	/**
	 * Create the compaction section of the gui json for the website
	 * 
	 * @param store
	 *            .. kv store which contains the config and state info
	 * @param metrics
	 *            .. kv store which contains the metrics info
	 * @return Json with all the data for compaction
	 * @throws JSONException
	 * @throws IOException
	 */
	static public JSONObject getCompactionJson(final IKeyValueStore<ConfigStoreId> store, final IKeyValueStore<MetricsStoreId> metrics) throws JSONException, IOException {

		JSONObject allStatuses = new JSONObject();
		// Returns an empty object rather than failing when either store is missing.
		if (store == null || metrics == null) {
			return allStatuses;
		}
		JSONObject configs = new JSONObject();
		// Includes nodes with no stored config. Those share DEFAULT_CONFIG, so its "nodeid" is the
		// same for all of them; the outer key is the node id to rely on.
		for (Map.Entry<String, ICompactionConfig> e : CompactionUtils.getAllConfigs(store).entrySet()) {
			ICompactionConfig config = e.getValue();
			JSONObject json = new JSONObject();
			json.put("nodeid", config.getNodeId()); //$NON-NLS-1$
			json.put("enabled", config.isEnabled()); //$NON-NLS-1$
			json.put("hour", config.getHour()); //$NON-NLS-1$
			json.put("minute", config.getMinute()); //$NON-NLS-1$
			json.put("isSunday", config.isSunday()); //$NON-NLS-1$
			json.put("isMonday", config.isMonday()); //$NON-NLS-1$
			json.put("isTuesday", config.isTuesday()); //$NON-NLS-1$
			json.put("isWednesday", config.isWednesday()); //$NON-NLS-1$
			json.put("isThursday", config.isThursday()); //$NON-NLS-1$
			json.put("isFriday", config.isFriday()); //$NON-NLS-1$
			json.put("isSaturday", config.isSaturday()); //$NON-NLS-1$
			configs.put(e.getKey(), json);
		}
		allStatuses.put("configs", configs); //$NON-NLS-1$

		JSONObject states = new JSONObject();
		// As with configs, default entries share DEFAULT_STATE, so the map key identifies the
		// node.
		for (Map.Entry<String, ICompactionState> e : CompactionUtils.getAllStates(store).entrySet()) {
			ICompactionState state = e.getValue();
			JSONObject json = new JSONObject();
			json.put("running", state.isRunning()); //$NON-NLS-1$
			json.put("preparing", state.isPreparing()); //$NON-NLS-1$
			String now = state.getProgress();
			// Requested means there is progress text but the node is not running yet. For example,
			// progress set with running false gives true; running true always gives false.
			boolean requested = now != null && !now.isEmpty() && !state.isRunning();
			json.put("requested", requested); //$NON-NLS-1$
			json.put("nodeId", state.getNodeId()); //$NON-NLS-1$
			json.put("lastStartTime", state.getLastStartTime()); //$NON-NLS-1$
			states.put(e.getKey(), json);
		}
		allStatuses.put("states", states); //$NON-NLS-1$

		allStatuses.put("nodes", getNodes(store)); //$NON-NLS-1$

		// Holds only the newest compaction metric per node id.
		allStatuses.put("history", CompactionUtils.getLatestCompactionMetrics(new AllHealthMetricsKVReader(metrics))); //$NON-NLS-1$

		return allStatuses;
	}

	/**
	 * Create the compaction data for a single node for the website
	 * 
	 * @param config
	 *            config data
	 * @param state
	 *            compaction state data
	 * @return Json with the compaction data of the node, empty if the state is null
	 * @throws JSONException
	 */
	public static JSONObject getCompactionConfig(final ICompactionConfig config, final ICompactionState state) throws JSONException {
		JSONObject json = new JSONObject();
		// A null state yields an empty object. Otherwise config must be non-null.
		if(state == null) {
			return json;
		}
		json.put("nodeid", config.getNodeId()); //$NON-NLS-1$
		json.put("running", state.isRunning()); //$NON-NLS-1$
		json.put("enabled", config.isEnabled()); //$NON-NLS-1$
		json.put("preparing", state.isPreparing()); //$NON-NLS-1$
		String now = state.getProgress();
		// Same "requested" rule as in getCompactionJson.
		boolean requested = now != null && !now.equals("") && !state.isRunning(); //$NON-NLS-1$
		json.put("requested", requested); //$NON-NLS-1$
		json.put("nodeId", state.getNodeId()); //$NON-NLS-1$
		// Schedule fields are sent only when compaction is enabled.
		if (config.isEnabled()) {
			json.put("hour", config.getHour()); //$NON-NLS-1$
			json.put("minute", config.getMinute()); //$NON-NLS-1$
			json.put("isSunday", config.isSunday()); //$NON-NLS-1$
			json.put("isMonday", config.isMonday()); //$NON-NLS-1$
			json.put("isTuesday", config.isTuesday()); //$NON-NLS-1$
			json.put("isWednesday", config.isWednesday()); //$NON-NLS-1$
			json.put("isThursday", config.isThursday()); //$NON-NLS-1$
			json.put("isFriday", config.isFriday()); //$NON-NLS-1$
			json.put("isSaturday", config.isSaturday()); //$NON-NLS-1$
		}
		return json;
	}
	
	/**
	 * Check if compaction is running on a specific node
	 *
	 * @param lqeConfigStore the main Config Store
	 * @param nodeId to check
	 * @return boolean specifying whether compaction is running for the node ID
	 */
	public static boolean isCompactionRunningOnNode(IKeyValueStore<ConfigStoreId> lqeConfigStore, String nodeId) throws IOException {
		if(lqeConfigStore == null) {
			throw new IllegalArgumentException("store can not be null");
		}
		
		if(nodeId == null || nodeId.isEmpty()) {
			throw new IllegalArgumentException("nodeId can not be null or empty");
		}
		
		Map<String, ICompactionState> compactionStates = CompactionUtils.getAllStates(lqeConfigStore);
		ICompactionState state = compactionStates.get(nodeId);
	
		// running, past the preparing phase, and recorded for this node
		if(!state.isPreparing() && state.isRunning() && state.getNodeId().equals(nodeId)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Create a JSON object for the node dropdown on the website.
	 * 
	 * @param lqeConfigStore
	 *            The main Config Store for the app
	 * @return A JSON object describing the nodes in the LQE APP.
	 */
	public static JSONObject getNodes(final IKeyValueStore<ConfigStoreId> lqeConfigStore) {
		// Errors are logged and swallowed so that the page still renders. A failure while reading
		// or iterating the nodes returns an empty object.
		JSONObject json = new JSONObject();
		try {
			JSONArray vals = new JSONArray();
			JSONObject labels = new JSONObject();
			Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);

			for (Map.Entry<String, INode> node : nodes.entrySet()) {
				logger.trace("NodeId:" + node.getKey() + "NodeLabal:" + node.getValue().getName()); //$NON-NLS-1$ //$NON-NLS-2$

				// validValues keeps the node map's iteration order, and labels maps each node id
				// to its display name.
				vals.add(node.getKey());
				labels.put(node.getKey(), node.getValue().getName());

			}
			json.put("validValues", vals); //$NON-NLS-1$
			json.put("validValuesLabels", labels); //$NON-NLS-1$

		} catch (KeyValueStoreException e) {
			NodeUtil.logger.error(Messages.getServerString("Web.metadata"), e); //$NON-NLS-1$
		} catch (JSONException e) {
			NodeUtil.logger.error(Messages.getServerString("Web.metadata"), e); //$NON-NLS-1$
		}
		return json;
	}
}
