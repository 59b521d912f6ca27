/*
 * Serves the latest health statistics for one cluster node as JSON, for GET and HEAD. The node id
 * is the path info minus its first character, and it must appear in the node map read from the
 * config store, or the response is 404. From the metrics store it takes the first returned entry
 * of each of the sysinfo, memory-usage and dataset-stats metrics, each stored as a JSON string. It
 * places them under "system", "memory" and "dataset", adding the current time and liveness to
 * "system" and min-to-max ranges to "dataset".
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsKV;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.NodeUtil;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Returns statistics for specified node.
 */
public class StatsServlet extends AbstractServlet {

    private static final long serialVersionUID = 1L;
    

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, true);
    }


    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        handleHeadOrGet(req, resp, false);
    }
    
    /**
     * The checks run in this order: Accept header (406), node id (400), known node (404), and any
     * stats present (404). Each check writes its error and returns before the next one.
     */
    private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
        // add content negotiation check in case for later when we handle different available types. 
        if (!RestUtils.verifyAcceptsJson(req)) {
            HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable",req)); //$NON-NLS-1$
            return;  // error response written; nothing more to do
        }

        String pathinfo = req.getPathInfo();
        // Drops only the first character. A path of "/" gives an empty id rather than null, and
        // that id is then looked up like any other.
        String nodeId = (pathinfo != null && pathinfo.length() > 0) ? pathinfo.substring(1) : null;
        if (nodeId == null) {
            HttpErrorWriter.badRequest(req, resp, Messages.getClientString("StatsServlet.noNodeId",req));
            return;
        }
        ServletContext sc = getServletContext();
        try {
            Map<String, INode> nodes = NodeUtil.getNodes(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            // This provider is used only when a sysinfo entry exists, to fill "isAlive".
            NodeStatusProvider nsp = (NodeStatusProvider)sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$

            // return a 404 if the nodeid is not known.
            if (!nodes.containsKey(nodeId)) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.nodeIdNotFound",req), false);
                return;
            }

            IHealthMetricsKV metricskv = new HealthMetricsKV(nodeId, SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics));
            LinkedHashMap<String, Object> sysinfo = metricskv.getMetrics(HealthMetricType.sysinfo, null, 1);
            LinkedHashMap<String, Object> meminfo = metricskv.getMetrics(HealthMetricType.memusage, null, 1);
            LinkedHashMap<String, Object> datasetinfo = metricskv.getMetrics(HealthMetricType.datasetstats, null, 1);
            JSONObject statsJson = new JSONObject();
            // Each loop reads at most one entry and breaks. An empty metric map leaves its key out
            // of the response.
            for (Object metric : sysinfo.values()) {  // only return the first/latest metric for now.
                JSONObject jsonMetric = new JSONObject((String)metric);
                // "currentTime" is the server clock in milliseconds when the response is built,
                // stored beside the metric's own fields.
                jsonMetric.put("currentTime", System.currentTimeMillis());
                jsonMetric.put("isAlive", nsp.isAlive(nodeId));
                statsJson.put("system", jsonMetric);
                break;
            }
            for (Object metric : meminfo.values()) {  // only return the first/latest metric for now.
                statsJson.put("memory", new JSONObject((String)metric));
                break;
            }
            for (Object metric : datasetinfo.values()) {  // only return the first/latest metric for now.
                JSONObject json = new JSONObject((String)metric);
                addRange(json, "finishedReadersRange", "finishedReadersMin", "finishedReadersMax");
                addRange(json, "committedWritersRange", "committedWritersMin", "committedWritersMax");
                statsJson.put("dataset", json);
                break;
            }
            // This check runs after the JSON is built. The 404 is sent only when all three metrics
            // are empty, so one metric is enough for a 200.
            if (sysinfo.size() == 0 && meminfo.size() == 0 && datasetinfo.size() == 0) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.noStatsFound",req), false);
                return;
            }

            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());
            // HEAD sends the same status and content type but no body.
            if (!isHead) {
                statsJson.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch (JSONException e) {
            // JSON errors, such as a stored metric that is not a valid object, propagate as
            // IOException.
            throw new IOException(e);
        }
    }

    /**
     * Adds max minus min under rangeKey unless that key already exists. For example, min 3 and max
     * 10 give 7. A negative or non-finite result, or a missing or non-numeric bound (getDouble
     * throws), leaves 0 instead. A reported range is therefore never negative.
     */
    private static void addRange(JSONObject json, String rangeKey, String minKey, String maxKey) {
        if (json.containsKey(rangeKey)) {
            return;
        }
        try {
            double min = json.getDouble(minKey);
            double max = json.getDouble(maxKey);
            double range = max-min;
            if (!Double.isNaN(range) && !Double.isInfinite(range) &&
                range >= 0) {
                json.put(rangeKey, range);
            }
        } catch (JSONException e) {
            // ignore problems with the range
        }
        if (!json.containsKey(rangeKey)) {
            try { json.put(rangeKey, 0); } catch (JSONException e2) { /* ignore, swallow*/ }
        }
    }

    /**
     * A new array is returned on each call.
     */
    @Override
	protected String[] getAllowedMethods() {
        return new String[] { "HEAD", "GET" }; //$NON-NLS-1$ //$NON-NLS-2$
    }
}
