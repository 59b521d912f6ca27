/*
 * Serves dashboard queries by turning them into SPARQL for a JFS client and streaming the results
 * back as Atom or JSON. GET with no "q" parameter forwards the raw query string as a page query.
 * GET with "q" parses it, rewrites quoted literal URIs through the JPI mapping service and
 * generates SPARQL with fixed namespace prefixes. POST takes SPARQL straight from the body. Both
 * SPARQL paths go through performQuery, which conditions the query on a stored index time and
 * retries while the index lags, and every path ends in writeResponse.
 */
package com.ibm.team.dashboard.service.internal;

import com.ibm.team.dashboard.service.internal.exception.OAuthRequiredException;
import com.ibm.team.dashboard.service.internal.jfs.CounterResource;
import com.ibm.team.dashboard.service.internal.jfs.HttpUtil;
import com.ibm.team.dashboard.service.internal.jfs.JfsClient;
import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.HttpInternalServerErrorException;
import com.ibm.team.jfs.app.http.HttpNotFoundException;
import com.ibm.team.jfs.app.http.HttpPreconditionFailedException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.app.query.QueryHelper;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.servlet.util.ServletRequestUtil;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.service.mapping.query.ISparqlJPIMappingService;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import net.oauth.OAuthException;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ContentProducer;
import org.apache.http.message.BasicHeader;
import org.xml.sax.SAXException;

public class DashboardQueryService extends DashboardServiceBase {

	/**
	 * Also appended to the frontside URL in writeResponse, so results point back at this service.
	 */
	public static final String PATH = "/dashboard-query"; //$NON-NLS-1$
	
	/**
	 * Deadline of 120000 ms, counted from just before the first query attempt.
	 */
	private static final int QUERY_TIMEOUT = 1000 * 120; //120 seconds
	/**
	 * Pause between attempts, so at most about 120 retries fit in the deadline, fewer when each
	 * attempt itself takes time.
	 */
	private static final int QUERY_RETRY_DELAY = 1000; //one second
	
	@Override
	protected void doGet(String uri, HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException,
			NoSuchAlgorithmException, OAuthException,
			ParserConfigurationException, SAXException,
			TeamRepositoryException, URISyntaxException {
		
		try {
			String q = request.getParameter("q"); //$NON-NLS-1$
			JfsClient jfsClient = newJfsClient();
			// The client's cache and conditional headers are forwarded only on the page-query
			// path; performQuery builds its own header list.
			List<Header> headers = HttpUtil.getCacheAndConditionalRequestHeaders(request);
			HttpResponse queryResponse;
			
			if (q == null) {
				// No query parameter; forward request to JFS as-is
				queryResponse = jfsClient.runPageQuery(request.getQueryString(), headers);
			} else {
				// Query parameter exists; rewrite query and forward to JFS
				
				String properties = request.getParameter("properties"); //$NON-NLS-1$
				String namespaces = request.getParameter("namespaces"); //$NON-NLS-1$
				
				QueryHelper helper = new QueryHelper();
				Query query = helper.parseInputQueryUnencoded(q);
				// Rewritten in place before SPARQL generation, so quoted literals carry JPIs
				// rather than URLs.
				convertLiteralURIs(query);
				List<String> propertyList = null;
				// A missing "properties" parameter means an empty property list rather than null.
				if (properties == null) {
					propertyList = Collections.emptyList();
				} else {
					propertyList = helper.parsePropertyList(properties);
				}
				
				Map<String, String> ns = null;
				if (namespaces == null) {
					ns = new HashMap<String, String>();
				} else {
					ns = helper.parseNamespaceList(namespaces);
				}
				// These puts come after parsing, so they replace any client-supplied prefix of the
				// same name.
				ns.put("dc", "http://purl.org/dc/terms/"); //$NON-NLS-1$ //$NON-NLS-2$
				ns.put("jdb", "http://galbenia.net/xmlns/prod/jazz/dashboard/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
				ns.put("jw", "http://galbenia.net/xmlns/prod/jazz/widget/1.0/"); //$NON-NLS-1$ //$NON-NLS-2$
				ns.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"); //$NON-NLS-1$ //$NON-NLS-2$
				String sparql = helper.generateSparqlQuery(query, ns, propertyList);
				queryResponse = performQuery(sparql, request, response);
			}

			writeResponse(queryResponse, request, response);
		} catch (InvalidQuerySyntax e) {
			// A syntax error from the query helper becomes a 400 response carrying the helper's
			// message.
			throw new HttpBadRequestException("Invalid query: " + e.getMessage()); //$NON-NLS-1$
		}
	}
	
	@Override
	protected void doPost(String uri, HttpServletRequest request,
			HttpServletResponse response) throws HttpException, IOException,
			NoSuchAlgorithmException, OAuthException,
			ParserConfigurationException, SAXException,
			TeamRepositoryException, URISyntaxException {
		
		// The body is used as SPARQL text without the "q" rewriting, but "size" is still read from
		// the request in performQuery.
		String sparql = HttpUtil.readBody(request);
		HttpResponse queryResponse = performQuery(sparql, request, response);
		writeResponse(queryResponse, request, response);
	}
	
	/**
	 * Walks every node of the query tree and rewrites only Terms whose value starts and ends with
	 * a double quote and has at least one character between them. For example, a quoted URL
	 * becomes the quoted JPI for that URL, while a bare two-character "" is left unchanged.
	 */
	private void convertLiteralURIs(Query query) throws TeamRepositoryException {
		IJPIMappingService mappingService = getJPIMappingService();
		Iterator<Node> iter = query.iterator();
		while (iter.hasNext()) {
			Node node = iter.next();
			if (node instanceof Term) {
				Term term = (Term) node;
				String value = term.getValue();
				int len = value == null ? 0 : value.length();
				if (value != null && len > 2 && value.charAt(0) == '"' && value.charAt(len-1) == '"') {
					term.setValue('"' + mappingService.urlToJpi(value.substring(1, len-1)) + '"');
				}
			}
		}
	}


	private String getResourceUrl(String name, String storageAreaUrl) throws TeamRepositoryException {
		// Joins with a single slash, so base "store" and name "__indexTime" give
		// "store/__indexTime".
		return storageAreaUrl + '/' + name;
	}
	private ISparqlJPIMappingService getSparqlJPIMappingService() {
		return (ISparqlJPIMappingService) getService(ISparqlJPIMappingService.class);
	}
	
	// Send a query to JFS.  Retry if it failed because the JFS index is not up to date (keep retrying until timeout is reached)
	private HttpResponse performQuery(String sparql, HttpServletRequest request,
			HttpServletResponse response) throws OAuthException, IOException,
			TeamRepositoryException, URISyntaxException,
			OAuthRequiredException, HttpException {
		
		// Stays 0 when "size" is absent; the value is passed through to runSparqlQueryRaw.
		int size = 0;
		String sizeParam = request.getParameter("size"); //$NON-NLS-1$
		if (sizeParam != null) {
			try {
				size = Integer.parseInt(sizeParam);
			} catch (NumberFormatException e) {
				// Only a non-numeric value is rejected here, as a 400.
				throw new HttpBadRequestException("Invalid size param; must be a positive integer (value was \"" + sizeParam + "\")");
			}
		}
		
		JfsClient jfsClient = newJfsClient();
		List<Header> headers = new ArrayList<Header>();
		// The index-time counter lives in the no-history storage area.
		String indexTimeResourceUrl = getResourceUrl("__indexTime", getStorageAreaNoHistoryUrl()); //$NON-NLS-1$
		try {
			CounterResource indexTime = jfsClient.getResource(indexTimeResourceUrl, "text/plain", headers, CounterResource.class); //$NON-NLS-1$
			// Its last-modified time becomes the If-Modified-Since header on every query attempt.
			// The retry loop below treats a precondition failure as the index not yet having
			// caught up.
			headers.add(new BasicHeader("If-Modified-Since", indexTime.getLastModified())); //$NON-NLS-1$
		} catch (HttpNotFoundException e) {
			/* do nothing */
		} catch (JfsHttpException e) {
			// A 404 just leaves the query unconditional; any other error status becomes a 500 that
			// wraps the original.
			String msg = "Unexpected response code " + e.getStatusCode() + " while fetching indexTime resource";
			throw new HttpInternalServerErrorException(msg, e);
		}
		
		ISparqlJPIMappingService queryMappingService = getSparqlJPIMappingService();
		// Applied to both generated and POSTed SPARQL before it is sent.
		sparql = queryMappingService.convertSparqlQuery(sparql);
		HttpResponse queryResponse = null;
		
		// The deadline is fixed once, so time spent inside slow attempts counts against it.
		long timeoutTime = System.currentTimeMillis() + QUERY_TIMEOUT;
		while (queryResponse == null) {
			try {
				// Only a precondition failure is retried; every other exception propagates on the
				// first attempt.
				queryResponse = jfsClient.runSparqlQueryRaw(sparql, size, null, headers);
				break;
			} catch (HttpPreconditionFailedException e) {
				// Checked only after a failed attempt, so at least one attempt always runs and a
				// retry may start just before the deadline.
				if (System.currentTimeMillis() >= timeoutTime) {
					String msg = "Query timed out while waiting for index to update. Please verify that the indexing service is running properly and has finished indexing, and try again."; //$NON-NLS-1$
					throw new HttpInternalServerErrorException(msg);
				}
				
				// retry if the index is not up to date
				try {
					// An interrupt only cuts this pause short; the loop carries on until success
					// or timeout.
					Thread.sleep(QUERY_RETRY_DELAY);
				} catch (InterruptedException e1) { /* wake up spuriously */ }
			}
		}
		return queryResponse;
	}

	// Stream the result of the JFS query back to the client in Atom or JSON format
	private void writeResponse(HttpResponse queryResponse, HttpServletRequest request,
			HttpServletResponse response) throws IOException, TeamRepositoryException {

		// The full request URL, including any query string, is handed to the content producers.
		StringBuffer buf = request.getRequestURL();
		String queryString = request.getQueryString();
		if (queryString != null) {
			buf.append('?');
			buf.append(request.getQueryString());
		}
		String requestURL = buf.toString();

		// The frontside URL plus PATH is handed to the producers along with the request URL.
		String frontingQueryService = getJtsFrontsideUrl() + DashboardQueryService.PATH;
		ISparqlJPIMappingService sparqlMappingService = getSparqlJPIMappingService();
		ContentProducer producer;
		// Atom is chosen only when the request accepts it; anything else gets JSON.
		if (ServletRequestUtil.isMimeTypeAcceptable(request, "application/atom+xml", null)) { //$NON-NLS-1$
			producer = sparqlMappingService.getAtomQueryResultsContentProducer(requestURL, queryResponse, frontingQueryService);
			response.setContentType("application/atom+xml;type=feed;charset=utf-8"); //$NON-NLS-1$
		} else {
			producer = sparqlMappingService.getJsonQueryResultsContentProducer(requestURL, queryResponse, frontingQueryService);
			response.setContentType("application/json"); //$NON-NLS-1$
		}

		// The content type is set above, before this write to the output stream.
		producer.writeTo(response.getOutputStream());
	}

}
