/*
 * Builds HTTP requests against a JFS server and sends them through the injected IHttpClient. POST
 * creates resources, PUT updates them under If-Match, and DELETE and GET/HEAD cover the rest,
 * alongside SPARQL, describe and full-text queries whose base URLs come from RootServicesUtil.
 * Create and update share createOrUpdateResource, while reads and most queries funnel into
 * getOrHeadResource, and every request URL first passes through the overridable prepareURI.
 * Responses come back unconsumed for the caller to release with finalizeResponse; exists releases
 * its own. SPARQL queries can be retried on 412 while an If-Modified-Since header is present,
 * reusing the URL built on the first attempt.
 */
package com.ibm.team.process.internal.authoring.common;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.process.internal.authoring.common.utils.ErrorUtils;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * A client to access the jfs with.  Clients of jfs over http will want to use it.
 */
public class JfsClient {
	
	protected static final ServiceLogger logger = new ServiceLogger(LogFactory.getLog(JfsClient.class));
	/**
	 * Every query method dereferences this to find the query or search service URL, so it must be
	 * set before any query is run.
	 */
	protected RootServicesUtil rootServicesUtil = null;
	protected IHttpClient httpClient;

	/**
	 * Leaves both fields null, so a subclass must assign httpClient and rootServicesUtil before
	 * sending anything.
	 */
	protected JfsClient() {
	}
	
	public JfsClient(RootServicesUtil config, IHttpClient cnu){
		rootServicesUtil = config;
		httpClient = cnu;
	}
	
	public RootServicesUtil getRootServicesUtil() {
		return rootServicesUtil;
	}

	/**
	 * Sends a POST with an optional Name header, added only for a non-empty name.
	 */
	public HttpResponse createResource(String url, String name, String contentType, String newOwner, HttpEntity entity, List<Header> additionalHeaders)
			throws HttpException, IOException, JfsHttpException {
		if (url == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}
		HttpPost request = new HttpPost(prepareURI(url));
		if(name != null && name.length() > 0) {
			// Removing CR and LF changes the length only if the name contains one, e.g. "a\nb"
			// drops from 3 to 2 characters, so the request is refused before anything is sent.
			if(name.replaceAll("[\\n\\r]", "").length() != name.length())
				throw new HttpBadRequestException("Name must not contain newline characters");
			request.addHeader("Name", name);
		}
		return createOrUpdateResource(request, contentType, newOwner, entity, additionalHeaders);
	}
	
	/**
	 * A null precondition makes the update unconditional with If-Match: *.
	 */
	public HttpResponse updateResponse(String url, String contentType, String newOwner, String content, List<Header> additionalHeaders) throws HttpException, IOException, JfsHttpException {
		return updateResponse(url, contentType, newOwner, content, additionalHeaders, null);
	}

	public HttpResponse updateResponse(String url, String contentType, String newOwner, String content, List<? extends Header> additionalHeaders, String precondition) throws HttpException, IOException, JfsHttpException {
		// The string body is always encoded as UTF-8, whatever charset contentType names.
		HttpEntity entity = new StringEntity(content, "UTF-8");
		return updateResponse(url, contentType, newOwner, entity, additionalHeaders, precondition);
	}

	/**
	 * Identity hook: every request URL in this class passes through it, so a subclass can rewrite
	 * or qualify URLs in one place.
	 */
	protected String prepareURI(String url) {
		return url;
	}

	public HttpResponse updateResponse(String url, String contentType, String newOwner, HttpEntity entity, List<? extends Header> additionalHeaders, String precondition)
		throws HttpException, IOException, JfsHttpException {
		if (url == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}
		HttpPut request = new HttpPut(prepareURI(url));
		// "*" matches any current version; passing an ETag instead lets the server refuse the PUT
		// if the resource has changed.
		if(precondition == null) // by default we will do an unconditional update
			precondition = "*";
		request.addHeader("If-Match", precondition);
		return createOrUpdateResource(request, contentType, newOwner, entity, additionalHeaders);
	}

	/**
	 * Both null checks run before any header is added, so a bad call fails without touching the
	 * request. Headers go on in this order: Content-Type, owning context, then the caller's
	 * extras; addHeader appends, so duplicate names are all sent.
	 */
	private HttpResponse createOrUpdateResource(HttpEntityEnclosingRequestBase request, String contentType, String newOwner, HttpEntity entity, List<? extends Header> additionalHeaders)
		throws HttpException, IOException, JfsHttpException {
		if (contentType == null) {
			throw new IllegalArgumentException("Argument contentType must not be null");
		}
		if (entity == null) {
			throw new IllegalArgumentException("Argument entity must not be null");
		}

		request.addHeader("Content-Type", contentType);
		if(newOwner != null && newOwner.length() > 0) {
			if(newOwner.replaceAll("[\\n\\r]", "").length() != newOwner.length())
				throw new HttpBadRequestException("Security context must not contain newline characters");
			request.addHeader("X-Jazz-Owning-Context", newOwner);
		}
		if (additionalHeaders != null) {
			for (Header header: additionalHeaders) {
				request.addHeader(header);
			}
		}

		request.setEntity(entity);
		// The status is not checked here; the caller interprets errors and releases the response.
		HttpResponse response = httpClient.send(request);
		return response;
	}

	/**
	 * Only GET and HEAD are accepted; any other method throws before a request is built. Unlike
	 * the other request methods, the URL is parsed with new URI, so a malformed URL raises
	 * URISyntaxException. A null accept sends no Accept header.
	 */
	public HttpResponse getOrHeadResource(String url, String accept, List<? extends Header> additionalHeaders, HttpMethod method)
		throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if (url == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}
		URI uri = new URI(prepareURI(url));
		HttpUriRequest request = null;
		if (method == HttpMethod.GET) {
			request = new HttpGet(uri);
		} else if (method == HttpMethod.HEAD) {
			request = new HttpHead(uri);
		} else {
			throw new IllegalArgumentException("Argument method must be either GET or HEAD");
		}
		if (accept != null) {
			request.addHeader("Accept", accept);
		}
		if (additionalHeaders != null) {
			for (Header header: additionalHeaders) {
				request.addHeader(header);
			}
		}
		HttpResponse response = httpClient.send(request);
		return response;
	}
	
	public void finalizeResponse(HttpResponse response) {
		HttpResponseUtil.finalize(response);
	}
	
	public HttpResponse deleteResource(String url) throws HttpException, IOException, JfsHttpException {
		return deleteResource(url, Collections.singletonMap("If-Match", "*"));
	}

	/**
	 * setHeader replaces any header of the same name, so each map key is sent once; a null or
	 * empty map sends a bare DELETE.
	 */
	public HttpResponse deleteResource(String url, Map<String, String> headers)
		throws HttpException, IOException, JfsHttpException {
		HttpDelete request = new HttpDelete(prepareURI(url));
		if(headers != null && !headers.isEmpty()){
			for(Map.Entry<String, String> entry : headers.entrySet()){
				request.setHeader(entry.getKey(), entry.getValue());
			}
		}
		HttpResponse response = httpClient.send(request);
		return response;
	}

	/**
	 * HEAD answers 200 with true and 404 or 410 with false. Any other status goes to
	 * ErrorUtils.handleJfsErrorResponse, and if that returns normally the method falls through to
	 * false. The finally block releases the response on every path, including a thrown exception.
	 */
	public boolean exists(String url) throws HttpException, IOException, URISyntaxException, JfsHttpException {
		HttpResponse response = getOrHeadResource(url, "*/*", null, HttpMethod.HEAD);
		int status = response.getStatusLine().getStatusCode();
		try {
			switch (status) {
			case HttpStatus.SC_OK:
				return true;
			case HttpStatus.SC_NOT_FOUND:
			case HttpStatus.SC_GONE:
				return false;
			default:
				ErrorUtils.handleJfsErrorResponse(response);
			}
		} finally {
			finalizeResponse(response);
		}
		return false;
	}

	/**
	 * Does nothing here; a subclass can override it.
	 */
	public void reset() {
	}
	
	public HttpResponse runSparqlQuery(String sparql, int size) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		// Timeout -1 selects the default wait in the full overload.
		return runSparqlQuery(sparql, size, null, HttpMethod.GET, -1);
	}
	
	public HttpResponse runSparqlQuery(String sparql, String modifiedSince) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		return runSparqlQuery(sparql, modifiedSince, -1);
	}

	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, int timeout) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		return runSparqlQuery(sparql, modifiedSince,HttpMethod.GET, timeout);
	}

	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, HttpMethod method) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		return runSparqlQuery(sparql, modifiedSince, method, -1);
	}

	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, HttpMethod method, int timeout) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		// Size -1 is still sent as size=-1 by sendSparqlQuery.
		return runSparqlQuery(sparql, -1, modifiedSince,method, timeout);
	}
	
	public HttpResponse runSparqlQuery(String sparql, int size, String modifiedSince, HttpMethod method, int timeout) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		// If-Modified-Since is added only when modifiedSince is non-null, and that header is what
		// enables the retry loop on 412.
		List<? extends Header> headers = modifiedSince != null ?
				Collections.singletonList(new BasicHeader("If-Modified-Since", modifiedSince)) : null;
		return runSparqlQuery(sparql, size, null, headers, method, timeout);
	}
	
	/**
	 * An empty query buffer means this is the first attempt, so the URL is built here; a later
	 * call reuses the buffer's contents unchanged. For GET with "SELECT *" and size 10 the URL is
	 * the query service plus "?query=SELECT+*&size=10". For POST it stays "?query" and the SPARQL
	 * text travels in the body.
	 */
	private HttpResponse sendSparqlQuery(StringBuilder query, String sparql, int size, String context, List<? extends Header> headers, HttpMethod method) throws IOException, URISyntaxException, HttpException{
		String url;
		if(query.length() == 0) {
			url = rootServicesUtil.getQueryService() + "?query";
			if (method == HttpMethod.HEAD || method == HttpMethod.GET) {
				String encodedQuery = URLEncoder.encode(sparql, "UTF-8");
				url += "=" + encodedQuery;
			}
			// Size 0 and negatives other than -1 are left out, but -1 is passed through as the
			// literal value.
			if (size > 0 || size == -1) {
				url += "&" + "size" + "=" + size;
			}
			if (context != null) {
				url += "&" + "context" + "=" + URLEncoder.encode(context, "UTF-8");
			}
		}
		else
			url = query.toString(); // reuse the URL built by an earlier call
		
		List<? extends Header> hList = null;
		// Every query carries X-Jazz-Migration: True, placed ahead of the caller's headers; a
		// fresh list is built, so the caller's list is not modified.
		Header migrationHeader = new BasicHeader("X-Jazz-Migration", "True");
		if(headers != null){
			List<Header> newHeaderList  = new ArrayList<Header>();
			newHeaderList.add(migrationHeader);
			for(Header header : headers)
				newHeaderList.add(header);
			hList = newHeaderList;
		}
		else
			hList = Collections.singletonList(migrationHeader);

		if (method == HttpMethod.HEAD || method == HttpMethod.GET) {
			// The buffer is filled only on the first call, which lets runSparqlQuery's retries
			// reuse the exact URL.
			if(query.length() == 0)
				query.append(url);
			return getOrHeadResource(url, "application/atom+xml", hList, method);
		}
		else if (method == HttpMethod.POST){
			if(query.length() == 0)
				query.append(url);
			// POST bypasses getOrHeadResource and sends the query text as an
			// application/sparql-query body.
			HttpPost request = new HttpPost(prepareURI(url));
			request.addHeader("Content-Type", "application/sparql-query");
			if (hList != null) {
				for (Header header: hList) {
					request.addHeader(header);
				}
			}

			request.setEntity(new StringEntity(sparql, "UTF-8"));
			HttpResponse response = httpClient.send(request);
			return response;
		} else
			throw new IllegalArgumentException("Invalid request method: " + method);
	}
	
	public HttpResponse runSparqlQuery(String sparql, int size, String context, List<? extends Header> headers, HttpMethod method, int timeout) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		
		if(sparql == null || sparql.length() < 1)
			throw new IllegalArgumentException("argument sparql must not be empty");
		
		// Carries the built URL from the first send into each retry.
		StringBuilder next = new StringBuilder();
		HttpResponse response = sendSparqlQuery(next, sparql, size, context, headers, method);
	
		// A 412 is retried only when the caller supplied If-Modified-Since; the first such header
		// found is used. Without it, the 412 response is returned as is.
		if(response.getStatusLine().getStatusCode() == HttpStatus.SC_PRECONDITION_FAILED){
			String ims = null;
			if(headers != null && !headers.isEmpty()){
				for(Header header : headers){
					if(header.getName().equals("If-Modified-Since")){
						ims = header.getValue();
						break;
					}
				}
			}
			if(ims != null){
				finalizeResponse(response);
				// Ten polls per second with 100 ms pauses; the default 180 seconds gives 1800
				// attempts, and a timeout of 5 gives 50 attempts, about 5 seconds plus request
				// time.
				int onesec = 10;
				int tout = 180;
				if(timeout >= 0)
					tout = timeout;
				tout *= onesec;
				int t = 0;
				for(; t < tout; t++){
					response = sendSparqlQuery(next, sparql, size, context, headers, method);
					if(response.getStatusLine().getStatusCode() == HttpStatus.SC_PRECONDITION_FAILED){
						finalizeResponse(response);				
					}
					else
						break;
					// The pause runs only after another 412; an interruption just cuts that one
					// pause short.
					try{
						Thread.sleep(1000/onesec);
					}
					catch(InterruptedException x){
					}
				}
				// t reaches tout only when every retry returned 412, because any other status
				// breaks out early.
				if(t == tout)
					logger.error("Still not indexed after " + tout/onesec + " seconds.");
			}
		}
		
		return response;
	}
	
	/**
	 * A single HEAD with If-Modified-Since: no size, no migration header and no retry.
	 */
	public HttpResponse headCheckSparqlQuery(String sparql, String modifiedSince) throws JfsHttpException, URISyntaxException, HttpException, IOException {
		String encodedQuery = URLEncoder.encode(sparql, "UTF-8");
		String url = rootServicesUtil.getQueryService() + "?query=" + encodedQuery;
		List<? extends Header> headers = Collections.singletonList(new BasicHeader("If-Modified-Since", modifiedSince));
		return getOrHeadResource(url, "application/atom+xml", headers, HttpMethod.HEAD);
	}
	
	public HttpResponse getPage(String pagequery, ArrayList<Header> headers, HttpMethod method) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if(pagequery == null || pagequery.length() < 1)
			throw new IllegalArgumentException("argument pagequery must not be empty");
		  
		// pagequery is appended after "?" without encoding, so it must already be a valid query
		// string.
		String url = rootServicesUtil.getQueryService() + "?" + pagequery;
		return getOrHeadResource(url, "application/atom+xml", headers, method);
	}
	
	
	public HttpResponse runDescribe(String describe, ArrayList<Header> headers, HttpMethod method) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		
		if(describe == null || describe.length() < 1)
			throw new IllegalArgumentException("argument describe must not be null or empty");
		
		String encodedQuery = URLEncoder.encode(describe, "UTF-8");
		// The encoded text is appended straight onto the query service URL with no separator
		// added.
		String queryURL =  rootServicesUtil.getQueryService() + encodedQuery;
		
		return getOrHeadResource(queryURL, "application/rdf+xml", headers, method);
	}
	
	public HttpResponse runFullTextSearchQuery(String search, int size, String context, ArrayList<Header> headers, HttpMethod method) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		
		if(search == null || search.length() < 1)
			throw new IllegalArgumentException("argument query must not be null or empty");

		String encodedQuery = URLEncoder.encode(search, "UTF-8");
		String url = rootServicesUtil.getSearchService() + encodedQuery;
		// Unlike the SPARQL path, only a positive size is sent here.
		if (size > 0) {
			url += "&" + "size" + "=" + size;
		}
		if (context != null) {
			url += "&" + "context" + "=" + URLEncoder.encode(context, "UTF-8");
		}
		return getOrHeadResource(url, "application/atom+xml", headers, method);
	}
}
