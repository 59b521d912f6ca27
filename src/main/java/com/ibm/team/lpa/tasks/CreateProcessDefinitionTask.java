/*
 * Uploads a process definition by reading it from a source URL and streaming it, unbuffered, as
 * the body of a POST to a target URI. The task input supplies both addresses and the HTTP context,
 * and the injected client performs the request. Only a 201 Created reply counts as success. The
 * response is released in the finally block whether the request succeeds or fails.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.CreateProcessDefinitionTaskInput;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class CreateProcessDefinitionTask extends AbstractTask {

    private final HttpClient fHttpClient;

    public CreateProcessDefinitionTask(HttpClient httpClient) {
        fHttpClient = httpClient;
    }

    protected void runTask(IExecutionContext context) throws TaskException {
        CreateProcessDefinitionTaskInput input = new CreateProcessDefinitionTaskInput(context);
        HttpContext httpContext = input.getHttpContext();
        URL processDefinition = input.getProcessDefinitionUrl();
        URI processPostUri = input.getPostProcessDefinitionUri();
        // Rebuilds the target URI from its own string form before its host, port and scheme are
        // read.
        processPostUri = URI.create(processPostUri.toString());
        HttpResponse createProcessDefinitionResponse = null;

        try {
            // When the URI has no explicit port, getPort returns -1, which HttpHost takes to mean
            // the scheme's default port.
            HttpHost host = new HttpHost(processPostUri.getHost(), processPostUri.getPort(), processPostUri.getScheme());
            HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), processPostUri.toString(), context);

            addPreventCSRFHeader(req);

            URLConnection urlConnection = processDefinition.openConnection();
            InputStream inputStream = urlConnection.getInputStream();
            // The body streams straight from the URL connection. getContentLength returns -1 when
            // the source reports no length, and InputStreamEntity then treats the length as
            // unknown.
            req.setEntity(new InputStreamEntity(inputStream, urlConnection.getContentLength()));
            req.setHeader("Accept", "text/json");

            createProcessDefinitionResponse = fHttpClient.execute(host, req, httpContext);

            int sc = createProcessDefinitionResponse.getStatusLine().getStatusCode();

            // The sibling tasks accept 200, but here only 201 Created counts as success; any other
            // code goes to handleError in AbstractTask.
            if (sc != HttpStatus.SC_CREATED) {
                handleError(req, createProcessDefinitionResponse, context);
            }
        } catch (IOException e) {
            // An IOException from opening the source or executing the request reaches callers as a
            // TaskException.
            throw new TaskException(e);
        } finally {
            // This also runs when execute failed and the response is still null.
            HttpResponseUtil.finalize(createProcessDefinitionResponse);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateProcessDefinitionTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // This task publishes no output object.
        return null;
    }
}
