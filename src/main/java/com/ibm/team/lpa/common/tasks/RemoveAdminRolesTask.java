/*
 * Removes admin roles on the server with one POST to the remove-admin-roles URI. The POST has no
 * body and carries the CSRF header added by addPreventCSRFHeader. It is sent with the admin HTTP
 * context. Status 200 is success; any other status goes to handleError. An IOException becomes a
 * TaskException, and the response is always released.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.tasks.io.RemoveAdminRolesTaskInput;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.HttpContext;

public class RemoveAdminRolesTask extends AbstractTask implements ITask {
	/**
	 * Client supplied by the caller, used for the one POST.
	 */
	private final HttpClient	fHttpClient;
	
	public RemoveAdminRolesTask(HttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;
	}
	
	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		RemoveAdminRolesTaskInput input = new RemoveAdminRolesTaskInput(context);
		URI removeAdminRolesUri = input.getRemoveAdminRolesUri();
		HttpContext httpContext = input.getAdminHttpContext();
		
		HttpResponse removeRolesResponse = null;
		try {
			HttpHost host = new HttpHost(removeAdminRolesUri.getHost(), removeAdminRolesUri.getPort(), removeAdminRolesUri.getScheme());
			// No entity is set on this POST; the server acts on the URI and the session in the
			// context alone.
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), removeAdminRolesUri.toString(), context);
			// The header is added before execute so it goes with this request.
			addPreventCSRFHeader(req);
			
			removeRolesResponse = fHttpClient.execute(host, req, httpContext);
			int sc = removeRolesResponse.getStatusLine().getStatusCode();
			
			// Only 200 is accepted as success for this call.
			if(sc != 200) {
				handleError(req, removeRolesResponse, context);
			}
				
		} catch (IOException e) {
			throw new TaskException(e);
		} finally {
			// Runs whether execute succeeded, failed or never ran; the response is null in the
			// last case.
			HttpResponseUtil.finalize(removeRolesResponse);
		}
	}


	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new RemoveAdminRolesTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
