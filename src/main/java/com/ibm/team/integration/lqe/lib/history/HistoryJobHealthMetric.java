/*
 * Health record of one history job run, stored as a JSON object under the public key constants so
 * it can be serialised as it stands; the constructor writes every key, and the getters read them
 * back.
 */
package com.ibm.team.integration.lqe.lib.history;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class HistoryJobHealthMetric extends JSONObject {

	private static final long serialVersionUID = 1L;

	//Property names
	public static final String ID = "id";

	public static final String GC = "gc";

	public static final String START_TIME = "startTime";

	public static final String STATUS = "status";

	public static final String END_TIME = "endTime";

	public static final String TITLE = "statusTitle";

	public static final String DETAILS = "statusDetails";

	public static final String ERROR_RETRY = "retryOnError";

	public static final String METRIC_URI = "metricUri";


	/**
	 * @param metricUri The metric may be saved to a graph. If the metric is
	 *   writting to a graph, the URI of that graph can be recorded in the health metric; 
	 *   if not, null can be given for this parameter.
	 */
	@ConstructorProperties({ID,GC,STATUS,START_TIME,END_TIME,TITLE,DETAILS,ERROR_RETRY,"graphUri"})
	public HistoryJobHealthMetric(String id, String gc, String status, long startTime, long endTime, String statusTitle, String statusDetails, boolean retry, String metricUri) {
		// A JSONException from put is rethrown as IllegalArgumentException, so constructing a
		// record never forces callers to handle a checked exception.
		try {
			put(ID, id);
			put(GC, gc);
			put(STATUS, status);
			// Times are stored boxed as millisecond longs, such as the end time the jobs take from
			// System.currentTimeMillis.
			put(START_TIME, new Long(startTime));
			put(END_TIME, new Long(endTime));
			put(ERROR_RETRY, new Boolean(retry));
			put(TITLE, statusTitle);
			put(DETAILS, statusDetails);
			put(METRIC_URI, metricUri);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * The boolean and long getters use the throwing get forms and turn a missing or mistyped entry
	 * into IllegalStateException, while the string getters use optString and do not throw when a
	 * key is absent.
	 */
	public boolean getRetry() {
		try {
			return getBoolean(ERROR_RETRY);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getErrorTitle() {
		return optString(TITLE);
	}

	public String getErrorInfo() {
		return optString(DETAILS);
	}

	public String getId() {
		return optString(ID);
	}

	public String getGc() {
		return optString(GC);
	}

	public String getStatus() {
		return optString(STATUS);
	}

	public long getStartTime() {
		try {
			return getLong(START_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public long getEndTime() {
		try {
			return getLong(END_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
