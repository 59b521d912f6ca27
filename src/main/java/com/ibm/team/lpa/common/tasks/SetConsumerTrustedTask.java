/*
 * Marks a registered consumer as trusted by POSTing its key with trusted set to true,
 * form-encoded, to the URI from the task input. Routing matches consumer registration: a target
 * starting with the server's own URI uses the internal HTTP client, and any other target uses the
 * authenticating client service. Only the status code of the reply is inspected, and the task
 * writes no output.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.io.SetConsumerTrustedTaskInput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class SetConsumerTrustedTask extends AbstractTask implements ITask {

	private static final String CONSUMER_KEY = "consumerKey"; //$NON-NLS-1$

	private static final String TRUE = "true"; //$NON-NLS-1$

	private static final String TRUSTED = "trusted"; //$NON-NLS-1$

	@Override
    public void runTask(IExecutionContext context) throws TaskException {
        SetConsumerTrustedTaskInput input = new SetConsumerTrustedTaskInput(context);

        final URI setConsumerTrustedUri = input.getSetConsumerTrustedUri();
        final String consumerKey = input.getConsumerKey();

        HttpResponse resp = null;
        IClientResponse clientResponse = null;
        try {
        	LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
        	IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
        	HttpPost req = createPostRequest(setConsumerTrustedUri.toString());
        	Map<String, String> postBodyParams = new HashMap<String, String>();
        	postBodyParams.put(CONSUMER_KEY, consumerKey);
        	// Always sends the literal true, so this task only grants trust and never revokes it.
        	postBodyParams.put(TRUSTED, TRUE);
        	req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$
        	req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
        	addPreventCSRFHeader(req);

        	HttpHost host = new HttpHost(setConsumerTrustedUri.getHost(), setConsumerTrustedUri.getPort(), setConsumerTrustedUri.getScheme());
        	// Same string-prefix test as registration, so the client chosen depends on how the
        	// target URI is spelled.
        	if (setConsumerTrustedUri.toString().startsWith(serviceContext.getServerDescriptionService().getJazzTeamServerURI())) {
        		IHttpClient httpClient = serviceContext.getInternalHttpClient();
        		resp = httpClient.send(req);
        	} else {
				clientResponse = authenticatingClientService.sendWithResponse(host, req, false);
				resp = clientResponse.getResponse();
			}
        	// The body is never read. A 200 is taken as success, and any other code is handed to
        	// handleError.
        	int sc = resp.getStatusLine().getStatusCode();
        	if(sc != HttpStatus.SC_OK) {
        		handleError(req, resp, context);
        	}
        }
		catch (Exception e) {
        	throw new TaskException(e);
        }
		finally {
			// Releases only the object the chosen route produced. An IOException from close is
			// dropped so it cannot mask an earlier exception.
			if (clientResponse != null) {
				try {
					clientResponse.close();
				} catch (IOException e) {
					;
				}
			}
			else if (resp != null) {
				HttpResponseUtil.finalize(resp);
			}
		}
    }

    @Override
    protected AbstractTaskIO getTaskInput(IExecutionContext context) {
        return new SetConsumerTrustedTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
    	// Returns no output object, consistent with runTask, which sets no output values.
    	return null;
    }
}
