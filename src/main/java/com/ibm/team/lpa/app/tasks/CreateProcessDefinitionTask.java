/*
 * Copies a process definition from a URL to a server endpoint. runTask reads the source URL and
 * the target URI from CreateProcessDefinitionTaskInput. It opens the URL and streams its bytes
 * unchanged as the body of a POST, sent through the authenticating client service of the current
 * LPAServiceContext. The response processor accepts only status 201. Any other status goes to
 * handleError, whose TaskException is wrapped in a TeamRepositoryException to fit the
 * IResponseProcessor signature; runTask then wraps every exception it catches back into a
 * TaskException. The task has no output.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.lpa.app.tasks.io.CreateProcessDefinitionTaskInput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;

/**
 * 
 * Fetch a process definition from its URL and POST it to the POST URI.
 * 
 */
public class CreateProcessDefinitionTask extends AbstractTask {
   

    @Override
    protected void runTask(IExecutionContext context) throws TaskException {
        CreateProcessDefinitionTaskInput input = new CreateProcessDefinitionTaskInput(context);
        URL processDefinition = input.getProcessDefinitionUrl();
        URI processPostUri = input.getPostProcessDefinitionUri();
        processPostUri = URI.create(processPostUri.toString());
        
        // This final copy lets the anonymous response processor pass the context to handleError.
        final IExecutionContext ctx = context;
        try {
            LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
            IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
            final HttpPost req = createPostRequest(processPostUri.toString());
            // Host, port and scheme are taken from the target URI. If the URI names no port,
            // getPort returns -1, which HttpHost treats as the default port for the scheme.
            HttpHost host = new HttpHost(processPostUri.getHost(), processPostUri.getPort(), processPostUri.getScheme());
            URLConnection urlConnection = processDefinition.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            // The body streams straight from the source connection. If the connection does not
            // report a length, getContentLength returns -1, which InputStreamEntity treats as an
            // unknown length.
            req.setEntity(new InputStreamEntity(inputStream, urlConnection.getContentLength()));
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
            addPreventCSRFHeader(req);
            authenticatingClientService.send(host, req, false, new IResponseProcessor() {

                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    int sc = response.getStatusLine().getStatusCode();
                    // Only 201 counts as success here; even a 200 is passed to handleError.
                    if (sc != 201) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            // handleError's TaskException cannot leave processResponse directly,
                            // so it is rewrapped as a TeamRepositoryException.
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
        return new CreateProcessDefinitionTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // The task returns no output.
        return null;
    }

}
