/*
 * Fetches a newly generated OAuth consumer secret from a server and stores it in the task's
 * output. runTask reads the request URI from the context-backed input and sends a GET. The request
 * goes through the internal HTTP client when the URI lies under this Jazz Team Server, and through
 * the authenticating client for other servers. The secret is then dug out of a SOAP-style JSON
 * reply. Every failure surfaces as a TaskException, and the finally block releases the response
 * either way.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskInput;
import com.ibm.team.lpa.common.tasks.io.GenerateConsumerSecretTaskOutput;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IClientResponse;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Generate the consumer secret on specified system
 */
public class GenerateConsumerSecretTask extends AbstractTask implements ITask{

	/**
	 * Header added, set to true, only on requests sent to other servers through the authenticating
	 * client.
	 */
	private static final String X_JAZZ_CACHE_RESET = "X-jazz-cache-reset";

	public void runTask(IExecutionContext context) throws TaskException {
		GenerateConsumerSecretTaskInput input = new GenerateConsumerSecretTaskInput(context);
		GenerateConsumerSecretTaskOutput output = new GenerateConsumerSecretTaskOutput(context);
		
		URI generateSecretUri = input.getGenerateSecretUri();
		HttpResponse resp = null;
        IClientResponse clientResponse = null;
       try {
    	   LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
    	   IAuthenticatingClientService authenticatingClientService = serviceContext.getAuthenticatingClientService();
    	   
    	   HttpGet req = createGetRequest(generateSecretUri.toString());
    	   req.setHeader("Accept", "text/json");
    	  
		    // create http host
			HttpHost host = new HttpHost(generateSecretUri.getHost(), generateSecretUri.getPort(), generateSecretUri.getScheme());
			
			// A plain prefix match on this server's own URI picks the client, so any URI under
			// this server goes through the internal client.
			if(generateSecretUri.toString().startsWith(serviceContext.getServerDescriptionService().getJazzTeamServerURI())) {
				IHttpClient httpClient = serviceContext.getInternalHttpClient();
			    resp = httpClient.send(req);
			} else {
				req.addHeader(X_JAZZ_CACHE_RESET, Boolean.TRUE.toString());
				clientResponse = authenticatingClientService.sendWithResponse(host, req, false);
			    resp = clientResponse.getResponse();
			}
			int sc = resp.getStatusLine().getStatusCode();
			if (sc != HttpStatus.SC_OK ) {
				handleError(req, resp, context);				
			}
			// The reply is decoded as UTF-8 and must nest the secret at soapenv:Body, response,
			// returnValue, value; a missing level yields null, and the resulting exception, like
			// any other here, becomes a TaskException.
			JSONObject csObj = JSONObject.parse(new InputStreamReader(resp.getEntity().getContent(), "UTF-8"));
    	   
    	    JSONObject jsonBody = (JSONObject) csObj.get("soapenv:Body");
    	    JSONObject jsonResp = (JSONObject) jsonBody.get("response");
    	    JSONObject jsonRetVal = (JSONObject) jsonResp.get("returnValue");
    	    
    	    output.setConsumerSecret((String)jsonRetVal.get("value"));
	   } catch(Exception e) {
		   throw new TaskException(e);
	   } finally {
		   // Only the authenticating path creates a client response, so closing it takes
		   // precedence; on the internal path the raw response is finalized instead.
		   if(clientResponse != null) {
			   try {clientResponse.close();} catch (IOException e) {/*swallow*/}
		   } else if(resp != null) {
			   HttpResponseUtil.finalize(resp);
		   }
	   }
    }

	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new GenerateConsumerSecretTaskInput(context);
	}

	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return new GenerateConsumerSecretTaskOutput(context);
	}

}
