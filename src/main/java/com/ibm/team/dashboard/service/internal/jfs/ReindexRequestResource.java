/*
 * Builds a request body: an RDF/XML ReindexRequest document whose dc:isPartOf points at the given
 * storage area URL, tagged with CONTENT_TYPE and stored as a UTF-8 entity.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.StringEntity;

public class ReindexRequestResource extends Resource {
	public final static String CONTENT_TYPE = "application/rdf+xml";
	private static final Log LOG = LogFactory.getLog(ReindexRequestResource.class);
	private final static String RESOURCE_TEMPLATE = 
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
		"<jazz:ReindexRequest\n" +
		"\t\txmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
		"\t\txmlns:jazz=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
		"\t\txmlns:dc=\"http://purl.org/dc/terms/\"\n" +
		"\t\trdf:about=\"\">\n" +
		"\t<dc:isPartOf rdf:resource=\"{0}\" />\n" +
		"</jazz:ReindexRequest>";
	
	
	public ReindexRequestResource(String storageAreaUrl) {
		// MessageFormat puts the URL into {0} exactly as given; no XML escaping is applied.
		String content = MessageFormat.format(RESOURCE_TEMPLATE, storageAreaUrl);
		setContentType(CONTENT_TYPE);
		try {
			setEntity(new StringEntity(content, "UTF-8"));
		} catch (UnsupportedCharsetException e) {
			// If this happens the error is only logged, the entity stays unset, and getEntity
			// returns null.
			LOG.error("Error creating reindex request resource entity", e);
		}
	}
}
