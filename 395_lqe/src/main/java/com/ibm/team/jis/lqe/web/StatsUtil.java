/*
 * Builds the JSON payloads for an admin status page from three sources: platform MXBeans for JVM,
 * OS and memory data, a JMX proxy for index dataset metrics, and a key-value metrics store reached
 * through servlet context attributes. getStats turns these values into localized name/value pairs
 * through createStat, and the get*Summary helpers format dataset counters with localized patterns.
 * getMetrics, getLoadStatus, getQueryDetail and getTdbMetrics read metric values stored as JSON
 * strings, parse them, and add node ids, node names, liveness or elapsed time. Every method is
 * static, and stores and providers are looked up again on each call.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.integration.lqe.lib.dataset.DatasetMetrics;
import com.ibm.team.integration.lqe.lib.dataset.DatasetMetricsMXBean;
import com.ibm.team.integration.lqe.lib.dataset.IQueryProvider;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.INodeStatusProvider;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.metrics.AllMetricsKVReader;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Utility class for JIS status page
 *
 */
public class StatsUtil {
    /**
     * Records IOExceptions raised while reading stored metrics or checking node liveness; those
     * failures are logged and never reach the caller.
     */
    private static final Log logger = LogFactory.getLog(StatsUtil.class);

    /**
     * Returns an object holding a "system" array and an "index" array, where each entry comes from
     * createStat; labels and date formats follow the request's locale, and "index" is empty when
     * the dataset metrics cannot be read.
     */
    public static JSONObject getStats(final HttpServletRequest request) throws JSONException {
        JSONObject json = new JSONObject();
        final MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        final RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
        // Uptime is read once, in milliseconds, so the day, hour and minute parts below all come
        // from the same value.
        final long uptime = runtimeBean.getUptime();
        
        final MemoryUsage heapMemUsage = memBean.getHeapMemoryUsage();
        final MemoryUsage nonheapMemUsage = memBean.getNonHeapMemoryUsage();
        
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        DatasetMetrics indexDsMetrics = null;
        // On any UndeclaredThrowableException from the proxy call, indexDsMetrics stays null, and
        // that null is what skips the whole index section below.
        try {
            DatasetMetricsMXBean indexDsMetricsBean = JMX.newMXBeanProxy(mbs, Constants.ONAME_INDEX_DATASET_METRICS, DatasetMetricsMXBean.class);
            indexDsMetrics = indexDsMetricsBean.getDatasetMetrics();
        } catch(UndeclaredThrowableException e) {
            // Ignore exception. It means the MBean has not been registered
        }

        // Joins the JVM input arguments with single spaces; a space is added only once the builder
        // already holds an earlier argument, so there is no leading or trailing space.
        StringBuilder jvmArgs = new StringBuilder();
        for(String arg : runtimeBean.getInputArguments()) {
            if(jvmArgs.length() > 0)
                jvmArgs.append(" ");
            jvmArgs.append(arg);
        }
        
        JSONArray systemStats = new JSONArray();
        // The JVM start time uses the FULL date and FULL time styles of the request locale.
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.startTime", request), //$NON-NLS-1$
                DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, request.getLocale()).format(new Date(runtimeBean.getStartTime()))));
        // Whole days, leftover hours and leftover minutes; for example, an uptime of 90,061,000 ms
        // gives 90061000/86400000 = 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute, and seconds
        // are dropped.
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.uptime", request), //$NON-NLS-1$
                MessageFormat.format(Messages.getClientString("web.pages.admin.stats.uptimeValue", request), //$NON-NLS-1$
                (uptime / 86400000), (uptime / 3600000) % 24, (uptime / 60000) % 60)));
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.name", request), osBean.getName())); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.version", request), osBean.getVersion())); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.architecture", request), osBean.getArch())); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.processors", request), Integer.valueOf(osBean.getAvailableProcessors()))); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.vendor", request), runtimeBean.getVmVendor())); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.name", request), runtimeBean.getVmName())); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.version", request), System.getProperty("java.version"))); //$NON-NLS-1$ //$NON-NLS-2$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.details", request), System.getProperty("java.vm.info"))); //$NON-NLS-1$ //$NON-NLS-2$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.arguments", request), jvmArgs.toString())); //$NON-NLS-1$
        // Each memory row shows heap / non-heap, divided by 0x100000 (1,048,576) with integer
        // truncation, so 536,870,912 bytes shows as 512; a max of -1 (undefined) also shows as 0
        // after the division.
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.maximumMemory", request), //$NON-NLS-1$ 
            MessageFormat.format("{0} MiB / {1} MiB", new Object[] {Long.valueOf(heapMemUsage.getMax() / 0x100000L), Long.valueOf(nonheapMemUsage.getMax() / 0x100000L)})));  //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.committedMemory", request), //$NON-NLS-1$ 
            MessageFormat.format("{0} MiB / {1} MiB", new Object[] {Long.valueOf(heapMemUsage.getCommitted() / 0x100000L), Long.valueOf(nonheapMemUsage.getCommitted() / 0x100000L)}))); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.usedMemory", request), //$NON-NLS-1$ 
            MessageFormat.format("{0} MiB / {1} MiB", new Object[] {Long.valueOf(heapMemUsage.getUsed() / 0x100000L), Long.valueOf(nonheapMemUsage.getUsed() / 0x100000L)}))); //$NON-NLS-1$
        systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.initialMemory", request), //$NON-NLS-1$ 
            MessageFormat.format("{0} MiB / {1} MiB", new Object[] {Long.valueOf(heapMemUsage.getInit() / 0x100000L), Long.valueOf(nonheapMemUsage.getInit() / 0x100000L)}))); //$NON-NLS-1$
        json.put("system", systemStats); //$NON-NLS-1$
        
        JSONArray indexStats = new JSONArray();
        // Every index row depends on the metrics snapshot obtained above; a dataset that cannot be
        // reached leaves the array empty rather than filled with placeholders.
        if(indexDsMetrics != null) {
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.location", request), indexDsMetrics.getLocation())); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.version", request), indexDsMetrics.getVersion())); //$NON-NLS-1$
            // The file-system size is converted to whole MiB in the same truncating way as the
            // memory rows.
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.fsSize", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} MiB", Long.valueOf(indexDsMetrics.getFsSize() / 0x100000L)))); //$NON-NLS-1$
            // Each timing row is "average / standard deviation" in milliseconds, in the order the
            // two getters are passed.
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.writeWaitTime", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} ms / {1} ms", Long.valueOf(indexDsMetrics.getWriteWaitTimeAvg()), Long.valueOf(indexDsMetrics.getWriteWaitTimeStdDev())))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.writeTime", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} ms / {1} ms", Long.valueOf(indexDsMetrics.getWriteTimeAvg()), Long.valueOf(indexDsMetrics.getWriteTimeStdDev())))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.graphProcessingTime", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} ms / {1} ms", Long.valueOf(indexDsMetrics.getGraphProcessingTimeAvg()), Long.valueOf(indexDsMetrics.getGraphProcessingTimeStdDev())))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.syncTime", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} ms / {1} ms", Long.valueOf(indexDsMetrics.getTdbSyncTimeAvg()), Long.valueOf(indexDsMetrics.getTdbSyncTimeStdDev())))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.luceneWriteTime", request),  //$NON-NLS-1$
                    MessageFormat.format("{0} ms / {1} ms", Long.valueOf(indexDsMetrics.getLuceneWriteTimeAvg()), Long.valueOf(indexDsMetrics.getLuceneWriteTimeStdDev())))); //$NON-NLS-1$
            // The transaction, suspension and query rows are built by the public summary helpers
            // below, which other callers can also use with their own DatasetMetrics.
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnActive", request), getActiveTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnCompleted", request), getCompletedTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnWriteback", request), getWritebackSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnSuspensions", request), getSuspendedTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnOverloads", request), getOverloadSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.concurrentQueries", request), getConcurrentQuerySummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.queryExecutions", request), getQueryExecutionSummary(indexDsMetrics, request))); //$NON-NLS-1$
        }
        json.put("index", indexStats); //$NON-NLS-1$
        
        return json;
    }
    
    /**
     * Formats active reader and writer counts as arguments {0} and {1} of the localized pattern.
     */
    public static String getActiveTxnSummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnActive.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getActiveReaders()), Long.valueOf(dsm.getActiveWriters())); 
    }
    
    /**
     * Passes finished readers, committed writers and aborted writers as {0}, {1} and {2}.
     */
    public static String getCompletedTxnSummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnCompleted.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getFinishedReaders()), Long.valueOf(dsm.getCommittedWriters()), Long.valueOf(dsm.getAbortedWriters())); 
    }
    
    /**
     * The second argument is derived as committed writers minus queued commits; for example, 10
     * committed with 3 queued gives 3 and 7.
     */
    public static String getWritebackSummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnWriteback.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getQueuedCommits()), Long.valueOf(dsm.getCommittedWriters() - dsm.getQueuedCommits()) ); 
    }
    
    public static String getSuspendedTxnSummary(DatasetMetrics dsm, HttpServletRequest request) {
        // The pending-suspension flag becomes 1 or 0 so that the pattern receives a number in
        // every argument position, followed by completions, timeouts and errors.
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnSuspensions.format", request),  //$NON-NLS-1$
                Integer.valueOf(dsm.isSuspensionPending() ? 1 : 0), Long.valueOf(dsm.getSuspensionCompletions()), Long.valueOf(dsm.getSuspensionTimeouts()), Long.valueOf(dsm.getSuspensionErrors())); 
    }
    
    /**
     * Heap-triggered and stack-triggered suspension counts, in that order.
     */
    public static String getOverloadSummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnOverloads.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getHeapSuspensions()), Long.valueOf(dsm.getStackSuspensions())); 
    }

    /**
     * Total query count then failure count.
     */
    public static String getQueryExecutionSummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.queryExecutions.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getQueryCount()), Long.valueOf(dsm.getQueryFailureCount())); 
    }

    /**
     * Current concurrent queries then the maximum recorded.
     */
    public static String getConcurrentQuerySummary(DatasetMetrics dsm, HttpServletRequest request) {
        return MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.concurrentQueries.format", request),  //$NON-NLS-1$
                Long.valueOf(dsm.getConcurrentQueries()), Long.valueOf(dsm.getMaxConcurrentQueries())); 
    }
    /**
     * queryId is the encoded storage key that getMetrics publishes as queryExecutionId; it is
     * decoded, then its type and parameters are rebuilt to repeat the store lookup, using the
     * metrics reader held in the "lqe.metrics.kv" context attribute.
     */
    public static JSONObject getQueryDetail(ServletContext sc, String queryId) throws JSONException {
        JSONObject result = new JSONObject() ;
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IMetricsKV metricskv = (IMetricsKV)sc.getAttribute("lqe.metrics.kv");
        try {
            String akey = LQEUtil.decode(queryId) ;
            String type = StorageKeyFactory.getTypeFromKey(akey);
            LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(akey);
            Map<String,Object> metric = metricskv.getMetrics(type, params) ;
            // No matching entry gives an empty JSON object, never null, so callers can always
            // serialize the result.
            if(metric.size() == 0) {
                return result ;
            }
            String deserialized = (String)metric.get(akey);
            JSONObject json = new JSONObject(deserialized) ;
            // The node id comes from the storage key itself, not from the stored JSON, and its
            // display name is resolved from the config store.
            String nodeId = StorageKeyFactory.getParamFromKey(akey, "nodeId") ;
            json.put("nodeId", nodeId); //$NON-NLS-1$
            json.put("nodeName", NodeUtil.getNodeName(lqeConfigReader, nodeId)); //$NON-NLS-1$
            result = json ;
        } catch(IOException io) {
            logger.error(Messages.getServerString("Web.queryMetrics"), io);
        }

        return result ;
    }
    
    /**
     * The four name parameters become the property names of the returned object, so the caller
     * decides the JSON shape; stored query history is capped by the configured maximum query
     * metric count.
     */
    public static JSONObject getMetrics(
            ServletContext sc, String queryMetricsName, String runningMetricsName, String ldapGroupSynchMetricsName, String aclFetcherStatusMetricName) 
    throws JSONException {
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IMetricsKV metricskv = new AllMetricsKVReader(lqeMetricsStore);
        IAppConfig appConfig = ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
        // The same limit bounds both the store read and the loop in the private getMetrics.
        int metricLimit = appConfig.getMaxQueryMetricCount();

        JSONArray queryMetrics = getMetrics(lqeConfigReader, metricskv, "query", metricLimit);

        IQueryProvider queryProvider = (IQueryProvider)sc.getAttribute("lqe.indexDatasetProvider");
        JSONArray runningMetrics = new JSONArray();
        // Running queries come from the index dataset provider rather than the metrics store; each
        // element must be a JSONObject because calculateElapsedTime casts it.
        runningMetrics.addAll(queryProvider.getRunningMetrics());

        calculateElapsedTime(runningMetrics);

        JSONObject statsJson = new JSONObject();
        statsJson.put(queryMetricsName, queryMetrics);
        statsJson.put(runningMetricsName, runningMetrics);
        statsJson.put(ldapGroupSynchMetricsName, getLdapGroupSynchMetrics(sc));
        statsJson.put(aclFetcherStatusMetricName, getAclFetcherStatus(sc));

        return statsJson;
    }

    /**
     * Produces one load entry per node, in sorted node-id order; nodes without a stored "load"
     * metric are left out.
     */
    public final static JSONArray getLoadStatus(ServletContext sc) throws JSONException {
        IKVStoreReader<ConfigStoreId> lqeConfigReader = SCUtil.lookupReaderByName(sc, StoreIdFactory.Config);
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IMetricsKV metricskv = new AllMetricsKVReader(lqeMetricsStore);
        Map<String, INode> nodes = NodeUtil.getNodes(lqeConfigReader);
        final String[] nodeIds = NodeUtil.getSortedNodeIds(nodes);
        final LinkedHashMap<String,Object> loadMetrics = metricskv.getMetrics("load", null);
        final INodeStatusProvider nsp = (INodeStatusProvider)sc.getAttribute("lqe.nodeStatusProvider");
        final JSONArray loadStatus = new JSONArray();
        Set<String> nodeMap = new HashSet<String>() ;
        for (String nodeId : nodeIds) {
            // A liveness check that throws is logged and the node is reported as not alive rather
            // than dropped.
            boolean alive = false;
            try {
                alive = nsp.isAlive(nodeId);
            } catch (IOException e) {
                logger.error(e);
            }

            // Only the first load metric found for each node is used
            for (String key : loadMetrics.keySet()) {
                String metricNodeId = StorageKeyFactory.getParamFromKey(key, "nodeId");
                // The set records nodes already emitted, so a later key for the same node is
                // skipped even though the scan continues.
                if(nodeId.equals(metricNodeId) && !nodeMap.contains(nodeId)) {
                    nodeMap.add(metricNodeId) ;
                    String deserialized = (String)loadMetrics.get(key);
                    final JSONObject metric = new JSONObject(deserialized);
                    metric.put("nodeId", metricNodeId);
                    // metricNodeId equals a key taken from nodes at this point, so the name lookup
                    // finds that node.
                    metric.put("nodeName", nodes.get(metricNodeId).getName());
                    metric.put("alive", alive);
                    loadStatus.add(metric);
                }
            }
        }
        return loadStatus;
    }

    /**
     * Reads at most one "aclFetcherStatus" entry; when there is none, or it has no "status", it
     * reports "success" with start and end times set to the current time.
     */
    private static JSONObject getAclFetcherStatus(ServletContext sc) throws JSONException {
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IMetricsKV metricskv = new AllMetricsKVReader(lqeMetricsStore);
        LinkedHashMap<String,Object> metrics = metricskv.getMetrics("aclFetcherStatus", null, 1);
        // Only the first value in the map's iteration order is used.
        JSONObject entity = (metrics.size() == 0) ? new JSONObject() : new JSONObject((String)metrics.values().iterator().next());
        if (!entity.containsKey("status")) {
            entity.put("status", "success");
            entity.put("updateStartTime", System.currentTimeMillis());
            entity.put("updateEndTime", System.currentTimeMillis());
        }
        return entity;
    }

    /**
     * Adds "elapsedTime" in place as now minus "startTime"; entries without startTime are left
     * unchanged, and a present startTime must be a Long because of the cast.
     */
    private static void calculateElapsedTime(JSONArray target) throws JSONException {
        // Sampled once so all entries are measured against the same instant.
        long now = System.currentTimeMillis();
        for (int i = 0; i < target.size(); i++) {
            JSONObject json = (JSONObject)target.get(i);
            Long startTime = (Long)json.get("startTime");
            if (startTime != null) {
                json.put("elapsedTime", now - startTime.longValue());
            }
        }
    }

    /**
     * Returns up to metricLimit parsed entries of the given type, each tagged with its encoded key
     * as queryExecutionId, which getQueryDetail later decodes, plus its node id and node name.
     */
    private static JSONArray getMetrics(IKVStoreReader<ConfigStoreId> lqeConfigReader, IMetricsKV metricskv,
            String metricType, int metricLimit) throws JSONException {
        JSONArray json = new JSONArray();
        LinkedHashMap<String,Object> queryMetrics = metricskv.getMetrics(metricType, null, metricLimit);
        // Keys are copied into an array so they can be indexed by position; their order is the
        // order of the LinkedHashMap the store returned.
        String[] metricKeys = queryMetrics.keySet().toArray(new String[queryMetrics.size()]);

        // One timestamp serves every running-query elapsed time in this call.
        long currentTimeMillis = System.currentTimeMillis();
        // Both bounds apply, so the store returning fewer keys than the limit, or more, is
        // handled.
        for (int i = 0; i < metricLimit && i < metricKeys.length; i++) {
            String key = metricKeys[i];
            try {
                String deserialized = (String)queryMetrics.get(key);
                JSONObject metric = new JSONObject(deserialized);
                metric.put("queryExecutionId", LQEUtil.encode(key));

                String nodeId  = StorageKeyFactory.getParamFromKey(key, "nodeId");
                metric.put("nodeId", nodeId); //$NON-NLS-1$
                metric.put("nodeName", NodeUtil.getNodeName(lqeConfigReader, nodeId)); //$NON-NLS-1$
                // Only "runningquery" entries get the uuid and elapsed time, and for them
                // "startTime" must be stored as a Long.
                if (metricType.equals("runningquery")) {
                    String uuid = StorageKeyFactory.getParamFromKey(key, "queryUuid");
                    metric.put("uuid", uuid);
                    metric.put("elapsedTime", currentTimeMillis - ((Long)metric.get("startTime")).longValue());
                }
                
                json.add(metric);
            } catch(IOException io) {
                logger.error(Messages.getServerString("Web.queryMetrics"), io);
            }
        }
        return json;
    }
    
    /**
     * Returns every "graphupdates" entry, with no limit, parsed from its stored JSON string in the
     * map's order, using the reader held in the "lqe.metrics.kv" context attribute.
     */
    public static JSONArray getTdbMetrics(ServletContext sc) throws JSONException {
        JSONArray json = new JSONArray();
        IMetricsKV metricskv = (IMetricsKV)sc.getAttribute("lqe.metrics.kv");
        LinkedHashMap<String,Object> tdbMetrics = metricskv.getMetrics("graphupdates", null);
        for(String key : tdbMetrics.keySet()) {
            json.add(new JSONObject((String)tdbMetrics.get(key)));
        }
        
        return json;
    }

    /**
     * Stores the value as its toString form, so Integer 8 becomes "8", while a null value is kept
     * as null.
     */
    private static JSONObject createStat(String name, Object value) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("value", value == null ? null : value.toString());
        return json;
    }

    /**
     * Reads "ldapGroupSynch" metrics and returns an empty object when none exist.
     */
    private static JSONObject getLdapGroupSynchMetrics(ServletContext sc) throws JSONException {
        IKeyValueStore<MetricsStoreId> lqeMetricsStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
        IMetricsKV metricskv = new AllMetricsKVReader(lqeMetricsStore);
        Collection<Object> metricsObjs = metricskv.getMetrics("ldapGroupSynch", null).values();
        
        if (metricsObjs.isEmpty()) {
            return new JSONObject();
        }
        // only the first entry is used
        Object metricsObj = metricsObjs.iterator().next();
        return new JSONObject((String)metricsObj);
    }
}
