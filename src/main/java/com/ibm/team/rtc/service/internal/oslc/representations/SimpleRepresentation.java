/*
 * Writes a fixed text message as a plain-text UTF-8 HTTP response, with a chosen status code and
 * extra headers. The shorter constructors default the status to 200 and the headers to an empty
 * set. writeResponse applies the headers, content type and status before it writes the body and
 * closes the stream.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.http.HttpServletResponse;

public class SimpleRepresentation implements IOslcRepresentation {

	private final String message;
	private final int statusCode;
	/**
	 * Read-only view of the caller's header pairs; each pair becomes one setHeader call, with the
	 * first element as the name and the second as the value.
	 */
	private final Collection<Pair<String, String>> headers;

	public SimpleRepresentation(String message) {
		this(message, 200);
	}

	public SimpleRepresentation(String message, int statusCode) {
		this(message, statusCode, Collections.<Pair<String, String>> emptySet());
	}

	public SimpleRepresentation(String message, int statusCode,
			Collection<Pair<String, String>> headers) {
		this.message = message;
		this.statusCode = statusCode;
		// A null headers collection fails here with a NullPointerException, because the
		// unmodifiable wrapper rejects null.
		this.headers = Collections.unmodifiableCollection(headers);

	}

	public void writeResponse(HttpServletResponse response) throws IOException {
		setHeaders(response);
		response.setContentType(getContentType());
		response.setStatus(getStatusCode());
		// The body is written last because the status and headers must be set before body bytes
		// can commit the response.
		writeRepresentation(response.getOutputStream());
	}

	private String getContentType() {
		return ContentType.TEXT_PLAIN.getValue() + ";charset=UTF-8"; //$NON-NLS-1$
	}

	private int getStatusCode() {
		return statusCode;
	}

	private void setHeaders(HttpServletResponse response) {
		for(Pair<String,String> header : headers) {
			response.setHeader(header.getFirst(), header.getSecond());
		}
	}

	private void writeRepresentation(OutputStream stream) throws IOException {
		stream.write(message.getBytes("UTF-8")); //$NON-NLS-1$
		// Closing the servlet output stream ends the body, so nothing more can be written to this
		// response after the message.
		stream.close();
	}

}
