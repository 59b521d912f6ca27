package com.ibm.team.jfs.app.http.client.methods;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A query in the query service's own terms (such as <code>NAME = 'value' &amp;&amp; ...</code>),
 * sent as a GET: <code>&lt;query service&gt;?query=&lt;query&gt;</code>, the query URL-encoded in
 * UTF-8, asking for the results as an Atom feed.
 */
public class JfsPageQuery extends JfsGet {

	/**
	 * @param queryService the URL of the query service
	 * @param query the query terms
	 */
	public JfsPageQuery(String queryService, String query) throws URISyntaxException {
		super(new StringBuilder(queryService).append(queryService.indexOf('?') < 0 ? '?' : '&').append("query=") //$NON-NLS-1$
				.append(encode(query)).toString(), JfsSparqlQuery.ATOM);
	}

	private static String encode(String query) {
		try {
			return URLEncoder.encode(query, JfsSparqlQuery.UTF_8);
		} catch (UnsupportedEncodingException e) {
			// every Java platform has UTF-8
			throw new IllegalStateException(e);
		}
	}
}
