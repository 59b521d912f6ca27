/*
 * Runs a single form-encoded POST. The subclass supplies the URI and the body parameters, and a
 * status of 200 is followed by JSON parsing only when hasResponse says a body is expected. Other
 * statuses go to the inherited handleError, exceptions inside the try are wrapped in
 * TaskException, and the response is finalized in the finally block. The flow matches the GET
 * variant except for the optional response handling.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;

import java.io.InputStreamReader;
import java.net.URI;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public abstract class AbstractPOSTTask extends AbstractTask {

    private final IHttpClient fHttpClient;

    protected AbstractPOSTTask(IHttpClient httpClient) {
        fHttpClient = httpClient;
    }

    protected abstract URI getUri(IExecutionContext context) throws TaskException;

    protected abstract Map<String, String> getPostBodyParams(IExecutionContext context)
            throws TaskException;

    protected abstract boolean hasResponse(IExecutionContext context);

    /**
     * The default ignores the body, which suits subclasses whose hasResponse returns false.
     */
    protected void handleResponse(JSONObject response, IExecutionContext context) throws TaskException {
        // Do nothing by default
    }

    public void runTask(IExecutionContext context) throws TaskException {

        // Called outside the try, so a TaskException from getUri reaches the caller unwrapped, and
        // a null URI fails here before any request is made.
        URI uri = getUri(context);

        HttpResponse response = null;

        try {
            HttpPost req = createPostRequest(uri.toString());

            // getQueryString joins the parameters as key=value pairs separated by &, URL-encoding
            // only the values, for example {a="x y"} becomes a=x+y.
            req.setEntity(createEntity(getPostBodyParams(context),
                    "application/x-www-form-urlencoded;charset=UTF-8"));
            req.setHeader("Accept", "text/json");

            response = getHttpClient().send(req);
            int sc = response.getStatusLine().getStatusCode();
            if (sc != 200) {
                handleError(req, response, context);
            } else { // got a ok response, now handle it
                // When this is false, the body is never read here and is only released by the
                // finalize call below.
                if (hasResponse(context)) {
                    handleResponse(JSONObject.parse(new InputStreamReader(response.getEntity()
                            .getContent(), "UTF-8")), context);
                }
            }
        } catch (Exception e) {
            throw new TaskException(e);
        } finally {
            HttpResponseUtil.finalize(response);
        }
    }

    protected IHttpClient getHttpClient() {
        return fHttpClient;
    }
}
