package com.ibm.team.jfs.app.http.client.methods;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A SPARQL query of the application framework's query service, sent as a GET:
 * <code>&lt;query service&gt;?query=&lt;query&gt;[&amp;size=&lt;limit&gt;][&amp;context=&lt;context&gt;]</code>,
 * the values URL-encoded in UTF-8, asking for the results as an Atom feed.
 */
public class JfsSparqlQuery extends JfsGet {

	static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	static final String ATOM = "application/atom+xml"; //$NON-NLS-1$

	/**
	 * @param queryService the URL of the query service
	 * @param sparql the SPARQL query
	 * @param securityContext the URI of the context (project area) to query in, or null for all
	 *            the contexts the user may read
	 * @param limit the most results a page holds; not positive: the service's default
	 */
	public JfsSparqlQuery(String queryService, String sparql, String securityContext, int limit) throws UnsupportedEncodingException, URISyntaxException {
		super(toUri(queryService, sparql, securityContext, limit), ATOM);
	}

	private static String toUri(String queryService, String sparql, String securityContext, int limit) throws UnsupportedEncodingException {
		StringBuilder uri = new StringBuilder(queryService);
		uri.append(queryService.indexOf('?') < 0 ? '?' : '&');
		uri.append("query=").append(URLEncoder.encode(sparql, UTF_8)); //$NON-NLS-1$
		if (limit > 0) {
			uri.append("&size=").append(limit); //$NON-NLS-1$
		}
		if (securityContext != null) {
			uri.append("&context=").append(URLEncoder.encode(securityContext, UTF_8)); //$NON-NLS-1$
		}
		return uri.toString();
	}
}
