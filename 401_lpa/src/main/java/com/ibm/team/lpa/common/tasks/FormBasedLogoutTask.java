/*
 * Logs out by clearing the credentials held for the logout URI's host and port, then POSTing to
 * the logout URI with the admin HTTP context. Unlike the login task, it works on the client's own
 * credentials provider rather than the one stored in the context. The response is released without
 * its status being checked, and any exception becomes a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.tasks.io.FormBasedLogoutTaskInput;

import java.net.URI;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.protocol.HttpContext;

public class FormBasedLogoutTask extends AbstractTask implements ITask {

	/**
	 * Client whose own credentials provider is changed here and which then sends the logout
	 * request.
	 */
	private final CommonHttpClient fHttpClient;

	public FormBasedLogoutTask(CommonHttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;

	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		FormBasedLogoutTaskInput input = new FormBasedLogoutTaskInput(context);
		HttpContext httpContext = input.getAdminHttpContext();
		URI logoutUri = input.getLogoutUri();

		HttpResponse resp = null;
		try {
			HttpHost host = new HttpHost(logoutUri.getHost(), logoutUri.getPort(), logoutUri.getScheme());
			
			// Clear the client's credentials for this host
			Object attribute = fHttpClient.getCredentialsProvider();
			// When the client has no provider, a new empty one is made and set on the client
			// below, so the clear has a target.
			CredentialsProvider credentialsProvider = attribute != null ? (CredentialsProvider) attribute : new BasicCredentialsProvider();
			AuthScope authScope = new AuthScope(host.getHostName(), host.getPort());
			// Null credentials are stored under the logout host-and-port scope, so lookups for
			// that scope no longer return the user's password.
			credentialsProvider.setCredentials(authScope, null);
			fHttpClient.setCredentialsProvider(credentialsProvider);
			
			HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpConstants.HttpMethod.POST.name(), logoutUri.toString(), context);
			resp = fHttpClient.execute(host, req, httpContext);

		} catch (Exception e) {
			throw new TaskException(e);
		} finally {
			// Releases the response even when execute threw; resp is null in that case.
			HttpResponseUtil.finalize(resp);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new FormBasedLogoutTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}

}
