/*
 * A JSON-backed record of a deletion task's status, start and end times, deleted count and
 * optional error text, read through typed getters. One constructor builds it from values and the
 * other copies the same keys from a parsed JSON object.
 */
package com.ibm.team.jis.lqe.espresso.metrics;

import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.beans.ConstructorProperties;

public class DeletionTaskMetrics extends JSONObject {
	
	private static final long serialVersionUID = 1L;

	public static final String STATUS = "status";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String DELETE_COUNT = "deletedCount";
	public static final String ERROR_INFO = "errorInfo";

	/**
	 * Maps the constructor parameters, in order, to property names so that bean-based tools can
	 * rebuild the object.
	 */
	@ConstructorProperties({ STATUS, START_TIME, END_TIME, DELETE_COUNT, ERROR_INFO })
	public DeletionTaskMetrics(String status, long startTime, long endTime, long deletedCount, String errorInfo) {
		put(STATUS, status);
		put(START_TIME, new Long(startTime));
		put(END_TIME, new Long(endTime));
		put(DELETE_COUNT, new Long(deletedCount));
		// The error key is left out when the value is null, so getErrorInfo then returns null.
		if (errorInfo != null) {
			put(ERROR_INFO, errorInfo);
		}
	}
	
	/**
	 * Create metrics from a deserialized object 
	 */
	public DeletionTaskMetrics(JSONObject json) {
		// Values are copied without conversion. The long getters cast to Long, so the source must
		// hold Long values under the time and count keys.
		put(STATUS, json.get(STATUS));
		put(START_TIME, json.get(START_TIME));
		put(END_TIME, json.get(END_TIME));
		put(DELETE_COUNT, json.get(DELETE_COUNT));
		if (json.get(ERROR_INFO) != null) {
			put(ERROR_INFO, json.get(ERROR_INFO));
		}
	}

	public String getStatus() {
		return (String) get(STATUS);
	}

	public long getStartTime() {
		return ((Long) get(START_TIME)).longValue();
	}

	public long getEndTime() {
		return ((Long) get(END_TIME)).longValue();
	}

	public long getDeletedCount() {
		return ((Long) get(DELETE_COUNT)).longValue();
	}

	public String getErrorInfo() {
		return (get(ERROR_INFO) != null) ? (String) get(ERROR_INFO) : null;
	}
}
