package com.ibm.team.server.monitoring.resources.serialize;

import com.ibm.team.server.monitoring.oslc.schemas.SmarterServer;

/**
 * The namespaces every serializer knows: each constant pairs a prefix with its URL. The
 * serializers declare all of them as prefixes and resolve rdf:type, dc:identifier, the xsd
 * datatypes and the ss: properties and types through them.
 */
public enum NamespaceConstant {

	RDF("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#"), //$NON-NLS-1$ //$NON-NLS-2$
	DC("dc", "http://purl.org/dc/terms/"), //$NON-NLS-1$ //$NON-NLS-2$
	XSD("xsd", "http://www.w3.org/2001/XMLSchema#"), //$NON-NLS-1$ //$NON-NLS-2$
	/** The monitoring's own vocabulary; "ss" is the default prefix of the Type annotation. */
	SS("ss", SmarterServer.NS); //$NON-NLS-1$

	private final String prefix;
	private final String url;

	private NamespaceConstant(String prefix, String url) {
		this.prefix = prefix;
		this.url = url;
	}

	public String getPrefix() {
		return prefix;
	}

	public String getUrl() {
		return url;
	}
}
