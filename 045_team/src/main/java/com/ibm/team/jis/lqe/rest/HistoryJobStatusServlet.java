/*
 * Serves GET requests that return stored history health metrics as one JSON object whose keys are
 * job ids and whose values are arrays of metric entries. doGet checks the optional since and limit
 * query parameters, which may not be combined. It turns metricId, gcUrl and executionId into a
 * filter map and calls one of three getMetrics overloads on the metrics store kept in the servlet
 * context. Each stored value is parsed as JSON; entries that fail to parse are logged and left
 * out. If no store is registered in the context, the reply is a service-unavailable error.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.jis.lqe.AbstractServlet;
import com.ibm.team.jis.lqe.health.metrics.IHealthMetricsKV;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.http.HttpErrorWriter;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.sql.Timestamp;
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
	/**
	 * Only GET is allowed; getAllowedMethods at the end returns this array.
	 */
	private static final String[] ALLOWED_METHODS = { HttpConstants.HttpMethod.GET.name() };

	private static final long serialVersionUID = 1L;

	private static final Log logger = LogFactory.getLog(HistoryJobStatusServlet.class);
	
	private static final String SINCE_PARAM = "since";
	private static final String LIMIT_PARAM = "limit";
	private static final String METRIC_ID_PARAM = "metricId";
	private static final String GC_URL_PARAM = "gcUrl";
	private static final String EXECUTION_ID_PARAM = "executionId";
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) 
			throws ServletException, IOException {
		
		// since is read as epoch milliseconds, so since=1000 becomes a Timestamp one second after
		// the epoch. A non-numeric value such as "abc" raises NumberFormatException, which is
		// reported as a bad request.
		String sinceString = request.getParameter(SINCE_PARAM);
		Timestamp timestamp = null;
		if (sinceString != null) {
			try {
				timestamp = new Timestamp(Long.valueOf(sinceString));
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(
						Messages.getClientString("HistoryJobStatusServlet.badRequestSinceParam", request)); //$NON-NLS-1$
			}
		}
		String limitString = request.getParameter(LIMIT_PARAM);
		// -1 means no limit was given, and the plain getMetrics call is chosen. An explicit
		// limit=-1 takes the same path.
		int limit = -1;
		if (limitString != null) {
			// since and limit exclude each other, so a request with both is rejected here before
			// limit is parsed.
			if (sinceString != null) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestInvalidParams", request)); //$NON-NLS-1$
			}
			
			try {
				limit = Integer.valueOf(limitString);
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestLimitParam",  //$NON-NLS-1$
						request));
			}
		}
		String gcUrl = request.getParameter(GC_URL_PARAM);
		String executionId = request.getParameter(EXECUTION_ID_PARAM);
		String metricId = request.getParameter(METRIC_ID_PARAM);
		
		ServletContext sc = getServletContext();
		// The store is looked up on each request from a context attribute. When it is absent, the
		// final else branch answers with service unavailable.
		IHealthMetricsKV metricsKV = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$
		if (metricsKV != null) {
			LinkedHashMap<String,String> historyMetricParams = new LinkedHashMap<String,String>();
			// A missing filter is sent as "%". For example, a request with only gcUrl=X gives
			// {jobId=%, gc=X, executionId=%}, and the LinkedHashMap keeps this insertion order.
			historyMetricParams.put("jobId",  metricId != null ?  metricId : "%");  //$NON-NLS-1$//$NON-NLS-2$
			historyMetricParams.put("gc",  gcUrl != null ? gcUrl : "%");  //$NON-NLS-1$ //$NON-NLS-2$
			historyMetricParams.put("executionId", executionId != null ? executionId : "%");  //$NON-NLS-1$//$NON-NLS-2$

			LinkedHashMap<String,Object> historyMetrics = null;
			// Because since and limit cannot both be set, at most one of timestamp and limit is
			// active when the overload is chosen.
			if (timestamp != null) {
				historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, timestamp);
			} else if (limit != -1) {
				historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, limit);
			} else {
				historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams); 
			}
			
			JSONObject allMetrics = new JSONObject();
			// Without metricId, results are grouped by the id field inside each stored JSON value.
			// For example, values with ids a, b, a give {"a":[v1,v3],"b":[v2]}, ordered as the map
			// iterates.
			if (metricId == null) { // metrics for all jobs
				for (Map.Entry<String,Object> entry : historyMetrics.entrySet()) {
					try {
						JSONObject metricJson = new JSONObject((String)entry.getValue());
						String jobId = metricJson.getString("id"); //$NON-NLS-1$
						JSONArray jsonArray = null;
						try {
							// The catch creates and registers a new array the first time a job id
							// appears. The code relies on get throwing JSONException for a key not
							// yet in allMetrics.
							jsonArray = (JSONArray)allMetrics.get(jobId);
						} catch (JSONException e) {
							jsonArray = new JSONArray();
							allMetrics.put(jobId, jsonArray);
						}
						jsonArray.add(metricJson);
					} catch (JSONException e) {
						logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e); //$NON-NLS-1$
					}
				}
			} else {
				// metrics for specified job only
				JSONArray healthMetrics = new JSONArray();
				// With metricId, every parsed value goes into one array under that id, and the id
				// field inside each value is not checked. An empty result still gives {metricId:
				// []}.
				try {
					for (Object obj : historyMetrics.values()) {
						try {
							JSONObject metricJson = new JSONObject((String)obj);
							healthMetrics.add(metricJson);
						} catch (JSONException e) {
							logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e); //$NON-NLS-1$
						}
					}
					allMetrics.put(metricId, healthMetrics);
				} catch (JSONException e) {
					logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e); //$NON-NLS-1$
				}
			}
			// The body is written only after all parsing, so the status is 200 even when some
			// entries were dropped.
			response.setStatus(HttpServletResponse.SC_OK);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			response.getWriter().write(allMetrics.toString());
			response.flushBuffer();
		} else {
			 // Without a store in the context, the response is service unavailable with an empty
			 // message.
			 HttpErrorWriter.serviceUnavailable(request, response, "", false); //$NON-NLS-1$
		}
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}

}
