// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.labels;

import java.net.URLDecoder;
import java.text.MessageFormat;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.server.RestRequest;

/**
 * A link to a path under the servlet of a request; its name is the path's last segment, decoded.
 * The path is a {@link MessageFormat} pattern when arguments are given.
 */
public class ResourceLink extends Link {

	public ResourceLink(RestRequest req, String path, Object... args) {
		String p = args == null || args.length == 0 ? path : MessageFormat.format(path, args);
		String uri = req.getServletURI();
		setHref(uri.endsWith("/") || p.startsWith("/") ? uri + p : uri + '/' + p);
		String last = p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
		last = last.substring(last.lastIndexOf('/') + 1);
		try {
			setName(URLDecoder.decode(last.replace("+", "%2B"), "UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
