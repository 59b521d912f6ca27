/*
 * Serves SPARQL queries over HTTP HEAD and GET, and answers POST with 501. HEAD and GET go through
 * perform to doGetOrHead. That method checks If-Modified-Since against indexing progress and takes
 * the query text from the raw query string after one of two prefixes. It then URL-decodes the
 * text, parses it with an ANTLR lexer and parser, and turns the tree into a SparqlQuery tied to
 * the current triple store version. GET runs that query under the RDF optimization read lock. Each
 * parse and transform stage is timed into named counters, and failures become HTTP error statuses
 * via sendError.
 */
package com.ibm.team.jfs.query.internal;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpMethodNotAllowedException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.indexing.service.IIndexingService;
import com.ibm.team.jfs.internal.http.Formatter;
import com.ibm.team.jfs.query.ISparqlQueryService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.rdf.IRDFService;
import com.ibm.team.repository.service.rdf.internal.tyto.ITripleStoreService;
import com.ibm.team.sparql.parser.SparqlLexical;
import com.ibm.team.sparql.parser.SparqlParser;
import com.ibm.team.sparql.parser.SparqlToTripleQuery;
import com.webify.framework.triples.TripleStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.antlr.runtime.ANTLRStringStream;
import org.antlr.runtime.CommonTokenStream;
import org.antlr.runtime.RecognitionException;
import org.antlr.runtime.RecognizerSharedState;
import org.antlr.runtime.tree.CommonTree;
import org.antlr.runtime.tree.CommonTreeNodeStream;

public class SparqlQueryService extends TeamRawService implements ISparqlQueryService {

	// TODO: Add validation for query length.
	
	public static final String QUERY_PREFIX = "query=";
	/**
	 * When the query string starts with this prefix, isInternal becomes true, and the transformer
	 * then gets false as its third argument instead of true.
	 */
	public static final String INTERNAL_QUERY_PREFIX = "com.ibm.team.jfs.query.internal=";

	boolean optimized = false;
	/**
	 * A cache of counters keyed by stage name, guarded by synchronizing on the map itself; this
	 * class only uses "Parse Query" and "Transform Query".
	 */
	private HashMap<String, IIntegralRangeCounter> counters = new HashMap<String, IIntegralRangeCounter>(5);

	/**
	 * Records the elapsed milliseconds from start to now, creating the named counter on first use;
	 * for example, start 1000 and stop 1250 records 250.
	 */
	private void updateCounter(String counterName, long start)
	{
		long stop = System.currentTimeMillis();
		ICounterService counterService = getService(ICounterService.class);
		
		IIntegralRangeCounter counter = null;
		// Lookup and creation share one lock, so two threads cannot both create a counter for the
		// same name; the update itself runs outside the lock.
		synchronized(counters)
		{
			counter = counters.get(counterName);
			if (counter == null)
			{
				counter = counterService.createIntegralRangeCounter("Sparql Query Service", counterName, "Perform");
				counters.put(counterName, counter);
			}
		}
		
		counterService.updateIntegralRangeCounter(counter, (stop-start));		
	}
	/**
	 * Perform a HEAD service on this class. Note that we don't currently
	 * handle conditional requests on HEAD in any sensible way
	 * @see ISparqlQueryService
	 */
	public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) 
		throws IOException
	{
		perform(HttpMethod.HEAD, uri, request, response);
	}


	/**
	 * Perform a GET service on this class. We don't currently handle
	 * conditional requests in any sensible way, but this is a read-only
	 * service so it's not critical
	 * @see ISparqlQueryService
	 */
	public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) 
		throws IOException
	{
		perform(HttpMethod.GET, uri, request, response);
		return;
	}


	private void perform(HttpMethod method, String uri, HttpServletRequest request, HttpServletResponse response)
		throws IOException
	{
		// HEAD passes doGet false, so the query is validated and parsed but never run; any other
		// enum value gets 405.
		switch (method)
		{
			case HEAD: doGetOrHead(false, uri, request, response); break;
			case GET: doGetOrHead(true, uri, request, response); break;
			default: response.sendError(405); return;
		}
		// Only HEAD and GET reach this line, because the default branch returns first.
		response.flushBuffer();
	}

	private static enum HttpMethod
	{
		HEAD, GET, POST, PUT, DELETE;
	}

	private void doGetOrHead(boolean doGet, String uri,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		try {
			// Runs before the query is read, so a bad or unmet If-Modified-Since header fails the
			// request without parsing anything.
			validateConditionalHeaders(request);

			String queryString = request.getQueryString();
			// A missing or empty query string raises a method-not-allowed error rather than a
			// bad-request error.
			if (queryString == null || "".equals(queryString)) {
				throw new HttpMethodNotAllowedException();
			}

			boolean isInternal = false;

			// The prefix is matched on the raw string, so the query must be the first parameter.
			// "query=X" is accepted but "a=1&query=X" is rejected. Everything after the prefix,
			// including any later "&" parameters, is decoded as query text.
			if (queryString.startsWith(QUERY_PREFIX)) {
				queryString = queryString.substring(QUERY_PREFIX.length());
			} else if (queryString.startsWith(INTERNAL_QUERY_PREFIX)) {
				isInternal = true;
				queryString = queryString.substring(INTERNAL_QUERY_PREFIX
						.length());
			} else {
				queryString = null;
			}

			if (queryString == null)
				throw new HttpBadRequestException(
						"Bad query string. Queries must start with the 'query' parameter");

			try {
				queryString = URLDecoder.decode(queryString, request
						.getCharacterEncoding());
			} catch (UnsupportedEncodingException e) {
				throw new HttpBadRequestException(new StringBuilder(
						"Unrecognized character encoding: ").append(
						request.getCharacterEncoding()).toString());
			}

			SparqlQuery sparqlQuery = readInQueryFrom(queryString, isInternal);

			// Only GET initializes and executes the query; HEAD stops after parsing succeeds.
			if (doGet) {
				sparqlQuery.initialize(request, response, getLog(),
						this.getService(ICounterService.class));
				// Execution holds the read side of the RDF service's optimization lock, and the
				// finally block releases it even if perform throws.
				Lock readLock = getService(IRDFService.class)
						.getOptimizationLock().readLock();
				readLock.lock();
				try {
					sparqlQuery.perform(this.getTripleStore(), this
							.getTSContextClassLoader());
				} finally {
					readLock.unlock();
				}
				// Set only after perform returns normally; an exception skips it and reaches the
				// catches below.
				response.setStatus(HttpServletResponse.SC_OK);
			}
		} catch (JfsHttpException e) {
			// Catch any http exceptions so we can mark them as such in our
			// response.
			getLog().debug(e.getMessage());
			// Each JfsHttpException carries its own status code, so errors that doGetOrHead or its
			// callees deliberately raise keep their specific status; they are logged only at debug
			// level.
			response.sendError(e.getStatusCode(), e.getMessage());
		} catch (TeamRepositoryException e) {
			getLog().error(e.getMessage());
			// Any other repository failure becomes a 500 with the exception message.
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
		}
	}

	
	public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) 
		throws IOException
	{
		response.sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, "coming soon...");
		return;
	}


	/**
	 * Lexer and parser share one RecognizerSharedState, which parseQueryWith passes on to the
	 * parser.
	 */
	private SparqlQuery readInQueryFrom(String queryStr, boolean isInternal) throws JfsHttpException
	{
		RecognizerSharedState sharedState = new RecognizerSharedState();
	    SparqlLexical lexer = new SparqlLexical(new ANTLRStringStream(queryStr), sharedState);
	    return parseQueryWith(lexer, sharedState, isInternal);
	}


	private SparqlQuery parseQueryWith(SparqlLexical lexer, RecognizerSharedState sharedState, boolean isInternal) throws JfsHttpException
	{
		SparqlParser parser = new SparqlParser(new CommonTokenStream(lexer), sharedState);
		try {
			// If the antlr parser throws any exceptions, let's return them directly to the client
			// to give them a hint what they did wrong from their query.
			long start = System.currentTimeMillis();
			// A RecognitionException from a malformed query is caught below and sent back as a bad
			// request carrying the parser's message.
			SparqlParser.query_return s = parser.query();
			CommonTree tree = (CommonTree) s.getTree();
			updateCounter("Parse Query", start);
			
			// Read between parsing and transforming, so the query is bound to the triple store
			// version current at that moment.
			long version = getTripleStore().getCurrentVersion();
			
			start = System.currentTimeMillis();
			// The third argument is true for requests that use the public "query=" prefix and
			// false for internal ones.
			SparqlToTripleQuery queryTree = new SparqlToTripleQuery(new CommonTreeNodeStream(tree), version, !isInternal);
			queryTree.expr();
			updateCounter("Transform Query", start);
			
			return queryTree.getSparqlQuery();
		}
		catch (RecognitionException e)
		{
			throw new HttpBadRequestException(e.getMessage());
		}
		catch (TeamRepositoryException e)
		{
			// A failure to obtain the triple store becomes an internal server error.
			throw new HttpInternalServerErrorException(e.getMessage());
		}
	}
	
	
	private TripleStore getTripleStore() throws TeamRepositoryException
	{
		ITripleStoreService tripleStoreService = getService(ITripleStoreService.class);
		return tripleStoreService.getTripleStore();
	}
	
	private ClassLoader getTSContextClassLoader()
	{
		return getService(ITripleStoreService.class).getContextClassLoader();
	}
	
	private IIndexingService getIndexingService()
	{
		return getService(IIndexingService.class);
	}

	private void validateConditionalHeaders(HttpServletRequest request) throws TeamRepositoryException, HttpBadRequestException, HttpPreconditionFailedException
	{
		String ifModifiedSince = request.getHeader("If-Modified-Since");
		// With no header the method does nothing. An unparseable date becomes a bad request.
		// Otherwise indexing must have processed change events up to the header time plus 1000 ms;
		// for example, a header parsed to t ms is checked against t+1000.
		if (ifModifiedSince != null)
		{
			Date ifModifiedDate = null;

			if (ifModifiedSince != null)
			{
				try {
					ifModifiedDate = Formatter.parseInternetString(ifModifiedSince);
				}
				catch(ParseException e)
				{
					throw new HttpBadRequestException(new StringBuilder("If-Modified-Since (").append(ifModifiedSince).append(") contained an invalid date value.").toString());
				}
			}

			// Fail the precondition unless indexing has caught up to the If-Modified-Since date.
			if (!getIndexingService().hasProcessedAllChangeEventsUpUntil(2, ifModifiedDate.getTime() + 1000)) {
				throw new HttpPreconditionFailedException("If-Modified-Since was greater than the resource modification date.");
			}
		}
		return;
	}

}
