/*
 * Assigns a fixed license to one user by POSTing to a license service, passing the user and
 * license as query parameters with no request body. The service URI and user come from
 * AssignLicenseTaskInput. The request runs on the injected HttpClient with the input's HTTP
 * context, and the response is released in a finally block whether or not the call succeeds.
 */
package com.ibm.team.lpa.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.services.HttpMethod;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.RequestUtil;
import com.ibm.team.lpa.internal.nls.Messages;
import com.ibm.team.lpa.tasks.io.AssignLicenseTaskInput;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.eclipse.osgi.util.NLS;

public class AssignLicenseTask extends AbstractTask {

	private final HttpClient fHttpClient;
	
	public AssignLicenseTask(final HttpClient httpClient) {
		fHttpClient = httpClient; 
	}
	
	@Override
	protected void runTask(final IExecutionContext context) throws TaskException {
		final AssignLicenseTaskInput input = new AssignLicenseTaskInput(context); 
		
		// The map is turned into a single-valued query string by RequestUtil; because HashMap
		// order is unspecified, the two parameters may appear in either order.
		final Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("userId", input.getUserId());
		queryParams.put("licenseId", "com.ibm.team.lpa.system");
		
		final URI serviceUri = URI.create(input.getLicenseServiceUri().toString() + "?" + RequestUtil.getSingleValueQueryString(queryParams));
		
		final HttpHost host = new HttpHost(serviceUri.getHost(), serviceUri.getPort(), serviceUri.getScheme());
		final HttpEntityEnclosingRequest assignLicenseRequest = 
			new BasicHttpEntityEnclosingRequest(HttpMethod.POST.name(), serviceUri.toString(), HttpVersion.HTTP_1_1);
		
		HttpResponse assignLicenseResponse = null;
		
		try {
			assignLicenseResponse = fHttpClient.execute(host, assignLicenseRequest, input.getHttpContext());
			// Only 200 counts as success. Any other status raises a TaskException whose message
			// carries the request URI and the status code, and since only IOException is caught,
			// that exception propagates unwrapped.
			if (assignLicenseResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK)
				throw new TaskException(NLS.bind(Messages.getServerString("LicensesService.UnexpectedResponse"), assignLicenseRequest.getRequestLine().getUri(), assignLicenseResponse.getStatusLine().getStatusCode()));
		} catch (IOException e) {
			throw new TaskException(e);
		} finally {
			HttpResponseUtil.finalize(assignLicenseResponse);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(final IExecutionContext context) {
		return new AssignLicenseTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(final IExecutionContext context) {
		// The task sets no outputs.
		return null;
	}

}
