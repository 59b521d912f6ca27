/*
 * Triggers an install by sending a GET to the install URI with the admin HTTP context. Status 200
 * is success; any other status goes to handleError. An IOException becomes a TaskException, and
 * the response is always released.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.RRCInstallTaskInput;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RRCInstallTask extends AbstractTask implements ITask {

	/**
	 * Client shared with the caller and used for the single GET.
	 */
	private final HttpClient	fHttpClient;
	
	public RRCInstallTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
		
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		RRCInstallTaskInput input = new RRCInstallTaskInput(context);
		URI installUri = input.getInstallUri();
		HttpContext httpContext = input.getAdminHttpContext();
		
		HttpResponse resp = null;
		try {
			HttpHost host = new HttpHost(installUri.getHost(), installUri.getPort(), installUri.getScheme());
			// The two-argument createRequest is used, so the execution context is not passed to
			// the request setup.
			HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), installUri.toString());
			resp = fHttpClient.execute(host, req, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			
			if(sc != 200) {
				// handleError receives the request, the response and the context; the finally
				// block still releases the response afterward.
				handleError(req, resp, context);
			}
				
		} catch (IOException e) {
			throw new TaskException(e);
		} finally {
			HttpResponseUtil.finalize(resp);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RRCInstallTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
