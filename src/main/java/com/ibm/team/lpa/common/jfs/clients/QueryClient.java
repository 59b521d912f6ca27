/*
 * Sends SPARQL queries as GET requests to the query service named by the context's root services,
 * using the context's HTTP client, with the query URL-encoded into a query parameter and a
 * no-cache, no-store Cache-Control header. A shared handler parses successful index-query bodies
 * into IQueryResults, and another returns DESCRIBE bodies as UTF-8 text. The conditional variant
 * adds If-Modified-Since and reissues the same request while the server answers 412, waiting at
 * least one second between sends until a timeout passes. Paging links are resolved against the
 * query service before they are fetched.
 */
package com.ibm.team.lpa.common.jfs.clients;

import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.query.results.IQueryResults;
import com.ibm.team.jfs.app.query.results.QueryResultsFactory;
import com.ibm.team.jfs.app.util.ErrorUtils;
import com.ibm.team.lpa.common.CommonContextUtil;
import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class QueryClient {

	/**
	 * Timeout the three-argument conditional overload passes on, in milliseconds, counted from the
	 * first send.
	 */
	private static final int DEFAULT_TIMEOUT = 30000; // 30 seconds
	/**
	 * Minimum gap in milliseconds between two sends of a request that got a 412.
	 */
	private static final int REQUEST_INTERVAL = 1000;

	private static final String DESCRIBE_FORMAT = "DESCRIBE <{0}>";

	/**
	 * Returns null when a 200 response has no entity. Any other status goes to
	 * ErrorUtils.handleErrorResponse, and null comes back if that returns. The response is
	 * finalized on every path, including when parsing throws.
	 */
	protected static final ResponseHandler<IQueryResults> _queryResultHandler = new ResponseHandler<IQueryResults>() {

		@Override
		public IQueryResults handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

			IQueryResults results = null;

			try {

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						final InputStream is = entity.getContent();
						results = QueryResultsFactory.getQueryResults(IQueryResults.QueryType.INDEX, is);
					}
				} else {
					ErrorUtils.handleErrorResponse(response, null);
				}
			} finally {
				HttpResponseUtil.finalize(response);
			}
			return results;
		}
	};

	/**
	 * Unlike the query handler, this one returns null for any non-200 status without calling the
	 * error handling.
	 */
	protected static final ResponseHandler<String> _describeResultHandler = new ResponseHandler<String>() {

		@Override
		public String handleResponse(final HttpResponse response) throws ClientProtocolException, IOException {

			String results = null;

			try {

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					final HttpEntity entity = response.getEntity();
					if (entity != null) {
						results = EntityUtils.toString(entity, "UTF-8");
					}
				}
			} finally {
				HttpResponseUtil.finalize(response);
			}

			return results;
		}
	};

	public HttpClient getHttpClient(final HttpContext httpContext) {

		return CommonContextUtil.getHttpClient(httpContext);
	}

	public String getQueryUrl(final HttpContext httpContext) {

		return CommonContextUtil.getJfsRootServicesUtil(httpContext).getQueryService();
	}

	/**
	 * The handler decides the result type and is responsible for releasing the response.
	 */
	public <T> T execute(final HttpRequestBase request, final HttpContext httpContext, final ResponseHandler<? extends T> responseHandler) throws IOException {

		final T result = getHttpClient(httpContext).execute(request, responseHandler, httpContext);
		return result;
	}

	public String getQueryUrl(final String querySparql, final HttpContext httpContext) throws IOException {

		// For example, "SELECT * {}" is form-encoded as "SELECT+*+%7B%7D". The service URL is
		// taken to carry no query string of its own, because "?query=" is appended directly.
		return getQueryUrl(httpContext) + "?query=" + URLEncoder.encode(querySparql, "UTF-8");
	}

	public HttpGet createSparqlRequest(final String querySparql, final HttpContext httpContext) throws IOException {

		final HttpGet request = new HttpGet(getQueryUrl(querySparql, httpContext));
		request.setHeader("Cache-Control", "no-cache, no-store");

		return request;
	}

	public IQueryResults executeSparql(final String querySparql, final HttpContext httpContext) throws IOException {

		// execute the request
		return execute(createSparqlRequest(querySparql, httpContext), httpContext, _queryResultHandler);
	}

	/**
	 * Applies the 30-second DEFAULT_TIMEOUT.
	 */
	public IQueryResults executeConditionalSparql(final String querySparql, final HttpContext httpContext, final String ifModifiedSinceHeader) throws IOException {

		return executeConditionalSparql(querySparql, httpContext, ifModifiedSinceHeader, DEFAULT_TIMEOUT);
	}

	/**
	 * Conditional SPARQL. Make a SPARQL request conditional by adding an If-Modified-Since HTTP request header.
	 * 
	 * @param ifModifiedSinceHeader
	 *            If-Modified-Since request header. An RFC1123 date or null
	 * @param timeoutInMillis
	 *            Time to wait for results before throwing an exception
	 */
	public IQueryResults executeConditionalSparql(final String querySparql, final HttpContext httpContext, final String ifModifiedSinceHeader, final int timeoutInMillis) throws IOException {

		IQueryResults queryResults = null;

		// A null header skips the retry loop and runs a plain unconditional query.
		if (ifModifiedSinceHeader != null) {

			final HttpGet request = createSparqlRequest(querySparql, httpContext);
			request.setHeader("If-Modified-Since", ifModifiedSinceHeader);
			request.setHeader("Cache-Control", "no-cache, no-store");

			// execute (and possibly re-execute) the request while the server answers 412,
			// at most once per request interval
			long reqTime = System.currentTimeMillis();
			final long firstReqTime = reqTime;
			HttpResponse resp = getHttpClient(httpContext).execute(request, httpContext);
			int sc = resp.getStatusLine().getStatusCode();
			// The loop repeats the same request object for as long as the status is 412.
			while (sc == 412) {
				// Each 412 response is released before the request is sent again.
				HttpResponseUtil.finalize(resp);

				final long curTime = System.currentTimeMillis();
				// Elapsed time is measured from the first send, so the limit covers the whole
				// retry sequence. A request already in flight is not cut short; the check runs
				// only after a 412 arrives.
				if ((curTime - firstReqTime) > timeoutInMillis) {
					// likely a request timeout
					throw new IOException(Messages.getServerString("QueryClient.RequestTimeout"));
				}

				// see if it's time to issue another replay request
				// and if not pause for some interval
				if ((curTime - reqTime) < REQUEST_INTERVAL) {
					try {
						// An interrupt only ends the pause early, and the retry still goes ahead.
						Thread.sleep(REQUEST_INTERVAL - (curTime - reqTime));
					} catch (final InterruptedException niu) {
						// we'll try again by all means
					}
				}

				reqTime = System.currentTimeMillis();
				resp = getHttpClient(httpContext).execute(request, httpContext);
				sc = resp.getStatusLine().getStatusCode();
			}
			// The final non-412 response goes through the normal handler, so a 200 is parsed,
			// other statuses are error-handled, and the response is finalized.
			queryResults = _queryResultHandler.handleResponse(resp);
		} else {
			queryResults = executeSparql(querySparql, httpContext);
		}

		return queryResults;
	}

	/**
	 * Returns a SPARQL DESCRIBE query.
	 */
	public String getDescribeSparql(final String uri) throws IOException {
		// For example, "urn:a" becomes "DESCRIBE <urn:a>".
		return MessageFormat.format(DESCRIBE_FORMAT, uri);
	}

	/**
	 * Executes a DESCRIBE query and returns the query results.
	 * 
	 * @param uri
	 *            The uri to describe
	 * @return The query results as a String.
	 */
	public String executeDescribe(final String uri, final HttpContext httpContext) throws IOException {

		// Returns null on a non-200 status or an empty body.
		return execute(createSparqlRequest(getDescribeSparql(uri), httpContext), httpContext, _describeResultHandler);
	}

	/**
	 * Gets a page of results by using the next or previous link. A relative URL is resolved against the query service.
	 */
	public IQueryResults getResultsForPage(final String relativePageUrl, final HttpContext httpContext) throws IOException {

		String absolutePageUrl = relativePageUrl;
		// A malformed link makes URI.create throw IllegalArgumentException.
		final URI pageUrlUri = URI.create(relativePageUrl);
		if (!pageUrlUri.isAbsolute()) {
			// Only the raw query of a relative link is kept, and its path is dropped. For example,
			// "results?page=2" becomes the query service URL followed by "?page=2".
			absolutePageUrl = CommonContextUtil.getJfsRootServicesUtil(httpContext).getQueryService() + '?' + pageUrlUri.getRawQuery();
		}

		// Unlike createSparqlRequest, this request sets no Cache-Control header.
		return execute(new HttpGet(absolutePageUrl), httpContext, _queryResultHandler);
	}
}
