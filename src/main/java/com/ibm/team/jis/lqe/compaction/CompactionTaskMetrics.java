/*
 * Holds the outcome of one compaction run as a JSON object under eight fixed keys, filled once by
 * the constructor and read back by the getters through optString and optLong; CompactionTask's
 * writeMetric serializes it with toString(false) into a compaction HealthMetric.
 */
package com.ibm.team.jis.lqe.compaction;

import java.beans.ConstructorProperties;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * This object is used to generate metrics data that will be inserted into the
 * metrics store.
 * 
 * 
 */
public class CompactionTaskMetrics extends JSONObject{

	private static final long serialVersionUID = 1L;
	public static final String STATUS = "status"; //$NON-NLS-1$
	public static final String START_TIME = "startTime"; //$NON-NLS-1$
	public static final String END_TIME = "endTime";	 //$NON-NLS-1$
	public static final String SIZE_NEW = "sizeNew"; //$NON-NLS-1$
	public static final String SIZE_OLD = "sizeOld"; //$NON-NLS-1$
	public static final String NODE = "nodeId"; //$NON-NLS-1$
	public static final String DETAILS = "details"; //$NON-NLS-1$
	public static final String REASON = "reason"; //$NON-NLS-1$

	/**
	 * The listed names are the key strings themselves, in the constructor's parameter order, so
	 * bean introspection maps each argument to the JSON key of the same name.
	 */
	@ConstructorProperties(value = { STATUS, START_TIME, END_TIME, SIZE_NEW, SIZE_OLD, NODE, DETAILS,REASON })
	public CompactionTaskMetrics(String status, long startTime, long endTime,String sizeNew, String sizeOld, String nodeId, String details,String reason) {
		try {
			put(STATUS, status);
			put(START_TIME, Long.valueOf(startTime));
			put(END_TIME, Long.valueOf(endTime));
			put(SIZE_NEW, sizeNew);
			put(SIZE_OLD, sizeOld);
			put(NODE, nodeId);
			put(DETAILS, details);
			put(REASON, reason);
		} catch (JSONException e) {
			// Rethrown unchecked so construction either stores all eight keys or fails outright.
			throw new IllegalArgumentException(e);
		}
	}

	public String getNodId(){
		return optString(NODE);
	}

	public String getStatus() {
		return optString(STATUS);
	}

	public long getStartTime(){
		try {
			return optLong(START_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e); // Should never happen.
		}
	}
	
	public long getEndTime(){
		try {
			return optLong(END_TIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e); // Should never happen.
		}
	}
	
	/**
	 * Sizes arrive already formatted, e.g. 2048 bytes becomes "2 KB", and writeMetric passes ""
	 * when a size is zero.
	 */
	public String getnewSize() {
	     return optString(SIZE_NEW);
	 }
	
	public String getoldSize() {
		return optString(SIZE_OLD);
	 }
	
	public String getDetails() {
	     return optString(DETAILS);
	 }
	
	public String getReason() {
	     return optString(REASON);
	 }
	
}
