/*
 * Builds the JSON payloads behind an admin statistics view. getStats reads the platform management
 * beans, and the index dataset metrics bean if it is registered, into localized name/value pairs
 * using the request's locale. The remaining public methods read stored metrics from the metrics
 * store kept in the servlet context attribute "lqe.config.metrics". getMetrics takes up to a
 * configured number of completed query records, attaches each record's query text through
 * addQueryLogs, then adds the running queries with an elapsed time computed from each one's start
 * time. getQueryDetail and getTdbMetrics each read one record or one metric type from the same
 * store.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.dataset.DatasetMetrics;
import com.ibm.team.jis.lqe.dataset.DatasetMetricsMXBean;
import com.ibm.team.jis.lqe.dataset.IQueryProvider;
import com.ibm.team.jis.lqe.metrics.IMetricsStore;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.io.StringReader;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class to generate statistics JSON objects.
 *
 */
public class StatsUtil {
    /**
     * Shared logger; parse failures in the metric readers are logged here and the bad entry is
     * skipped rather than failing the whole response.
     */
    private static final Log logger= LogFactory.getLog(StatsUtil.class);
    /**
     * User name whose query records are dropped from the completed-query listing built by the
     * private getMetrics.
     */
    private static final String LQE_FUNCTIONAL = "lqe-functional"; //$NON-NLS-1$

    /**
     * JSON structure (i18n values are in brackets, {param} values are the collected statistic values):
     * {
     *      system: [
     *          { name: (i18n), value: {param} },
     *          ...
     *          { name: (i18n), value: {param} }
     *      ]
     *      index: [
     *          { name: (i18n), value: {param} },
     *          ...
     *          { name: (i18n), value: {param} }
     *      ]
     * }
     * @return
     *     A JSON object detailing OS, JVM and memory statistics and, when available, index dataset metrics.
     */
    @SuppressWarnings("restriction")
    public static JSONObject getStats(HttpServletRequest request) {
        @SuppressWarnings("serial")
        JSONObject json = new JSONObject();

        // The memory usage objects are read once, so each heap/non-heap pair shown below comes
        // from the same reading.
        final MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        final RuntimeMXBean runtimeBean= ManagementFactory.getRuntimeMXBean();
        final long uptime= runtimeBean.getUptime();
        final MemoryUsage heapMemUsage= memBean.getHeapMemoryUsage();
        final MemoryUsage nonheapMemUsage= memBean.getNonHeapMemoryUsage();

        final MBeanServer mbs= ManagementFactory.getPlatformMBeanServer();
        DatasetMetrics indexDsMetrics = null;
        try {
            // Creating the proxy does not check that the bean is registered; the failure only
            // shows up when getDatasetMetrics is called on it, which is why both calls share the
            // try block.
            DatasetMetricsMXBean indexDsMetricsBean = JMX.newMXBeanProxy(
                    mbs, Constants.ONAME_INDEX_DATASET_METRICS, DatasetMetricsMXBean.class);
            indexDsMetrics = indexDsMetricsBean.getDatasetMetrics();
        } catch (UndeclaredThrowableException e) {
            //The index dataset metrics bean isn't exposed; the index stats are left empty.
        }

        // JVM input arguments are joined with single spaces and no leading separator; an empty
        // argument list yields an empty string.
        StringBuilder jvmArgs= new StringBuilder();
        for(String arg: runtimeBean.getInputArguments()) {
            if(jvmArgs.length()>0) {
                jvmArgs.append(" "); //$NON-NLS-1$
            }
            jvmArgs.append(arg);
        }

        JSONArray systemStats= new JSONArray();
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.startTime", request), //$NON-NLS-1$
                    DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, request.getLocale()).format(new Date(runtimeBean.getStartTime()))));

            // Uptime is split into whole days, hours and minutes, with seconds dropped; for
            // example, 90,061,000 ms gives 1 day, 25 % 24 = 1 hour and 1501 % 60 = 1 minute.
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.uptime", request), //$NON-NLS-1$
                    MessageFormat.format(Messages.getClientString("web.pages.admin.stats.uptimeValue", request), //$NON-NLS-1$
                            uptime / (1000 * 60 * 60 * 24),
                            (uptime / (1000 * 60 * 60)) % 24,
                            (uptime / (1000 * 60)) % 60
                    )
            ));

            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.name", request), osBean.getName())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.version", request), osBean.getVersion())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.architecture", request), osBean.getArch())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.os.processors", request), osBean.getAvailableProcessors())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.vendor", request), runtimeBean.getVmVendor())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.name", request), runtimeBean.getVmName())); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.version", request), System.getProperty("java.version"))); //$NON-NLS-1$ //$NON-NLS-2$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.details", request), System.getProperty("java.vm.info"))); //$NON-NLS-1$ //$NON-NLS-2$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.jvm.arguments", request), jvmArgs.toString())); //$NON-NLS-1$

            // Each memory entry is "heap / non-heap" in whole MiB using integer division, so
            // values below 1 MiB show as 0, and an undefined maximum (reported as -1) also shows
            // as 0.
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.maximumMemory", request), //$NON-NLS-1$
                    MessageFormat.format("{0} MiB / {1} MiB", heapMemUsage.getMax() / (1024*1024), nonheapMemUsage.getMax() / (1024*1024)))); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.committedMemory", request), //$NON-NLS-1$
                    MessageFormat.format("{0} MiB / {1} MiB", heapMemUsage.getCommitted() / (1024*1024), nonheapMemUsage.getCommitted() / (1024*1024)))); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.usedMemory", request), //$NON-NLS-1$
                    MessageFormat.format("{0} MiB / {1} MiB", heapMemUsage.getUsed() / (1024*1024), nonheapMemUsage.getUsed() / (1024*1024)))); //$NON-NLS-1$
            systemStats.add(createStat(Messages.getClientString("web.pages.admin.stats.mem.initialMemory", request), //$NON-NLS-1$
                    MessageFormat.format("{0} MiB / {1} MiB", heapMemUsage.getInit() / (1024*1024), nonheapMemUsage.getInit() / (1024*1024)))); //$NON-NLS-1$
        // The system list is always present; its order here is the order the client receives the
        // entries in.
        json.put("system", systemStats); //$NON-NLS-1$

        @SuppressWarnings("serial")
        JSONArray indexStats= new JSONArray();
        // When the dataset bean was unavailable the "index" key still holds an empty array, so
        // clients can always read both keys.
        if(indexDsMetrics != null) {
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.location", request), indexDsMetrics.getLocation())); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.version", request), indexDsMetrics.getVersion())); //$NON-NLS-1$
            // File system size is truncated to whole MiB; timing entries below are "average /
            // standard deviation" in milliseconds.
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.fsSize", request), MessageFormat.format("{0} MiB", indexDsMetrics.getFsSize() / (1024*1024)))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.writeWaitTime", request), MessageFormat.format("{0} ms / {1} ms", indexDsMetrics.getWriteWaitTimeAvg(), indexDsMetrics.getWriteWaitTimeStdDev()))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.writeTime", request), MessageFormat.format("{0} ms / {1} ms", indexDsMetrics.getWriteTimeAvg(), indexDsMetrics.getWriteTimeStdDev()))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.graphProcessingTime", request), MessageFormat.format("{0} ms / {1} ms", indexDsMetrics.getGraphProcessingTimeAvg(), indexDsMetrics.getGraphProcessingTimeStdDev()))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.syncTime", request), MessageFormat.format("{0} ms / {1} ms", indexDsMetrics.getTdbSyncTimeAvg(), indexDsMetrics.getTdbSyncTimeStdDev()))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.luceneWriteTime", request), MessageFormat.format("{0} ms / {1} ms", indexDsMetrics.getLuceneWriteTimeAvg(), indexDsMetrics.getLuceneWriteTimeStdDev()))); //$NON-NLS-1$ //$NON-NLS-2$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnActive", request), getActiveTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnCompleted", request), getCompletedTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnWriteback", request), getWritebackSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnSuspensions", request), getSuspendedTxnSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.txnOverloads", request), getOverloadSummary(indexDsMetrics, request))); //$NON-NLS-1$
            indexStats.add(createStat(Messages.getClientString("web.pages.admin.stats.dataset.queryExecutions", request), getQueryExecutionSummary(indexDsMetrics, request))); //$NON-NLS-1$
        }
        json.put("index", indexStats); //$NON-NLS-1$

        return json;
    }

    /**
     * Formats the counts of currently active reader and writer transactions into the localized
     * pattern as arguments {0} and {1}.
     */
    public static String getActiveTxnSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnActive.format", request), //$NON-NLS-1$
              dsm.getActiveReaders(), dsm.getActiveWriters()));
    }

    /**
     * Passes finished readers, committed writers and aborted writers, in that order, as pattern
     * arguments {0} to {2}.
     */
    public static String getCompletedTxnSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnCompleted.format", request), //$NON-NLS-1$
              dsm.getFinishedReaders(), dsm.getCommittedWriters(), dsm.getAbortedWriters()));
    }

    /**
     * The second argument is derived as committed writers minus those still queued; for example,
     * 10 committed with 3 queued gives 7.
     */
    public static String getWritebackSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnWriteback.format", request), //$NON-NLS-1$
              dsm.getQueuedCommits(), (dsm.getCommittedWriters() - dsm.getQueuedCommits())));
    }

    /**
     * The pending-suspension flag is passed as 1 or 0 so the pattern can show it as a count next
     * to completions, timeouts and errors.
     */
    public static String getSuspendedTxnSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnSuspensions.format", request), //$NON-NLS-1$
              (dsm.isSuspensionPending() ? 1 : 0), dsm.getSuspensionCompletions(), dsm.getSuspensionTimeouts(), dsm.getSuspensionErrors()));
    }

    /**
     * Passes the heap-triggered and stack-triggered suspension counts as {0} and {1}.
     */
    public static String getOverloadSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.txnOverloads.format", request), //$NON-NLS-1$
              dsm.getHeapSuspensions(), dsm.getStackSuspensions()));
    }

    /**
     * Passes total query count and failed query count as {0} and {1}.
     */
    public static String getQueryExecutionSummary (DatasetMetrics dsm, HttpServletRequest request) {
      return (MessageFormat.format(Messages.getClientString("web.pages.admin.stats.dataset.queryExecutions.format", request), //$NON-NLS-1$
              dsm.getQueryCount(), dsm.getQueryFailureCount()));
    }

    /**
     * Returns one stored query execution record with its query text added under "query", or an
     * empty object when no record matches or parsing fails.
     */
    public static JSONObject getQueryDetail(final ServletContext sc, final String queryId) {
        JSONObject result= new JSONObject();
        IMetricsStore store= (IMetricsStore)sc.getAttribute("lqe.config.metrics"); //$NON-NLS-1$
        try {
            // The id is the encoded storage key produced by the private getMetrics
            // ("queryExecutionId"); decoding it and rebuilding its parameters lets the store be
            // searched with the same parameters that created the key.
            String akey = LQEUtil.decode(queryId);
            LinkedHashMap<String, String> params = StorageKeyFactory.rebuildParams(akey);
            Map<String, Object> metric= store.getMetrics("metric", params); //$NON-NLS-1$
            // No stored record for this key: the caller gets an empty object rather than an error.
            if (metric.size() == 0)
                return result;
            // The record is looked up by the decoded key itself, so the stored entry must be keyed
            // exactly as the id decodes.
            String deserialized= (String)metric.get(akey);
            JSONObject json= JSONObject.parse(new StringReader(deserialized));
            // A fresh parameter map is needed for the second lookup, which fetches the query text
            // stored under the record's "queryId" hash.
            params = new LinkedHashMap<String, String>();
            params.put("type", "sparqlquery"); //$NON-NLS-1$ //$NON-NLS-2$
            String queryHash= (String)json.get("queryId"); //$NON-NLS-1$
            params.put("sparqlHash", queryHash); //$NON-NLS-1$
            LinkedHashMap<String, Object> stringQuery= store.getMetrics("metric", params); //$NON-NLS-1$
            // If several query texts match, each overwrites the previous one, so the last value
            // returned by the store is kept.
            for (Object value: stringQuery.values()) {
                json.put("query", value); //$NON-NLS-1$
            }
            // result is only replaced after every step succeeds, so an IOException never returns a
            // partly filled object.
            result= json;
        } catch (IOException io) {
            logger.error("An exception occured while parsing query metrics", io); //$NON-NLS-1$
        }
        return result;
    }

    /**
     * JSON structure:
     * {
     *  {queryMetricsName}: [                                                   // Completed query metrics
     *      {
     *          "queryExecutionId": "id of query",                                  // Encoded storage key of this query run
     *          "user": "user",                                                     // User who performed the query
     *          "remoteAddr": "203.0.113.10",                                       // IP address of the client that performed the query
     *          "query": "SELECT * WHERE {...}",                                    // Query string from the query log, or empty if not found
     *          "queryId": "hash of query string",                                  // Hash used to look up the query log
     *          "startTime": 1321469116343,                                         // Timestamp (millis since epoch) for when the query was started
     *          ...
     *      },
     *      ...
     *  ],
     *  {runningMetricsName}: [                                                 // Running queries
     *      {
     *          "startTime": 1321469116343,                                         // Timestamp (millis since epoch) for when the query was started
     *          "elapsedTime": 10,                                                  // Milliseconds since the query was started
     *          ...
     *      },
     *      ...
     *  ],
     * }
     */
    public static JSONObject getMetrics(ServletContext sc, String queryMetricsName, String runningMetricsName) {
        // All three collaborators come from servlet context attributes; the configuration supplies
        // the cap on completed query records.
        IMetricsStore metricsStore = (IMetricsStore)sc.getAttribute("lqe.config.metrics");   //$NON-NLS-1$

        Configuration appConfig= (Configuration)sc.getAttribute("lqe.configuration"); //$NON-NLS-1$
        int metricLimit= appConfig.getInt("lqe.metrics.maxQueryMetricCount"); //$NON-NLS-1$

        // Completed records must be read before addQueryLogs, which fills in "query" on the
        // objects in this array in place.
        JSONArray queryMetrics= getMetrics(metricsStore, "query", metricLimit);
        addQueryLogs(metricsStore, queryMetrics, metricLimit);
        IQueryProvider queryProvider = (IQueryProvider) sc.getAttribute("lqe.indexDatasetProvider");
        JSONArray runningMetrics = new JSONArray();
        // Running metrics come from the index dataset provider rather than the metrics store, then
        // get "elapsedTime" added in place.
        runningMetrics.addAll(queryProvider.getRunningMetrics());
        calculateElapsedTime(runningMetrics);
        JSONObject statsJson= new JSONObject();
        statsJson.put(queryMetricsName, queryMetrics);
        statsJson.put(runningMetricsName, runningMetrics);

        return statsJson;
    }

    /**
     * Adds "elapsedTime" as now minus "startTime" to each entry; for example, now 1000 and start
     * 990 gives 10. Entries without a start time are left unchanged.
     */
    private static void calculateElapsedTime(JSONArray target) {
        // One timestamp is taken for the whole list, so all entries are measured against the same
        // instant.
        long now = System.currentTimeMillis();
        for (int i = 0; i < target.size(); i++) {
            JSONObject json = (JSONObject)target .get(i);
            Long startTime = (Long)json.get("startTime");
            if (startTime != null) {
                json.put("elapsedTime", (now - startTime));
            }
        }
    }

    /**
     * Reads up to metricLimit stored records of the given type, parses each from its JSON text and
     * tags it with its encoded storage key.
     */
    private static JSONArray getMetrics(IMetricsStore metricsStore, String metricType, int metricLimit) {
        JSONArray json = new JSONArray();

        LinkedHashMap<String, String> queryMetricsParams= new LinkedHashMap<String, String>();
        queryMetricsParams.put("type", metricType);
        LinkedHashMap<String, Object> queryMetrics = metricsStore.getMetrics("metric", queryMetricsParams, metricLimit);
        // Keys are copied to an array so the loop can stop at whichever comes first, the limit or
        // the end of the keys.
        String[] metricKeys= queryMetrics.keySet().toArray(new String[queryMetrics.size()]);
        final long currentTimeMillis= System.currentTimeMillis();
        // The limit counts records read, not records returned: with a limit of 5 and two records
        // from the excluded user, only 3 are returned.
        for(int i= 0; i<metricLimit && i<metricKeys.length; i++) {
            String key= metricKeys[i];
            try {
                String deserialized= (String)queryMetrics.get(key);
                JSONObject metric= JSONObject.parse(new StringReader(deserialized));
                // The encoded key becomes "queryExecutionId", which getQueryDetail later decodes
                // to find this record again.
                String encodedKey = LQEUtil.encode(key);
                metric.put("queryExecutionId", encodedKey);
                if (metricType.equals("runningquery")) {
                    String uuid = StorageKeyFactory.getParamFromKey(key, "queryUuid");
                    metric.put("uuid", uuid);
                    metric.put("elapsedTime", currentTimeMillis - ((Long)metric.get("startTime")));
                }
                // Records from the excluded user are parsed but not added to the result.
                if (!LQE_FUNCTIONAL.equals(metric.get("user")))
                    json.add(metric);
            } catch (IOException e) {
                // A record whose text fails to parse is logged and skipped; the remaining records
                // are still processed.
                logger.error("An exception occured while parsing query metrics", e); //$NON-NLS-1$
            }
        }
        return json;
    }

    /**
     * Sets "query" on each completed record to its query text, or to an empty string when none is
     * found, working in place on completedMetrics.
     */
    private static void addQueryLogs(IMetricsStore metricsStore, JSONArray completedMetrics, int metricLimit) {
        LinkedHashMap<String, Object> queryLogByHash= new LinkedHashMap<String, Object>();
        LinkedHashMap<String, String> params= new LinkedHashMap<String, String>();

        params.put("type", "sparqlquery");
        // Prefetches up to metricLimit query texts in one call and indexes them by hash, so most
        // records need no further store lookups.
        LinkedHashMap<String, Object> queryLogByKey= metricsStore.getMetrics("metric", params, metricLimit);
        for (String key: queryLogByKey.keySet()) {
            Object log= queryLogByKey.get(key);
            // The hash is read from the storage key's parameters, not from the stored value.
            String sparqlHash= StorageKeyFactory.getParamFromKey(key, "sparqlHash");

            //Keys without a sparqlHash may carry the hash as queryId instead
            if (sparqlHash == null)
                sparqlHash= StorageKeyFactory.getParamFromKey(key, "queryId");
            //If it still can't find the sparqlHash, ignore the key.
            if (sparqlHash == null)
                continue;

            // When two keys carry the same hash, the later one in store order replaces the
            // earlier.
            queryLogByHash.put(sparqlHash, log);
        }
        //Add query logs to the metrics
        Iterator<?> itr= completedMetrics.iterator();
        while (itr.hasNext()) {
            JSONObject metric= (JSONObject)itr.next();
            String sparqlHash= (String)metric.get("queryId");
            // A record without "queryId" looks up a null hash here and then goes through the
            // fallback lookups below.
            Object queryLog= queryLogByHash.get(sparqlHash);

            //No query log? Try and do a straight lookup of the query log.
            if (queryLog == null) {
                // A query text may fall outside the prefetched set, so it is searched for directly
                // by its hash.
                LinkedHashMap<String, String> curMetricsParams= new LinkedHashMap<String, String>();
                curMetricsParams.put("type", "sparqlquery");
                curMetricsParams.put("sparqlHash", sparqlHash);

                LinkedHashMap<String, Object> queryLogs= metricsStore.getMetrics("metric", curMetricsParams);
                for (Object value: queryLogs.values()) {
                    queryLog= value;
                }

                //Still no query log? Do a straight up lookup of the queryId.
                if (queryLog == null) {
                    // The second attempt keeps the sparqlHash parameter and adds a queryId
                    // parameter with the same value, matching keys stored under the other
                    // parameter name.
                    curMetricsParams.put("queryId", sparqlHash);

                    queryLogs= metricsStore.getMetrics("metric", curMetricsParams);
                    for (Object value: queryLogs.values()) {
                        queryLog= value;
                    }
                }
            }

            // An empty string rather than a missing key lets clients always read "query".
            if (queryLog == null) //Failed to find a query log
                metric.put("query", "");
            else {
                metric.put("query", queryLog);
                // A text found by a direct lookup is cached by hash, so later records with the
                // same hash skip the store calls.
                queryLogByHash.put(sparqlHash, queryLog);
            }
        }
    }

    /**
     * Returns every stored "graphupdates" record as parsed JSON; unlike the query listings there
     * is no count limit.
     */
    public static JSONArray getTdbMetrics(ServletContext sc) {
        JSONArray json= new JSONArray();

        IMetricsStore metricsStore= (IMetricsStore)sc.getAttribute("lqe.config.metrics"); //$NON-NLS-1$

        LinkedHashMap<String, String> tdbMetricsParams= new LinkedHashMap<String, String>();
        tdbMetricsParams.put("type", "graphupdates");
        LinkedHashMap<String, Object> tdbMetrics= metricsStore.getMetrics("metric", tdbMetricsParams);
        for (String key: tdbMetrics.keySet()) {
            try {
                // Entries keep the store's key order; one that fails to parse is logged and left
                // out.
                json.add(JSONObject.parse(new StringReader((String)tdbMetrics.get(key))));
            } catch (IOException e) {
                logger.error("An exception occured while parsing tdb metrics", e); //$NON-NLS-1$
            }
        }

        return json;
    }

    /**
     * Builds one {name, value} pair; a null value stays null and any other value is stored as its
     * string form, so a processor count of 8 becomes "8".
     */
    private static JSONObject createStat(final String name, final Object value) {
        JSONObject json= new JSONObject();
        json.put("name", name);
        json.put("value", value==null?null:value.toString());
        return json;
    }
}
