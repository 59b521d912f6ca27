/*
 * Returns job history metrics as JSON, read from the IHealthMetricsKV held in the servlet context
 * attribute "lqe.metrics.kv". GET takes its filters from query parameters and POST takes them from
 * a JSON body. Both accept either "since" or "limit" but not both, and run one history lookup per
 * global configuration with jobId, gc and executionId, where '%' matches any value. Results merge
 * into one insertion-ordered map, which is rendered either grouped by each entry's "id" field or
 * as one array under the requested metric id. When the attribute is absent, both methods answer
 * service unavailable.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryJobStatusServlet extends AbstractServlet {

	private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name() };
	private static final long serialVersionUID = 1L;
	@SuppressWarnings({ "nls", "hiding" })
	private static final Log logger = LogFactory.getLog(HistoryJobStatusServlet.class);
	private static final String SINCE_PARAM = "since";
	private static final String LIMIT_PARAM = "limit";
	private static final String METRIC_ID_PARAM = "metricId";
	private static final String GC_PARAM = "globalConfigurations";
	private static final String EXECUTION_ID_PARAM = "executionId";


	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// A null timestamp means "since" was not given, which steers the lookup below to the limit
		// form or the unbounded form.
		Timestamp timestamp = null;
		String sinceString = request.getParameter(SINCE_PARAM);
		if (sinceString != null) {
			try {
				timestamp = new Timestamp(Long.valueOf(sinceString));
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestSinceParam", request)); //$NON-NLS-1$
			}
		}

		String limitString = request.getParameter(LIMIT_PARAM);
		// -1 marks "no limit given", so an explicit limit=-1 behaves the same as an omitted limit.
		int limit = -1;
		if (limitString != null) {
			// "since" and "limit" are mutually exclusive. Sending both is rejected before the
			// limit value is even parsed.
			if (sinceString != null) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestInvalidParams", request)); //$NON-NLS-1$
			}
			try {
				limit = Integer.valueOf(limitString);
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestLimitParam", request)); //$NON-NLS-1$
			}
		}

		String gcParams = request.getParameter(GC_PARAM);
		// The default single "%" matches every global configuration. A value such as "a,b"
		// produces two lookups whose results are merged.
		String[] gcs = new String[] { "%" }; //$NON-NLS-1$
		if (gcParams != null) {
			gcs = gcParams.split(","); //$NON-NLS-1$
		}
		String executionId = request.getParameter(EXECUTION_ID_PARAM);
		String metricId = request.getParameter(METRIC_ID_PARAM);

		ServletContext sc = this.getServletContext();
		// The store is fetched per request from the servlet context and may be absent, which leads
		// to the service-unavailable branch at the end.
		IHealthMetricsKV metricsKV = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$

		if (metricsKV != null)
		{
			// Results are keyed by store key. When several configurations return the same key, the
			// later lookup overwrites the earlier entry.
			LinkedHashMap<String, Object> historyMetrics = new LinkedHashMap<String, Object>();
			for (int i = 0; i < gcs.length; i++) {
				// A fresh parameter map is built for each configuration; only gc differs between
				// iterations.
				LinkedHashMap<String, String> historyMetricParams = new LinkedHashMap<String, String>();
				historyMetricParams.put("jobId", metricId != null ? metricId : "%"); //$NON-NLS-1$ //$NON-NLS-2$
				historyMetricParams.put("gc", gcs[i]); //$NON-NLS-1$
				historyMetricParams.put("executionId", executionId != null ? executionId : "%"); //$NON-NLS-1$ //$NON-NLS-2$

				// Precedence is "since" first, then "limit", otherwise all matching history.
				if (timestamp != null) {
					historyMetrics.putAll(metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, timestamp));
				} else if (limit != -1) {
					historyMetrics.putAll(metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, limit));
				} else {
					historyMetrics.putAll(metricsKV.getMetrics(HealthMetricType.history, historyMetricParams));
				}
			}

			JSONObject allMetrics = new JSONObject();
			// With no metricId, each stored value is parsed and grouped by its own "id". For
			// example, values with ids A, B, A give {"A":[a1,a2],"B":[b1]}.
			if (metricId == null) {
				for (Iterator<Map.Entry<String, Object>> iterator = historyMetrics.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, Object> entry = iterator.next();
					try {
						JSONObject metricJson = new JSONObject((String)entry.getValue());
						String jobId = metricJson.getString("id"); //$NON-NLS-1$

						JSONArray jsonArray = null;
						// The catch branch relies on get throwing JSONException for a key not yet
						// present, which creates and registers the job's array the first time its
						// id is seen.
						try {
							jsonArray = (JSONArray)allMetrics.get(jobId);
						} catch (JSONException e) {
							jsonArray = new JSONArray();
							allMetrics.put(jobId, jsonArray);
						}
						jsonArray.add(metricJson);
					} catch (JSONException e) {
						logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
					}
				}
			} else {

				// With a metricId, every value goes into a single array under that id, and the
				// values' own "id" fields are not read.
				JSONArray healthMetrics = new JSONArray();
				try {
					for (Iterator<Object> i = historyMetrics.values().iterator(); i.hasNext();) {
						try {
							JSONObject metricJson = new JSONObject((String)i.next());
							healthMetrics.add(metricJson);
						} catch (JSONException e) {
							logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
						}
					}
					allMetrics.put(metricId, healthMetrics);
				} catch (JSONException e) {
					logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
				}
			}
			// The status is 200 even when nothing matched, in which case the body is {} or
			// {metricId: []}.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(allMetrics.toString());
			response.flushBuffer();
		} else {
			HttpErrorWriter.serviceUnavailable(request, response, "", false); //$NON-NLS-1$
		}
	}


	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
	{
		// "since" and "limit" are validated exactly as in GET, and before the body is read.
		Timestamp timestamp = null;
		String sinceString = request.getParameter(SINCE_PARAM);
		if (sinceString != null) {
			try {
				timestamp = new Timestamp(Long.valueOf(sinceString));
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestSinceParam", request)); //$NON-NLS-1$
			}
		}

		String limitString = request.getParameter(LIMIT_PARAM);
		int limit = -1;
		if (limitString != null) {
			if (sinceString != null) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestInvalidParams", request)); //$NON-NLS-1$
			}
			try {
				limit = Integer.valueOf(limitString);
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestLimitParam", request)); //$NON-NLS-1$
			}
		}

		// These defaults make omitted body fields match anything. When the body has no metricId,
		// "%" also becomes the key of the response object.
		String executionId = "%"; //$NON-NLS-1$
		String metricId = "%"; //$NON-NLS-1$
		String gcParams[] = new String[] { "%" }; //$NON-NLS-1$
		try {
			// The body must be a JSON object. Malformed JSON or a field of the wrong type becomes
			// a bad request through the JSONException catch.
			JSONObject query = new LqeJsonObject(request.getInputStream());
			if (query.has(EXECUTION_ID_PARAM)) {
				executionId = query.getString(EXECUTION_ID_PARAM);
			}
			if (query.has(METRIC_ID_PARAM)) {
				metricId = query.getString(METRIC_ID_PARAM);
			}
			if (query.has(GC_PARAM)) {
				JSONArray globalConfigurations = query.getJSONArray(GC_PARAM);
				// An empty array keeps the default {"%"}, so "globalConfigurations": [] behaves as
				// if the field were omitted.
				if (globalConfigurations != null && globalConfigurations.length() > 0) {
					gcParams = new String[globalConfigurations.length()];
					for (int i = 0; i < globalConfigurations.length(); i++) {
						String globalConfiguration = globalConfigurations.getString(i);
						gcParams[i] = globalConfiguration;
					}
				}
			}
		} catch (JSONException e) {
			throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestQueryParam", request)); //$NON-NLS-1$
		}

		ServletContext sc = this.getServletContext();
		IHealthMetricsKV metricsKV = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$

		if (metricsKV != null)
		{
			LinkedHashMap<String, Object> historyMetrics = new LinkedHashMap<String, Object>();
			for (int i = 0; i < gcParams.length; i++) {
				LinkedHashMap<String, String> historyMetricParams = new LinkedHashMap<String, String>();
				historyMetricParams.put("jobId", (metricId != null) ? metricId : "%"); //$NON-NLS-1$ //$NON-NLS-2$
				historyMetricParams.put("gc", gcParams[i]); //$NON-NLS-1$
				historyMetricParams.put("executionId", (executionId != null) ? executionId : "%"); //$NON-NLS-1$ //$NON-NLS-2$

				// Here a null result from the store is skipped instead of being passed to putAll.
				if (timestamp != null) {
					LinkedHashMap<String, Object> metrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, timestamp);
					if (metrics != null) {
						historyMetrics.putAll(metrics);
					}
				} else if (limit != -1) {
					LinkedHashMap<String, Object> metrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, limit);
					if (metrics != null) {
						historyMetrics.putAll(metrics);
					}
				} else {
					LinkedHashMap<String, Object> metrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams);
					if (metrics != null) {
						historyMetrics.putAll(metrics);
					}
				}
			}

			JSONObject allMetrics = new JSONObject();
			// Entries are grouped by their "id" field in the same way as in GET, creating each
			// array on first sight of an id.
			if (metricId == null) {
				for (Iterator<Map.Entry<String, Object>> iterator = historyMetrics.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry<String, Object> entry = iterator.next();
					try {
						JSONObject metricJson = new JSONObject((String)entry.getValue());
						String jobId = metricJson.getString("id"); //$NON-NLS-1$

						JSONArray jsonArray = null;
						try {
							jsonArray = (JSONArray)allMetrics.get(jobId);
						} catch (JSONException e) {
							jsonArray = new JSONArray();
							allMetrics.put(jobId, jsonArray);
						}
						jsonArray.add(metricJson);
					} catch (JSONException e) {
						logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
					}
				}
			} else {

				// All parsed values are collected into one array stored under metricId, with parse
				// failures logged and skipped.
				JSONArray healthMetrics = new JSONArray();
				try {
					for (Iterator<Object> i = historyMetrics.values().iterator(); i.hasNext();) {
						try {
							JSONObject metricJson = new JSONObject((String)i.next());
							healthMetrics.add(metricJson);
						} catch (JSONException e) {
							logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
						}
					}
					allMetrics.put(metricId, healthMetrics);
				} catch (JSONException e) {
					logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e);
				}
			}
			// The status is 200 with whatever was collected, which may be an empty array.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(allMetrics.toString());
			response.flushBuffer();
		} else {
			HttpErrorWriter.serviceUnavailable(request, response, "", false); //$NON-NLS-1$
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
