package com.ibm.team.jfs.app.http.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpMessage;

/**
 * Operations on HTTP messages.
 */
public class HttpMessageUtil {

	/** The hop-by-hop headers of RFC 2616, 13.5.1. */
	private static final String[] HOP_BY_HOP = { "Connection", "Keep-Alive", "Proxy-Authenticate", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"Proxy-Authorization", "TE", "Trailer", "Trailers", "Transfer-Encoding", "Upgrade" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

	/**
	 * Removes the headers that concern one connection only, which a cache or proxy must not pass
	 * on: the hop-by-hop headers and those the Connection header names.
	 */
	public static void removeHopByHopHeaders(HttpMessage message) {
		List<String> names = new ArrayList<String>();
		for (Header connection : message.getHeaders("Connection")) { //$NON-NLS-1$
			for (String name : connection.getValue().split(",")) { //$NON-NLS-1$
				if (name.trim().length() != 0) {
					names.add(name.trim());
				}
			}
		}
		for (String name : HOP_BY_HOP) {
			names.add(name);
		}
		for (String name : names) {
			message.removeHeaders(name);
		}
	}
}
