/*
 * Sets a JFS base URL on the server. It POSTs a form-encoded body with that URL and the configure
 * URI's host name to the configure URI, using the admin HTTP context. Only status 201 counts as
 * success; any other status goes to handleError. An IOException becomes a TaskException, and the
 * response is released in every case.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureJfsUrlTaskInput;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RRCConfigureJfsUrlTask extends AbstractTask implements ITask {
	
	private final HttpClient	fHttpClient;
	
	/**
	 * Form field names the server reads from the POST body.
	 */
	private static final String JFS_URL = "jfsUrl";
	private static final String HOST_NAME = "hostName";
	
	public RRCConfigureJfsUrlTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
		
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		RRCConfigureJfsUrlTaskInput input = new RRCConfigureJfsUrlTaskInput(context);
		HttpContext httpContext = input.getAdminHttpContext();
		URI configureUri = input.getConfigureUri();
		String jfsBaseUrl = input.getJfsBaseUrl();
		
		HttpResponse resp = null;
		try {			
			HttpHost host = new HttpHost(configureUri.getHost(), configureUri.getPort(), configureUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), configureUri.toString(), context);
			Map<String,String> postBodyParams = new HashMap<String, String>();
			postBodyParams.put(JFS_URL, jfsBaseUrl);
			// The host name sent is the configure URI's bare host, without scheme or port, and is
			// not taken from jfsBaseUrl.
			postBodyParams.put(HOST_NAME, configureUri.getHost());
			// The map is form-encoded by createEntity, and the content type declares UTF-8.
			req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8"));			
			resp = fHttpClient.execute(host, req, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			
			// Only 201 Created is accepted; 200 or any other code is passed to handleError with
			// the request and response.
			if(sc != 201) {
				handleError(req, resp, context);
			}
				
		} catch (IOException e) { 
			// Only IOException is wrapped here; runtime exceptions leave the method unchanged
			// after the finally block runs.
			throw new TaskException(e);
		}  finally {
			HttpResponseUtil.finalize(resp);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RRCConfigureJfsUrlTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
