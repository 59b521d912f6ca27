package com.ibm.team.jfs.internal.http;

/**
 * The date forms of HTTP headers and of XML (Atom, RDF) content: those of
 * {@link com.ibm.team.jrs.service.internal.util.Formatter}.
 */
public final class Formatter extends com.ibm.team.jrs.service.internal.util.Formatter {

	private Formatter() {
	}
}
