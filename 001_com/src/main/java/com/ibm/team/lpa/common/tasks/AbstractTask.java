/*
 * Provides the base behaviour for tasks. run wraps the subclass's runTask with a nesting level and
 * start and finish log lines. Helpers build requests that carry an OAuth Authorization header when
 * the execution context has OAuth parameters. Other helpers encode form bodies as UTF-8, copy CSRF
 * token cookies from the HttpContext's cookie store into a request header, and turn non-200
 * responses into TaskExceptions. Subclasses such as the GET and POST tasks call these helpers in
 * order: create the request, add the CSRF header, attach the entity, then execute.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.ITask;
import com.ibm.team.lpa.automation.TaskException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

import unnamed.BasicHttpEntityEnclosingRequest;
import unnamed.BasicHttpRequest;
import unnamed.EntityUtils;
import unnamed.HTTP;
import unnamed.HttpContext;
import unnamed.HttpEntity;
import unnamed.HttpEntityEnclosingRequest;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;
import unnamed.HttpVersion;
import unnamed.StringEntity;

/**
 * Base class representing a task.
 */
public abstract class AbstractTask implements ITask {

	/**
	 * The key under which the cookie store is looked up in the HttpContext.
	 */
	private static final String HTTP_COOKIE_STORE = "http.cookie-store"; //$NON-NLS-1$

	public abstract AbstractTaskIO getTaskInput(IExecutionContext context);

	public abstract AbstractTaskIO getTaskOutput(IExecutionContext context);

	public abstract void runTask(IExecutionContext context)
			throws TaskException;

	public void run(IExecutionContext context) throws TaskException {
		String taskDisplayName;
		
		try {
			// The level is raised before running and lowered in the finally block, so the nesting
			// level is restored even when runTask throws. The finished message is logged only on
			// success.
			context.incrementLevel();
			
			taskDisplayName = getTaskName();
			// When there is no task name, the message is logged without the "name: " prefix.
			context.logMsg((taskDisplayName == null ? "" : taskDisplayName + ": ") + Messages.CT_executing_task); //$NON-NLS-1$ //$NON-NLS-2$
			runTask(context);
			context.logMsg((taskDisplayName == null ? "" : taskDisplayName + ": ") + Messages.CT_finished_executing_task); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			context.decrementLevel();
		}
	}

	protected void addPreventCSRFHeader(HttpRequest req, HttpContext context) {
		if (context == null) {
			return;
		}
		// Send the CSRF token cookies as a request header
		CookieStore store = (CookieStore) context
				.getAttribute(HTTP_COOKIE_STORE);
		if (store != null) {
			// Each cookie whose name starts with the CSRF prefix adds its own header. Two matching
			// cookies therefore give two headers with the same name.
			for (Cookie c : store.getCookies()) {
				if (belongsToRequest(req, c)
						&& c.getName().startsWith(
								ICSRFRequestProcessor.CSRF_TOKEN_PREFIX)) {
					req.addHeader(ICSRFRequestProcessor.CSRF_HEADER_NAME,
							c.getValue());
				}
			}
		}
	}
	
	private boolean belongsToRequest(HttpRequest req, Cookie c) {
		// every cookie is treated as belonging to the request
		return true;
	}

	protected HttpRequest createRequest(String method, String uri,
			IExecutionContext executionContext) {
		HttpRequest req = new BasicHttpRequest(method, uri,
				HttpVersion.HTTP_1_1);
		// If building the OAuth header or resolving the base URL fails, the exception is swallowed
		// and the request is returned without an Authorization header. The signed URL is the base
		// URL joined with this request's URI.
		try {
			// use OAuth scheme for authentication
			OAuthParams oauthParams = executionContext.getOAuthParams();
			if (oauthParams != null) {
				req.addHeader("Authorization", oauthParams.getHeader(method, //$NON-NLS-1$
						RequestUtil.constructURL(executionContext.getBaseUrl(),
								req.getRequestLine().getUri())));
			}
		} catch (OAuthException e) {
			// exception on oauth header construction
		} catch (TaskException e) {
			// exception on obtaining base url
		}
		return req;
	}

	protected HttpEntityEnclosingRequest createEntityEnclosingRequest(
			String method, String uri, IExecutionContext executionContext) {
		HttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method, uri, HttpVersion.HTTP_1_1);
		try {
			// use OAuth scheme for authentication
			OAuthParams oauthParams = executionContext.getOAuthParams();
			if (oauthParams != null) {
				req.addHeader("Authorization", oauthParams.getHeader(method, //$NON-NLS-1$
						RequestUtil.constructURL(executionContext.getBaseUrl(),
								req.getRequestLine().getUri())));
			}
		} catch (OAuthException oauthe) {
			// exception on oauth header construction
		} catch (TaskException e) {
			// exception on obtaining base url
		}

		return req;
	}

	protected HttpEntity createEntity(Map<String, String> postParams,
			String contentType) throws UnsupportedEncodingException {
		HttpEntity entity;
		// The content type becomes, for example,
		// "application/x-www-form-urlencoded;charset=UTF-8", and the body is encoded as UTF-8.
		entity = new StringEntity(getQueryString(postParams), RequestUtil.UTF8);
		((StringEntity) entity).setContentEncoding(RequestUtil.UTF8);
		((StringEntity) entity).setContentType(contentType
				+ ";charset=" + HTTP.UTF_8); //$NON-NLS-1$
		return entity;
	}

	protected String getQueryString(Map<String, String> queryParams)
			throws UnsupportedEncodingException {
		StringBuilder queryBuilder = new StringBuilder();
		// Only values are URL-encoded; keys are appended as given. For example, {a="x y", b="1"}
		// gives "a=x+y&b=1", in the map's iteration order.
		for (Map.Entry<String, String> entry : queryParams.entrySet()) {
			queryBuilder.append(entry.getKey()).append("=").append(
					URLEncoder.encode(entry.getValue(), HTTP.UTF_8)); //$NON-NLS-1$
			queryBuilder.append("&"); // $NON-NLS-1$
		}
		// This removes the trailing '&'. An empty map skips the loop, so the result is an empty
		// string.
		if (queryBuilder.length() > 0) {
			queryBuilder.setLength(queryBuilder.length() - 1);
		}
		return queryBuilder.toString();
	}
	
	protected void handleError(HttpRequest request, HttpResponse response, IExecutionContext context) throws TaskException {

		String taskDisplayName = getTaskName();
		// A 404 becomes a not-found exception, and any other status except 200 becomes an
		// action-failed exception. A 200 returns normally. In both messages the request line
		// stands in for a missing task name.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {
			throw new TaskException(LPAException.HTTP_METHOD_ERROR, Messages.createNotFoundException(
					(taskDisplayName == null ? request.getRequestLine().toString() : taskDisplayName),	//$NON-NLS-N$
					response.getStatusLine(), 
					request.getRequestLine().getUri(),
					extractResponseMsg(response)
					));
		} else if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new TaskException(LPAException.HTTP_METHOD_ERROR, Messages.createActionFailedException(
					(taskDisplayName == null ? request.getRequestLine().toString() : taskDisplayName),	//$NON-NLS-N$
					response.getStatusLine(), 
					request.getRequestLine().getUri(),
					extractResponseMsg(response)
					));
		}
	}

	private String extractResponseMsg(HttpResponse response) {
		// Streaming entities are left unread, and any read error gives null, so the message may be
		// absent.
		if (response.getEntity() != null && response.getEntity().isStreaming() == false) {
			try {
				return EntityUtils.toString(response.getEntity());
			}
			catch (Exception e) {
				// no message available
			}
		}
		return null;
	}

}
