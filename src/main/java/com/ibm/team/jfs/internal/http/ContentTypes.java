package com.ibm.team.jfs.internal.http;

/**
 * The content types of the storage services and the matching of a content type against an Accept
 * list: those of {@link com.ibm.team.jrs.service.internal.util.ContentTypes}, and the RDF,
 * SPARQL and binary types it does not name.
 */
public final class ContentTypes extends com.ibm.team.jrs.service.internal.util.ContentTypes {

	public static final String CT_APP_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$
	public static final String CT_APP_SPARQL_RESULTS = "application/sparql-results+xml"; //$NON-NLS-1$
	public static final String CT_APP_TURTLE = "application/x-turtle"; //$NON-NLS-1$
	public static final String CT_TEXT_TURTLE = "text/turtle"; //$NON-NLS-1$
	public static final String CT_APP_NTRIPLES = "application/n-triples"; //$NON-NLS-1$
	public static final String CT_APP_OCTET_STREAM = "application/octet-stream"; //$NON-NLS-1$

	private ContentTypes() {
	}
}
