/*
 * Registers a friend server by POSTing form-encoded OAuth consumer credentials, root services URL,
 * title and internal flag to the URI taken from the task input. The request is sent through the
 * current service context's authenticating client with the CSRF header added. The response
 * processor treats any status but 200 as an error. It wraps the TaskException from handleError in
 * TeamRepositoryException, and runTask wraps that again in TaskException. The task produces no
 * output holder.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.CreateFriendTaskInput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

public class CreateFriendTask extends AbstractTask implements ITask {

    /**
     * Parameters required to create a new friend connection.
     */
    private static final String OAUTH_CONSUMER_KEY = "oauthConsumerKey"; //$NON-NLS-1$
    /**
     * These constants are the form field names the server reads, plus the default text for the
     * internal flag.
     */
    private static final String OAUTH_CONSUMER_SECRET = "oauthConsumerSecret"; //$NON-NLS-1$
    private static final String ROOT_SERVICES = "rootServices";           //$NON-NLS-1$
    private static final String TITLE = "title";                         //$NON-NLS-1$
    private static final String INTERNAL = "internal";                    //$NON-NLS-1$
    /**
     * Sent as the internal value when the input has no flag.
     */
    private static final String FALSE = "false";                         //$NON-NLS-1$

    /**
     * Create a CreateFriendTask.
     */
    public CreateFriendTask() {
    }

    public void runTask(final IExecutionContext context) throws TaskException {

        // The input holder exposes the context attributes; its getters return null for missing
        // ones.
        CreateFriendTaskInput input = new CreateFriendTaskInput(context);
        final URI newFriendUri = input.getNewFriendUri();

        final String consumerKey = input.getConsumerKey();
        final String consumerSecret = input.getConsumerSecret();
        final String friendName = input.getFriendName();
        final String friendRootServices = input.getFriendRootServices();

        final Boolean internal = input.getInternal();

        // Captured by the anonymous response processor so it can pass the context to handleError.
        final IExecutionContext ctx = context;

        try {

            final LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
            final IAuthenticatingClientService authenticatingClientService = serviceContext
                    .getAuthenticatingClientService();

            final HttpPost req = createPostRequest(newFriendUri.toString());

            // The parameters are sent as form-encoded POST data.
            Map<String, String> postBodyParams = new HashMap<String, String>();
            // HashMap order decides the field order in the encoded body. A null value reaches
            // URLEncoder.encode in getQueryString and throws NullPointerException, which surfaces
            // as TaskException.
            postBodyParams.put(OAUTH_CONSUMER_KEY, consumerKey);
            postBodyParams.put(OAUTH_CONSUMER_SECRET, consumerSecret);
            postBodyParams.put(ROOT_SERVICES, friendRootServices);
            postBodyParams.put(TITLE, friendName);
            // Boolean.TRUE gives "true", Boolean.FALSE gives "false", and a missing flag also
            // gives "false".
            if (internal != null) {
                postBodyParams.put(INTERNAL, internal.toString());
            } else {
                postBodyParams.put(INTERNAL, FALSE);
            }
            req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$
            // The CSRF header is added because this request modifies state on the server.
            addPreventCSRFHeader(req);

            HttpHost host = new HttpHost(newFriendUri.getHost(), newFriendUri.getPort(),
                    newFriendUri.getScheme());
            authenticatingClientService.send(host, req, false, new IResponseProcessor() {
                public void processResponse(HttpResponse response) throws IOException,
                        TeamRepositoryException {

                    int sc = response.getStatusLine().getStatusCode();
                    if (sc != 200) {
                        try {
                            handleError(req, response, ctx);
                        } catch (TaskException e) {
                            // processResponse may only throw IOException or
                            // TeamRepositoryException, so the TaskException from handleError is
                            // wrapped to leave the callback.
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
        return new CreateFriendTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        // No output holder, so run has nothing to clear before runTask.
        return null;
    }
}
