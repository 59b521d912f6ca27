/*
 * Answers HEAD and GET requests with a JSON health report for one node over a time window. The
 * node id is the request path info minus its leading slash, and the start and stop query
 * parameters are parsed as epoch milliseconds. A per-node metrics view over the metrics key-value
 * store feeds four LoadUtil calls, which fill the load, query, dataset and indexer sections in
 * that order. HEAD does the same work and sets the content type but writes no body.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.MetricsStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;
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

public class HealthServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected void doHead(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleHeadOrGet(req, resp, true);
	}

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		handleHeadOrGet(req, resp, false);
	}

	private void handleHeadOrGet(HttpServletRequest req, HttpServletResponse resp, boolean isHead) throws IOException {
		// Clients that do not accept JSON are turned away before the metrics store is looked up.
		if (!RestUtils.verifyAcceptsJson(req)) {
			HttpErrorWriter.notAcceptable(req, resp,
					Messages.getClientString("AbstractJsonServlet.NotAcceptable", req)); //$NON-NLS-1$
		} else {
			final ServletContext sc = this.getServletContext();
			final IKeyValueStore<MetricsStoreId> store = SCUtil.lookupStoreByName(sc, StoreIdFactory.Metrics);
			String nodeId = req.getPathInfo();
			if (nodeId == null) {
				// Without path info there is no node id, so the request fails with an empty
				// message.
				HttpErrorWriter.badRequest(req, resp, ""); //$NON-NLS-1$
			} else {
				// Drops the leading slash, so "/node1" becomes "node1"; a bare "/" gives an empty
				// id, which is passed on as it is.
				nodeId = nodeId.substring(1);
				final String start = req.getParameter("start"); //$NON-NLS-1$
				final String stop = req.getParameter("stop"); //$NON-NLS-1$
				if (start == null || stop == null) { // start and stop must be
														// present
					HttpErrorWriter.badRequest(req, resp, ""); //$NON-NLS-1$
				} else {
					final IHealthMetricsKV metricskv = new HealthMetricsKV(nodeId, store);
					try {
						// A non-numeric start or stop makes parseLong throw NumberFormatException,
						// which is caught below and reported as a bad request naming both
						// parameters.
						final Timestamp startTime = new Timestamp(Long.parseLong(start));
						final Timestamp stopTime = new Timestamp(Long.parseLong(stop));
						final JSONObject json = new JSONObject();
						json.put("load", LoadUtil.getMetrics(metricskv.getMetrics(HealthMetricType.load, null, startTime, stopTime))); //$NON-NLS-1$

						// A LinkedHashMap keeps insertion order, so any key built by walking it
						// sees nodeId before the datasource entries added later.
						final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
						params.put("nodeId", nodeId); //$NON-NLS-1$
						// The key pattern is the query-type key for this node with a trailing "%",
						// the same form the other patterns here use.
						json.put("query", LoadUtil.getMetrics(HealthMetricType.querytotal, startTime, stopTime, metricskv, store, //$NON-NLS-1$
								new QueryHealthMetricCondenser(), new StringBuilder(StorageKeyFactory.createStorageKey(
								HealthMetricType.query.name(), params)).append("%").toString())); //$NON-NLS-1$

						// The null params make this pattern the same for every node.
						json.put("dataset", LoadUtil.getMetrics(//$NON-NLS-1$
								new StringBuilder(StorageKeyFactory.createStorageKey(HealthMetricType.datasetstats.name(), null)).append("%").toString(), //$NON-NLS-1$
								store, new DatasetHealthMetricCondenser(), startTime, stopTime));

						// The params map is reused, and at this point the query key has already
						// been built, so these "%" entries reach only the indexer pattern.
						params.put("datasource", "%"); //$NON-NLS-1$ //$NON-NLS-2$
						params.put("datasource_label", "%"); //$NON-NLS-1$ //$NON-NLS-2$
						final JSONArray perTrs = LoadUtil.getMetrics(HealthMetricType.indexer, startTime, stopTime, metricskv,
								store, new IndexerHealthMetricCondenser(), new StringBuilder(StorageKeyFactory.createStorageKey("%", params)).append("%").toString()); //$NON-NLS-1$ //$NON-NLS-2$
						// The per-source indexer rows are consolidated, with startTime, into the
						// single indexer section.
						json.put("indexer", LoadUtil.consolidateIndexMetrics(perTrs, startTime)); //$NON-NLS-1$

						resp.setContentType(ContentType.APPLICATION_JSON.toString());
						if (!isHead) {
							json.write(resp.getWriter());
						}
						// Flushing commits the status and headers even for HEAD, where nothing was
						// written to the body.
						resp.flushBuffer();

					} catch (NumberFormatException e) {
						HttpErrorWriter.badRequest(
								req,
								resp,
								MessageFormat.format(
										com.ibm.team.jis.lqe.nls.Messages.getClientString(
												"HealthServlet.numberFormatException", req.getLocales()), //$NON-NLS-1$
										"start", "stop")); //$NON-NLS-1$ //$NON-NLS-2$
					} catch (Throwable e) {
						// Any other failure, including errors from the store or the condensers,
						// becomes an internal error response.
						HttpErrorWriter.internalError(req, resp, e, true);
					}
				}
			}
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		// Only HEAD and GET are reported as allowed, matching the two handlers above.
		return new String[] { "HEAD", "GET" }; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
