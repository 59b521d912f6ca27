/*
 * Serves HEAD and GET requests for the runtime statistics of one cluster node, named by the path
 * after the servlet mapping, as a JSON object. It requires the client to accept JSON and checks
 * that the node exists in the config store. It then reads five metric groups from the metrics
 * store and builds system, memory, dataset, tdb and load sections. HEAD sends the same status and
 * content type with no body.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.nodeutils.INode;
import com.ibm.team.integration.lqe.lib.nodeutils.heartbeat.NodeStatusProvider;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.metrics.IMetricsKV;
import com.ibm.team.jis.lqe.metrics.MetricsKV;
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
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * JIS REST Stats endpoint.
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
     * Errors are written as 406 if JSON is not accepted, 400 for no node id, and 404 for an
     * unknown node or no stats; a JSONException is rethrown as IOException.
     */
    private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
        if (!RestUtils.verifyAcceptsJson(req)) {
            HttpErrorWriter.notAcceptable(req, resp,
                    Messages.getClientString("AbstractJsonServlet.NotAcceptable", req)); //$NON-NLS-1$
            return;
        }

        String pathinfo = req.getPathInfo();
        // Drops the leading slash, so a path info of "/node1" gives "node1". A path of just "/"
        // gives an empty id, which is then looked up like any other.
        String nodeId = pathinfo != null && pathinfo.length() > 0 ? pathinfo.substring(1) : null;
        if (nodeId == null) {
            HttpErrorWriter.badRequest(req, resp, Messages.getClientString("StatsServlet.noNodeId", req)); //$NON-NLS-1$
            return;
        }

        ServletContext sc = getServletContext();
        try {
            // The node list comes from the config store, so a node that has never been registered
            // there returns 404 even if it has metrics.
            Map<String, INode> nodes = NodeUtil.getNodes(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            NodeStatusProvider nsp = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider"); //$NON-NLS-1$
            if (!nodes.containsKey(nodeId)) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.nodeIdNotFound", req), false); //$NON-NLS-1$
                return;
            }

            IMetricsKV metricskv = new MetricsKV(nodeId, SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics));

            LinkedHashMap<String, Object> sysinfo = metricskv.getMetrics("sysinfo", null); //$NON-NLS-1$
            LinkedHashMap<String, Object> meminfo = metricskv.getMetrics("memusage", null); //$NON-NLS-1$
            LinkedHashMap<String, Object> datasetinfo = metricskv.getMetrics("datasetstats", null); //$NON-NLS-1$
            LinkedHashMap<String, Object> tdbMetrics = metricskv.getMetrics("graphupdates", null); //$NON-NLS-1$
            LinkedHashMap<String, Object> loadMetrics = metricskv.getMetrics("load", null); //$NON-NLS-1$

            JSONObject statsJson = new JSONObject();

            // Each single-value section uses only the first entry of its map, parsed from its
            // stored JSON string. The system entry also gets the server's current time and the
            // node's liveness from the status provider stored in the servlet context.
            for (Object metric : sysinfo.values()) {
                JSONObject jsonMetric = new JSONObject((String) metric);
                jsonMetric.put("currentTime", System.currentTimeMillis()); //$NON-NLS-1$
                jsonMetric.put("isAlive", nsp.isAlive(nodeId)); //$NON-NLS-1$
                statsJson.put("system", jsonMetric); //$NON-NLS-1$
                break;
            }
            for (Object metric : meminfo.values()) {
                statsJson.put("memory", new JSONObject((String) metric)); //$NON-NLS-1$
                break;
            }
            for (Object metric : datasetinfo.values()) {
                statsJson.put("dataset", new JSONObject((String) metric)); //$NON-NLS-1$
                break;
            }
            JSONArray tdbStats = new JSONArray();
            for (String key : tdbMetrics.keySet()) {
                // Inserting at index 0 reverses the map's iteration order, so entries k1, k2, k3
                // come out as [k3, k2, k1]; the load array below is built the same way.
                tdbStats.add(0, new JSONObject((String) tdbMetrics.get(key)));
            }
            statsJson.put("tdb", tdbStats); //$NON-NLS-1$
            JSONArray loadStats = new JSONArray();
            for (String key : loadMetrics.keySet()) {
                loadStats.add(0, new JSONObject((String) loadMetrics.get(key)));
            }
            statsJson.put("load", loadStats); //$NON-NLS-1$

            // Load metrics are not part of this check, so a node with only load data still gets
            // 404.
            if (sysinfo.size() == 0 && meminfo.size() == 0 && datasetinfo.size() == 0 && tdbStats.size() == 0) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.noStatsFound", req), false); //$NON-NLS-1$
                return;
            }

            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());
            // For HEAD the status and content type are set but no body is written, and the buffer
            // is still flushed.
            if (!isHead) {
                statsJson.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // Lists exactly the two verbs this servlet handles.
        return new String[] { "HEAD", "GET" };
    }
}
