/*
 * Runs one HTTP POST as a task. It follows the same steps as the GET task, but the request target
 * is the full URI string, and the body is form-encoded from getPostBodyParams as UTF-8. The
 * response is parsed and passed to handleResponse only when hasResponse returns true; otherwise a
 * 200 ends the task with the body unread. handleResponse does nothing unless a subclass overrides
 * it. Any status other than 200 throws a TaskException naming the task, the reason phrase, the
 * status line and the URI.
 */
package com.ibm.team.lpa.common.tasks;

import com.ibm.team.json.JSONObject;
import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.automation.TaskException;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Map;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import unnamed.HttpContext;
import unnamed.HttpEntityEnclosingRequest;
import unnamed.HttpHost;
import unnamed.HttpResponse;
import unnamed.HttpStatus;

/**
 * Sends a POST request
 */
public abstract class AbstractPOSTTask extends AbstractTask{

	private HttpClient fHttpClient;
	
	protected AbstractPOSTTask(HttpClient httpClient) {
		super();
		if (httpClient == null)
			throw new IllegalArgumentException("The HttpClient cannot be null."); //$NON-NLS-1$
		fHttpClient = httpClient;
	}

	public abstract java.net.URI getUri(IExecutionContext context)  throws TaskException;
	/**
	 * The raw Map is passed on as Map<String, String>. Keys and values must be Strings, and a null
	 * value fails in URLEncoder.encode.
	 */
	public abstract Map getPostBodyParams(IExecutionContext context)  throws TaskException;
	public abstract boolean hasResponse(IExecutionContext context);
	
	
	protected void handleResponse(JSONObject obj, IExecutionContext context)  throws TaskException {
	}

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
	
		// Unlike the GET task, the whole URI, including scheme and host, becomes the request
		// target.
		HttpEntityEnclosingRequest req = createEntityEnclosingRequest(HttpMethod.POST, uri.toString(), context);

		if (httpContext != null) {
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
		
		try {
			// The content type sent is application/x-www-form-urlencoded;charset=UTF-8.
			req.setEntity(createEntity(getPostBodyParams(context), "application/x-www-form-urlencoded")); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			throw new TaskException(CANNOT_CREATE_REQ, e);
		}

		
		if (proxy != null) {
			// Stays set on the shared client after this call, as in the GET task.
			fHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	
		httpHost = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
//		 $JL-HTTP$
		HttpResponse response = fHttpClient.execute(httpHost, req, httpContext);
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new TaskException(HTTP_METHOD_ERROR, Messages.createActionFailedException(
					getTaskName() + " (" + HttpResponseUtil.parseReasonPhrase(response) + ")",	//$NON-NLS-N$
					response.getStatusLine(), 
					uri.toString()
					));
		}
		JSONObject obj;
		// When false, the status check above is the only check made on the response.
		if (hasResponse(context))
		{
			try
			{
				obj = new JSONObject(HttpResponseUtil.entityToString(response.getEntity(), RequestUtil.UTF8));
			}
			catch (Exception e)
			{
				throw new TaskException(EXCEPTION_ON_INTERNAL_PROCESS_ERROR, e);
			}
	
			handleResponse(obj, context);
		}
	}
	
	protected HttpClient getHttpClient() {
		return fHttpClient;
	}
}
