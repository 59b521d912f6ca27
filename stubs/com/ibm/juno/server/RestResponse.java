// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import com.ibm.juno.core.ObjectMap;

/**
 * A response of a {@link RestServlet}, with the serialiser properties for this call.
 */
public class RestResponse extends HttpServletResponseWrapper {

	private final RestRequest req;
	private ObjectMap properties = new ObjectMap();

	RestResponse(HttpServletResponse res, RestRequest req) {
		super(res);
		this.req = req;
	}

	void setProperties(ObjectMap properties) {
		this.properties = properties;
	}

	/** The serialiser properties of this call. */
	public ObjectMap getProperties() {
		return properties;
	}

	/** Sets a serialiser property for this call only. */
	public RestResponse setProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	/** A writer for text, in UTF-8, as plain text unless a content type has been set. */
	public PrintWriter getNegotiatedWriter() throws IOException {
		if (getContentType() == null) {
			String accept = req.getHeader("Accept");
			setContentType(accept != null && accept.contains("text/html") ? "text/html" : "text/plain");
		}
		setCharacterEncoding("UTF-8");
		return getWriter();
	}
}
