// Stand-in for com.cognos.org.apache.axis.client.Stub, the SOAP engine that the reporting server's
// SDK ships under its own package, which no registry serves under that name.
package com.cognos.org.apache.axis.client;

import com.cognos.org.apache.axis.message.SOAPHeaderElement;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The client side of a SOAP service: the headers sent with each request, and those of the last
 * reply.
 */
public abstract class Stub {

	private final Map<String, SOAPHeaderElement> headers = new LinkedHashMap<String, SOAPHeaderElement>();
	private final Map<String, SOAPHeaderElement> responseHeaders = new LinkedHashMap<String, SOAPHeaderElement>();

	private static String key(String namespace, String name) {
		return "{" + namespace + "}" + name; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Sends the header with every request from now on. */
	public void setHeader(String namespace, String name, Object value) {
		headers.put(key(namespace, name), new SOAPHeaderElement(namespace, name, value));
	}

	/** Stops sending the headers set so far. */
	public void clearHeaders() {
		headers.clear();
	}

	/** The header of that name in the last reply, or null. */
	public SOAPHeaderElement getResponseHeader(String namespace, String name) {
		return responseHeaders.get(key(namespace, name));
	}

	/** The value of a request header, or null. */
	protected Object getHeaderValue(String namespace, String name) {
		SOAPHeaderElement header = headers.get(key(namespace, name));
		return header == null ? null : header.getObjectValue();
	}

	/** Records the headers of a reply, in place of the last one's. */
	protected void setResponseHeaders(SOAPHeaderElement... replyHeaders) {
		responseHeaders.clear();
		for (SOAPHeaderElement h : replyHeaders) {
			responseHeaders.put(key(h.getNamespaceURI(), h.getName()), h);
		}
	}
}
