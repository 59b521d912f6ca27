package com.ibm.team.jfs.app.http.client.methods;

import java.net.URISyntaxException;

/**
 * A page of a query of the application framework's query service, sent as a GET:
 * <code>&lt;query service&gt;?&lt;page query&gt;</code>, the page query being a URL query string
 * (such as that of a page link the service gave) that goes to the service as it is, asking for
 * the results as an Atom feed.
 */
public class JfsPageQuery extends JfsGet {

	/**
	 * @param queryService the URL of the query service
	 * @param pageQuery the query string of the page, URL-encoded
	 * @throws URISyntaxException when the two do not make a valid URI
	 */
	public JfsPageQuery(String queryService, String pageQuery) throws URISyntaxException {
		super(new StringBuilder(queryService).append(queryService.indexOf('?') < 0 ? '?' : '&').append(pageQuery).toString(), JfsSparqlQuery.ATOM);
	}
}
