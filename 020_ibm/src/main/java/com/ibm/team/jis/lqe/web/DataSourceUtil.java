package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IOperation;
import com.ibm.team.integration.lqe.lib.indexer.IOperationStatus;
import com.ibm.team.integration.lqe.lib.indexer.ITrsDescription;
import com.ibm.team.integration.lqe.lib.indexer.ITrsState;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryOnErrorAdvisor;
import com.ibm.team.integration.lqe.lib.indexer.error.IRetryParams;
import com.ibm.team.integration.lqe.lib.indexer.metrics.DataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.metrics.IDataSourceStatus;
import com.ibm.team.integration.lqe.lib.indexer.reader.FetchException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.InvalidTRSException;
import com.ibm.team.integration.lqe.lib.indexer.trsparser.TRSFactory;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.reader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.utils.DateUtil;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.compaction.CompactionWebUtil;
import com.ibm.team.jis.lqe.config.pojo.TrsConfig;
import com.ibm.team.jis.lqe.config.pojo.TrsConfigKey;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCore;
import com.ibm.team.jis.lqe.config.pojo.TrsStateCoreKey;
import com.ibm.team.jis.lqe.discovery.IDiscoveryHelper;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.indexer.IndexerUtil;
import com.ibm.team.jis.lqe.indexer.TrsDescription;
import com.ibm.team.jis.lqe.indexer.TrsState;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.EnumerationUtils;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.client.HttpClient;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Utility functions for datasource-related servlets
 */
public class DataSourceUtil {

	public static final Log logger = LogFactory.getLog(DataSourceUtil.class);
	
	/**
	 * Builds the arguments for editing a data source from its current description and state.
	 * 
	 * @param request
	 * @param sc
	 * @param trsDesc
	 * @param trsState
	 * @return the current values of the data source as json
	 * @throws IOException
	 * @throws JSONException
	 */
	public static final JSONObject getEditDataSourceArgs(HttpServletRequest request, ServletContext sc, ITrsDescription trsDesc, ITrsState trsState) throws IOException, JSONException {

		// get the current values and pass them as init args
		JSONObject json = new JSONObject();

		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		
		IInboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(lqeConfigReader);

		IDiscoveryHelper dh;
		boolean discoverable = false;
		String discoverError = null;

		// If the helper is absent, discoverable stays false and discoverError stays null; only an
		// IOException sets the error message.
		try {
			dh = (IDiscoveryHelper) sc.getAttribute("lqe.discoveryHelper"); //$NON-NLS-1$
			if (dh != null) {
				discoverable = dh.isTrsInDiscovery(trsDesc.getUrl());
			}
		} catch (IOException e) {

			discoverError = Messages.getClientString("DataSourceUtil.0", request); //$NON-NLS-1$
			logger.error(discoverError, e);
		}

		json.put("isJsaEnabled", inboundAuthConfig.get(IInboundAuthConfig.LQE_AUTH_TYPE) == IInboundAuthConfig.AuthType.JSA);

		// is this data source discoverable?
		json.put("isDiscoverable", discoverable); //$NON-NLS-1$
		json.put("discoverableError", discoverError); //$NON-NLS-1$

		// data source url
		json.put("dataSourceUrl", trsDesc.getUrl()); //$NON-NLS-1$

		json.put("aclUrl", trsDesc.getAclUrl()); //$NON-NLS-1$

		// data source label
		json.put("dataSourceLabel", trsDesc.getLabel()); //$NON-NLS-1$

		// auth type: jsa-sso, jts-preconfigured, oauth10a, noauth
		Map<String,String> authProps = trsDesc.getAuthProperties();

		String authType = authProps.get("authType"); //$NON-NLS-1$
		// An authType not in this list leaves "authType" out of the JSON.
		if("jsa-sso".equals(authType)) { //$NON-NLS-1$
			json.put("authType", "JSA_SSO"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if("jts-preconfigured".equals(authType)) { //$NON-NLS-1$
			json.put("authType", "JTS_PRECONFIGURED"); //$NON-NLS-1$ //$NON-NLS-2$
			// warn if this is configured to use the deprecated proxy
			if (authProps.get("rewrite-pattern") != null) { //$NON-NLS-1$
				json.put("deprecatedProxyWarning", Messages.getClientString("DataSourceUtil.deprecatedProxyWarning",request)); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if("oauth10a".equals(authType)) { //$NON-NLS-1$
			json.put("authType", "OAUTH"); //$NON-NLS-1$ //$NON-NLS-2$
		} else if("noauth".equals(authType)) { //$NON-NLS-1$
			json.put("authType", "NO_AUTH"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// Only the OAuth properties that are present are copied; missing keys are left out of the
		// JSON, not sent as empty.
		if("oauth10a".equals(authType)) { //$NON-NLS-1$
			if(authProps.containsKey("oAuth.consumerKey")) { //$NON-NLS-1$
				json.put("oauthConsumerKey", authProps.get("oAuth.consumerKey")); //$NON-NLS-1$ //$NON-NLS-2$
			}

			if(authProps.containsKey("oAuth.consumerSecret")) { //$NON-NLS-1$
				// we don't want to send the secret to the page, so put a known/constant value
				// "********" so that we can tell whether it changed and react accordingly
				json.put("oauthConsumerSecret", "********"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if(authProps.containsKey("oAuth.requestTokenURL")) { //$NON-NLS-1$
				json.put("oauthRequestTokenUrl", authProps.get("oAuth.requestTokenURL")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if(authProps.containsKey("oAuth.userAuthorizationURL")) { //$NON-NLS-1$
				json.put("oauthUserAuthorizationUrl", authProps.get("oAuth.userAuthorizationURL")); //$NON-NLS-1$ //$NON-NLS-2$
			}
			
			if(authProps.containsKey("oAuth.accessTokenURL")) { //$NON-NLS-1$
				json.put("oauthAccessTokenUrl", authProps.get("oAuth.accessTokenURL")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// refresh rate
		json.put("refreshRate", trsDesc.getRefreshRate()); //$NON-NLS-1$
		json.put("baseThreads", trsDesc.getMaxThreadsBase()); //$NON-NLS-1$
		json.put("changelogThreads", trsDesc.getMaxThreadsChangeLog()); //$NON-NLS-1$
		json.put("continueAfterSkipped", trsDesc.continueWithUpdate()); //$NON-NLS-1$

		// a missing state (new index) is displayed as not paused
		boolean isPausedState = (trsState != null && trsState.isPaused()); 
		json.put("isPaused", isPausedState); //$NON-NLS-1$

		Map<String,String> retryParams = trsDesc.getRetryParams();

		JSONObject retry = new JSONObject();
		// Each value is taken as stored; a key missing from the retry params yields null.
		retry.put("numberOfRetries", retryParams.get("numberOfRetries")); //$NON-NLS-1$ //$NON-NLS-2$
		retry.put("intervalMultiplier", retryParams.get("intervalMultiplier")); //$NON-NLS-1$ //$NON-NLS-2$
		retry.put("intervalThreshold", retryParams.get("intervalThreshold")); //$NON-NLS-1$ //$NON-NLS-2$

		json.put("retryParams", retry); //$NON-NLS-1$

		// Set the reindex/remove in progress or scheduled flags if needed.
		IOperation requestedOp = trsDesc.getRequestedOperation();
		// With no state (a new index) there is no latest operation, so a requested operation
		// counts as not yet started.
		IOperationStatus latestOp = trsState == null ? null : trsState.getLatestOperation();
		// The requested operation shows as in progress when it has no scheduled time and either
		// nothing has run yet, the latest operation has a different id, or that same operation is
		// still SCHEDULED or IN_PROGRESS. It shows as scheduled when it has a time and has not
		// started (no latest op, a different id, or still SCHEDULED). The bare "else;" lines close
		// the inner if so that "else if (REMOVE)" binds to the type check; removing them would
		// change the pairing.
		if (requestedOp != null){
			IOperation.OpType type = requestedOp.getType();
			Long schedule = requestedOp.getScheduledTime();

			// Set the reindex state
			if (type == IOperation.OpType.REINDEX)
				if (schedule == null && (latestOp == null || !latestOp.getUniqueId().equals( requestedOp.getUniqueId()) ||
						latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS))
					json.put("reindexInProgress", true); //$NON-NLS-1$
				else if (schedule != null && (latestOp == null || !latestOp.getUniqueId().equals( requestedOp.getUniqueId()) ||
						latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED))
					json.put("reindexScheduled", schedule); //$NON-NLS-1$
				else;
			else if (type == IOperation.OpType.REMOVE)
				if (schedule == null && (latestOp == null || !latestOp.getUniqueId().equals( requestedOp.getUniqueId()) ||
						latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED || latestOp.getStatus() == IOperationStatus.OpStatus.IN_PROGRESS))
					json.put("removeInProgress", true); //$NON-NLS-1$
				else if (schedule != null && (latestOp == null || !latestOp.getUniqueId().equals( requestedOp.getUniqueId()) ||
						latestOp.getStatus() == IOperationStatus.OpStatus.SCHEDULED))
					json.put("removeScheduled", schedule); //$NON-NLS-1$
				else;

		}
		
		// add a list of nodes
		Map<String,INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
		String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

		JSONArray nodesArray = new JSONArray();
		for ( String nodeId : nodeIds ) {
			JSONObject nodeObj = new JSONObject();

			nodeObj.put("id", nodeId); //$NON-NLS-1$
			// Node ids come from the same map, so every id has an entry here.
			nodeObj.put("name", nodes.get(nodeId).getName()); //$NON-NLS-1$

			nodesArray.add(nodeObj);

		}

		json.put("nodes", nodesArray); //$NON-NLS-1$

		FileConfiguration fileConfig = (FileConfiguration) sc.getAttribute("lqe.fileconfig"); //$NON-NLS-1$
		// Both a missing file configuration and a missing key fall back to a minimum of 60.
		Long minRefreshRate = (fileConfig == null) ? 60L : fileConfig.getLong("lqe.minimum.trs.refresh.rate", 60L); //$NON-NLS-1$
		json.put("minRefreshRate", minRefreshRate); //$NON-NLS-1$
		
		return json;
	}

	/**
	 * Returns the backup metric with the largest endTime across all nodes, or an empty object.
	 */
	public static final JSONObject getLatestBackupMetrics(IHealthMetricsKV metricskv) {
		
		// get latest backup metrics (for any node)
		LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
		// The "%" value for nodeId is used to fetch backup metrics for any node, per the comment
		// above.
		params.put("nodeId", "%");              //$NON-NLS-1$ //$NON-NLS-2$
		
		LinkedHashMap<String,Object> backupMetrics = metricskv.getMetrics(HealthMetricType.backup, params);
		// Only entries with endTime above 0 can be chosen, and a tie keeps the first entry seen.
		// With no usable entry an empty JSON object is returned.
		long latest = 0;
		
		JSONObject latestJson = new JSONObject();
		
		for(String key: backupMetrics.keySet()) {
			
			try {
				// A malformed metric entry is logged and skipped rather than failing the whole
				// lookup.
				JSONObject metricJson = new JSONObject((String) backupMetrics.get(key));
				long time = (Long) metricJson.get("endTime"); //$NON-NLS-1$
				if(time > latest) {
					latest = time;
					latestJson = metricJson;
				}
			} catch(JSONException e) {
				logger.error(Messages.getServerString("Web.backupMetrics"), e); //$NON-NLS-1$
			}
			
		}
		
		return latestJson;
		
	}
	
	/**
	 * Returns the change log metrics stored for this data source URL and label, in reverse of the
	 * stored order.
	 */
	public static final JSONArray getRawChangeLogMetrics(String trsUrl, String trsLabel, IHealthMetricsKV metricskv) {
		JSONArray json = new JSONArray();
		
		LinkedHashMap<String,String> changeLogParams = new LinkedHashMap<String,String>();
		changeLogParams.put("datasource", trsUrl);              //$NON-NLS-1$
		changeLogParams.put("datasource_label", trsLabel);      //$NON-NLS-1$

		LinkedHashMap<String,Object> changeLogMetrics = metricskv.getMetrics(HealthMetricType.changelog, changeLogParams);
		
		// reverse the metric list
		List<Object> metricsList = new ArrayList<Object>(changeLogMetrics.values());
		// The map keeps the order returned by getMetrics, and the result lists the entries in the
		// opposite order.
		Collections.reverse(metricsList);
		
		for(Object metric: metricsList) {
			try {
				// Unparsable entries are logged and left out, so the array can be shorter than the
				// stored metrics.
				json.add(new JSONObject((String) metric));
			} catch(JSONException e) {
				logger.error(Messages.getServerString("Web.changeLogMetrics"), e); //$NON-NLS-1$
			}
		}
		
		return json;
	}
	
	/**
	 * Return a JSONArray of status for all datasources on all nodes
	 */
	public static final JSONArray getDataSourcesStatus(HttpServletRequest req, List<KeyValuePair> trsConfigKvps, List<KeyValuePair> trsStateKvps, Integer timezoneOffset) throws JSONException, IOException {
		ServletContext sc = req.getServletContext();
		IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,StoreIdFactory.Config);
		IKeyValueStore<StateStoreId> lqeStateStore = SCUtil.lookupStoreByName(sc,StoreIdFactory.State);
		IKeyValueStore<StateErrorStoreId> lqeStateErrorStore = SCUtil.lookupStoreByName(sc,StoreIdFactory.StateError);
		
		// build a map from trsUrl to data source config
		
		final Map<String,TrsConfig> trsConfigs = new HashMap<String,TrsConfig>();
		Map<String,Map<String,ITrsState>> trsStates = new HashMap<String,Map<String,ITrsState>>();

		for (KeyValuePair kvp : trsConfigKvps) {
			// If two config keys yield the same TRS URL, the later pair replaces the earlier one.
			trsConfigs.put( TrsConfigKey.fromKey(kvp.key).getTrsUrl(), new TrsConfig(kvp.value) );
		}
		logger.trace("Finished deserializing trs descriptions"); //$NON-NLS-1$

		// build a map from nodeId to node
		Map<String,INode> nodes = NodeUtil.getNodesFromStorage(lqeConfigStore);
		logger.trace("Finished loading nodes from store"); //$NON-NLS-1$

		for (KeyValuePair kvp : trsStateKvps) {
			TrsStateCoreKey stateKey = TrsStateCoreKey.fromKey(kvp.key);
			String trsUrl = stateKey.getTrsUrl();
			String nodeId = stateKey.getNodeId();

			// States are grouped first by TRS URL, then by node id; a repeated (URL, node) key
			// keeps the last value.
			if (!trsStates.containsKey(trsUrl)) {
				trsStates.put(trsUrl, new HashMap<String, ITrsState>());
			} 
			trsStates.get(trsUrl).put(nodeId, new TrsState(nodeId,trsUrl,new TrsStateCore(kvp.value),lqeStateStore,lqeStateErrorStore, true));
		}
		logger.trace("Finished deserializing trs states"); //$NON-NLS-1$

		// save the node ids for easy iteration of the nodes later
		String[] trsUrls = trsConfigs.keySet().toArray(new String[trsConfigs.size()]);
		String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);

		// Data sources are listed by label using String.compareTo, so the order is case-sensitive
		// ("Zeta" sorts before "alpha").
		Arrays.sort(trsUrls, new Comparator<String>() {

			@Override
			public int compare(String o1, String o2) {
				return trsConfigs.get(o1).getLabel().compareTo(trsConfigs.get(o2).getLabel());
			}

		});
		logger.trace("Finished sorting"); //$NON-NLS-1$


		// build json results.  this is an array of source urls
		// each entry has a url, label, and nodes sub-array
		// the nodes sub-array has the status of each node plus nodeId and nodeName
		JSONArray dsStatus= new JSONArray();
		INodeStatusProvider nsp = (INodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$
		for (String trsUrl : trsUrls) {
			TrsConfig trsConfig = trsConfigs.get(trsUrl);
			JSONObject dsJson = new JSONObject();

			dsJson.put("url", trsUrl); //$NON-NLS-1$
			dsJson.put("label", trsConfig.getLabel()); //$NON-NLS-1$

			JSONArray allStatusJson = new JSONArray();
			// No state at all for this URL leaves curStates null, so every node is given a null
			// state.
			Map<String, ITrsState> curStates = trsStates.get(trsUrl);
			// Every data source gets one entry per node in sorted node order, even where that node
			// has no state for it; the state is then null.
			for (String nodeId : nodeIds) {
				ITrsState state = curStates == null ? null : curStates.get(nodeId);
				// The request locales and the given timezone offset decide the language and time
				// shown in each status.
				IDataSourceStatus status = getDataSourceStatus(nsp, nodeId, lqeConfigStore, trsConfig, state,req.getContextPath(),EnumerationUtils.toList(req.getLocales()), timezoneOffset);
				JSONObject nodeStatusJson = DataSourceStatus.toJson(status);
				nodeStatusJson.put("nodeId", nodeId); //$NON-NLS-1$
				// Node ids come from the same map that supplies the names, so the lookup finds
				// each node.
				nodeStatusJson.put("nodeName", nodes.get(nodeId).getName()); //$NON-NLS-1$
				allStatusJson.add(nodeStatusJson);
			}

			dsJson.put("nodes", allStatusJson); //$NON-NLS-1$
			dsStatus.add(dsJson);
			logger.trace(new StringBuilder("Finished creating json for ").append(trsUrl).toString()); //$NON-NLS-1$
		}
		logger.trace("Finished creating json"); //$NON-NLS-1$
		return dsStatus;
	}
	
	/**
	 * Get the current status for a given node/datasource pairing
	 */
	public static IDataSourceStatus getDataSourceStatus(
			INodeStatusProvider nsp, String nodeId,
			IKeyValueStore<ConfigStoreId> lqeConfigStore,
			TrsConfig trsConfig, ITrsState state, String rootUrl,
			List<Locale> locales, Integer timezoneOffset) throws IOException {
		IDataSourceStatus status;
		
		// Order matters: a node that is not alive is reported offline first, then backup wins over
		// compaction, and only an idle live node gets the indexer status.
		if(nsp.isAlive(nodeId)) {
			
			if(BackupUtil.isBackupRunningOnNode(lqeConfigStore, nodeId, false)) {
				status = new BackupNodeStatus(locales);
			} else if(CompactionWebUtil.isCompactionRunningOnNode(lqeConfigStore, nodeId, false)) {
				status = new CompactionNodeStatus(locales);
			} else {
				status = IndexerUtil.getStatus(new TrsDescription(nodeId, trsConfig), state, true, rootUrl, locales, timezoneOffset, nodeId);
			}
			
		} else {
			status = new OfflineNodeStatus(nsp.getLastHeartbeat(nodeId), locales, timezoneOffset);
		}
		return status;
	}
	
	
	/**
	 *  Answers whether there is an in-progress op of any of the given types
	 *  
	 * @param trsStateKvps
	 * @param opType
	 * @return
	 */
	public static boolean isOpInProgress( List<KeyValuePair> trsStateKvps, IOperation.OpType... opType) {

		// convert array to List for easy contains
		final List<IOperation.OpType> opTypeList = Arrays.asList(opType); 

		// Returns true on the first state whose latest operation is IN_PROGRESS with a listed
		// type; with no types given it is always false. States that fail to parse are skipped,
		// logged only at debug level.
		for (KeyValuePair kvp : trsStateKvps) {
			try {
				TrsStateCore stateCore = new TrsStateCore(kvp.value);
				IOperationStatus opStatus = stateCore.getLatestOperation();
				if (IOperationStatus.OpStatus.IN_PROGRESS.equals(opStatus.getStatus()) && opTypeList.contains(opStatus.getType()) ) {
					return true;
				}
			} catch (JSONException e) {
				logger.debug(MessageFormat.format("Error loading data source state with key {0}", kvp.key), e);
			}						
		}

		return false;
	}

	/**
	 * Test a connection to the data source to see whether we can connect
	 * to it and then parse its TRS.
	 *
	 * @param dataSourceUrl
	 * @throws IOException 
	 * @throws FetchException
	 * @throws InvalidTRSException
	 */
	public static void testDataSourceConnection(String dataSourceUrl, HttpClient httpClient, IHttpContextFactory httpContextFactory) throws IOException, InvalidTRSException, FetchException {
		TRSFactory trsFactory = new TRSFactory(httpClient);

		ITaskController taskController = new TaskController();
		// This advisor returns null retry params for every error.
		IRetryOnErrorAdvisor retryAdvisor = new IRetryOnErrorAdvisor() {
			@Override
			public IRetryParams getRetryParams(Throwable e) { return null; }
		};
		try { 
            // The URL is trimmed before checking, and new URL only checks its form; the real check
            // is the TRS fetch and parse below.
            String url = dataSourceUrl.trim();
            //just test if URL is well formed, else throw malformed exception
            new URL(url);
            String trsUrl = url;
			// A fresh counter starting at 0 is used for each test, so nothing is shared with
			// running indexers.
			trsFactory.create(trsUrl, httpContextFactory, taskController, retryAdvisor, new AtomicLong(0));
		} catch(TaskAbortedException e) {
			// Abort, interrupt and malformed URL are all rethrown as IOException, so callers
			// handle them like connection failures.
			throw new IOException(e);
		} catch (InterruptedException e) {
			throw new IOException(e);
		} catch (MalformedURLException e) {
			throw new IOException(e);
		}
	}

	// Internal reference object for nodes that are currently offline
	public final static class OfflineNodeStatus implements IDataSourceStatus {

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
			return "warnings"; //$NON-NLS-1$
		}

		@Override
		public String getTitle() {
			return Messages.getClientString("DataSourceUtil.nodeOffline",Collections.enumeration(locales)); //$NON-NLS-1$
		}

		@Override
		public String getDetails() {
			// Details need the heartbeat, the offset and at least one locale; the first locale
			// formats the date. If any is missing, an empty string is returned.
			if(lastHeartbeat != null && timezoneOffset != null && locales != null && locales.size() > 0) {
				return MessageFormat.format(Messages.getClientString("DataSourceUtil.lastOnline", Collections.enumeration(locales)), DateUtil.getDisplayDateTime(lastHeartbeat.getTime(), locales.get(0), timezoneOffset)); //$NON-NLS-1$
			} else {
				// if locale information is missing, we can't display properly
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public List<String> getRequiredActions() {
			return Collections.singletonList("RESTART_REMOVE_NODE"); //$NON-NLS-1$
		}

	}
	
	// Internal reference object for nodes that are undergoing backup
	public final static class BackupNodeStatus implements IDataSourceStatus {

		private final List<Locale> locales;

		public BackupNodeStatus(List<Locale> locales) {
			this.locales = locales;
		}

		@Override
		public String getStatus() {
			return "backup"; //$NON-NLS-1$
		}

		@Override
		public String getTitle() {
			return Messages.getClientString("DataSourceUtil.nodeBackup",Collections.enumeration(locales)); //$NON-NLS-1$
		}

		@Override
		public String getDetails() {
			return Messages.getClientString("DataSourceUtil.nodeBackupDetails", Collections.enumeration(locales)); //$NON-NLS-1$
		}

		@Override
		public List<String> getRequiredActions() {
			return Collections.emptyList();
		}

	}
	
	// Internal reference object for nodes that are undergoing compaction
	public final static class CompactionNodeStatus implements IDataSourceStatus {

		private final List<Locale> locales;

		public CompactionNodeStatus(List<Locale> locales) {
			this.locales = locales;
		}

		@Override
		public String getStatus() {
			return "compaction"; //$NON-NLS-1$
		}

		@Override
		public String getTitle() {
			return Messages.getClientString("DataSourceUtil.nodeCompaction",Collections.enumeration(locales)); //$NON-NLS-1$
		}

		@Override
		public String getDetails() {
			return Messages.getClientString("DataSourceUtil.nodeCompactionDetails", Collections.enumeration(locales)); //$NON-NLS-1$
		}

		@Override
		public List<String> getRequiredActions() {
			return Collections.emptyList();
		}

	}

}
