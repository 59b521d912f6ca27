/*
 * Serves a node's health metrics as one JSON object for HEAD and GET requests. The node id is
 * taken from the request path, and the required "start" and "stop" parameters are parsed as epoch
 * milliseconds into Timestamps. Four sections are read from the Metrics key-value store: "load"
 * through a per-node HealthMetricsKV, "query" and "indexer" through LoadUtil with a condenser and
 * a '%'-suffixed key pattern, and "dataset" from a prefix key. HEAD runs the same lookups and sets
 * the same content type but writes no body.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstore.utils.StorageKeyFactory;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.health.load.DatasetHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.load.IndexerHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.load.QueryHealthMetricCondenser;
import com.ibm.team.jis.lqe.health.metrics.HealthMetricsKV;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.LoadUtil;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.LinkedHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONObject;

/**
 * Returns the load, query, dataset and indexer health metrics of a node
 * for the time range given by the "start" and "stop" parameters.
 */
@SuppressWarnings("nls")
public class HealthServlet extends AbstractServlet
{
    private static final long serialVersionUID = 1L;

    @Override
    protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        handleHeadOrGet(req, resp, true);
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
        handleHeadOrGet(req, resp, false);
    }

    private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException
    {
        // Content negotiation is checked before the store lookup or any parameter parsing, so a
        // client that does not accept JSON is rejected without touching the store.
        if (!RestUtils.verifyAcceptsJson(req))
        {
            HttpErrorWriter.notAcceptable(req, resp, Messages.getClientString("AbstractJsonServlet.NotAcceptable", req));
            return;
        }

        ServletContext sc = getServletContext();
        IKeyValueStore<MetricsStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);

        // read wildcard path
        String nodeId = req.getPathInfo();
        // Path info is null when nothing follows the servlet mapping. Otherwise it begins with
        // '/', which the substring strips, so "/node1" becomes "node1". A bare "/" yields an empty
        // node id, which is not rejected here.
        if (nodeId == null) {
            HttpErrorWriter.badRequest(req, resp, ""); //$NON-NLS-1$
            return;
        }
        nodeId = nodeId.substring(1);

        String start = req.getParameter("start");
        String stop = req.getParameter("stop");

        // Both bounds must be present. A non-numeric value is caught further down as a
        // NumberFormatException, not here.
        if (start == null || stop == null) {
            HttpErrorWriter.badRequest(req, resp, ""); //$NON-NLS-1$
            return;
        }

        // get metrics
        IHealthMetricsKV metricskv = new HealthMetricsKV(nodeId, store);
        try {
            Timestamp startTime = new Timestamp(Long.parseLong(start));
            Timestamp stopTime = new Timestamp(Long.parseLong(stop));

            JSONObject json = new JSONObject();
            {
                json.put("load", LoadUtil.getMetrics(metricskv.getMetrics(HealthMetricType.load,null,startTime, stopTime)));

                // This map is reused below for the indexer key, so the datasource entries added
                // later follow nodeId.
                LinkedHashMap<String,String> params = new LinkedHashMap<String,String>();
                params.put("nodeId", nodeId);
                // The appended '%' turns the node-scoped query key into a pattern covering every
                // key that begins with it.
                json.put("query", LoadUtil.getMetrics(HealthMetricType.querytotal, startTime, stopTime, metricskv, store, new QueryHealthMetricCondenser(), StorageKeyFactory.createStorageKey(HealthMetricType.query.name(), params) + '%'));

                // The null cast selects the LinkedHashMap overload. This key carries only the
                // metric type name and no nodeId, so dataset stats are not narrowed to this node.
                String prefixKey = StorageKeyFactory.createStorageKey(HealthMetricType.datasetstats.name(), (LinkedHashMap<String,String>)null);
                json.put("dataset", LoadUtil.getMetrics(prefixKey + '%',store, new DatasetHealthMetricCondenser(), startTime, stopTime));

                // Setting datasource and datasource_label to "%", together with "%" as the type
                // name, widens the indexer pattern to every source for this node. The per-source
                // array is then consolidated relative to startTime.
                params.put("datasource", "%");

                params.put("datasource_label", "%");
                JSONArray perTrs = LoadUtil.getMetrics(HealthMetricType.indexer, startTime, stopTime, metricskv, store, new IndexerHealthMetricCondenser(), StorageKeyFactory.createStorageKey("%", params) + '%');
                json.put("indexer", LoadUtil.consolidateIndexMetrics(perTrs, startTime));
            }

            // The content type is set for HEAD as well, so HEAD reports the same header as GET.
            resp.setContentType(ContentType.APPLICATION_JSON.toString());
            if (!isHead) {
                json.write(resp.getWriter());
            }
            resp.flushBuffer();
        } catch (NumberFormatException e) {
            HttpErrorWriter.badRequest(req, resp,
                                       MessageFormat.format(Messages.getClientString("HealthServlet.numberFormatException", req.getLocales()), "start", "stop"));
        } catch (Throwable e) {
            HttpErrorWriter.internalError(req, resp, e, true);
        }
    }

    @Override
    protected String[] getAllowedMethods()
    {
        return new String[] { "HEAD", "GET" };
    }
}
