package com.ibm.team.jfs.app.http.entity.multipart;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.RequestLine;

/**
 * The body of one part of a bulk request (multipart/http, msgtype=request): an HTTP request
 * written as on the wire, its request line, its headers, an empty line and its entity's bytes.
 * The request line names the request's URI as the request gives it. The entity's Content-Type
 * and Content-Length are written as headers when the request does not carry them itself.
 */
public class HttpRequestPartBody {

	private static final byte[] CRLF = { '\r', '\n' };
	private static final String CONTENT_TYPE = "Content-Type"; //$NON-NLS-1$
	private static final String CONTENT_LENGTH = "Content-Length"; //$NON-NLS-1$

	private final HttpRequest request;

	public HttpRequestPartBody(HttpRequest request) {
		if (request == null) {
			throw new IllegalArgumentException("Argument request must not be null"); //$NON-NLS-1$
		}
		this.request = request;
	}

	/**
	 * @return the request's entity, or null when it has none
	 */
	HttpEntity getEntity() {
		if (request instanceof HttpEntityEnclosingRequest) {
			return ((HttpEntityEnclosingRequest) request).getEntity();
		}
		return null;
	}

	/**
	 * Writes the request: the request line, the headers and header lines are encoded in
	 * <code>charset</code>; the entity's bytes go as they are.
	 */
	public void writeTo(OutputStream out, Charset charset) throws IOException {
		RequestLine line = request.getRequestLine();
		writeLine(out, charset, line.getMethod() + ' ' + line.getUri() + ' ' + line.getProtocolVersion());
		for (Header header : request.getAllHeaders()) {
			writeLine(out, charset, header.getName() + ": " + header.getValue()); //$NON-NLS-1$
		}
		HttpEntity entity = getEntity();
		byte[] content = null;
		if (entity != null) {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			entity.writeTo(buffer);
			content = buffer.toByteArray();
			Header contentType = entity.getContentType();
			if (contentType != null && !request.containsHeader(CONTENT_TYPE)) {
				writeLine(out, charset, CONTENT_TYPE + ": " + contentType.getValue()); //$NON-NLS-1$
			}
			if (!request.containsHeader(CONTENT_LENGTH)) {
				writeLine(out, charset, CONTENT_LENGTH + ": " + content.length); //$NON-NLS-1$
			}
		}
		out.write(CRLF);
		if (content != null) {
			out.write(content);
		}
	}

	/**
	 * @return whether the body can be written more than once
	 */
	boolean isRepeatable() {
		HttpEntity entity = getEntity();
		return entity == null || entity.isRepeatable();
	}

	static void writeLine(OutputStream out, Charset charset, String line) throws IOException {
		out.write(line.getBytes(charset));
		out.write(CRLF);
	}
}
