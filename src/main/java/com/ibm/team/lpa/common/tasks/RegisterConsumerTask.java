/*
 * Registers a consumer by POSTing a form-encoded name, secret and optional pre-authorized user id
 * to the URI from the task input, then stores the consumer key from the JSON reply in the output.
 * A target whose URI text starts with the server's own URI goes through the internal HTTP client.
 * Any other target goes through the authenticating client service, which returns an
 * IClientResponse holding the HTTP response. The finally block releases whichever object that
 * route produced, and any exception in sending, status handling or parsing is rethrown as a
 * TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.io.RegisterConsumerTaskInput;
import com.ibm.team.lpa.common.tasks.io.RegisterConsumerTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;

public class RegisterConsumerTask extends AbstractTask implements ITask {

	private static final String CONSUMER_SECRET = "consumerSecret"; //$NON-NLS-1$

	private static final String NAME = "name"; //$NON-NLS-1$

	private static final String PRE_AUTHORIZED_USER_ID = "preAuthorizedUserId"; //$NON-NLS-1$

    @Override
    public void runTask(IExecutionContext context) throws TaskException {
        RegisterConsumerTaskInput input = new RegisterConsumerTaskInput(context);
        RegisterConsumerTaskOutput output = new RegisterConsumerTaskOutput(context);

        final String consumerName = input.getConsumerName();
        final String consumerSecret = input.getConsumerSecret();
        final String preauthorizedUserId = input.getPreauthorizedUserId();
        final URI registerConsumerUri = input.getRegisterConsumerUri();

        HttpResponse resp = null;
        IClientResponse clientResponse = null;
        try {
        	LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
			IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
			HttpPost req = createPostRequest(registerConsumerUri.toString());
			Map<String, String> postBodyParams = new HashMap<String, String>();
			postBodyParams.put(NAME, consumerName);
			postBodyParams.put(CONSUMER_SECRET, consumerSecret);
			// The field is left out of the form entirely when no user id is given, rather than
			// sent empty.
			if (preauthorizedUserId != null) {
				postBodyParams.put(PRE_AUTHORIZED_USER_ID, preauthorizedUserId);
			}
			req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$
			req.setHeader("Accept", "text/json"); //$NON-NLS-1$ //$NON-NLS-2$
			// Added before the routing decision so both send routes carry the same entity and
			// headers.
			addPreventCSRFHeader(req);

			HttpHost host = new HttpHost(registerConsumerUri.getHost(), registerConsumerUri.getPort(), registerConsumerUri.getScheme());
			// A plain prefix test on the two URI strings. A target spelled with a different host
			// alias, port form or scheme than the server URI fails the test and takes the
			// authenticating route.
			if (registerConsumerUri.toString().startsWith(serviceContext.getServerDescriptionService().getJazzTeamServerURI())) {
				IHttpClient httpClient = serviceContext.getInternalHttpClient();
				resp = httpClient.send(req);
			} else {
				clientResponse = authenticatingClientService.sendWithResponse(host, req, false);
				resp = clientResponse.getResponse();
			}
            // Any status other than 200 is passed to handleError with the request, response and
            // context before the body is parsed.
            int sc = resp.getStatusLine().getStatusCode();
            if(sc != HttpStatus.SC_OK) 
            	handleError(req, resp, context);

            // The key is read from soapenv:Body.response.returnValue.value and cast to String. A
            // missing level or a non-string value ends in the catch below as a TaskException.
            JSONObject crObj = JSONObject.parse(new InputStreamReader(resp.getEntity().getContent(), "UTF-8")); //$NON-NLS-1$
            JSONObject jsonBody = (JSONObject) crObj.get("soapenv:Body"); //$NON-NLS-1$
            JSONObject jsonResp = (JSONObject) jsonBody.get("response"); //$NON-NLS-1$
			JSONObject jsonRetVal = (JSONObject) jsonResp.get("returnValue"); //$NON-NLS-1$
            output.setConsumerKey((String)jsonRetVal.get("value")); //$NON-NLS-1$
        }
        catch (Exception e) {
        	throw new TaskException(e);
        }
		finally {
			// Only one release runs. The IClientResponse is closed when the authenticating route
			// produced one; otherwise the raw response from the internal client is finalized. An
			// IOException from close is ignored so it cannot replace an exception already in
			// flight.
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
        return new RegisterConsumerTaskInput(context);
    }

    @Override
    protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
        return new RegisterConsumerTaskOutput(context);
    }
}
