/*
 * Describes a user synchronization POST to the admin user collection by supplying the hooks of
 * AbstractPOSTTask: the target URI, an empty body, the admin HttpContext and error handling. Both
 * the URI and the HttpContext come from SynchronizeUsersTaskInput, so that input must be filled
 * before the task runs. The request body and the response content are not used. Success is judged
 * only by status code, and 204 is the one status accepted.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractPOSTTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.SynchronizeUsersTaskInput;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.eclipse.core.runtime.IStatus;

import unnamed.HttpContext;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

/**
 * Task for POSTing a user synchronization request to the admin user collection
 */
public class SynchronizeUsersTask extends AbstractPOSTTask {
	
	public SynchronizeUsersTask(HttpClient httpClient) {
		super(httpClient);
	}

	/**
	 * POST to the sync path of the admin user collection
	 */
	@Override
	protected URI getUri(IExecutionContext context) throws TaskException {
		// The collection URI comes from a static accessor on SynchronizeUsersTaskInput, not from
		// the context argument. The sync path is appended only when the string does not already
		// end with it. A collection string X becomes X plus SYNC_USERS_PATH, while X plus
		// SYNC_USERS_PATH stays unchanged, so calling this again never doubles the path.
		String uri = SynchronizeUsersTaskInput.getAdminUserCollectionUri().toString();
		if (uri != null && !uri.endsWith(ITeamHelperConstants.SYNC_USERS_PATH)) {
			uri += ITeamHelperConstants.SYNC_USERS_PATH;
		}
		try {
			return new URI(uri);
		} catch (URISyntaxException e) {
			IStatus status = HttpResponseUtil.createStatus(e, Activator.PLUGIN_ID, msgs.error_InvalidURI);
			TaskException ex = new TaskException(status);
			throw ex;
		}
	}

	/**
	 * Empty content body
	 */
	@Override
	protected Map<String, String> getPostBodyParams(IExecutionContext context) throws TaskException {
		return null;
	}

	/**
	 * We only care about response code
	 */
	@Override
	protected boolean hasResponse(IExecutionContext context) {
		return false;
	}

	@Override
	protected HttpContext getHttpContext(IExecutionContext context) {
		AbstractTaskIO input = getTaskInput(context);
		HttpContext httpContext = ((SynchronizeUsersTaskInput) input).getAdminHttpContext();
		return httpContext;
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return SynchronizeUsersTaskInput.getInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		//TODO should return something from the response? Only status for now.
		return null;
	}	
	
	@Override
	protected void handleError(HttpRequest request, HttpResponse response, IExecutionContext context) throws TaskException {
		// Treats 204 No Content as the only expected status and builds the message from the
		// request and response. The exception carries the task output, which is null here, so
		// callers get only the status.
		String msg = HttpResponseUtil.handleNotOneOfExpected(request, response, msgs.error_CreateMember, new int[] {HttpStatus.SC_NO_CONTENT});
		TaskException ex = new TaskException(HttpResponseUtil.createStatus(msg, Activator.PLUGIN_ID), getTaskOutput(context));
		throw ex;
	}
}
