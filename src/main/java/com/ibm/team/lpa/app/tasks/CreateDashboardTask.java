/*
 * Creates a dashboard by posting the RDF/XML dashboard resource from the task input to the
 * dashboard service URI, through the authenticating client service. The request carries the
 * CSRF-prevention header and an owning-application header, which is the input's consumer key or
 * "none" when that key is null. A response other than 201 goes to handleError, and the failure
 * reaches the caller as a TaskException.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.CreateDashboardTaskInput;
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

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;

public class CreateDashboardTask extends AbstractTask {
	
	private static final String DEFAULT_OWNING_APPLICATION_VALUE = "none";	
	
	public CreateDashboardTask() {
	}

	@Override
	public void runTask(final IExecutionContext ctx) throws TaskException {
		final CreateDashboardTaskInput input = new CreateDashboardTaskInput(ctx);
		final LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
		final String 
			dashboardResource = input.getDashboardResource(),
			consumerKey = input.getOwningApplicationConsumerKey(),
			owningApplicationConsumerKey = consumerKey==null?DEFAULT_OWNING_APPLICATION_VALUE:consumerKey;
		try {
			final URI postDashboardUri = input.getPostDashboardServiceUri();
			// The target host is built from the service URI; URI.getPort returns -1 when the URI
			// names no port.
			final HttpHost host = new HttpHost(postDashboardUri.getHost(), postDashboardUri.getPort(), postDashboardUri.getScheme());
			final HttpPost req = createPostRequest(postDashboardUri.toString());
			// A null dashboard resource throws here, inside the try block, so it too becomes a
			// TaskException.
			final StringEntity entity = new StringEntity(dashboardResource.toString(),"UTF-8");
			entity.setContentType("application/rdf+xml");
			req.setEntity(entity);	
			addPreventCSRFHeader(req);
			req.setHeader("X-Jazz-Owning-Application", owningApplicationConsumerKey);	
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				@Override
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					// anything other than 201 Created is an error
					int sc = response.getStatusLine().getStatusCode();
					// processResponse may only throw IOException or TeamRepositoryException, so
					// handleError's TaskException is wrapped in a TeamRepositoryException, which
					// the outer catch wraps again as a TaskException.
					if (sc != 201) {
						try {
							handleError(req, response, ctx);
						} catch (TaskException e) {
							throw new TeamRepositoryException(e);
						}
					}
				}
				
			});
		} catch (Exception e) {
			throw new TaskException(e);
		} 
	}


	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new CreateDashboardTaskInput(context);
	}


	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// There is no output object, so the task reports success only by not throwing.
		return null;
	}


}
