/*
 * Answers HEAD and GET for one node's statistics, with the node id taken from the path after its
 * leading slash. The id must appear among the nodes read from the config store. Then the sysinfo,
 * memusage and datasetstats metrics are read from the metrics store and combined into a JSON
 * object with "system", "memory" and "dataset" sections. The system section also gets the current
 * server time and the node's liveness. HEAD does all the same work and checks but writes no body.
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
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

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
    
    private void handleHeadOrGet(final HttpServletRequest req, final HttpServletResponse resp,boolean isHead) throws IOException {
        // Content negotiation happens first, so a client that does not accept JSON gets 406 before
        // the path is examined.
        if(!RestUtils.verifyAcceptsJson(req)) {
            HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
            return;
        }
        
        String pathinfo = req.getPathInfo();

        // "/node1" gives "node1". A bare "/" gives an empty string, which passes the null check
        // and is looked up as an id.
        String nodeId = pathinfo != null && pathinfo.length()>0 ? pathinfo.substring(1) : null;
        if(nodeId == null) {
            HttpErrorWriter.badRequest(req, resp, Messages.getClientString("StatsServlet.noNodeId", req));
            return;
        }

        ServletContext sc = getServletContext();
        try {
            // The node list is re-read from the config store on every request.
            Map<String,INode> nodes = NodeUtil.getNodes(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
            // The status provider is read from a context attribute and used only for the isAlive
            // field.
            NodeStatusProvider nsp = (NodeStatusProvider) sc.getAttribute("lqe.nodeStatusProvider");
            
            if(!nodes.containsKey(nodeId)) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.nodeIdNotFound", req), false);
                return;
            }
            
            IHealthMetricsKV metricskv = new HealthMetricsKV(nodeId,SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics));
            // Each metric value is a JSON string, which is cast and parsed below.
            LinkedHashMap<String,Object> sysinfo = metricskv.getMetrics(HealthMetricType.sysinfo, null, 1);
            LinkedHashMap<String,Object> meminfo = metricskv.getMetrics(HealthMetricType.memusage, null, 1);
            LinkedHashMap<String,Object> datasetinfo = metricskv.getMetrics(HealthMetricType.datasetstats, null, 1);

            JSONObject statsJson = new JSONObject();
            // Only the first entry of each metric type is reported
            Iterator<?> sysIterator = sysinfo.values().iterator();
            if(sysIterator.hasNext()) {
                Object metric = sysIterator.next();
                JSONObject jsonMetric = new JSONObject((String) metric);
                // currentTime is added at response time from this server's clock. It is not part
                // of the stored metric.
                jsonMetric.put("currentTime",System.currentTimeMillis());
                jsonMetric.put("isAlive", nsp.isAlive(nodeId));
                statsJson.put("system",jsonMetric);
            }
            Iterator<?> memIterator = meminfo.values().iterator();
            if(memIterator.hasNext()) {
                Object metric = memIterator.next();
                statsJson.put("memory",new JSONObject((String) metric));
            }
            Iterator<?> datasetIterator = datasetinfo.values().iterator();
            if(datasetIterator.hasNext()) {
                Object metric = datasetIterator.next();
                statsJson.put("dataset",new JSONObject((String) metric));
            }
            // This check runs after building, so a 404 comes only when all three metric types are
            // empty. If any one exists, the response is 200 with just the sections found.
            if(sysinfo.size() == 0 && meminfo.size() == 0 && datasetinfo.size() == 0) {
                HttpErrorWriter.notFound(req, resp, Messages.getClientString("StatsServlet.noStatsFound", req),false);
                return;
            }
            resp.setStatus(HttpServletResponse.SC_OK);
            resp.setContentType(ContentType.APPLICATION_JSON.toString());
            // HEAD gets the same status and content type as GET, but no body.
            if(!isHead) {
                statsJson.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch(JSONException e) {
            // JSON errors surface as IOException, the only checked exception this method declares.
            throw new IOException(e);
        }
    }

    @Override
    protected String[] getAllowedMethods() {
        // Only HEAD and GET are listed, matching the two overridden handlers.
        return new String[]{"HEAD","GET"};
    }

}
