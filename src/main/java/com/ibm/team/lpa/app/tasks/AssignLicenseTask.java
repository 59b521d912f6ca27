/*
 * Grants a user the system license by posting to the license service URI from the task input, with
 * the user id and the fixed license id as query parameters. Any status other than 200, or any
 * failure while sending, ends the task with a TaskException. The response is finalized on every
 * path inside the try, and the task has no output object.
 */
package com.ibm.team.lpa.app.tasks;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.app.internal.nls.Messages;
import com.ibm.team.lpa.app.tasks.io.AssignLicenseTaskInput;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.http.clients.IHttpClient;
import com.ibm.team.lpa.common.tasks.AbstractTask;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;
import com.ibm.team.lpa.common.util.LPAServiceContext;
import com.ibm.team.lpa.common.util.RequestUtil;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.eclipse.osgi.util.NLS;

public class AssignLicenseTask extends AbstractTask {

	@Override
	protected void runTask(IExecutionContext context) throws TaskException {
		AssignLicenseTaskInput input = new AssignLicenseTaskInput(context);
		LPAServiceContext serviceContext = LPAServiceContext.getCurrent();
		IHttpClient httpClient = serviceContext.getInternalHttpClient();
		
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("userId", input.getUserId());
		queryParams.put("licenseId", "com.ibm.team.lpa.system");
		
		// Assign system license to user
		URI serviceUri = URI.create(input.getLicenseServiceUri().toString() + "?" + RequestUtil.getSingleValueQueryString(queryParams));
		HttpPost assignLicenseRequest = createPostRequest(serviceUri.toString()); 
		HttpResponse assignLicenseResponse = null;
		try {
			assignLicenseResponse = httpClient.send(assignLicenseRequest);
			if (assignLicenseResponse.getStatusLine().getStatusCode() != 200) {
				throw new TaskException(NLS.bind(Messages.getServerString("LicensesService.UnexpectedResponse"), assignLicenseRequest.getRequestLine().getUri(), assignLicenseResponse.getStatusLine().getStatusCode()));
			}
		} catch (Exception e) {
			throw new TaskException(e);
		} finally {
			HttpResponseUtil.finalize(assignLicenseResponse);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new AssignLicenseTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
