/*
 * Finds the OAuth consumer key recorded for one friend server. runTask sends a GET through the
 * authenticating client service to the friends URI that getUri builds with includeInternal=true.
 * On status 200 it passes the parsed UTF-8 JSON to handleResponse; other statuses go to
 * handleError. handleResponse walks soapenv:Body, response and returnValue down to the values
 * array. It picks the first entry whose rootServicesURL equals the input's root services URI and
 * writes that entry's oAuthConsumerKey to GetConsumerKeyTaskOutput. getUri and handleResponse are
 * protected, so a subclass can change the query or how the key is extracted.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.app.tasks.io.GetConsumerKeyTaskInput;
import com.ibm.team.lpa.app.tasks.io.GetConsumerKeyTaskOutput;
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
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * 
 * Queries the remote server's friend endpoint and returns its consumer key in
 * the output.
 * 
 */
public class GetConsumerKeyTask extends AbstractTask {

    /**
     * These are the keys read from each friend entry in the values array.
     */
    private static final String ROOT_SERVICES_URL = "rootServicesURL"; //$NON-NLS-1$
    private static final String OAUTH_CONSUMER_KEY = "oAuthConsumerKey"; //$NON-NLS-1$

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
    	// This final copy lets the anonymous response processor reach the context.
    	final IExecutionContext ctx = context;
        LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        final IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        try {
            URI uri = getUri(context);
            final HttpGet req = createGetRequest(uri.toString());
            req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
            HttpHost host = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            authenticatingClientService.send(host,req, false, new IResponseProcessor() {
                @Override
                public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException {
                    int sc = response.getStatusLine().getStatusCode();
                    if (sc != 200) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            throw new TeamRepositoryException(e);
                        }
                    } else {
                        // handleResponse runs inside the processor, so any exception it throws
                        // passes out through send.
                        handleResponse(JSONObject.parse(new InputStreamReader(response.getEntity().getContent(), "UTF-8")), ctx);
                    }
                }
            });
        } catch (Exception e) {
            throw new TaskException(e);
        }
    }

    protected URI getUri(IExecutionContext context) throws TaskException {
        try {
            GetConsumerKeyTaskInput input = new GetConsumerKeyTaskInput(context);
            StringBuilder queryString = new StringBuilder();
            queryString.append("?"); //$NON-NLS-1$
            queryString.append("includeInternal").append("=").append(URLEncoder.encode(Boolean.TRUE.toString(), "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
            return URI.create(input.getGetFriendsUri().toString() + queryString);
        } catch (UnsupportedEncodingException e) {
            throw new TaskException(e);
        }
    }

    protected void handleResponse(JSONObject response, IExecutionContext context) {
        GetConsumerKeyTaskInput input = new GetConsumerKeyTaskInput(context);
        // Matching is an exact string comparison. For example, ".../rootservices" does not match
        // ".../rootservices/".
        String ownerRootServicesUri = input.getRootServicesUri().toString();
        GetConsumerKeyTaskOutput output = new GetConsumerKeyTaskOutput(context);

        JSONObject body = (JSONObject) response.get("soapenv:Body"); //$NON-NLS-1$
        JSONObject responseObj = (JSONObject) body.get("response"); //$NON-NLS-1$
        JSONObject returnValue = (JSONObject) responseObj.get("returnValue"); //$NON-NLS-1$
        // When the array is absent, no consumer key is written to the output.
        JSONArray values = (JSONArray) returnValue.get("values"); //$NON-NLS-1$

        if (values != null) {
            for (int i = 0; i < values.size(); i++) {
                JSONObject friend = (JSONObject) values.get(i);
                // An entry without rootServicesURL makes the equals call throw a
                // NullPointerException.
                String rootServicesUri = (String) friend.get(ROOT_SERVICES_URL);
                if (rootServicesUri.equals(ownerRootServicesUri)) {
                    String consumerKey = (String) friend.get(OAUTH_CONSUMER_KEY);
                    // The loop stops at the first matching entry even when it has no key, so later
                    // entries with the same URI are never checked.
                    if (consumerKey != null) {
                        output.setConsumerKey(consumerKey);
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new GetConsumerKeyTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // Callers read the consumer key from this output. It stays unset when no entry matched.
        return new GetConsumerKeyTaskOutput(context);
    }

}
