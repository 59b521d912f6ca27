/*
 * Triggers a user synchronization by POSTing a form-encoded body to a URI from the task input and
 * asking for a JSON reply. The URI and the form fields come from the protected hooks getUri and
 * getPostBodyParams, which subclasses can override; the base version sends no fields. A status
 * other than 200 goes to handleError, which this class overrides to do nothing. Any TaskException
 * from handleError is also discarded, so only failures in building or sending the request fail the
 * task.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.SynchronizeUsersTaskInput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Executes the Synchronize Users task.
 */
public class SynchronizeUsersTask extends AbstractTask  {
	
	@Override
	public void runTask(final IExecutionContext context) throws TaskException {
		try {
			LPAServiceContext serviceContext=LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService=serviceContext.getAuthenticatingClientService();			
			URI uri=getUri(context);
			final HttpPost req = createPostRequest(uri.toString());
			req.setEntity(createEntity(getPostBodyParams(context),"application/x-www-form-urlencoded;charset=UTF-8"));
			req.setHeader("Accept","text/json");
			HttpHost host=new HttpHost(uri.getHost(),uri.getPort(),uri.getScheme());
			authenticatingClientService.send(host,req,false,new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					int sc=response.getStatusLine().getStatusCode();
					if (sc!=200)
					{
						try {
							handleError(req,response,context);
						} catch (TaskException e1) {
							//errors from handleError are ignored
						}
					}
				}
			});
		} catch (Exception e) {
			// Any exception from building or sending the request, including a TaskException from
			// getUri, is wrapped here, so a TaskException can arrive nested inside another.
			throw new TaskException(e);			
		} 	
	}

	/**
	 * Hook for the target URI; the base version reads it from a new SynchronizeUsersTaskInput on
	 * each call.
	 */
	protected URI getUri(IExecutionContext context) throws TaskException
	{
		SynchronizeUsersTaskInput input=new SynchronizeUsersTaskInput(context);
		return input.getSynchronizeUsersUri();
	}
	/**
	 * Hook for the form fields; the base version returns an immutable empty map.
	 */
	protected Map<String,String> getPostBodyParams(IExecutionContext context) throws TaskException
	{
		return Collections.emptyMap();
	}
	protected boolean hasResponse(IExecutionContext context)
	{
		return false;
	}
	//error responses are ignored for this task
	@Override
	protected void handleError(HttpRequest request, HttpResponse response, IExecutionContext context) throws TaskException
	{
			
	}
	
	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new SynchronizeUsersTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
