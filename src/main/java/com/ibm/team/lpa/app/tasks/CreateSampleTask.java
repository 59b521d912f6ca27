/*
 * Asks a remote sample service to create sample data and records what it returns. runTask posts
 * the input sample context as UTF-8 JSON to the sample service URI through the authenticating
 * client service. The socket read timeout can be set with a system property. The response
 * processor writes its results through a CreateSampleTaskOutput built on the same execution
 * context. A 404 only sets the service-not-found flag. Any other status except 200 goes to
 * handleError. A 200 body is parsed as JSON and stored as the returned sample context, with the
 * flag cleared.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.tasks.io.CreateSampleTaskInput;
import com.ibm.team.lpa.app.tasks.io.CreateSampleTaskOutput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.params.HttpConnectionParams;

public class CreateSampleTask extends AbstractTask {
    /**
     * The property holds the socket read timeout in milliseconds and is read on every run. When it
     * is unset, the default is 60*60*1000 = 3,600,000 ms. A value that is not an int makes
     * parseInt throw inside the try block, and it surfaces as a TaskException.
     */
    public static final String LPA_SOCKET_TIMEOUT = "com.ibm.team.lpa.socket.timeout";
    
    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        CreateSampleTaskInput input = new CreateSampleTaskInput(context);
        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        final IExecutionContext ctx = context;
        final HttpPost req;
        JSONObject sampleContext = input.getSampleContext();
        try {
            URI postSampleUri = input.getPostSampleServiceUri();
            HttpHost host = new HttpHost(postSampleUri.getHost(), postSampleUri.getPort(), postSampleUri.getScheme());
            req = createPostRequest(postSampleUri.toString());
            // The entity is encoded as UTF-8. The next line replaces its default content type with
            // text/json.
            StringEntity entity = new StringEntity(sampleContext.toString(), "UTF-8"); //$NON-NLS-1$
            entity.setContentType("text/json"); //$NON-NLS-1$
            req.setEntity(entity);
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
            addPreventCSRFHeader(req);          
            
            // creating a sample can take long, so the socket read timeout
            // defaults to one hour unless overridden by the system property
            HttpConnectionParams.setSoTimeout(req.getParams(), Integer.parseInt(System.getProperty(LPA_SOCKET_TIMEOUT, String.valueOf(60*60*1000))));
            authenticatingClientService.send(host,req, false, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    int sc = response.getStatusLine().getStatusCode();
                    // A missing sample service is not treated as an error. The task records the
                    // flag and returns, so later steps can test it instead of failing.
                    if (404 == sc) {
                        CreateSampleTaskOutput output = new CreateSampleTaskOutput(ctx);
                        output.setSampleServiceNotFound(true);
                        return;
                    }
                    if (sc != 200) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            throw new TeamRepositoryException(e);
                        }
                    }
                    // When reading or parsing the body throws an IOException, neither the flag nor
                    // the sample context is written for this run.
                    try {
                        JSONObject responseJson = JSONObject.parse(new InputStreamReader(response.getEntity().getContent(),
                        "UTF-8"));
                        CreateSampleTaskOutput output = new CreateSampleTaskOutput(ctx);
                        output.setSampleServiceNotFound(false);
                        output.setSampleContext(responseJson);
                    } catch (IOException e) {
                        //ignore an unreadable response
                    }
                }
            });
        } catch (Exception e) {
            // This also covers a failure to parse the timeout property and any
            // TeamRepositoryException that the response processor raises.
            throw new TaskException(e);
        }
    }
    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateSampleTaskInput(context);
    }
    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Callers read the service-not-found flag and the returned sample context from this
        // output.
        return new CreateSampleTaskOutput(context);
    }

}
