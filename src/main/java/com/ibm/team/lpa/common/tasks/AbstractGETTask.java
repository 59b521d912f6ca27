/*
 * Runs a single GET that returns JSON. runTask asks the subclass for the URI, sends the request
 * through the injected IHttpClient, and passes the parsed body to the subclass's handleResponse.
 * Any status other than 200 goes to the inherited handleError. Every exception is wrapped in
 * TaskException, and the finally block finalizes the response whatever the outcome, including when
 * it is still null because sending failed.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;

import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

public abstract class AbstractGETTask extends AbstractTask {
    
    private final IHttpClient fHttpClient;

    protected AbstractGETTask(IHttpClient httpClient) {
        fHttpClient = httpClient;
    }
    
    protected abstract URI getUri(IExecutionContext context) throws TaskException;
    
    protected abstract void handleResponse(JSONObject response, IExecutionContext context) throws TaskException;
    
    public void runTask(IExecutionContext context) throws TaskException {
        
        HttpResponse resp = null;
        
        try {
            URI uri = getUri(context);
            
            HttpUriRequest req = createGetRequest(uri.toString());
            req.setHeader("Accept", "text/json");
            resp = getHttpClient().send(req);

            int sc = resp.getStatusLine().getStatusCode();
            // Only exactly 200 counts as success, so 201 or 204 are routed to handleError as well.
            if (sc != 200) {
                handleError(req, resp, context);
            } else {
                // The body is always decoded as UTF-8, whatever charset the server declares.
                handleResponse(JSONObject.parse(
                        new InputStreamReader(resp.getEntity().getContent(),
                                "UTF-8")), context);
            }

        } catch (Exception e) {
            // This also wraps TaskExceptions thrown by getUri, handleResponse or handleError, so
            // callers receive them as the cause of a new TaskException.
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(resp);
        }
        
    }
    
    protected IHttpClient getHttpClient(){
        return fHttpClient;
    }

}
