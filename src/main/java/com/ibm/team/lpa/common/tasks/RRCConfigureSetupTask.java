/*
 * Starts a server setup and waits for it to finish. It POSTs setup=true to the configure URI and
 * expects 202. It then polls the status URI with GET requests until the JSON reply's complete
 * member is true. Polls are ten seconds apart, and the wait ends with a TaskException once more
 * than ten minutes have passed since polling began. Each response is released before the next
 * step, and the POST and every poll share the same admin HTTP context.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.internal.nls.Messages;
import com.ibm.team.lpa.common.tasks.io.RRCConfigureSetupTaskInput;
import com.ibm.team.lpa.common.util.NLS;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RRCConfigureSetupTask extends AbstractTask implements ITask {

	private final HttpClient	fHttpClient;
	
	private static final String SETUP = "setup";
	private static final String TRUE = "true";
	private static final String COMPLETE = "complete";

	public RRCConfigureSetupTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
		
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		RRCConfigureSetupTaskInput input = new RRCConfigureSetupTaskInput(context);
		HttpContext httpContext = input.getAdminHttpContext();
		URI configureUri = input.getConfigureUri();
		URI configureStatusUri = input.getConfigureStatusUri();
		
		HttpResponse resp = null;
		try {			
			HttpHost host = new HttpHost(configureUri.getHost(), configureUri.getPort(), configureUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), configureUri.toString(), context);
			Map<String,String> postBodyParams = new HashMap<String, String>();
			postBodyParams.put(SETUP, TRUE);
			req.setEntity(createEntity(postBodyParams, "application/x-www-form-urlencoded;charset=UTF-8"));			
			resp = fHttpClient.execute(host, req, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			
			// 202 means the setup was accepted but may still be running, which is why the status
			// loop follows.
			if(sc != 202) {
				handleError(req, resp, context);
			}
				
		} catch (IOException e) { 
			throw new TaskException(e);
		}  finally {
			HttpResponseUtil.finalize(resp);
		}
		
		// Loop on the status
		boolean complete = false;
		// The clock starts after the POST, so the time spent on the setup request does not count
		// toward the ten-minute limit.
		long startTime = System.currentTimeMillis();
		while(!complete) {
			
			HttpResponse statusResp = null;
			try {
				// The host is rebuilt from the status URI on every pass, so it may differ from the
				// configure host.
				HttpHost host = new HttpHost(configureStatusUri.getHost(), configureStatusUri.getPort(), configureStatusUri.getScheme());				
				HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), configureStatusUri.toString());				
				// Asks for JSON, because the body is parsed as a JSON object below.
				req.setHeader("Accept", "text/json");
				statusResp = fHttpClient.execute(host, req, httpContext);				
				int sc = statusResp.getStatusLine().getStatusCode();
				
				if(sc != 200) {
					// Any non-200 poll ends the task at once with an error naming the request URI
					// and the status line; there is no retry.
					throw new TaskException(NLS.bind(Messages.getServerString("LpaTask.UnexpectedResponseCode"), req.getRequestLine().getUri(), statusResp.getStatusLine())); //$NON-NLS-1$
				}
				
				// The body is decoded as UTF-8, and the cast below needs complete to be a JSON
				// boolean.
				JSONObject status = JSONObject.parse(new InputStreamReader(statusResp.getEntity().getContent(), "UTF-8"));
				complete = (Boolean)status.get(COMPLETE);
			} catch (IOException e) {
				throw new TaskException(e);
			} finally {
				HttpResponseUtil.finalize(statusResp);
			}
			
			// If timeout then exit
			if((System.currentTimeMillis() - startTime) > (10 * 60 * 1000)) {
				throw new TaskException(Messages.getServerString("LpaTask.Timeout"));
			}
			
			if(!complete) {
				try {
					// Waits 10000 ms between polls, which allows about sixty polls before the
					// limit. An interrupt only cuts this wait short, and polling goes on.
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
					// Ignore
				}
			}
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RRCConfigureSetupTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
