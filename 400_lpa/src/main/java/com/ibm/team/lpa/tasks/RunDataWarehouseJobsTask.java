/*
 * Sends an empty-body POST to the data warehouse jobs URI named by the task input and records no
 * output. The request itself is run by AbstractPOSTTask, which this class supplies through its
 * overridden hooks for the URI, body parameters, HTTP context, input and output. runTask wraps the
 * inherited run so that a TaskException caused by a socket timeout is logged as a warning, and the
 * task then completes normally.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractPOSTTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LoggingConcerns;
import com.ibm.team.lpa.tasks.io.RunDataWarehouseJobsTaskInput;

import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RunDataWarehouseJobsTask extends AbstractPOSTTask {

	public RunDataWarehouseJobsTask(HttpClient httpClient) {
		super(httpClient);
	}

	protected URI getUri(IExecutionContext context) throws TaskException {
		RunDataWarehouseJobsTaskInput input = new RunDataWarehouseJobsTaskInput(context);
		return input.getPostRunDataWarehouseJobsUri();
	}
	
	/**
	 * An empty map means the POST carries no body parameters. The URI alone selects what the
	 * server runs.
	 */
	protected Map<String, String> getPostBodyParams(IExecutionContext context) throws TaskException {
		return Collections.emptyMap();
	}

	protected boolean hasResponse(IExecutionContext context) {
		return false;
	}

	protected HttpContext getHttpContext(IExecutionContext context) {
		return new RunDataWarehouseJobsTaskInput(context).getHttpContext();
	}

	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RunDataWarehouseJobsTaskInput(context);
	}

	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
	
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		try {
			super.runTask(context);
		} catch (TaskException e) {
			// Only the direct cause is checked. A SocketTimeoutException nested one level deeper
			// is rethrown like any other failure.
			if (e.getCause() instanceof SocketTimeoutException) {
				// A timeout is not treated as a failure of the task;
				// it is only logged as a warning.
				LoggingConcerns.TEMPLATES.warn(e);
				
			} else {
				// Rethrows the original exception unchanged, so callers see the same message and
				// cause.
				throw e;
			}
		}
	}
}
