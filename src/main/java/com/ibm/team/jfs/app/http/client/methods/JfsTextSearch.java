package com.ibm.team.jfs.app.http.client.methods;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A full-text search of the application framework's search service, sent as a GET:
 * <code>&lt;search service&gt;?q=&lt;terms&gt;[&amp;size=&lt;size&gt;]</code>, the terms
 * URL-encoded in UTF-8, asking for the results as an Atom feed. The context to search in goes in
 * the X-Jazz-Owning-Context header, which the service reads when no context parameter is given.
 */
public class JfsTextSearch extends JfsGet {

	private static final String OWNING_CONTEXT = "X-Jazz-Owning-Context"; //$NON-NLS-1$

	/**
	 * @param searchService the URL of the search service
	 * @param terms the search terms
	 * @param securityContext the URI of the context (project area) to search in, or null
	 * @param size the most results a page holds; not positive: the service's default
	 */
	public JfsTextSearch(String searchService, String terms, String securityContext, int size) throws UnsupportedEncodingException, URISyntaxException {
		super(toUri(searchService, terms, size), JfsSparqlQuery.ATOM);
		if (securityContext != null && securityContext.length() > 0) {
			setHeader(OWNING_CONTEXT, securityContext);
		}
	}

	private static String toUri(String searchService, String terms, int size) throws UnsupportedEncodingException {
		StringBuilder uri = new StringBuilder(searchService);
		uri.append(searchService.indexOf('?') < 0 ? '?' : '&');
		uri.append("q=").append(URLEncoder.encode(terms, JfsSparqlQuery.UTF_8)); //$NON-NLS-1$
		if (size > 0) {
			uri.append("&size=").append(size); //$NON-NLS-1$
		}
		return uri.toString();
	}
}
