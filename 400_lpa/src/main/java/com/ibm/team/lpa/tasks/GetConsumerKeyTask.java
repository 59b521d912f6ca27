/*
 * Looks up the OAuth consumer key that a friend entry holds for this server. It supplies
 * AbstractGETTask with a friends URI carrying includeInternal=true, with the HTTP context from the
 * task input, and with handleResponse. handleResponse scans the returned friend list for the entry
 * whose root services URL matches the input's root services URI and stores that entry's consumer
 * key in a GetConsumerKeyTaskOutput.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractGETTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.GetConsumerKeyTaskInput;
import com.ibm.team.lpa.tasks.io.GetConsumerKeyTaskOutput;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class GetConsumerKeyTask extends AbstractGETTask {
    private static final String OAUTH_CONSUMER_KEY = "oAuthConsumerKey"; //$NON-NLS-1$
    private static final String ROOT_SERVICES_URL = "rootServicesURL"; //$NON-NLS-1$

    /**
     * Create task to execute a GET request against a Jazz REST Service
     */
    public GetConsumerKeyTask(HttpClient httpClient) {
        super(httpClient);
    }

    @Override
    protected URI getUri(IExecutionContext context) throws TaskException {
        try {
            GetConsumerKeyTaskInput input = new GetConsumerKeyTaskInput(context);

            // URLEncoder leaves "true" unchanged, so the query is ?includeInternal=true; it is
            // appended with "?", so the friends URI must not already carry a query.
            String queryString = "?includeInternal=" + URLEncoder.encode(Boolean.TRUE.toString(), "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
            return URI.create(input.getGetFriendsUri().toString() + queryString);
        } catch(UnsupportedEncodingException e) {
            throw new TaskException(e);
        }
    }

    @Override
    protected void handleResponse(JSONObject response, IExecutionContext context) {
        GetConsumerKeyTaskInput input = new GetConsumerKeyTaskInput(context);
        String ownerRootServicesUri = input.getRootServicesUri().toString();

        GetConsumerKeyTaskOutput output = new GetConsumerKeyTaskOutput(context);
        // The reply must nest soapenv:Body, response and returnValue in that order; values may be
        // absent, in which case no key is set.
        JSONObject body = (JSONObject)response.get("soapenv:Body"); //$NON-NLS-1$
        JSONObject responseObj = (JSONObject)body.get("response"); //$NON-NLS-1$
        JSONObject returnValue = (JSONObject)responseObj.get("returnValue"); //$NON-NLS-1$
        JSONArray values = (JSONArray)returnValue.get("values"); //$NON-NLS-1$

        if (values != null) {
            for (int i=0;i < values.size();i++) {
                JSONObject friend = (JSONObject)values.get(i);
                String rootServicesUri = (String)friend.get(ROOT_SERVICES_URL);
                // Matching is an exact string comparison with the input's root services URI, so a
                // trailing slash on only one side prevents a match.
                if (rootServicesUri.equals(ownerRootServicesUri)) {
                    String consumerKey = (String)friend.get(OAUTH_CONSUMER_KEY);
                    if (consumerKey != null) {
                        output.setConsumerKey(consumerKey);
                    }
                    // The scan stops at the first matching friend even when it has no consumer
                    // key, so a later entry with the same URL is never consulted.
                    break;
                }
            }
        }
    }

    @Override
    protected HttpContext getHttpContext(IExecutionContext context) {
        // Builds a fresh input object on each call; the HTTP context comes from the execution
        // context, not from state held by the task.
        return new GetConsumerKeyTaskInput(context).getHttpContext();
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetConsumerKeyTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new GetConsumerKeyTaskOutput(context);
    }
}
