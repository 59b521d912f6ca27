// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.text.MessageFormat;

/**
 * Returned by a REST method to send the client elsewhere with a 302. A URI without a scheme and not
 * starting with "/" is taken against the servlet's URI; no URI at all means the servlet's URI.
 */
public class Redirect {

	private final String uri;

	public Redirect() {
		this.uri = null;
	}

	/** The URI is the value's string form. */
	public Redirect(Object uri) {
		this.uri = uri == null ? null : uri.toString();
	}

	/** The URI is a {@link MessageFormat} pattern when arguments are given. */
	public Redirect(String uri, Object... args) {
		this.uri = args == null || args.length == 0 ? uri : MessageFormat.format(uri, args);
	}

	/** The URI to send the client to, for a request to a servlet at the given URI. */
	public String toUrl(String servletURI) {
		if (uri == null || uri.isEmpty())
			return servletURI;
		if (uri.startsWith("/") || uri.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*"))
			return uri;
		return servletURI.endsWith("/") ? servletURI + uri : servletURI + '/' + uri;
	}

	@Override
	public String toString() {
		return uri;
	}
}
