/*
 * Posts a dashboard resource as RDF/XML to the service URI from the task input, with a
 * CSRF-prevention header and an owning-application header. The finally block hands the response to
 * HttpResponseUtil.finalize whether the request succeeded, failed or was never sent.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.tasks.io.CreateDashboardTaskInput;

import java.net.URI;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HttpContext;

public class CreateDashboardTask extends AbstractTask {

	/**
	 * Header value used when the input gives no owning application consumer key.
	 */
	private static final String DEFAULT_OWNING_APPLICATION_VALUE = "none";
	private final HttpClient fHttpClient;
	
	public CreateDashboardTask(HttpClient httpClient) {
		fHttpClient = httpClient; 
	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		CreateDashboardTaskInput input = new CreateDashboardTaskInput(context);
		HttpContext httpContext = input.getHttpContext();
		String dashboardResource = input.getDashboardResource();
		String owningApplicationConsumerKey = input.getOwningApplicationConsumerKey();
		// Only null is replaced; an empty key is sent as it is.
		if(owningApplicationConsumerKey == null) {
			owningApplicationConsumerKey = DEFAULT_OWNING_APPLICATION_VALUE;
		}
		
		HttpResponse resp = null;
		try {
			final URI postDashboardUri = input.getPostDashboardServiceUri();
			// If the URI has no explicit port, getPort returns -1.
			HttpHost host = new HttpHost(postDashboardUri.getHost(), postDashboardUri.getPort(), postDashboardUri.getScheme());
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), postDashboardUri.toString(), context);
			// The body is encoded as UTF-8 so non-ASCII characters in the resource survive.
			StringEntity entity = new StringEntity(dashboardResource.toString(), "UTF-8");
			entity.setContentType("application/rdf+xml"); 
			req.setEntity(entity);
			addPreventCSRFHeader(req);
			req.setHeader("X-Jazz-Owning-Application", owningApplicationConsumerKey);
			// The input's HttpContext goes with the request.
			resp  = fHttpClient.execute(host, req, httpContext);
			int statusCode = resp.getStatusLine().getStatusCode();
			// Only 201 Created counts as success; a 200 OK, for example, still goes to
			// handleError.
			if(statusCode != HttpStatus.SC_CREATED) {
				handleError(req, resp, context);
			}
		} catch (Exception e) {
            throw new TaskException(e);
		}
		finally {
			// resp is still null if a failure came before execute.
			HttpResponseUtil.finalize(resp);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new CreateDashboardTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		// The task produces no output.
		return null;
	}

}
