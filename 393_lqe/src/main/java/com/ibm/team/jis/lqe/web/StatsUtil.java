/*
 * Builds the statistics shown on admin pages. One part turns DatasetMetrics counters into
 * localized summary strings. The other part builds JSON from three sources: health metric entries
 * read through IHealthMetricsKV, running-query entries in the temp store, and blocked-query
 * entries in the config store. Stores come from the ServletContext through SCUtil, and node names
 * are resolved from the config reader through NodeUtil. The public getMetrics calls the private
 * helpers and puts each result into one object, under a key name the caller supplies. Stored
 * values are JSON strings or bytes; each is parsed into a JSONObject and then gets fields such as
 * nodeId and nodeName.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetrics;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.id.TempStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.jis.lqe.config.pojo.BlockedQueryKey;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.config.pojo.RunningQueryKey;
import com.ibm.team.jis.lqe.health.metrics.AllHealthMetricsKVReader;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.rest.RestUtils;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Holds only static helpers and keeps no state between calls.
 */
public class StatsUtil {
	private static final Log logger = LogFactory.getLog(StatsUtil.class);
	
	/**
	 * MessageFormat fills the positional placeholders of the localized pattern with the arguments
	 * in order: active readers first, then active writers.
	 */
	public static String getActiveTxnSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.txnActive.format", request), //$NON-NLS-1$
				dsm.getActiveReaders(), dsm.getActiveWriters());
	}

	public static String getCompletedTxnSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.txnCompleted.format", request), //$NON-NLS-1$
				dsm.getFinishedReaders(), dsm.getCommittedWriters(), dsm.getAbortedWriters());
	}

	/**
	 * The second argument is committed writers minus queued commits. For example, 10 committed and
	 * 3 queued gives the arguments 3 and 7.
	 */
	public static String getWritebackSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.txnWriteback.format", request), //$NON-NLS-1$
				dsm.getQueuedCommits(), (dsm.getCommittedWriters() - dsm.getQueuedCommits()));
	}

	/**
	 * The pending flag is passed as 1 or 0 so the pattern can show it as a count next to the other
	 * suspension counters.
	 */
	public static String getSuspendedTxnSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.txnSuspensions.format", request), //$NON-NLS-1$
				dsm.isSuspensionPending() ? 1 : 0, dsm.getSuspensionCompletions(), dsm.getSuspensionTimeouts(),
				dsm.getSuspensionErrors());
	}

	public static String getOverloadSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.txnOverloads.format", request), //$NON-NLS-1$
				dsm.getHeapSuspensions(), dsm.getStackSuspensions());
	}

	public static String getQueryExecutionSummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.queryExecutions.format", request), //$NON-NLS-1$
				dsm.getQueryCount(), dsm.getQueryFailureCount());
	}

	public static String getConcurrentQuerySummary(DatasetMetrics dsm, HttpServletRequest request)
	{
		return MessageFormat.format(
				Messages.getClientString("web.pages.admin.stats.dataset.concurrentQueries.format", request), //$NON-NLS-1$
				dsm.getConcurrentQueries(), dsm.getMaxConcurrentQueries());
	}

	/**
	 * Reads the IHealthMetricsKV from the servlet attribute instead of building a reader over the
	 * metrics store. It returns an empty object when no metric matches or when an IOException is
	 * logged.
	 */
	public static JSONObject getQueryDetail(ServletContext sc, String queryId) throws JSONException {
		JSONObject result = new JSONObject();

		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil
		        .lookupReaderByName(sc, StoreIdFactory.Config);

		IHealthMetricsKV metricskv = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$

		try {
			// Turns the incoming id back into a storage key. The list builders below publish
			// storage keys through LQEUtil.encode as queryExecutionId.
			String akey = LQEUtil.decode(queryId);
			// If the key's type segment names no HealthMetricType constant, valueOf throws
			// IllegalArgumentException, which this catch clause does not handle.
			HealthMetricType type = HealthMetricType.valueOf(StorageKeyFactory
			        .getTypeFromKey(akey));
			LinkedHashMap<String, String> params = StorageKeyFactory
			        .rebuildParams(akey);
			Map<String, Object> metric = metricskv.getMetrics(type, params);
			// No metric for this type and these parameters gives an empty JSON object.
			if (metric.size() == 0) {
				return result;
			}

			String deserialized = (String) metric.get(akey);
			JSONObject json = new JSONObject(deserialized);
			String nodeId = StorageKeyFactory.getParamFromKey(akey, "nodeId"); //$NON-NLS-1$
			json.put("nodeId", nodeId); //$NON-NLS-1$
			// The node id is taken from the key's parameters, not from the stored JSON, and the
			// name is looked up separately.
			json.put("nodeName", NodeUtil.getNodeName(lqeConfigReader, nodeId)); //$NON-NLS-1$
			result = json;
		} catch (IOException io) {
			logger.error(Messages.getServerString("Web.queryMetrics"), io); //$NON-NLS-1$
		}

		return result;

	}

	/**
	 * Each name argument becomes the key of one section in the returned object. Only the query
	 * metrics section is capped by the configured limit; the other sections return whatever their
	 * lookups find.
	 */
	public static JSONObject getMetrics(ServletContext sc, String queryMetricsName, String runningMetricsName, String ldapGroupSynchMetricsName, String aclFetcherStatusMetricName, String blockedQueriesName) throws JSONException, IOException
	{
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		
		IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);

		IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
    	// The configured value is unboxed from Integer and sets how many query metric entries are
    	// requested and returned.
    	int metricLimit = (Integer) appConfig.get(IAppConfig.LQE_METRICS_MAX_QUERY_METRIC_COUNT);
    	
    	JSONArray queryMetrics = getMetrics(lqeConfigReader, metricskv, HealthMetricType.query, metricLimit);
    	
		// The provider comes from the servlet attribute and supplies the liveness flag for each
		// running query.
		NodeStatusProvider nodeStatusProvider = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider");
		JSONArray runningMetrics = getRunningMetrics(SCUtil.lookupReaderByName(sc, StoreIdFactory.Temp), lqeConfigReader, nodeStatusProvider);
		
		JSONObject statsJson = new JSONObject();
		statsJson.put(queryMetricsName, queryMetrics);
		statsJson.put(runningMetricsName, runningMetrics);
		statsJson.put(blockedQueriesName, getBlockedQueries(sc));
		statsJson.put(ldapGroupSynchMetricsName, getLdapGroupSynchMetrics(sc));
		statsJson.put(aclFetcherStatusMetricName, getAclFetcherStatus(sc));
		
		return statsJson;
	}

	/**
	 * Returns at most one load entry per node id, in the order given by getSortedNodeIds. A node
	 * with no load metric is left out, and alive stays false when the liveness check throws.
	 */
	public static final JSONArray getLoadStatus(ServletContext sc) throws JSONException {
		IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
		IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		
		IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);
		Map<String, INode> nodes = NodeUtil.getNodes(lqeConfigReader);
		String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
        LinkedHashMap<String, Object> loadMetrics = metricskv.getMetrics(HealthMetricType.load, null);

        INodeStatusProvider nsp = (INodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$
        JSONArray loadStatus = new JSONArray();
        // Records the node ids already emitted, so a repeated id in nodeIds cannot add a second
        // entry.
        Set<String> nodeMap = new HashSet<String>();
        
        // Scans every load metric key for each node, so the work grows as nodes times metrics.
        for (String nodeId : nodeIds) {
        	boolean alive = false;
        	try {
                alive = nsp.isAlive(nodeId);
            } catch (IOException e) {
                logger.error(e);
            }

        	// The first matching key in the map's iteration order wins; the break then stops the
        	// scan for this node.
        	for (String key : loadMetrics.keySet()) {
        		String metricNodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
        		if (nodeId.equals(metricNodeId) && !nodeMap.contains(nodeId)) {
        			nodeMap.add(metricNodeId);
        			String deserialized = (String) loadMetrics.get(key);            			
        			JSONObject metric = new JSONObject(deserialized);
        			metric.put("nodeId", metricNodeId);
                	metric.put("nodeName", nodes.get(metricNodeId).getName());
                	metric.put("alive", alive);
        			loadStatus.add(metric);
        			break;
        		}
        	}
        } 

        return loadStatus;
	}

	/**
	 * Asks for a single aclFetcherStatus metric with limit 1. If there is none, or the stored JSON
	 * has no status field, it reports success with both times set to now.
	 */
	@SuppressWarnings("unchecked")
	private static JSONObject getAclFetcherStatus(ServletContext sc) throws JSONException {
		IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);
		LinkedHashMap<String, Object> metrics = metricskv.getMetrics(HealthMetricType.aclFetcherStatus, null, 1);
		
		JSONObject entity = null;
		
		if (metrics.size() == 0) {
			entity = new JSONObject();
		} else {
			entity = new JSONObject((String) metrics.values().iterator().next());
		}
		if (!entity.containsKey("status")) {
			entity.put("status", "success");
			// Each time comes from its own clock read, so the start and end times can differ by a
			// millisecond.
			entity.put("updateStartTime", System.currentTimeMillis());
			entity.put("updateEndTime", System.currentTimeMillis());
		}
		
		return entity;
	}
	
    /**
     * Returns at most metricLimit entries. The loop runs to the limit but reads only indexes that
     * exist. For example, a limit of 50 with 12 keys yields 12 objects.
     */
    @SuppressWarnings("unchecked")
    private static JSONArray getMetrics(
			IKVStoreReader<ConfigStoreId> lqeConfigReader,
			IHealthMetricsKV metricskv, HealthMetricType metricType, int metricLimit)
			throws JSONException {
    	JSONArray json = new JSONArray();

        LinkedHashMap<String, Object> queryMetrics = metricskv.getMetrics(metricType, null, metricLimit);
        String[] metricKeys = queryMetrics.keySet().toArray(
                new String[queryMetrics.size()]);
        
        // Read once, so all elapsed times in one call are measured from the same instant.
        long currentTimeMillis = System.currentTimeMillis();
        for (int i = 0; i < metricLimit; i++) {
            if (i < metricKeys.length) {
                String key = metricKeys[i];
                try {
                    String deserialized = (String) queryMetrics.get(key);
                    JSONObject metric = new JSONObject(deserialized);
                    metric.put("queryExecutionId", LQEUtil.encode(key)); //$NON-NLS-1$
                    String nodeId = StorageKeyFactory.getParamFromKey(key, "nodeId"); //$NON-NLS-1$
                    metric.put("nodeId", nodeId); //$NON-NLS-1$
                    metric.put("nodeName", NodeUtil.getNodeName(lqeConfigReader, nodeId)); //$NON-NLS-1$
                    
                    if (metricType.equals(HealthMetricType.runningquery)) {
                    	String uuid = StorageKeyFactory.getParamFromKey(key, "queryUuid"); //$NON-NLS-1$
                    	metric.put("uuid", uuid); //$NON-NLS-1$
                    	// For running queries this requires the stored JSON to hold startTime as a
                    	// Long.
                    	metric.put("elapsedTime", currentTimeMillis - ((Long)metric.get("startTime")).longValue());
                    }
                    json.add(metric);
                } catch (IOException io) {
                    logger.error(Messages.getServerString("Web.queryMetrics"), io); //$NON-NLS-1$
                }
            }
        }
		return json;
	}
    
    /**
     * Lists every temp-store entry that matches a RunningQueryKey whose two parts are both "%".
     * Each value is parsed as JSON and given node, liveness, hash, elapsed-time and encoded-id
     * fields. Unlike getLoadStatus, an IOException from isAlive is passed to the caller.
     */
    @SuppressWarnings("unchecked")
	private static JSONArray getRunningMetrics(
			IKVStoreReader<TempStoreId> lqeTempReader,
			IKVStoreReader<ConfigStoreId> lqeConfigReader, NodeStatusProvider nodeStatusProvider)
			throws JSONException, IOException {
    	JSONArray arr = new JSONArray();
    	// The key built from "%" for both parts is used as the search pattern passed to find.
    	List<KeyValuePair> kvps = lqeTempReader.find(new RunningQueryKey("%", "%").toString());
    	long now =  System.currentTimeMillis();
    	for (KeyValuePair kvp : kvps) {
    		RunningQueryKey key = RunningQueryKey.fromKey(kvp.key);
    		JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
    	
    		json.put("nodeId", key.getNodeId());
    		json.put("nodeName", NodeUtil.getNodeName(lqeConfigReader, key.getNodeId()));
    		json.put("nodeAlive", nodeStatusProvider.isAlive(key.getNodeId()));
    		String q = json.optString("query");
    		if (q != null) {
    			// The query text's String.hashCode is stored as a decimal string, which gives a
    			// short value for matching equal queries.
    			json.put("queryHash", Integer.toString(q.hashCode()));
    		}
    		Long startTime = (Long)json.get("startTime");
    		if (startTime != null) {
    			// Elapsed time is now minus startTime in milliseconds. For example, a start 1500
    			// ms before now gives 1500.
    			json.put("elapsedTime",  now - startTime);
    		} 
    		
    		// Encodes the full temp-store key in the same way as queryExecutionId in the metric
    		// lists.
    		json.put("queryExecutionId", LQEUtil.encode(kvp.key)); //$NON-NLS-1$
    		arr.add(json);
    	}
    	return arr;
	}
    
    /**
     * Parses every graphupdates metric value into its own object, in the map's iteration order,
     * using the servlet-attribute metrics reader.
     */
    @SuppressWarnings("unchecked")
	public static JSONArray getTdbMetrics(ServletContext sc) throws JSONException{
    	JSONArray json = new JSONArray();

    	IHealthMetricsKV metricskv = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$
    	LinkedHashMap<String, Object> tdbMetrics = metricskv.getMetrics(HealthMetricType.graphupdates, null);
    	for (String key : tdbMetrics.keySet()) {
    		json.add(new JSONObject((String) tdbMetrics.get(key)));
    	}
    	return json;
    }

	/**
	 * Returns only the first ldapGroupSynch value, parsed as JSON, or an empty object when none is
	 * stored.
	 */
	private static JSONObject getLdapGroupSynchMetrics(ServletContext sc)
			throws JSONException {
		IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
		IHealthMetricsKV metricskv = new AllHealthMetricsKVReader(lqeMetricsStore);
		Collection<Object> metricsObjs = metricskv.getMetrics(HealthMetricType.ldapGroupSynch, null)
				 .values();
		if (metricsObjs.isEmpty())
			 return new JSONObject();
		Object metricsObj = metricsObjs.iterator().next();
		return new JSONObject((String) metricsObj);
	}
    
    /**
     * Lists blocked-query entries from the config store, each with an etag and a query hash added.
     */
    private static JSONArray getBlockedQueries(ServletContext sc) throws JSONException {
    	JSONArray jsonArr = new JSONArray();
    	IKeyValueStore<ConfigStoreId> lqeConfigStore = SCUtil.lookupStoreByName(sc,
                StoreIdFactory.Config);
    	try {
			List<KeyValuePair> kvps = lqeConfigStore.find(new BlockedQueryKey("%").toString(), null, null);
			for (KeyValuePair kvp : kvps) {
				JSONObject json = new JSONObject(new ByteArrayInputStream(kvp.value));
				// The etag is built from the entry's stored version and the JSON content type.
				json.put("etag", RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()));
				String q = json.optString("query");
				if (q != null) {
	    			json.put("queryHash", Integer.toString(q.hashCode()));
				}
				jsonArr.add(json);
			}
		} catch (KeyValueStoreException e) {
			logger.error("", e);
		}
    	return jsonArr;
    }

}
