/*
 * Answers a GET request with a snapshot of platform and index statistics, written as RDF/XML. The
 * repeatable "type" request parameter picks which groups to collect by OR-ing bits from TYPE_MAP
 * into a mask, and all groups are sent when the parameter is absent. getStats builds a new Jena
 * model for each request and calls one helper per selected group. Each helper creates a blank
 * node, attaches that group's values as literals, and links the node to a resource named by the
 * absolute request URI. The only shared state is the static TYPE_MAP, which is filled once at
 * class load and only read afterwards.
 */
package com.ibm.team.jis.lqe;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.dataset.DatasetMetrics;
import com.ibm.team.jis.lqe.dataset.DatasetMetricsMXBean;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.HashMap;
import java.util.Map;

import javax.management.JMX;
import javax.management.MBeanServer;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet entry point for the statistics snapshot; getAllowedMethods reports GET as its only
 * method, and doGet is the only handler overridden here.
 */
public class StatsServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Each group owns one distinct bit (1, 2, 4, 8, 16), so any set of groups fits in one int.
     * Adding a group needs a new unused bit, a TYPE_MAP entry and a matching branch in getStats,
     * or the new name is silently ignored.
     */
    private static final int OS_STATS_MASK = 1;
    private static final int RUNTIME_STATS_MASK = 1 << 1;
    private static final int MEMORY_STATS_MASK = 1 << 2;
    private static final int THREAD_STATS_MASK = 1 << 3;
    private static final int INDEX_STATS_MASK = 1 << 4;

    /**
     * Keys are matched exactly and case-sensitively against "type" values, so "OS" or " os"
     * selects nothing.
     */
    private static final Map<String, Integer> TYPE_MAP = new HashMap<String, Integer>();

    static {
        TYPE_MAP.put("os", OS_STATS_MASK);
        TYPE_MAP.put("runtime", RUNTIME_STATS_MASK);
        TYPE_MAP.put("memory", MEMORY_STATS_MASK);
        TYPE_MAP.put("thread", THREAD_STATS_MASK);
        TYPE_MAP.put("index", INDEX_STATS_MASK);
    }

    /**
     * The whole model is built before the status, header or any body bytes are set, so an
     * exception from a helper propagates before a 200 is sent. The abbreviated RDF/XML writer can
     * nest each blank-node group inside its link from the request resource.
     */
    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        Model model = getStats(request);
        response.setStatus(HttpServletResponse.SC_OK);
        response.setHeader("Content-Type", "application/rdf+xml");
        model.write(response.getOutputStream(), "RDF/XML-ABBREV");
    }

    private Model getStats(final HttpServletRequest request) {
        int statsRequested = 0;
        // Returns null when the parameter is absent, and one entry per occurrence when it repeats.
        final String[] types = request.getParameterValues("type");
        // A present parameter ORs in only the known names. For ?type=os&type=memory the mask is 1
        // | 4 = 5, so only the OS and memory branches run. Duplicates are harmless because OR is
        // idempotent. If every value is unknown or empty (?type=foo or ?type=), the mask stays 0
        // and an empty model is returned.
        if (types != null && types.length > 0) {
            for (String type : types) {
                if (TYPE_MAP.containsKey(type)) {
                    statsRequested |= TYPE_MAP.get(type);
                }
            }
        } else {
            // -1 has every bit set in two's complement, so every group below is selected when no
            // type is given.
            statsRequested = -1;
        }

        final Model model = ModelUtil.createDefaultModel();
        // Every helper uses this string as the subject of its link statement, so all selected
        // groups hang off one resource named after the URI the client called.
        final String reqUri = HttpRequestUtil.getAbsoluteRequestUri(request);
        
        // Each test isolates one bit. With mask 5 (binary 101), the OS check gives 5 & 1 = 1 and
        // runs, while runtime gives 5 & 2 = 0 and is skipped.
        if ((statsRequested & OS_STATS_MASK) != 0) {
            getOsStats(reqUri, model);
        }
        if ((statsRequested & RUNTIME_STATS_MASK) != 0) {
            getRuntimeStats(reqUri, model);
        }
        if ((statsRequested & MEMORY_STATS_MASK) != 0) {
            getMemoryStats(reqUri, model);
        }
        if ((statsRequested & THREAD_STATS_MASK) != 0) {
            getThreadStats(reqUri, model);
        }
        if ((statsRequested & INDEX_STATS_MASK) != 0) {
            getIndexStats(reqUri, model);
        }

        return model;
    }

    /**
     * Collects the operating-system group. String values become plain literals through
     * createStatement. The processor count and load average become typed literals through
     * createLiteralStatement. getSystemLoadAverage returns a negative number when the platform
     * cannot supply a load average, and that number is passed through as is.
     */
    private void getOsStats(final String reqUri, final Model model) {
        final OperatingSystemMXBean osBean = ManagementFactory.getOperatingSystemMXBean();
        // A blank node gives the group no URI of its own. It can be reached in the output only
        // through the osStats link added at the end.
        final Resource osStats = model.createResource();
        model.add(model.createStatement(osStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#osName"), osBean.getName()));
        model.add(model.createStatement(osStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#osVersion"), osBean.getVersion()));
        model.add(model.createStatement(osStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#architecture"), osBean.getArch()));
        model.add(model.createLiteralStatement(osStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#availableProcessors"), osBean.getAvailableProcessors()));
        model.add(model.createLiteralStatement(osStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#loadAverage"), osBean.getSystemLoadAverage()));
        // The link is added after the group's values, so a failure partway through leaves an
        // unlinked node rather than a link to a partial group.
        model.add(model.createStatement(model.createResource(reqUri), 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#osStats"), osStats));
    }

    /**
     * Collects the JVM runtime group. The name and vendor come from the runtime bean, the version
     * and extra VM information come from system properties, and the times are milliseconds as
     * reported by RuntimeMXBean.
     */
    private void getRuntimeStats(final String reqUri, final Model model) {
        final RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
        final Resource runtimeStats = model.createResource();
        model.add(model.createStatement(runtimeStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#jvmName"), runtimeBean.getVmName()));
        model.add(model.createStatement(runtimeStats, 
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#jvmVendor"), runtimeBean.getVmVendor()));
        model.add(model.createStatement(runtimeStats, 
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#jvmVersion"),
                System.getProperty("java.version")));
        model.add(model.createStatement(runtimeStats, 
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#jvmInfo"),
                System.getProperty("java.vm.info")));
        // get JVM arguments, and concatenate.
        final StringBuilder sb = new StringBuilder();
        // Joins the launch arguments with single spaces and no leading space. ["-Xmx2g",
        // "-Dfoo=bar"] becomes "-Xmx2g -Dfoo=bar", and an empty list gives "". An argument that
        // itself contains a space cannot be told apart afterwards.
        for (String arg : runtimeBean.getInputArguments()) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append(arg);
        }
        model.add(model.createStatement(runtimeStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#jvmArguments"), sb.toString()));
        // startTime is the JVM start in milliseconds since the epoch, and uptime is elapsed
        // milliseconds, both stored as typed long literals.
        model.add(model.createLiteralStatement(runtimeStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#startTime"), runtimeBean.getStartTime()));
        model.add(model.createLiteralStatement(runtimeStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#uptime"), runtimeBean.getUptime()));
        model.add(model.createStatement(model.createResource(reqUri), 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#runtimeStats"), runtimeStats));
    }

    /**
     * Collects heap and non-heap memory in bytes. Each MemoryUsage is read once, so the four
     * values of a pool come from the same sample. getMax is -1 when no maximum is defined, and
     * that value is emitted unchanged.
     */
    private void getMemoryStats(final String reqUri, final Model model) {
        final MemoryMXBean memBean = ManagementFactory.getMemoryMXBean();
        final MemoryUsage heapMemUsage = memBean.getHeapMemoryUsage();
        final MemoryUsage nonheapMemUsage = memBean.getNonHeapMemoryUsage();
        final Resource memStats = model.createResource();
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#heapMax"), heapMemUsage.getMax()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#heapCommitted"), heapMemUsage.getCommitted()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#heapUsed"), heapMemUsage.getUsed()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#heapInitial"), heapMemUsage.getInit()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#nonheapMax"), nonheapMemUsage.getMax()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#nonheapCommitted"), nonheapMemUsage.getCommitted()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#nonheapUsed"), nonheapMemUsage.getUsed()));
        model.add(model.createLiteralStatement(memStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#nonheapInitial"), nonheapMemUsage.getInit()));
        model.add(model.createStatement(model.createResource(reqUri), 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#memoryStats"), memStats));
    }

    /**
     * Collects thread counters. threadCount and daemonThreadCount are live counts at the time of
     * the call. peakThreadCount is the highest live count seen by the bean. The value stored under
     * totalThreadCount is the number of threads started since the JVM began, which includes
     * threads that have already ended.
     */
    private void getThreadStats(final String reqUri, final Model model) {
        final ThreadMXBean threadBean = ManagementFactory.getThreadMXBean();
        final Resource threadStats = model.createResource();
        model.add(model.createLiteralStatement(threadStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#threadCount"), threadBean.getThreadCount()));
        model.add(model.createLiteralStatement(threadStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#daemonThreadCount"), threadBean.getDaemonThreadCount()));
        model.add(model.createLiteralStatement(threadStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#peakThreadCount"), threadBean.getPeakThreadCount()));
        model.add(model.createLiteralStatement(threadStats, 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#totalThreadCount"), threadBean.getTotalStartedThreadCount()));
        model.add(model.createStatement(model.createResource(reqUri), 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#threadStats"), threadStats));
    }

    /**
     * Collects the index group through a JMX MXBean proxy on the platform MBean server. Creating
     * the proxy does not check that an MBean is registered under
     * Constants.ONAME_INDEX_DATASET_METRICS. A missing bean shows up as an exception on the first
     * call through the proxy, and that exception propagates out of doGet.
     */
    private void getIndexStats(final String reqUri, final Model model) {
        final MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        DatasetMetricsMXBean indexDsMetricsBean = JMX.newMXBeanProxy(mbs,
                Constants.ONAME_INDEX_DATASET_METRICS, DatasetMetricsMXBean.class);
        
        final Resource indexStats = model.createResource();
        // One remote call fetches the whole metrics object. Every value below is read from this
        // single object instead of querying the bean again for each field.
        final DatasetMetrics indexDsMetrics = indexDsMetricsBean.getDatasetMetrics();
        model.add(model.createStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#indexLocation"),
                indexDsMetrics.getLocation()));
        // Divides by 1,048,576 (1024 * 1024) to give mebibytes. If getFsSize returns an integer
        // type, the result is truncated: 5,767,168 bytes gives 5, and anything under 1,048,576
        // bytes gives 0.
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#indexSize"),
                indexDsMetrics.getFsSize() / (1024 * 1024))); // in MB
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#graphCount"),
                indexDsMetrics.getGraphCount()));
        
        // index query activity
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryCount"),
                indexDsMetrics.getQueryCount()));
        // Query activity is the only group here that has a failure count; the read and write
        // groups below carry only counts, averages and standard deviations.
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryFailureCount"),
                indexDsMetrics.getQueryFailureCount()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryWaitTimeAvg"),
                indexDsMetrics.getQueryWaitTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryWaitTimeStdDev"),
                indexDsMetrics.getQueryWaitTimeStdDev()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryTimeAvg"),
                indexDsMetrics.getQueryTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#queryTimeStdDev"),
                indexDsMetrics.getQueryTimeStdDev()));
        
        // index read activity
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#readCount"),
                indexDsMetrics.getReadCount()));
        // The read statistics follow the same average and standard-deviation pattern as the query
        // statistics: wait time before the operation, then time spent in it.
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#readWaitTimeAvg"),
                indexDsMetrics.getReadWaitTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#readWaitTimeStdDev"),
                indexDsMetrics.getReadWaitTimeStdDev()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#readTimeAvg"),
                indexDsMetrics.getReadTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#readTimeStdDev"),
                indexDsMetrics.getReadTimeStdDev()));
        
        // index write activity
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#writeCount"),
                indexDsMetrics.getWriteCount()));
        // The write statistics mirror the read statistics field for field, so adding a metric to
        // one usually means adding it to the other as well.
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#writeWaitTimeAvg"),
                indexDsMetrics.getWriteWaitTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#writeWaitTimeStdDev"),
                indexDsMetrics.getWriteWaitTimeStdDev()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#writeTimeAvg"),
                indexDsMetrics.getWriteTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#writeTimeStdDev"),
                indexDsMetrics.getWriteTimeStdDev()));
        
        // graph processing metrics
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#graphProcessingTimeAvg"),
                indexDsMetrics.getGraphProcessingTimeAvg()));
        // Each processing stage is published as an average and standard deviation pair taken from
        // the same metrics object. A new stage needs both properties added, to keep the output
        // consistent.
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#graphProcessingTimeStdDev"),
                indexDsMetrics.getGraphProcessingTimeStdDev()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#tdbSyncTimeAvg"),
                indexDsMetrics.getTdbSyncTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#tdbSyncTimeStdDev"),
                indexDsMetrics.getTdbSyncTimeStdDev()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#luceneWriteTimeAvg"),
                indexDsMetrics.getLuceneWriteTimeAvg()));
        model.add(model.createLiteralStatement(indexStats,
                model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#luceneWriteTimeStdDev"),
                indexDsMetrics.getLuceneWriteTimeStdDev()));
        
        // Linking the index group to the request resource is the last step. If any getter above
        // throws, this link is never added.
        model.add(model.createStatement(model.createResource(reqUri), 
            model.createProperty("http://galbenia.net/xmlns/jis/lqe/internal/1.0#indexStats"), indexStats));
    }

    /**
     * A new array is returned on each call, so a caller that changes the returned array cannot
     * affect later calls.
     */
    @Override
    protected String[] getAllowedMethods() {
        return new String[] { "GET" };
    }

}
