package com.ibm.team.jfs.app.http.entity.multipart;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One part of a bulk request (see {@link MultiRequestEntity}): its Content-ID header, an empty
 * line and the HTTP request of its body. Each part gets a Content-ID of its own when it is made;
 * the bulk service answers each part with a response part of the same Content-ID.
 */
public class HttpRequestPart {

	private static final String CONTENT_ID = "Content-ID"; //$NON-NLS-1$
	private static final AtomicLong COUNTER = new AtomicLong();

	private final HttpRequestPartBody body;
	private final String contentID;

	public HttpRequestPart(HttpRequestPartBody body) {
		if (body == null) {
			throw new IllegalArgumentException("Argument body must not be null"); //$NON-NLS-1$
		}
		this.body = body;
		this.contentID = String.format("part-%06d", Long.valueOf(COUNTER.incrementAndGet())); //$NON-NLS-1$
	}

	/**
	 * @return the Content-ID of this part, unique among the parts made in this process
	 */
	public String getContentID() {
		return contentID;
	}

	public HttpRequestPartBody getBody() {
		return body;
	}

	/**
	 * Writes the part's headers, the empty line that ends them, and its body.
	 */
	public void writeTo(OutputStream out, Charset charset) throws IOException {
		HttpRequestPartBody.writeLine(out, charset, CONTENT_ID + ": " + contentID); //$NON-NLS-1$
		out.write('\r');
		out.write('\n');
		body.writeTo(out, charset);
	}
}
