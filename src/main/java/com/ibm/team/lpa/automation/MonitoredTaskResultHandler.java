/*
 * Holds the task, execution context and exception handed to it through setters, and turns the
 * stored exception into error output. result and resultMessage always return null, so a successful
 * run reports nothing. resultOnError builds a JSON object with an optional "response" taken from a
 * TaskException and the printed stack trace.
 */
package com.ibm.team.lpa.automation;

import com.ibm.team.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public class MonitoredTaskResultHandler implements IMonitoredTaskResultHandler {

	private Throwable fException;
	private ITask fTask;
	private IExecutionContext fContext;

	@Override
	public String result() {
		return null;
	}

	@Override
	public String resultMessage() {
		return null;
	}

	@Override
	public String resultMessageOnError() {
		// Dereferences the stored exception, so setException must have been called first.
		return getException().getMessage();
	}

	/**
	 * Returns null when no exception is set; an empty response is left out, and the stack trace is
	 * added only when the throwable has frames, so the output can be "{}".
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String resultOnError() {
		Throwable exception = getException();
		if (exception == null) {
			return null;
		}
		JSONObject errorJson = new JSONObject();
		if (exception instanceof TaskException) {
			TaskException e = (TaskException)exception;
			String response = e.getResponse();
			if (response != null && response.length() > 0) {
				errorJson.put("response", response);			
			}
		}
		if(exception.getStackTrace() != null && exception.getStackTrace().length != 0) {
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			exception.printStackTrace(printWriter);
			errorJson.put("stacktrace", result.toString());
		}
		return errorJson.toString();
	}

	@Override
	public void setContext(IExecutionContext c) {
		this.fContext = c;
	}

	@Override
	public void setException(Exception e) {
		this.fException = e;
	}

	@Override
	public void setTask(ITask t) {
		this.fTask = t;
	}

	public Throwable getException() {
		return fException;
	}

	public ITask getTask() {
		return fTask;
	}

	public IExecutionContext getContext() {
		return fContext;
	}

}
