/*
 * Holds one component's verification outcome: status code, severity, message, exception text, run
 * time and start timestamp. Values are set only by the constructor and read back through getters.
 */
package com.ibm.team.repository.service.internal.serviceability;

import java.sql.Timestamp;

public class OnlineVerifyData {
	
	private String componentId;
	private int statusCode;
	private int severity;
	private String message;
	private String exception;
	/**
	 * Milliseconds taken by the verify call, or 0 when the verifier threw.
	 */
	private long executionDuration;
	private Timestamp timestamp;
	
	public OnlineVerifyData(String componentId,
			int statusCode, int severity, String message, String exception, long executionDuration, Timestamp timestamp) {
		this.componentId = componentId;
		this.statusCode = statusCode;
		this.severity = severity;
		this.message = message;
		this.exception = exception;
		this.executionDuration = executionDuration;
		this.timestamp = timestamp;
	}

	public long getExecutionDuration() {
		return executionDuration;
	}

	public Timestamp getTimestamp() {
		return timestamp;
	}

	public String getComponentId() {
		return componentId;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public int getSeverity() {
		return severity;
	}

	public String getMessage() {
		return message;
	}

	public String getException() {
		return exception;
	}	
}
