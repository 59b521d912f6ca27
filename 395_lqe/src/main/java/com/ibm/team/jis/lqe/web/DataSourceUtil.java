/*
 * Builds JSON for the data source admin pages from stored TRS configuration and state, node
 * records and metrics. getEditDataSourceArgs reads the config store and servlet context attributes
 * to fill the edit dialog. getDataSourcesStatus parses raw config and state key/value pairs and
 * groups the state by TRS URL and node id. It then emits one status entry per data source per
 * node, with data sources sorted by label and nodes by NodeUtil's order. Offline nodes and nodes
 * running a backup get OfflineNodeStatus or BackupNodeStatus in place of the indexer status.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.auth.jlip.IJlipAuthServerDiscoveryHelper;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.indexer.TrsState;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DataSourceUtil {

	public static final Log logger = LogFactory.getLog(DataSourceUtil.class);

	/**
	 * Builds a JSONObject by fetching the necessary information from TRS
	 * Configuration and TRS State
	 *
	 * @param sc
	 *            - The Servlet Context
	 * @param trsDesc
	 *            - The TRS Configuration
	 * @param trsState
	 *            - The TRS State
	 * @return The JSONObject with the necessary information and metadata to
	 *         display the edit data source dialog
	 * @throws IOException
	 *             - a store could not be read or the coverage map could not
	 *             be fetched
	 * @throws JSONException
	 *             - JSONObject could not be built
	 */
	public static final JSONObject getEditDataSourceArgs(final ServletContext sc, final ITrsDescription trsDesc,
			final ITrsState trsState) throws IOException, JSONException {

		JSONObject json = new JSONObject();
		// Both stores and both helpers come from the servlet context. A missing discovery helper
		// makes the source not discoverable, and a missing auth server helper makes getCoverageMap
		// return an empty array.
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);
		final IDiscoveryHelper dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper");
		// The coverage map is fetched over HTTP, and an IOException from that request propagates
		// out of this method.
		final JSONArray coverageMap = JlipUtil.getCoverageMap((IJlipAuthServerDiscoveryHelper) sc
				.getAttribute("lqe.jlip.asDiscoveryHelper"));
		json.put("coverageMap", coverageMap);
		// True only when the inbound auth type is JSA.
		json.put("isJlipEnabled", inboundAuthConfig.getAuthType() == IInboundAuthConfig.AuthType.JSA);
		// True only if a discovery helper exists and its URL-to-title map has this data source's
		// URL as a key.
		json.put(
				"isDiscoverable",
				dh == null ? false : dh.getTrsUrlTitleMap().containsKey(trsDesc.getUrl()));
		json.put("dataSourceUrl", trsDesc.getUrl());
		json.put("aclUrl", trsDesc.getAclUrl());
		json.put("dataSourceLabel", trsDesc.getLabel());
		Map<String, String> authProps = trsDesc.getAuthProperties();
		// Maps the stored auth type to the name the dialog uses. An absent or unrecognized type
		// leaves "authType" unset.
		String authType = authProps.get("authType");
		if ("jlip-sso".equals(authType)) {
			json.put("authType", "JLIP_SSO");
		} else if ("jlip-proxy".equals(authType)) {
			json.put("authType", "JLIP_PROXY");
		} else if ("jts-preconfigured".equals(authType)) {
			json.put("authType", "JTS_PRECONFIGURED");
		} else if ("oauth10a".equals(authType)) {
			json.put("authType", "OAUTH");
		} else if ("noauth".equals(authType)) {
			json.put("authType", "NO_AUTH");
		}
		// OAuth fields are sent only for oauth10a, and each one only when its property is present.
		if ("oauth10a".equals(authType)) {
			if (authProps.containsKey("oAuth.consumerKey")) {
				json.put("oauthConsumerKey", authProps.get("oAuth.consumerKey"));
			}
			if (authProps.containsKey("oAuth.consumerSecret")) {
				// Only a fixed mask is sent, so the stored secret value never appears in the JSON.
				json.put("oauthConsumerSecret", "********");
			}
			if (authProps.containsKey("oAuth.requestTokenURL")) {
				json.put("oauthRequestTokenUrl", authProps.get("oAuth.requestTokenURL"));
			}
			if (authProps.containsKey("oAuth.userAuthorizationURL")) {
				json.put("oauthUserAuthorizationUrl", authProps.get("oAuth.userAuthorizationURL"));
			}
			if (authProps.containsKey("oAuth.accessTokenURL")) {
				json.put("oauthAccessTokenUrl", authProps.get("oAuth.accessTokenURL"));
			}
		}
		json.put("refreshRate", trsDesc.getRefreshRate());
		json.put("baseThreads", trsDesc.getMaxThreadsBase());
		json.put("changelogThreads", trsDesc.getMaxThreadsChangeLog());
		json.put("continueAfterSkipped", trsDesc.continueWithUpdate());
		// With no state the source is reported as not paused.
		json.put("isPaused", trsState != null && trsState.isPaused());

		// The requested operation is still pending when there is no latest status or its unique id
		// differs. It is also pending when it has not completed: an immediate op (no schedule)
		// counts while the status is SCHEDULED or IN_PROGRESS, a scheduled op only while it is
		// SCHEDULED. For example, an immediate REINDEX whose matching status has any other value
		// adds no key.
		IOperation requestedOp = trsDesc.getRequestedOperation();
		IOperationStatus latestOp = trsState == null ? null : trsState.getLatestOperation();
		if (requestedOp != null) {
			final IOperation.OpType type = requestedOp.getType();
			final Long schedule = requestedOp.getScheduledTime();
			if (type == IOperation.OpType.REINDEX) {
				// No schedule and (no status or mismatched uid or still scheduled or in progress)
				if (schedule == null
						&& (latestOp == null
								|| !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
								|| latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
					json.put("reindexInProgress", true);
				}// Scheduled and (no status or mismatched uid or still
				// scheduled)
				else if (schedule != null
						&& (latestOp == null
								|| !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) || latestOp
								.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
					// The value is the operation's scheduled time, copied as stored.
					json.put("reindexScheduled", schedule);
				}
			} else if (type == IOperation.OpType.REMOVE) {
				// No schedule and (no status or mismatched uid or still scheduled or in progress)
				if (schedule == null
						&& (latestOp == null
								|| !latestOp.getUniqueId().equals(requestedOp.getUniqueId())
								|| latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS)) {
					json.put("removeInProgress", true);
				}// Scheduled and (no status or mismatched uid or still
				// scheduled)
				else if (schedule != null
						&& (latestOp == null
								|| !latestOp.getUniqueId().equals(requestedOp.getUniqueId()) || latestOp
								.getStatus() == IOperationStatus.OpStatus.SCHEDULED)) {
					json.put("removeScheduled", schedule);
				}
			}
		}
		// Each sorted id is used to look up its name directly in the same map, so the ids must
		// come from that map.
		Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
		String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
		JSONArray nodesArray = new JSONArray();
		for (String nodeId : nodeIds) {
			JSONObject nodeObj = new JSONObject();
			nodeObj.put("id", nodeId);
			nodeObj.put("name", nodes.get(nodeId).getName());
			nodesArray.add(nodeObj);
		}
		json.put("nodes", nodesArray);
		return json;
	}

	/**
	 * Returns the latest backup metrics in a JSONObject representation
	 *
	 * @param metricskv
	 *            - The Metrics KV
	 * @return The JSONObject for the latest backup metrics
	 */
	public static final JSONObject getLatestBackupMetrics(final IMetricsKV metricskv) {

		// Only an endTime strictly greater than the best so far replaces it, so ties keep the
		// first in map order. For example, end times 100, 250, 250 keep the first 250. If no entry
		// has an endTime above 0, an empty object is returned. Unparsable entries are logged and
		// skipped.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		// Gets the metrics for backups on all nodes
		params.put("nodeId", "%");
		LinkedHashMap<String, Object> backupMetrics = metricskv.getMetrics("backup", params);
		long latest = 0;
		JSONObject latestJson = new JSONObject();
		// Look for the latest backup i.e. largest end time
		for (String key : backupMetrics.keySet()) {
			try {
				JSONObject metricJson = new JSONObject((String) backupMetrics.get(key));
				long time = (Long) metricJson.get("endTime");
				if (time > latest) {
					latest = time;
					latestJson = metricJson;
				}
			} catch (JSONException e) {
				logger.error(Messages.getServerString("Web.backupMetrics"), e);
			}
		}
		return latestJson;
	}

	/**
	 * Gets the complete, raw change log metrics for a data source
	 *
	 * @param trsUrl
	 *            - The TRS URL
	 * @param trsLabel
	 *            - The TRS label
	 * @param metricskv
	 *            - The Metrics KV
	 * @return The list of change log metrics for this data source
	 */
	public static final JSONArray getRawChangeLogMetrics(final String trsUrl, final String trsLabel, final IMetricsKV metricskv) {

		// Each stored value for this URL and label is parsed and appended in map order. Unparsable
		// values are logged and skipped, so the array can be shorter than the metrics map.
		JSONArray json = new JSONArray();

		// Get the metrics
		LinkedHashMap<String, String> changeLogParams = new LinkedHashMap<String, String>();
		changeLogParams.put("datasource", trsUrl);
		changeLogParams.put("datasource_label", trsLabel);
		LinkedHashMap<String, Object> changeLogMetrics = metricskv.getMetrics("changelog", changeLogParams);

		for (String key : changeLogMetrics.keySet()) {
			try {
				json.add(new JSONObject((String) changeLogMetrics.get(key)));
			} catch (JSONException e) {
				logger.error(Messages.getServerString("Web.changeLogMetrics"), e);
			}
		}
		return json;
	}

	/**
	 * An IDataSourceStatus used as a placeholder for offline nodes
	 */
	public static final class OfflineNodeStatus implements IDataSourceStatus {

		/**
		 * Heartbeat time, locales and offset are kept only to build the localized details text.
		 */
		private final Timestamp lastHeartbeat;
		private final List<Locale> locales;
		private final Integer timezoneOffset;

		public OfflineNodeStatus(Timestamp lastHeartbeat, List<Locale> locales, Integer timezoneOffset) {
			this.lastHeartbeat = lastHeartbeat;
			this.locales = locales;
			this.timezoneOffset = timezoneOffset;
		}

		@Override
		public String getStatus() {
			// An offline node is shown as a warning whose required action asks to restart or
			// remove the node.
			return "warnings";
		}

		@Override
		public String getTitle() {
			return Messages.getClientString("DataSourceUtil.nodeOffline", //$NON-NLS-1$
					Collections.enumeration(locales));
		}

		@Override
		public String getDetails() {
			// Details are produced only when all three values are present and there is at least
			// one locale. The first locale picks the date format and the offset is applied,
			// otherwise the empty string is returned.
			if (lastHeartbeat != null && timezoneOffset != null &&
					locales != null && locales.size() > 0) {
				return MessageFormat.format(Messages.getClientString("DataSourceUtil.lastOnline", //$NON-NLS-1$
						Collections.enumeration(locales)),
						DateUtil.getDisplayDateTime(lastHeartbeat.getTime(), locales.get(0), timezoneOffset));
			} else {
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public List<String> getRequiredActions() {
			return Collections.singletonList("RESTART_REMOVE_NODE");
		}

	}

	/**
	 * An IDataSourceStatus used as a placeholder for nodes running a backup
	 */
	public static final class BackupNodeStatus implements IDataSourceStatus {

		private final List<Locale> locales;

		public BackupNodeStatus(List<Locale> locales) {
			this.locales = locales;
		}

		@Override
		public String getStatus() {
			// A node running a backup reports its own status and asks for no action.
			return "backup";
		}

		@Override
		public String getTitle() {
			return Messages.getClientString("DataSourceUtil.nodeBackup", Collections.enumeration(locales)); //$NON-NLS-1$ 
		}

		@Override
		public String getDetails() {
			return Messages.getClientString("DataSourceUtil.nodeBackupDetails", Collections.enumeration(locales));
		}

		@Override
		public List<String> getRequiredActions() {
			return Collections.emptyList();
		}

	}

	/**
	 * Returns one {url, label, nodes} object per configured data source. Each nodes entry is the
	 * status JSON plus nodeId and nodeName. The "lqe.nodeStatusProvider" context attribute is used
	 * without a null check.
	 */
	public static final JSONArray getDataSourcesStatus(final HttpServletRequest req,
			final List<KeyValuePair> trsConfigKvps, List<KeyValuePair> trsStateKvps,
			final Integer timezoneOffset)
			throws JSONException, IOException {

		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.Config);
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc,
				StoreIdFactory.State);

		Map<String, TrsConfig> trsConfigs = new HashMap<String, TrsConfig>();
		Map<String, Map<String, ITrsState>> trsStates = new HashMap<String, Map<String, ITrsState>>();

		for (KeyValuePair kvp : trsConfigKvps) {
			// Configs are keyed by the TRS URL parsed from the key, so a repeated URL keeps the
			// last pair.
			trsConfigs.put(TrsConfigKey.fromKey(kvp.key).getTrsUrl(), new TrsConfig(kvp.value));
		}

		final Map<String, INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
		// Builds URL to node id to state. States for URLs that have no config are collected but
		// never emitted, since output follows the config URLs.
		for (KeyValuePair kvp : trsStateKvps) {
			final TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
			final String trsUrl = stateKey.getTrsUrl();
			final String nodeId = stateKey.getNodeId();
			if (!trsStates.containsKey(trsUrl)) {
				trsStates.put(trsUrl, new HashMap<String, ITrsState>());
			}
			trsStates.get(trsUrl).put(nodeId, new TrsState(nodeId, trsUrl, new TrsStateCore(kvp.value),
					lqeStateStore));
		}

		final String[] trsUrls = trsConfigs.keySet().toArray(new String[trsConfigs.size()]);
		final String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
		// Sorts by label with String.compareTo, which is case-sensitive, so "Zeta" sorts before
		// "alpha".
		Arrays.sort(trsUrls, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return trsConfigs.get(o1).getLabel().compareTo(trsConfigs.get(o2).getLabel());
			}

		});

		JSONArray dsStatus = new JSONArray();

		final INodeStatusProvider nsp = (INodeStatusProvider) sc
				.getAttribute("lqe.nodeStatusProvider");

		for (String trsUrl : trsUrls) {
			final TrsConfig trsConfig = trsConfigs.get(trsUrl);
			JSONObject dsJson = new JSONObject();
			dsJson.put("url", trsUrl);
			dsJson.put("label", trsConfig.getLabel());
			JSONArray allStatusJson = new JSONArray();
			final Map<String, ITrsState> curStates = trsStates.get(trsUrl);
			for (String nodeId : nodeIds) {
				// A missing URL map or node entry passes a null state on to IndexerUtil.getStatus.
				final ITrsState state = curStates == null ? null : curStates.get(nodeId);
				IDataSourceStatus status = null;
				// An offline node is reported first, then a running backup, and only then the
				// indexer status. A live node that is backing up shows the backup status for every
				// data source.
				if (nsp.isAlive(nodeId)) {
					// The backup state is read from the store again for each data source and node
					// pair.
					if (BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId)) {
						status = new BackupNodeStatus(EnumerationUtils.toList(req.getLocales()));
					} else {
						status = IndexerUtil.getStatus(new TrsDescription(nodeId, trsConfig),
								state, true, req.getContextPath(),
								EnumerationUtils.toList(req.getLocales()), timezoneOffset, nodeId);
					}
				} else {
					status = new OfflineNodeStatus(nsp.getLastHeartbeat(nodeId),
							EnumerationUtils.toList(req.getLocales()), timezoneOffset);
				}
				JSONObject nodeStatusJson = DataSourceStatus.toJson(status);
				nodeStatusJson.put("nodeId", nodeId);
				nodeStatusJson.put("nodeName", nodes.get(nodeId).getName());
				allStatusJson.add(nodeStatusJson);
			}
			dsJson.put("nodes", allStatusJson);
			dsStatus.add(dsJson);
		}
		return dsStatus;
	}
}
