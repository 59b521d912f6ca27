/*
 * Asks a sample service to create a sample. The sample context JSON from the task input is posted
 * as UTF-8 text/json, and the JSON the service returns is stored as the new sample context in the
 * task output. A 404 is not treated as an error. It is recorded in the output as "sample service
 * not found", so callers can tell a missing service from a failed request. Any exception reaches
 * callers as a TaskException, and the response is released in finally.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.CreateSampleTaskInput;
import com.ibm.team.lpa.tasks.io.CreateSampleTaskOutput;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

/**
 * Perform creation of a sample via Jazz REST Service
 *
 */
public class CreateSampleTask extends AbstractTask {

    private final HttpClient fHttpClient;

    /**
     * Create task to execute a POST request against a Jazz REST Service to create a new sample.
     */
    public CreateSampleTask(HttpClient httpClient) {
        fHttpClient = httpClient;
    }

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        CreateSampleTaskInput input = new CreateSampleTaskInput(context);
        HttpContext httpContext = input.getHttpContext();
        JSONObject sampleContext = input.getSampleContext();
        HttpResponse resp = null;

        try {
            URI postSampleUri = input.getPostSampleServiceUri();
            HttpHost host = new HttpHost(postSampleUri.getHost(), postSampleUri.getPort(), postSampleUri.getScheme());
            HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), postSampleUri.toString(), context);
            // The context is serialized with toString and encoded as UTF-8. The constructor sets
            // only the charset, so the content type is set on the next line.
            StringEntity entity = new StringEntity(sampleContext.toString(), "UTF-8"); //$NON-NLS-1$
            entity.setContentType("text/json"); //$NON-NLS-1$
            req.setEntity(entity);
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$

            addPreventCSRFHeader(req);

            resp = fHttpClient.execute(host, req, httpContext);

            int sc = resp.getStatusLine().getStatusCode();

            // The 404 check runs before the general status check. The early return still passes
            // through finally, so the response is released.
            if (HttpStatus.SC_NOT_FOUND == sc) {
                CreateSampleTaskOutput output = new CreateSampleTaskOutput(context);
                output.setSampleServiceNotFound(true);
                return;
            }

            // Any code other than 200 (and the 404 handled above) is passed to handleError in
            // AbstractTask.
            if (sc != HttpStatus.SC_OK) {
                handleError(req, resp, context);
            }

            try {
                // The reply is decoded as UTF-8 and parsed as JSON. An IOException while reading
                // it is swallowed, and the output's not-found flag and context are then left unset
                // by this step.
                JSONObject responseJson = JSONObject.parse(new InputStreamReader(resp.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$

                CreateSampleTaskOutput output = new CreateSampleTaskOutput(context);
                output.setSampleServiceNotFound(false);
                output.setSampleContext(responseJson);
            } catch (IOException e) {
                // ignore
            }

        } catch (Exception e) {
            // This catch takes every Exception, runtime ones included, so callers of runTask see
            // only TaskException.
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(resp);
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new CreateSampleTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new CreateSampleTaskOutput(context);
    }

}
