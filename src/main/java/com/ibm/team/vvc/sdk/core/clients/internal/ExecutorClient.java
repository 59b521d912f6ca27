package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandlerAdapter;
import com.ibm.team.vvc.sdk.core.http.internal.VoidResponseHandler;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.sdk.internal.MetricsCollector;
import com.ibm.team.vvc.shared.common.util.UrlUtils;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicHeader;

/**
 * Internal class the clients use to request execution (through
 * their executor instance.)
 */
public class ExecutorClient {
	
	/**
	 * Process-wide switch read by every client on every request. The synchronized setter returns
	 * the previous value so a caller can restore it afterwards.
	 */
	private static boolean AddNoScopeCallbackHeader = true;
	public static synchronized boolean setAddNoScopeCallbackHeader(boolean addNoScopeCallbackheader) {
		Logger.info("ExecutorClient.AddNoScopeCallbackheader: %b --> %b", AddNoScopeCallbackHeader, addNoScopeCallbackheader);
		boolean previousValue = AddNoScopeCallbackHeader;
		AddNoScopeCallbackHeader = addNoScopeCallbackheader;
		return previousValue;
	}
	
	/**
	 * The executor instance to use for each request.
	 */
	protected final IRequestExecutor executor;
	
	/**
	 * Initialize
	 * @param executor The executor instance to use for each request.
	 */
	protected ExecutorClient(IRequestExecutor executor){
		this.executor = executor;
	}
	
	/**
	 * Send an HttpRequest (through the executor instance.)
	 * @param request The HttpRequest to send
	 * @return The resulting HttpResponse.
	 */
	protected HttpResponse execute(HttpRequest request){
		// When enabled, each request names this application's event receiver in
		// X-No-Scope-Callback. The header is skipped when the executor has no app URL.
		if(AddNoScopeCallbackHeader) {
			String eventReceiverUri = ScopeEventLogClient.getEventReceiverUri(executor); 
			if(eventReceiverUri != null) {
				request.addHeader("X-No-Scope-Callback", eventReceiverUri);
			}
		}
		// setHeader replaces any User-Agent already on the request, so a caller-supplied one does
		// not survive.
		request.setHeader("User-Agent", "JazzHttpClient");
		return executeWithScopeCallback(request);
	}
	
	/**
	 * Only the executor call is timed. A sample is recorded only when calculateUrl ties the
	 * request to the VVC application. Any exception, including from the executor, surfaces as a
	 * VvcRuntimeException.
	 */
	protected HttpResponse executeWithScopeCallback(HttpRequest request) {
		try {
			String url = calculateUrl(request.getRequestLine().getUri());
			long start = System.currentTimeMillis();
			HttpResponse response = executor.executeRequest(request);
			long end = System.currentTimeMillis();
			if(url != null) {
				MetricsCollector.instance.addInfo(url, end-start);
			}
			return response;
		}catch(Exception e) {
			throw VvcRuntimeException.wrap(e);
		}
	}
	
	private String calculateUrl(String uri) {
		String appurl = executor.getVvcUrl().toLowerCase();
		int index = uri.toLowerCase().indexOf(appurl);
		if(index == -1) {
			// only calls to our own application are reported
			return null;
		}
		String diagnosticUrl = appurl;
		if(!appurl.endsWith("/")) {
			diagnosticUrl+= "/";
		}
		// The tail starts at the base URL's length from the start of uri, so the base is expected
		// to be a prefix (index 0).
		String partial = uri.substring(appurl.length(), uri.length());
		if(partial.startsWith("/")) {
			partial = partial.substring(1);
		}
		// Only the first segment is kept. When no further '/' follows, the rest is kept whole,
		// including any query string.
		int end = partial.indexOf("/");
		if(end == -1) {
			end = partial.length();
		}
		partial = partial.substring(0,end);
		diagnosticUrl += partial;
		return diagnosticUrl;
	}
	
	/**
	 * Send an HttpRequest (through the executor instance, and interpret
	 * response appropriately.)
	 * @param request The HttpRequest to send
	 * @param handler The handler to interpret the request and response (and its entity)
	 * @return The output from the passed handler.
	 */
	@SuppressWarnings("rawtypes")
	private <V> V doExecute(HttpRequest request, ResponseHandler<V> handler){
		// The response is always released in the finally block, even when the handler throws. A
		// handler must therefore read the entity inside handle. With a null handler the status is
		// not checked, and null is returned.
		HttpResponse response = null;
		V result = null;
		try{
			response = execute(request);
			if(handler != null) {
				result = handler.handle(request, response);
			}
		}catch(Exception e){
			throw VvcRuntimeException.wrap(e);
		}finally{
			HttpUtils.finalize(response);
		}
		// Logging runs after release and reads only the status line. It is reached only when
		// execute and the handler succeeded.
		if(Logger.isDebugEnabled()){
			Logger.debug("> %s", request.getRequestLine());
			Logger.debug("< %d/%s: %s", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase(), result);
		}
		return result;
	}
	
	/**
	 * Send an HttpRequest (through the executor instance, and interpret
	 * response appropriately.)
	 * @param request The HttpRequest to send
	 * @param handler The handler to interpret the request and response
	 *
	 */
	@SuppressWarnings("rawtypes")
	private void doExecute(HttpRequest request, VoidResponseHandler handler){
		HttpResponse response = null;
		try{
			response = execute(request);
			if(handler != null) {
				handler.handle(request, response);
			}
		}catch(Exception e){
			throw VvcRuntimeException.wrap(e);
		}finally{
			HttpUtils.finalize(response);
		}
		if(Logger.isDebugEnabled()){
			Logger.debug("> %s", request.getRequestLine());
			Logger.debug("< %d/%s", response.getStatusLine().getStatusCode(), response.getStatusLine().getReasonPhrase());
		}
	}

	/**
	 * For POST, 201, 200 and 204 are the statuses reported as valid.
	 */
	public static class PostResponseHandler<V> extends ResponseHandlerAdapter<V>{
		
		@Override
		public boolean isValid(int statusCode){
			switch(statusCode){
			case HttpStatus.SC_CREATED:
			case HttpStatus.SC_OK:
			case HttpStatus.SC_NO_CONTENT:
				return true;
			default:
				return false;
			}
		}
		
	}
	/**
	 * Send a Post request and interpret the response based on the passed handler instance.
	 * @param <V> Whatever you see fit (passed handler's output.)
	 * @param request The post request to send
	 * @param handler The handler to interpret the given request and resulting response
	 * @return The handler's output.
	 */
	protected <V> V doPost(HttpPost request, ResponseHandler<V> handler) {
		// A null handler still gets a response handler, one that accepts 201, 200 and 204.
		if(handler == null) {
			handler = new PostResponseHandler<V>();
		}
		return doExecute(request, handler);
	}
	
	/**
	 * Init a new Post request, send it and interpret the response based on the passed handler instance.
	 * @param <V> Whatever you see fit (passed handler's output.)
	 * @param url The url to POST (or a tail portion, if isRelative is true.)
	 * @param isRelative Prefix the url value with the executor's url if true.
	 * @param entity The entity to post, if any (or null);
	 * @param handler The handler to interpret the given request and resulting response
	 * @return The handler's output.
	 */
	protected <V> V doPost(String url, boolean isRelative, HttpEntity entity, ResponseHandler<V> handler){
		HttpPost request = new HttpPost(getFullUrl(url, isRelative));
		if(entity != null)
			request.setEntity(entity);
		return doPost(request, handler);
	}
	
	/**
	 * Send a Put request and interpret the response based on the given handler.
	 * @param request The put to send
	 * @param handler The handler to interpret the given request and response
	 */
	protected void doPut(HttpPut request, final VoidResponseHandler handler){
		// insistOk runs before the caller's handler, so that handler only sees responses that pass
		// it. The caller's handler may be null.
		doExecute(request, new VoidResponseHandler(){

			@Override
			public void handle(HttpRequest request, HttpResponse response) {
				HttpUtils.insistOk(request, response);
				if(handler != null) {
					handler.handle(request, response);
				}
			}
			
		});
	}
	
	
	/**
	 * Init a new Put request, send it and interpret the response based on the given handler.
	 * @param url The url to PUT (or a tail portion, if isRelative is true.)
	 * @param isRelative Prefix the url value with the executor's url if true.
	 * @param eTag The eTag to set as header.
	 * @param entity The entity to put.
	 * @param handler The handler to interpret the given request and response
	 */
	protected void doPut(String url, boolean isRelative, String eTag, HttpEntity entity, VoidResponseHandler handler){
		HttpPut request = new HttpPut(getFullUrl(url, isRelative));
		request.setEntity(entity);
		// If-Match is sent only with an eTag. Without it the PUT is not conditional on the
		// server's current version.
		if(eTag != null) {
			request.setHeader("If-Match", eTag);
		}
		doPut(request, handler);
	}
	
	/**
	 * Send a Get request, and handle its response appropriately.
	 * @param <V> Whatever you see fit (passed handler's output.)
	 * @param request The Get request instance to send
	 * @param handler The handler instance to spread the request's joy with
	 * @return The handler's output.
	 */
	protected <V> V doGet(HttpGet request, final ResponseHandler<V> handler){
		// The handler is used as given, with no status check added here. A null handler yields
		// null.
		return doExecute(request, handler);
	}

	/**
	 * Init a new Get request, send it, and handle its response appropriately.
	 * @param <V> Whatever you see fit (passed handler's output.)
	 * @param url The url to GET (or a tail portion, if isRelative is true.)
	 * @param isRelative Prefix the url value with the executor's url if true.
	 * @param contentType The content type to use for the Accept header.
	 * @param handler The handler instance to spread the request's joy with
	 * @return The handler's output.
	 */
	protected <V> V doGet(String url, boolean isRelative, String contentType, ResponseHandler<V> handler){
		HttpGet request = new HttpGet(getFullUrl(url, isRelative));
		request.setHeader("Accept", contentType);
		return doGet(request, handler);
	}

	/**
	 * Execute a HEAD request and handle the result using the handler instance passed.
	 * @param <V> The handler's return type
	 * @param request The HEAD request to execute
	 * @param handler The handler to handle the request and response
	 * @return The output of the passed handler
	 */
	protected <V> V doHead(HttpHead request, final ResponseHandler<V> handler){
		return doExecute(request, new ResponseHandler<V>(){

			@Override
			public V handle(HttpRequest request, HttpResponse response) {
				// 404 is accepted alongside OK, so a HEAD doubles as an existence check. The
				// caller's handler has to read the status code to tell them apart.
				HttpUtils.insistOkOrNotFound(request, response);
				if(handler != null) {
					return handler.handle(request, response);
				}
				return null;
			}
			
		});
	}
	
	/**
	 * Execute a HEAD request and handle the result using the handler instance passed.
	 * @param <V> The handler's return type
	 * @param url The url to get request (using head)
	 * @param isRelative Prefix the url value with the executor's url if true.
	 * @param handler The handler to handle the request and response
	 * @return The output of the passed handler
	 */
	protected <V> V doHead(String url, boolean isRelative, ResponseHandler<V> handler){
		HttpHead request = new HttpHead(getFullUrl(url, isRelative));
		request.addHeader(new BasicHeader("Accept", "*/*"));
		return doHead(request, handler);
	}

	/**
	 * Execute a Delete request.
	 * @param request The request to execute
	 */
	protected void doDelete(HttpDelete request){
		doExecute(request, new ResponseHandler<Void>(){
			@Override
			public Void handle(HttpRequest request, HttpResponse response){
				// A 404 counts as success, so deleting an already missing resource does not throw.
				HttpUtils.insistOkOrNotFound(request, response);
				// ok
				return null;
			}
		});
	}
	
	/**
	 * Execute a Delete request.
	 * @param url The url to delete (or a tail portion, if isRelative is true.)
	 * @param isRelative True if the url is a tail portion of this executor's base url.
	 */
	protected void doDelete(String url, boolean isRelative){
		doDelete(new HttpDelete(getFullUrl(url, isRelative)));
	}

	/**
	 * @param url The input url
	 * @param isRelative True if the passed url instance is relative (or a tail portion)
	 * @return The url, applied to the executors base url.
	 */
	protected final String getFullUrl(String url, boolean isRelative){
		// When isRelative is false, the url is used unchanged, and the executor's base is ignored.
		return isRelative ? UrlUtils.appendSegmentToUrl(executor.getVvcUrl(), url) : url;
	}
}
