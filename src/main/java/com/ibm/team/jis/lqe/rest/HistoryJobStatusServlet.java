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

/**
 * GET only. Without a path, it returns all history metrics grouped into an object keyed by job id.
 * With a path holding a job id, it returns a flat array for that job. An optional since parameter
 * in epoch milliseconds narrows the lookup.
 */
public class HistoryJobStatusServlet extends AbstractServlet {

	private static final String[] ALLOWED_METHODS = new String[]{HttpConstants.HttpMethod.GET.name()};
	
	private static final long serialVersionUID = 1L;
	
	private static final Log logger = LogFactory.getLog(HistoryJobStatusServlet.class);

	private static final String SINCE_PARAM = "since"; //$NON-NLS-1$
	
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		final String path = request.getPathInfo();
		
		// check for a 'since' URL parameter
		String sinceString = request.getParameter(SINCE_PARAM);
		Timestamp timestamp = null;
		if(sinceString != null) {
			try {
				// A non-numeric since is rejected as a 400 before the metrics store is looked up.
				timestamp = new Timestamp(Long.valueOf(sinceString));
			} catch (NumberFormatException e) {
				throw new HttpBadRequestException(Messages.getClientString("HistoryJobStatusServlet.badRequestSinceParam", request)); //$NON-NLS-1$
			}
		}
		

		final ServletContext sc = this.getServletContext();
		// The metrics store comes from a servlet context attribute; when it is absent, the
		// response is 503 with an empty message.
		final IHealthMetricsKV metricsKV = (IHealthMetricsKV) sc.getAttribute("lqe.metrics.kv"); //$NON-NLS-1$
		
		if(metricsKV != null) {
			
			// no job ID, so bulk download of all history metrics
			if(path == null) {
				// get all the history status metrics for the server
				LinkedHashMap<String, Object> historyMetrics = null;
				if(timestamp != null) {
					historyMetrics = metricsKV.getMetrics(HealthMetricType.history, null, timestamp);
				} else {
					historyMetrics = metricsKV.getMetrics(HealthMetricType.history, null);
				}
				
				// go through all the metrics and organize them by job ID in a JSON Object
				final JSONObject allMetrics = new JSONObject();
				
				// Entries arrive in the map's insertion order, and each job's array keeps that
				// order.
				for(Map.Entry<String, Object> entry : historyMetrics.entrySet()) {
					try {
						// Each stored value is read as a JSON string. An entry that fails to parse
						// or has no "id" is logged and skipped, and the rest are still sent.
						final JSONObject metricJson = new JSONObject((String) entry.getValue());
						final String jobId = metricJson.getString("id");
						JSONArray jsonArray;
						try {
							// A job id not seen yet makes get throw JSONException, and that catch
							// is what creates the job's array.
							jsonArray = (JSONArray) allMetrics.get(jobId);
						} catch(JSONException e) {
							// this job ID is not in the JSON Object yet, add a new JSON Array for it
							// save it so we can add more metrics to the array later
							jsonArray = new JSONArray();
							allMetrics.put(jobId, jsonArray);
						}
						// add the metric to the array
						jsonArray.add(metricJson);
					} catch(JSONException e) {
						logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e); //$NON-NLS-1$
					}
				}
				
				// send the JSON Object to the client
				response.setStatus(200);
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				response.getWriter().write(allMetrics.toString(false)); // just 1 line
				response.flushBuffer();
				
			} else {
				// specific job ID provided, so only download history metrics for the jobID
				final String jobId = path.substring(1);
				final LinkedHashMap<String, String> historyMetricParams = new LinkedHashMap<String, String>();
				// The jobId parameter limits the store lookup to this job's history metrics.
				historyMetricParams.put("jobId", jobId);
				
				// get all the metrics for this job ID from the store
				LinkedHashMap<String, Object> historyMetrics = null;
				if(timestamp != null) {
					historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams, timestamp);
				} else {
					historyMetrics = metricsKV.getMetrics(HealthMetricType.history, historyMetricParams);
				}
				
				// put the metrics in a json array
				final JSONArray healthMetrics = new JSONArray();
				for(Object obj : historyMetrics.values()) {
					try {
					JSONObject metricJson;
					// An unparsable entry is logged and skipped, so the array may hold fewer
					// entries than the store returned.
					metricJson = new JSONObject((String) obj);
						healthMetrics.add(metricJson);
					} catch(JSONException e) {
						logger.error(Messages.getServerString("HistoryJobStatusServlet.parsingError"), e); //$NON-NLS-1$
					}
				}
				
				// send the JSON to the client
				response.setStatus(200);
				response.setContentType(ContentType.APPLICATION_JSON.toString());
				response.getWriter().write(healthMetrics.toString());
				response.flushBuffer();
			}			
		} else {
			// no metrics store available
			HttpErrorWriter.serviceUnavailable(
					request,
					response,
					"",
					false);
		}
	}

	@Override
	protected String[] getAllowedMethods() {
		return ALLOWED_METHODS;
	}
}
