/*
 * Asks the server to synchronize its users by sending an empty POST, with the admin HTTP context,
 * to a URI read from the execution context. The base POST task calls these hooks to build and send
 * the request. No response body is read and no output object is produced.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractPOSTTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.SynchronizeUsersTaskInput;

import java.net.URI;
import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class SynchronizeUsersTask extends AbstractPOSTTask {

    
    public SynchronizeUsersTask(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext context) throws TaskException {
        SynchronizeUsersTaskInput input = new SynchronizeUsersTaskInput(context);
        return input.getSynchronizeUsersUri();
    }

    @Override
    protected Map<String, String> getPostBodyParams(IExecutionContext context) throws TaskException {
        return Collections.emptyMap();
    }

    @Override
    protected boolean hasResponse(IExecutionContext context) {
        // False tells the base task to skip reading a response body, which matches getTaskOutput
        // returning null.
        return false;
    }

    @Override
    protected void handleError(HttpRequest request, HttpResponse response, IExecutionContext context) throws TaskException {
    }

    @Override
    protected HttpContext getHttpContext(IExecutionContext context) {
        // Each hook builds a fresh input from the context instead of caching one, so each reads
        // the context as it is at call time.
        return new SynchronizeUsersTaskInput(context).getAdminHttpContext();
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
