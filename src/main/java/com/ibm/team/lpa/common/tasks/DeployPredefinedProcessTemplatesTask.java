/*
 * Asks the server to deploy its predefined process templates. It sends a POST, with no body set
 * here and with the anti-CSRF header, to the URI from DeployPredefinedProcessTemplatesTaskInput.
 * The send goes through the authenticating client service of the current LPAServiceContext. The
 * callback passes any status other than 201 Created to handleError. The task records no output.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.DeployPredefinedProcessTemplatesTaskInput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class DeployPredefinedProcessTemplatesTask extends AbstractTask {

	@Override
	public void runTask(final IExecutionContext context) throws TaskException {
		
		DeployPredefinedProcessTemplatesTaskInput input = new DeployPredefinedProcessTemplatesTaskInput(context);
			
		final URI deployPredefinedProcessDefsUri = input.getDeployPredefinedProcessDefsUri();
		final IExecutionContext ctx = context;
		try {
		    LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		    IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
		    
			// Final so that the response callback can pass the request to handleError.
			final HttpPost req = createPostRequest(deployPredefinedProcessDefsUri.toString());
			addPreventCSRFHeader(req);
			
			HttpHost host = new HttpHost(deployPredefinedProcessDefsUri.getHost(), deployPredefinedProcessDefsUri.getPort(), deployPredefinedProcessDefsUri.getScheme());
			authenticatingClientService.send(host, req, false, new IResponseProcessor() {
				public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
					int sc = response.getStatusLine().getStatusCode();
			        if (sc != HttpStatus.SC_CREATED) {
						try {
							// processResponse may throw only IOException or
							// TeamRepositoryException, so the TaskException from handleError is
							// wrapped here. The outer catch then wraps it again in a
							// TaskException.
							handleError(req, response, ctx);
						} catch (TaskException e) {
							throw new TeamRepositoryException(e);
						}
			        }
			        return;
				}
			});
	        return;
        } catch (Exception e) {
            throw new TaskException(e);
        }
	}

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new DeployPredefinedProcessTemplatesTaskInput(context);
	}
	
	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		// This task supplies no output object.
		return null;
	}
}
