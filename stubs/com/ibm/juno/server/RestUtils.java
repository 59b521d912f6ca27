// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * REST helpers.
 */
public final class RestUtils {

	private RestUtils() {
	}

	/** The string encoded for use as one segment of a URI path (UTF-8, spaces as %20). */
	public static String encode(String s) {
		if (s == null)
			return null;
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
