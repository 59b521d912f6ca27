package com.ibm.team.jfs.app.http.client.methods;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * A SPARQL DESCRIBE query of one resource, sent to the application framework's query service as
 * a GET: <code>&lt;query service&gt;?query=DESCRIBE &lt;resource&gt;</code>, the query
 * URL-encoded in UTF-8, asking for the description in the given media type.
 */
public class JfsDescribeQuery extends JfsGet {

	/**
	 * @param queryService the URL of the query service
	 * @param resourceUri the URI of the resource to describe
	 * @param accept the media type of the description, such as application/rdf+xml
	 */
	public JfsDescribeQuery(String queryService, String resourceUri, String accept) throws UnsupportedEncodingException, URISyntaxException {
		super(new StringBuilder(queryService).append(queryService.indexOf('?') < 0 ? '?' : '&').append("query=") //$NON-NLS-1$
				.append(URLEncoder.encode("DESCRIBE <" + resourceUri + '>', JfsSparqlQuery.UTF_8)).toString(), accept); //$NON-NLS-1$
	}
}
