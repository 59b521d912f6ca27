package com.ibm.team.process.internal.jfs;

import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants.HttpMethod;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.process.internal.jfs.utils.ErrorUtils;
import com.ibm.team.process.internal.authoring.common.utils.ServiceLogger;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;

/**
 * 
 * Generic client for Jfs
 * 
 */
public class JfsClient {

	protected final static ServiceLogger logger = new ServiceLogger(LogFactory.getLog(JfsClient.class));
	/**
	 * Every request is sent through this. The protected no-argument constructor leaves it null.
	 */
	protected IHttpClient httpClient;
	
	/**
	 * Rootservice utility that provides the service URIs used by this client.
	 */
	protected RootServicesUtil rootServicesUtil = null;
	
	/**
	 * Leaves httpClient and rootServicesUtil null, so a subclass must assign both before any
	 * request is sent.
	 */
	protected JfsClient() {
	}

	public JfsClient(RootServicesUtil config, IHttpClient httpClient) {
		this.rootServicesUtil = config;
		this.httpClient = httpClient;
	}

	public RootServicesUtil getRootServicesUtil() {
		return rootServicesUtil;
	}
	
	/**
	 * Creates a Jfs resource using HTTP POST
	 * 
	 * @param location the url where to send the request to
	 * @param name resource name, sent as the Name header if not empty
	 * @param contentType MIME type of the content
	 * @param securityContext may be null in which case no owning context header will be sent
	 * @param entity HttpEntity containing the content
	 * @param headers additional headers, may be null
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException
	 */
	public HttpResponse createResource(String location, String name,
			String contentType, String securityContext, HttpEntity entity, List<Header> headers)
					throws HttpException, IOException, JfsHttpException {
		if (location == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}

		HttpPost req = new HttpPost(prepareURI(location));

		// Null and empty names both mean no Name header, so the server is left to choose the
		// resource name.
		if (null != name && name.length() > 0) {
			req.addHeader("Name", name);
		}

		return createOrUpdateResource(req, contentType, securityContext, entity, headers);
	}

	/**
	 * Updates a Jfs resource using HTTP PUT. The default behaviour is to add the HTTP header 'If-Match: *'.
	 * See {@link JfsClient#updateResponse(String, String, String, String, List, String)} to set a specific If-Match value.
	 * 
	 * @param location the url where to send the request to
	 * @param contentType MIME type of the content
	 * @param securityContext may be null in which case no owning context header will be sent
	 * @param content the content, sent as UTF-8
	 * @param headers additional headers, may be null
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse updateResponse(String location,
			String contentType, String securityContext, String content, List<Header> headers)
					throws HttpException, IOException, JfsHttpException {
		return updateResponse(location, contentType, securityContext, content, headers, null);
	}

	/**
	 * Updates a Jfs resource using HTTP PUT. If no modifiedVersion is given, the HTTP header 'If-Match: *' is added.
	 * 
	 * @param location the url where to send the request to
	 * @param contentType MIME type of the content
	 * @param securityContext may be null in which case no owning context header will be sent
	 * @param content the content, sent as UTF-8
	 * @param headers additional headers, may be null
	 * @param modifiedVersion value of the If-Match header, may be null
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse updateResponse(String location,
			String contentType, String securityContext, String content, List<Header> headers, String modifiedVersion)
					throws HttpException, IOException, JfsHttpException {
		// The content is always encoded as UTF-8 here, whatever charset the contentType names.
		final HttpEntity entity = new StringEntity(content, "UTF-8");
		return updateResponse(location, contentType, securityContext, entity, headers, modifiedVersion);
	}

	/**
	 * templating method to allow this client to change the URI, for example to overwrite the host
	 * @param uri
	 * @return
	 */
	protected String prepareURI(String uri) {
		// Every request built in this class passes its URL through here, so an override changes
		// the target of all outgoing calls, including query, delete and POST requests.
		return uri;
	}

	/**
	 * Updates a Jfs resource using HTTP PUT. If no modifiedVersion is given, the HTTP header 'If-Match: *' is added.
	 * 
	 * @param location the url where to send the request to
	 * @param contentType MIME type of the content
	 * @param securityContext may be null in which case no owning context header will be sent
	 * @param entity HttpEntity containing the content
	 * @param headers additional headers, may be null
	 * @param modifiedVersion value of the If-Match header, may be null
	 * @return HttpResponse
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse updateResponse(String location,
			String contentType, String securityContext, HttpEntity entity, List<Header> headers,
			String modifiedVersion) throws HttpException, IOException,
			JfsHttpException {
		if (location == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}

		HttpEntityEnclosingRequestBase req = new HttpPut(prepareURI(location));
		// A null version becomes the wildcard. Under HTTP If-Match rules, "*" matches any current
		// version but still requires the resource to exist.
		if (null == modifiedVersion) {
			modifiedVersion = "*";
		}
		req.addHeader("If-Match", modifiedVersion);
		return createOrUpdateResource(req, contentType, securityContext, entity, headers);
	}

	/**
	 * Adds the HTTP headers Content-Type & X-Jazz-Owning-Context to a create or update request
	 * @param req
	 * @param contentType
	 * @param securityContext - may be null in which case no header will be sent
	 * @param entity
	 * @param headers
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	private HttpResponse createOrUpdateResource(
			HttpEntityEnclosingRequestBase req, 
			String contentType, 
			String securityContext, 
			HttpEntity entity,
			List<Header> headers) throws HttpException, IOException, JfsHttpException {

		// These checks are shared by the POST and PUT paths. They run before any header or entity
		// is set on the request.
		if (contentType == null) {
			throw new IllegalArgumentException("Argument contentType must not be null");
		}

		if (null == entity) {
			throw new IllegalArgumentException("Argument entity must not be null");
		}

		// addHeader appends rather than replaces, so a Content-Type passed in headers is sent in
		// addition to this one.
		req.addHeader("Content-Type", contentType);
		// An empty security context is treated like null, and no owning context header is sent.
		if (null != securityContext && securityContext.length() > 0) {
			req.addHeader("X-Jazz-Owning-Context", securityContext);
		}
		if (headers != null) {
			for (Header h : headers) {
				req.addHeader(h);
			}
		}
		req.setEntity(entity);

		// The response is returned whatever its status. The caller must consume it or release it
		// with finalizeResponse.
		return httpClient.send(req);
	}

	/**
	 * general GET or HEAD method
	 * @param location
	 * @param accept
	 * @param headers
	 * @param method GET or HEAD
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse getOrHeadResource( String location, String accept, List<? extends Header> headers, HttpMethod method) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		// The public variant always passes true for prepareLocation.
		return getOrHeadResource(location, accept, headers, method, true);
	}

	/**
	 * gets a resource, after passing the URI through prepareURI()
	 * @param location
	 * @param accept
	 * @param headers
	 * @param method GET or HEAD
	 * @param prepareLocation
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	private HttpResponse getOrHeadResource( String location, String accept, List<? extends Header> headers, HttpMethod method, boolean prepareLocation) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if (location == null) {
			throw new IllegalArgumentException("Argument location must not be null");
		}

		// Unescaped characters in the location make this throw URISyntaxException, which is why
		// the query builders URL-encode their parameter values.
		URI uri = new URI(prepareURI(location)); 


		HttpUriRequest getOrHeadReq = null;

		// Only GET and HEAD are built here. POST SPARQL queries are built separately in
		// sendSparqlQuery.
		if (method == HttpMethod.GET) {
			getOrHeadReq = new HttpGet(uri);
		} else if (method == HttpMethod.HEAD) {
			getOrHeadReq = new HttpHead(uri);
		} else {
			throw new IllegalArgumentException("Argument method must be either GET or HEAD");
		}
		// A null accept value sends no Accept header.
		if (accept != null) {
			getOrHeadReq.addHeader("Accept", accept);
		}

		if (headers != null) {
			for (Header h : headers) {
				getOrHeadReq.addHeader(h);
			}
		}

		return httpClient.send(getOrHeadReq);
	}

	/**
	 * Releases the resources held by the given response.
	 * @param _response
	 */
	public void finalizeResponse(HttpResponse _response) {
		HttpResponseUtil.finalize(_response);
	}

	/**
	 * Deletes the specified url
	 * 
	 * @param url
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse deleteResource(String url)
			throws HttpException, IOException,
			JfsHttpException {
		HttpDelete req = new HttpDelete(prepareURI(url));
		// The delete is unconditional on version, but the wildcard If-Match still requires the
		// resource to exist.
		req.addHeader("If-Match", "*");
		return httpClient.send(req);
	}

	/**
	 * checks if a resource at the given url exists or not
	 * @param url
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public boolean exists(String url) throws HttpException, IOException, URISyntaxException, JfsHttpException {
		// HEAD avoids transferring a body. The status code alone decides the result.
		HttpResponse response = getOrHeadResource(url, "*/*", null, HttpMethod.HEAD);
		final int statusCode = response.getStatusLine().getStatusCode();
		// Only 200 counts as existing. 404 and 410 count as absent.
		if (statusCode == HttpStatus.SC_OK) {
			return true;
		}
		if (statusCode == HttpStatus.SC_NOT_FOUND ||
				statusCode == HttpStatus.SC_GONE) {
			return false;
		}
		// Any other status, including other 2xx or 3xx codes, goes to the error handler. false is
		// reached only if that handler returns normally.
		ErrorUtils.handleJfsErrorResponse(response);
		return false;
	}

	/**
	 * No-op hook that subclasses may override.
	 */
	public void reset() throws HttpException, IOException, URISyntaxException, JfsHttpException {
		//do nothing; subclasses can override
	}


	/**
	 * Creates a Storage Area
	 * 
	 * @param name
	 * @param label
	 * @return
	 * @throws URISyntaxException 
	 * @throws HttpException 
	 * @throws IOException 
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	protected void createStorageArea(String name, String label, String fontSideURL, boolean isPublic)
			throws URISyntaxException, HttpException, IOException, JfsHttpException {
		// The area URL is the storage service URL, a '/' and the name. For example, name "proc"
		// gives "<storage service>/proc".
		String storageAreaUrl = new StringBuilder(String.valueOf(rootServicesUtil.getStorageService())).append('/').append(name).toString();
		// An existing area is left unchanged and nothing is posted.
		if (exists(storageAreaUrl)) {
			return;
		}
		String thisIndexMode;
		if (isPublic) {
			thisIndexMode = "public";
		} else {
			thisIndexMode = "private";
		}

		// TODO find a better way to do templating
		// TODO convert this to rdf
		// TODO do we want to add our uuid as abstract / description?
		String resourceContent = null;
		// Arguments map as {0} label, {1} index mode and {2} front side URL, whatever their order
		// in the template. The patterns contain no apostrophes, which MessageFormat would treat as
		// quoting.
		if (null != fontSideURL) {
			resourceContent = MessageFormat.format("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
					"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
					"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
					"    rdf:about=\"\">\n" +
					"  <rdfs:label>{0}</rdfs:label>\n" +
					"  <frontsideURL>{2}</frontsideURL>\n" +
					"  <indexMode>{1}</indexMode>\n" +
					"</StorageArea>",
					label, thisIndexMode, fontSideURL);
		} else {
			resourceContent = MessageFormat.format("<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
					"    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
					"    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
					"    rdf:about=\"\">\n" +
					"  <rdfs:label>{0}</rdfs:label>\n" +
					"  <indexMode>{1}</indexMode>\n" +
					"</StorageArea>",
					label, thisIndexMode);
		}

		final HttpEntity entity = new StringEntity(resourceContent, "UTF-8");

		// The POST goes to the storage service root and the name travels in the Name header. No
		// owning context is sent.
		HttpResponse response = createResource(rootServicesUtil.getStorageService(),
				name, "application/rdf+xml", null, entity, null);

		final int statusCode = response.getStatusLine().getStatusCode();
		if (statusCode == HttpStatus.SC_CREATED) {
			logger.debug("Storage namespace created");
		} else if (statusCode == HttpStatus.SC_CONFLICT) {
			logger.debug("Storage namespace got created potentially in another thread");
		} else {
			ErrorUtils.handleJfsErrorResponse(response);
		}
	}
	
	/**
	 * Runs the given SPARQL query and returns the resulting graph in the response
	 * @param sparql
	 * @param modifiedSince
	 * @return
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()} 
	 */
	public HttpResponse runSparqlQuery(String sparql, String modifiedSince)
			throws URISyntaxException, HttpException, IOException,
			JfsHttpException {
		// -1 selects the default timeout of 180 seconds in case the query has to be retried.
		return runSparqlQuery(sparql, modifiedSince, -1);
	}
	
	/**
	 * Runs the given SPARQL query and returns the resulting graph in the response
	 * 
	 * @param sparql
	 * @param modifiedSince
	 * @param seconds 
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 * @see #runSparqlQuery(String, int, String, List, HttpMethod, int)
	 */
	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, int seconds)
			throws URISyntaxException, HttpException, IOException,
			JfsHttpException {
		// GET is the default method.
		return runSparqlQuery(sparql, modifiedSince, HttpMethod.GET, seconds);
	}

	/**
	 * Runs the given SPARQL query and returns the resulting graph in the response
	 * @param sparql
	 * @param modifiedSince
	 * @param method
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 * @see #runSparqlQuery(String, int, String, List, HttpMethod, int)
	 */
	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, HttpMethod method)
			throws URISyntaxException, HttpException, IOException,
			JfsHttpException {
		return runSparqlQuery(sparql, modifiedSince, method, -1);
	}


	/**
	 * Runs the given SPARQL query and returns the resulting graph in the response. The modifiedSince value
	 * is sent as If-Modified-Since header; null is an acceptable value, in which case no header is sent.
	 * If a 412 response is received while modifiedSince is set, the query is retried for up to 'seconds' seconds.
	 *
	 * @param sparql
	 * @param modifiedSince  
	 * @param method
	 * @param seconds 
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 * @see #runSparqlQuery(String, int, String, List, HttpMethod, int)
	 */
	public HttpResponse runSparqlQuery(String sparql, String modifiedSince, HttpMethod method, int seconds)
			throws URISyntaxException, HttpException, IOException,
			JfsHttpException {
		// A null modifiedSince sends no headers at all. That also disables the 412 retry in the
		// full method.
		final List<? extends Header> headers = modifiedSince != null ? Collections.singletonList((Header) new BasicHeader(HttpHeaders.IF_MODIFIED_SINCE, modifiedSince)) : null;
		// A size of 0 and a null context add no size or context parameter to the URL.
		return runSparqlQuery(sparql, 0, null, headers, method, seconds);
	}

	
	/**
	 * Sends out the sparql query (GET or POST according to 'method'), returns the response.
	 * 
	 * If queryUrl is the empty string, it is initialized with the query Url. Otherwise the queryUrl
	 * will be used for the HTTP call.
	 * @param queryUrlSb 
	 * 
	 * @param sparql
	 * @param size
	 * @param context
	 * @param headers
	 * @param method
	 * @return
	 * @throws IOException
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws JfsHttpException
	 */
	private HttpResponse sendSparqlQuery(StringBuilder queryUrlSb, String sparql, int size, String context, List<? extends Header> headers, HttpMethod method) throws IOException, URISyntaxException, HttpException, JfsHttpException {
		String queryUrl;
		// An empty builder means first call: the URL is built from scratch. On retries the URL
		// recorded in the builder is reused unchanged.
		if (queryUrlSb.length() == 0) {
			// build up the query
			queryUrl = new StringBuilder(String.valueOf(rootServicesUtil.getQueryService()))
				.append('?').append("query").toString();

			// For GET and HEAD the encoded query becomes the value. For example, "SELECT *" gives
			// "<query service>?query=SELECT+*". POST leaves the URL as "?query" and sends the
			// query in the body.
			if (method == HttpMethod.HEAD || method == HttpMethod.GET) {
				String encodedQuery = URLEncoder.encode(sparql, "UTF-8");
				queryUrl = new StringBuilder(queryUrl).append('=').append(encodedQuery).toString();
			} 

			// For example, size 50 appends "&size=50". Non-positive sizes add nothing.
			if (size > 0) {
				queryUrl = new StringBuilder(queryUrl).append('&').append("size").append('=').append(size).toString();
			}
			if (context != null) {
				queryUrl = new StringBuilder(queryUrl).append('&').append("context").append('=').append(URLEncoder.encode(context, "UTF-8")).toString();
			}
		} else {
			// reuse an existing url
			queryUrl = queryUrlSb.toString();
		}
		if (method == HttpMethod.HEAD || method == HttpMethod.GET) {
			// The URL is recorded only once, so later attempts send the same target.
			if (queryUrlSb.length() == 0) queryUrlSb.append(queryUrl);
			return getOrHeadResource(queryUrl, "application/atom+xml", headers, method, false);
		} else if (method == HttpMethod.POST) {
			// for POST, append the client headers and add request body as SPARQL query
			if (queryUrlSb.length() == 0) queryUrlSb.append(queryUrl);
			final HttpPost request = new HttpPost(prepareURI(queryUrl));
			// The query goes in the body as application/sparql-query. Caller headers are appended
			// after this one.
			request.addHeader(HttpHeaders.CONTENT_TYPE, "application/sparql-query"); //$NON-NLS-1$

			if (headers != null) {
				for (Header header : headers) {
					request.addHeader(header);
				}
			}

			// add the SPARQL query to the request body
			request.setEntity(new StringEntity(sparql, "UTF-8"));
			return httpClient.send(request);
		} else {
			// Other methods are rejected before anything is sent or recorded in the builder.
			throw new IllegalArgumentException("Invalid request method: " + method);
		}
	}
	

	/**
	 * Null or empty sparql is rejected. The first response is returned unless it is a 412. A 412
	 * is retried only when headers carry If-Modified-Since, in which case the call can block for
	 * the full timeout.
	 */
	public HttpResponse runSparqlQuery(String sparql, int size, String context, List<? extends Header> headers, HttpMethod method, int seconds) throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if (sparql == null || sparql.length() < 1) {
			throw new IllegalArgumentException("argument sparql must not be empty");
		}

		// TODO Test URL Length
		StringBuilder queryUrlSb = new StringBuilder(); // will be used to keep track of the URL across retries
		HttpResponse response = sendSparqlQuery(queryUrlSb, sparql, size, context, headers, method);

		// if response is not HTTP 412 Precondition Failed, forward response
		if (response.getStatusLine().getStatusCode() !=  HttpStatus.SC_PRECONDITION_FAILED)
			return response;

		/*
		 * At this point, we have a HTTP 412. If an If-Modified-Since header was given,
		 * the query is retried until it no longer returns 412 or the timeout is reached.
		 */
		// get modifiedSince
		String modifiedSince = null;
		if (headers != null && !headers.isEmpty()) {
			for (Header header : headers) {
				// The header name must match "If-Modified-Since" exactly, because equals is
				// case-sensitive.
				if (header.getName().equals(HttpHeaders.IF_MODIFIED_SINCE)) {
					modifiedSince = header.getValue();
					break;
				}
			}
		}
		// Without that header, the 412 response goes back to the caller as is.
		if (modifiedSince != null) {
			// release the PreconditionFailed response
			finalizeResponse(response);

			// default timeout if none was given
			if (seconds < 0) {
				// Negative seconds fall back to 180. Zero seconds means no retry attempts, and the
				// error below is logged at once.
				seconds = 180;
			}
			int i;
			int t = 100; // delay in ms between each try
			// Attempts are spaced 100 ms apart, so seconds*10 attempts cover the timeout. For
			// example, 180 seconds gives 1800 attempts, plus the time the requests take.
			int difftry = seconds*10;
			for (i = 0; i < difftry; i++) {
				response = sendSparqlQuery(queryUrlSb, sparql, size, context, headers, method);

				// Any non-412 status ends the loop with i below difftry, so no error is logged.
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_PRECONDITION_FAILED) {
					break;
				}
				
				try {
					Thread.sleep(t);
				} catch (InterruptedException e) {}
			}
			// i equals difftry only when every attempt got 412. The last 412 response is then
			// returned.
			if (i == difftry) {
				logger.error("Still not indexed after "+seconds+" seconds.");
			}
		}
		return response;
	}

	/**
	 * performs a HEAD request after specifying SPARQL Query and if-modified-since
	 * @param sparql
	 * @param modifiedSince
	 * @return
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 */
	public HttpResponse headCheckSparqlQuery(String sparql, String modifiedSince)
			throws JfsHttpException, URISyntaxException, HttpException, IOException {
		// Unlike runSparqlQuery, this sends a single HEAD with If-Modified-Since and never retries
		// on 412.
		final String queryString = URLEncoder.encode(sparql, "UTF-8");
		final String queryURL = new StringBuilder(String.valueOf(rootServicesUtil.getQueryService()))
								.append("?")
								.append("query")
								.append("=")
								.append(queryString)
								.toString();
		final List<? extends Header> headers = Collections.singletonList((Header) new BasicHeader(HttpHeaders.IF_MODIFIED_SINCE, modifiedSince));
		return getOrHeadResource(queryURL, "application/atom+xml", headers, HttpMethod.HEAD, false);
	}


	/**
	 * get the nth Atom page of the results after performing SPARQL Query
	 * @param pagequery
	 * @param method
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 */
	public HttpResponse getPage(String pagequery, final ArrayList<Header> headers, HttpMethod method)
			throws URISyntaxException, HttpException, IOException,
			JfsHttpException {
		// pagequery is appended after '?' without escaping, so it must already be an encoded query
		// string.
		if (pagequery == null || pagequery.length() < 1) {
			throw new IllegalArgumentException("argument pagequery must not be empty");
		}
		final String queryURL = new StringBuilder(String.valueOf(rootServicesUtil.getQueryService()))
		.append("?")
		.append(pagequery)
		.toString();
		return getOrHeadResource(queryURL, "application/atom+xml", headers, method, false);

	}


	/**
	 * Runs the given query and returns the resulting graph in the response
	 * @param describe
	 * @param headers
	 * @param method
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 */
	public HttpResponse runDescribe(String describe, final ArrayList<Header> headers, HttpMethod method)
			throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if (describe == null || describe.length() < 1) {
			throw new IllegalArgumentException("argument describe must not be null or empty");
		}
		// The encoded text follows the service URL directly, so any separator must already be part
		// of that URL.
		final String queryString = URLEncoder.encode(describe, "UTF-8");
		final String queryURL = new StringBuilder(String.valueOf(rootServicesUtil.getQueryService()))
		.append(queryString)
		.toString();
		return getOrHeadResource(queryURL, "application/rdf+xml", headers, method, false);
	}

	/**
	 * Run the given full-text search query and return the search results as Atom
	 * @param search
	 * @param size
	 * @param context
	 * @return
	 * @throws URISyntaxException
	 * @throws HttpException
	 * @throws IOException
	 * @throws JfsHttpException provides information related to error cases and debugging purposes, check for {@link JfsHttpException#getErrorStatus()}
	 */
	public HttpResponse runFullTextSearchQuery(String search, int size, String context, final ArrayList<Header> headers, HttpMethod method)
			throws URISyntaxException, HttpException, IOException, JfsHttpException {
		if (search == null || search.length() < 1) {
			throw new IllegalArgumentException("argument query must not be null or empty");
		}

		// The encoded text follows the search service URL directly, so any separator must already
		// be part of that URL.
		final String queryString = URLEncoder.encode(search, "UTF-8");
		String queryURL = new StringBuilder(String.valueOf(rootServicesUtil.getSearchService()))
								.append(queryString)
								.toString();
		// size and context are appended with '&'. Non-positive sizes and a null context add
		// nothing.
		if (size > 0)
			queryURL = new StringBuilder(queryURL).append('&').append("size").append('=').append(size).toString();
		if (context != null) {
			queryURL = new StringBuilder(queryURL).append('&').append("context").append('=').append(URLEncoder.encode(context, "UTF-8")).toString();
		}

		return getOrHeadResource(queryURL, "application/atom+xml", headers, method, false);
	}

	/**
	 * checks whether response status code is 200 or 201 and throws an HttpResponseException if it isn't;
	 * in that case the response is finalized first
	 * 
	 * @param _response
	 * @throws HttpResponseException
	 */
	// TODO reuse in all Http(Post|Put|Get|..)Call classes
	public void checkResponse(HttpResponse _response) throws HttpResponseException {
		// Only 200 and 201 pass. On success the response is left open for the caller.
		int statusCode = _response.getStatusLine().getStatusCode();
		if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_CREATED) {
			String msg = null;
			if (_response.getEntity() != null) {
				// The body is read as UTF-8 on a best-effort basis. A read failure leaves the
				// message null rather than hiding the status.
				try {
					msg = EntityUtils.toString(_response.getEntity(),
							"UTF-8");
				} catch (Exception _ex) {
					// ignore
				}
			}
			// The response is released before throwing, so callers must not read it after catching
			// the exception.
			finalizeResponse(_response);
			throw new HttpResponseException(statusCode, msg);
		}
	}

}
