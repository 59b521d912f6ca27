/*
 * Logs a user in by storing the user's id and password in the credentials provider of the admin
 * HTTP context, then sending a GET to the authenticated identity URI through the shared client.
 * The credentials are scoped to that URI's host and port. If the context already has a provider it
 * is reused, so credentials stored for other scopes stay in place. Otherwise a new basic provider
 * is created and put into the context. The response is released without its status being read, and
 * any exception during the exchange becomes a TaskException.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.oauth.OAuthParams;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;
import com.ibm.team.lpa.common.clients.CommonHttpClient;
import com.ibm.team.lpa.common.tasks.io.FormBasedLoginTaskInput;

import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.protocol.HttpContext;

/**
 * Task to log in by sending a GET to the authenticated identity URI with the
 * user's credentials registered in the admin HTTP context.
 */
public class FormBasedLoginTask extends AbstractTask implements ITask {

	/**
	 * Client that sends the login request, given by the caller and kept for the task's lifetime.
	 */
	private final CommonHttpClient fHttpClient;

	public FormBasedLoginTask(CommonHttpClient httpClient) {
		super();
		this.fHttpClient = httpClient;

	}

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		FormBasedLoginTaskInput input = new FormBasedLoginTaskInput(context);
		HttpContext httpContext = input.getAdminHttpContext();
		URI authenticatedIdentityUri = input.getAuthenticatedIdentityUri();
		String userId = input.getUserId();
		String password = input.getPassword();

		HttpResponse resp = null;
		try {
			// A URI with no explicit port gives -1 here, and the AuthScope built from it below
			// then matches any port on this host.
			HttpHost host = new HttpHost(authenticatedIdentityUri.getHost(), authenticatedIdentityUri.getPort(), authenticatedIdentityUri.getScheme());

			// Set the context Credentials
			Object attribute = httpContext.getAttribute("http.auth.credentials-provider");
			// Reusing the existing provider keeps credentials already set for other scopes;
			// writing it back below matters only when a new provider was made.
			CredentialsProvider credentialsProvider = attribute != null ? (CredentialsProvider) attribute : new BasicCredentialsProvider();
			AuthScope authScope = new AuthScope(host.getHostName(), host.getPort());
			credentialsProvider.setCredentials(authScope, new UsernamePasswordCredentials(userId, password));
			httpContext.setAttribute("http.auth.credentials-provider", credentialsProvider);

			// The execution context is passed along so the base request setup can use it.
			HttpRequest req = createRequest(HttpConstants.HttpMethod.GET.name(), authenticatedIdentityUri.toString(), context);

			// Turns off OAuth header handling in this request's own parameters only, leaving the
			// login to the credentials placed in the context.
			OAuthParams.setOAuthHeaderHandlingEnabled(req.getParams(), false);
			resp = fHttpClient.execute(host, req, httpContext);

		} catch (Exception e) {
			throw new TaskException(e);
		} finally {
			// Runs on success and failure alike; resp is still null if the exception came before
			// execute returned.
			HttpResponseUtil.finalize(resp);
		}
	}

	@Override
	protected AbstractTaskIO getTaskInput(IExecutionContext context) {
		return new FormBasedLoginTaskInput(context);
	}

	@Override
	protected AbstractTaskIO getTaskOutput(IExecutionContext context) {
		return null;
	}
}
