/*
 * Declares the request surface for storage clients built on Apache HttpClient. Subclasses supply
 * the storage, frontside and post URLs. The shared methods create GET, HEAD, POST, PUT and DELETE
 * requests from either a resource or a URL, run a request through execute with a response handler,
 * and check whether a resource exists. Each of getHttpClient, execute and the create methods
 * returns null, exists returns false, and setConditionalHeaders does nothing.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.lpa.common.jfs.resources.AbstractResource;

import java.io.IOException;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;

import unnamed.HttpContext;
import unnamed.HttpException;
import unnamed.HttpParams;
import unnamed.HttpRequest;
import unnamed.HttpResponse;

public abstract class AbstractStorageClient {
	/**
	 * Static, so one handler is shared by all instances of all subclasses.
	 */
	protected static ResponseHandler<HttpResponse> _bufferedResponseHandler;
	protected static HttpClient getHttpClient (HttpContext context) {
		return null;
	}
	public abstract String getStorageUrl(HttpParams params, HttpContext _context, String to);
	public abstract String getFrontsideUrl(HttpParams params, HttpContext _context, String to_resource_url);
	public abstract String getPostUrl(HttpParams params, HttpContext _context);
	/**
	 * The handler's type parameter fixes the return type, but null is returned without using the
	 * method, context or handler.
	 */
	protected <T> T execute(HttpRequestBase method, HttpContext _context, ResponseHandler<? extends T> handler) throws IOException {
		return null;
	}
	public HttpGet createGetRequest(HttpParams params, HttpContext _context, AbstractResource resource) {
		return null;
	}
	public HttpGet createGetRequest(HttpParams params, HttpContext _context, String to_resource_url) {
		return null;
	}
	public HttpHead createHeadRequest(HttpParams params, HttpContext _context, AbstractResource resource) {
		return null;
	}
	public HttpHead createHeadRequest(HttpParams params, HttpContext _context, String to_resource_url) {
		return null;
	}
	public HttpPost createPostRequest(HttpParams params, HttpContext _context, AbstractResource nkresource) throws HttpException, IOException  {
		return null;
	}
	public HttpPut createPutRequest(HttpParams params, HttpContext _context, AbstractResource nkresource) throws HttpException, IOException {
		return null;
	}
	public HttpDelete createDeleteRequest(HttpParams params, HttpContext _context, AbstractResource resource) throws IOException  {
		return null;
	}
	protected void setConditionalHeaders(HttpRequest method, AbstractResource resource) {
		
	}
	/**
	 * Returns false for any URL, including null, without sending a request.
	 */
	public  boolean exists (HttpParams params, HttpContext _context, String resourceUrl) throws IOException, HttpException {
		return false;
	}
}
