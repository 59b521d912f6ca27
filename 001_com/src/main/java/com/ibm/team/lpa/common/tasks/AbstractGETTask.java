/*
 * Runs one HTTP GET as a task. runTask asks the subclass for the HttpContext and the URI, then
 * builds a request line from the URI's raw path and query. It adds the CSRF header, sets a proxy
 * on the client when the context names one, and executes against the URI's host. A 200 body is
 * parsed as a UTF-8 JSON object and passed to handleResponse. Any other status throws a
 * TaskException with the task name, reason phrase, status line and path.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;

import java.net.URL;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import unnamed.HttpContext;
import unnamed.HttpHost;
import unnamed.HttpRequest;
import unnamed.HttpResponse;
import unnamed.HttpStatus;

/**
 * Sends a GET request
 */
public abstract class AbstractGETTask extends AbstractTask {

	private HttpClient fHttpClient;

	protected AbstractGETTask(HttpClient httpClient) {
		super();
		if (httpClient == null)
			throw new IllegalArgumentException("The HttpClient cannot be null."); //$NON-NLS-1$
		fHttpClient = httpClient;
	}

	public abstract java.net.URI getUri(IExecutionContext context)
			throws TaskException;

	public abstract void handleResponse(JSONObject obj, IExecutionContext context)
			throws TaskException;

	/**
	 * Returns the HttpContext the request is executed with.
	 */
	public abstract HttpContext getHttpContext(IExecutionContext context);

	@Override
	public void runTask(IExecutionContext context) throws TaskException {
		// Obtain the HttpContext for this request
		HttpContext httpContext = getHttpContext(context);

		// Define the HTTP method
		HttpHost httpHost;
		HttpHost proxy = null;
		java.net.URI uri = getUri(context);
		// Raw parts keep their percent-encoding. For example, path /a%20b with query x=1 gives
		// /a%20b?x=1. The host is not part of this path; it is supplied through httpHost instead.
		String path = uri.getRawPath();
		String query = uri.getRawQuery();
		if (query != null)
			path += "?" + query; //$NON-NLS-1$
		HttpRequest req = createRequest(HttpMethod.GET, path, context);

		if (httpContext != null) {
			// A non-null value here must be a java.net.URL, or the cast below throws a
			// ClassCastException.
			Object proxyObj = httpContext.getAttribute(ExecutionContext.HTTP_PROXY_PORT);
			
			if (proxyObj != null) {
				URL proxyURL = (URL)proxyObj;
				proxy = new HttpHost(proxyURL.getHost(),
						proxyURL.getPort(),
						proxyURL.getProtocol()); 
			}
		}
				
		/*
		 * Add the CSRF header if using a cookie-based
		 * authenticated session
		 */
		addPreventCSRFHeader(req, httpContext);

		if (proxy != null) {
			// The proxy is written into the client's own parameters, so it stays in effect for
			// later requests made with the same client.
			fHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	
		// A URI without an explicit port yields -1, which HttpHost takes as the scheme's default
		// port.
		httpHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
		// $JL-HTTP$
		HttpResponse response = fHttpClient.execute(httpHost, req, httpContext);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new TaskException(HTTP_METHOD_ERROR, Messages.createActionFailedException(
					getTaskName() + " (" + HttpResponseUtil.parseReasonPhrase(response) + ")",	//$NON-NLS-N$
					response.getStatusLine(), 
					path
					));
		}
		JSONObject obj;
		// Any failure while reading or parsing the body is wrapped as an internal-process
		// TaskException, so handleResponse only ever receives a parsed object.
		try {
			obj = new JSONObject(HttpResponseUtil.entityToString(
					response.getEntity(), RequestUtil.UTF8));
		} catch (Exception e) {
			throw new TaskException(EXCEPTION_ON_INTERNAL_PROCESS_ERROR, e);
		}

		handleResponse(obj, context);
	}
	
	protected HttpClient getHttpClient() {
		return fHttpClient;
	}
	
}
