package com.ibm.team.jfs.app.http.entity.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * The entity of a bulk request: HTTP requests sent in one POST as the parts of a
 * multipart/http;version=1.1;msgtype=request body. Each part is "--" and the boundary, its
 * Content-ID header, an empty line and the request; the body ends with "--" boundary "--".
 * Header lines are encoded in the given character set, which the entity's content type names.
 */
public class MultiRequestEntity extends AbstractHttpEntity {

	private static final String CONTENT_TYPE_PREFIX = "multipart/http;version=1.1;msgtype=request;boundary="; //$NON-NLS-1$

	private final Charset charset;
	private final String boundary;
	private final List<HttpRequestPart> parts = new ArrayList<HttpRequestPart>();

	public MultiRequestEntity(Charset charset, String boundary) {
		if (charset == null || boundary == null || boundary.length() == 0) {
			throw new IllegalArgumentException("Arguments charset and boundary must be given"); //$NON-NLS-1$
		}
		this.charset = charset;
		this.boundary = boundary;
		setContentType(CONTENT_TYPE_PREFIX + boundary + ";charset=" + charset.name()); //$NON-NLS-1$
	}

	public void addPart(HttpRequestPart part) {
		if (part == null) {
			throw new IllegalArgumentException("Argument part must not be null"); //$NON-NLS-1$
		}
		parts.add(part);
	}

	public void writeTo(OutputStream out) throws IOException {
		if (out == null) {
			throw new IllegalArgumentException("Argument out must not be null"); //$NON-NLS-1$
		}
		byte[] delimiter = ("--" + boundary).getBytes(charset); //$NON-NLS-1$
		for (HttpRequestPart part : parts) {
			out.write(delimiter);
			out.write('\r');
			out.write('\n');
			part.writeTo(out, charset);
			out.write('\r');
			out.write('\n');
		}
		out.write(delimiter);
		out.write('-');
		out.write('-');
		out.write('\r');
		out.write('\n');
		out.flush();
	}

	public InputStream getContent() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		writeTo(buffer);
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	/** The length is not known before the parts are written: -1. */
	public long getContentLength() {
		return -1;
	}

	public boolean isRepeatable() {
		for (HttpRequestPart part : parts) {
			if (!part.getBody().isRepeatable()) {
				return false;
			}
		}
		return true;
	}

	public boolean isStreaming() {
		return false;
	}
}
