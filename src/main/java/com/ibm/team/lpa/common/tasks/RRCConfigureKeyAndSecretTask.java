/*
 * Sends a key and secret to the server's configure URI as a form-encoded POST, using the admin
 * HTTP context. Both values come from the task input and go in one request. Status 200 is success;
 * any other status goes to handleError. An IOException becomes a TaskException, and the response
 * is always released.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureKeyAndSecretTaskInput;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RRCConfigureKeyAndSecretTask extends AbstractTask implements ITask {
	private final HttpClient	fHttpClient;

	/**
	 * Form field names for the key and the secret in the POST body; the server matches them by
	 * these exact names.
	 */
	private static final String K = "k";
	private static final String S = "s";

	public RRCConfigureKeyAndSecretTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;

	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		RRCConfigureKeyAndSecretTaskInput input = new RRCConfigureKeyAndSecretTaskInput(context);
		HttpContext httpContext = input.getAdminHttpContext();
		URI configureUri = input.getConfigureUri();
		String key = input.getKey();
		String secret = input.getSecret();

		HttpResponse resp = null;
		try {			
			HttpHost host = new HttpHost(configureUri.getHost(), configureUri.getPort(), configureUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), configureUri.toString(), context);
			Map<String,String> postBodyParams = new HashMap<String, String>();
			postBodyParams.put(K, key);
			postBodyParams.put(S, secret);
			// The content type declares UTF-8 form encoding, so non-ASCII characters in the key or
			// secret are sent as UTF-8.
			req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8"));			
			resp = fHttpClient.execute(host, req, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			
			// Unlike the JFS URL task, which needs 201, this endpoint must answer 200.
			if(sc != 200) {
				handleError(req, resp, context);
			}
				
		} catch (IOException e) { 
			// The request and response are still released by the finally block before this
			// exception propagates.
			throw new TaskException(e);
		}  finally {
			HttpResponseUtil.finalize(resp);
		}
	}


	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RRCConfigureKeyAndSecretTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
