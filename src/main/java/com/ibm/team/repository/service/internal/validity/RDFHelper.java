/*
 * Maps HTTP content types to RDF language names and back, and picks a language from a request's
 * Accept header.
 */
package com.ibm.team.repository.service.internal.validity;

import com.ibm.team.jfs.app.http.util.MediaRange;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class RDFHelper {

	public final static String RDF_XML = "RDF/XML";
	public final static String RDF_TURTLE = "TURTLE";
	public final static String RDF_N3 = "N3";
	
	public final static String CONTENT_TYPE_RDF = "application/rdf+xml";
	public final static String CONTENT_TYPE_TURTLE = "text/turtle";
	public final static String CONTENT_TYPE_TURTLE_PROV = "application/x-turtle";
	public final static String CONTENT_TYPE_N3 = "text/rdf+n3";
	
	/**
	 * Both Turtle media types map to TURTLE, but TURTLE maps back only to text/turtle, so the two
	 * maps are not exact inverses.
	 */
	private static Map<String, String> contentTypeToRdf = new HashMap<String, String>();
	private static Map<String, String> rdfToContentType = new HashMap<String, String>();
	
	static {
		contentTypeToRdf.put(CONTENT_TYPE_RDF, RDF_XML);
		contentTypeToRdf.put(CONTENT_TYPE_TURTLE, RDF_TURTLE);
		contentTypeToRdf.put(CONTENT_TYPE_TURTLE_PROV, RDF_TURTLE);
		contentTypeToRdf.put(CONTENT_TYPE_N3, RDF_N3);		
		
		rdfToContentType.put(RDF_XML, CONTENT_TYPE_RDF);
		rdfToContentType.put(RDF_TURTLE, CONTENT_TYPE_TURTLE);
		rdfToContentType.put(RDF_N3, CONTENT_TYPE_N3);		
	}
	
	public static String getRdfLanguage(HttpServletRequest request) {
		String acceptHeader = request.getHeader("Accept");
		if (acceptHeader != null) {
			
			// Media ranges are tried in the order that parse returns them, and the first with a
			// known type wins; null comes back when the header is missing or nothing matches.
			for (MediaRange m : MediaRange.parse(acceptHeader)) {
				String language = contentTypeToRdf.get(m.getType());
				if (language != null) {
					return language;
				}
 			}
		}				
		return null;
	}	
	
	/**
	 * Returns null for any language other than the three names above.
	 */
	public static String getContentType(String rdfLanguage) {
		return rdfToContentType.get(rdfLanguage);
	}
	
	public static String getRdfLanguage(String contentType) {
		return contentTypeToRdf.get(contentType);
	}
		
}
