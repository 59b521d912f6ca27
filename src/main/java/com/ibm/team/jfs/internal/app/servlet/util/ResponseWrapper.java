package com.ibm.team.jfs.internal.app.servlet.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.impl.cookie.DateUtils;

/**
 * Catches what a servlet writes when a request is dispatched to it inside the container: the
 * status and headers go to an HttpCore response, the body to a byte buffer
 * ({@link #getResponseStream()}), and nothing reaches the response of the request being served.
 */
public class ResponseWrapper extends HttpServletResponseWrapper {

	private static final String ISO_8859_1 = "ISO-8859-1"; //$NON-NLS-1$

	private final HttpHost host;
	private final HttpResponse response;
	private final ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
	private ServletOutputStream outputStream;
	private PrintWriter writer;
	private String characterEncoding;
	private Locale locale;
	private boolean committed;

	/**
	 * @param host the host the request was sent to; relative redirects are made absolute against it
	 * @param response the response that receives the status and the headers
	 * @param sourceResponse the servlet response of the request being served on this thread
	 */
	public ResponseWrapper(HttpHost host, HttpResponse response, HttpServletResponse sourceResponse) {
		super(sourceResponse);
		this.host = host;
		this.response = response;
	}

	/** @return the body written so far (complete after {@link #finalizeContent()}) */
	public ByteArrayOutputStream getResponseStream() {
		return responseStream;
	}

	/** Flushes what the servlet wrote through its writer into the body. */
	public void finalizeContent() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		if (outputStream != null) {
			outputStream.flush();
		}
		committed = true;
	}

	@Override
	public void setStatus(int sc) {
		response.setStatusCode(sc);
	}

	@Override
	@Deprecated
	public void setStatus(int sc, String sm) {
		response.setStatusCode(sc);
		response.setReasonPhrase(sm);
	}

	@Override
	public int getStatus() {
		return response.getStatusLine().getStatusCode();
	}

	@Override
	public void sendError(int sc) throws IOException {
		response.setStatusCode(sc);
		committed = true;
	}

	@Override
	public void sendError(int sc, String msg) throws IOException {
		response.setStatusCode(sc);
		if (msg != null) {
			response.setReasonPhrase(msg);
		}
		committed = true;
	}

	@Override
	public void sendRedirect(String location) throws IOException {
		String absolute = location;
		if (location.startsWith("/") && host != null) { //$NON-NLS-1$
			absolute = host.toURI() + location;
		}
		response.setStatusCode(SC_FOUND);
		response.setHeader("Location", absolute); //$NON-NLS-1$
		committed = true;
	}

	@Override
	public void setHeader(String name, String value) {
		response.setHeader(name, value);
	}

	@Override
	public void addHeader(String name, String value) {
		response.addHeader(name, value);
	}

	@Override
	public void setIntHeader(String name, int value) {
		response.setHeader(name, Integer.toString(value));
	}

	@Override
	public void addIntHeader(String name, int value) {
		response.addHeader(name, Integer.toString(value));
	}

	@Override
	public void setDateHeader(String name, long date) {
		response.setHeader(name, DateUtils.formatDate(new java.util.Date(date)));
	}

	@Override
	public void addDateHeader(String name, long date) {
		response.addHeader(name, DateUtils.formatDate(new java.util.Date(date)));
	}

	@Override
	public boolean containsHeader(String name) {
		return response.containsHeader(name);
	}

	@Override
	public String getHeader(String name) {
		Header header = response.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	@Override
	public Collection<String> getHeaders(String name) {
		List<String> values = new ArrayList<String>();
		for (Header header : response.getHeaders(name)) {
			values.add(header.getValue());
		}
		return values;
	}

	@Override
	public Collection<String> getHeaderNames() {
		List<String> names = new ArrayList<String>();
		for (Header header : response.getAllHeaders()) {
			if (!names.contains(header.getName())) {
				names.add(header.getName());
			}
		}
		return names;
	}

	@Override
	public void addCookie(Cookie cookie) {
		StringBuilder value = new StringBuilder(cookie.getName()).append('=').append(cookie.getValue() == null ? "" : cookie.getValue()); //$NON-NLS-1$
		if (cookie.getPath() != null) {
			value.append("; Path=").append(cookie.getPath()); //$NON-NLS-1$
		}
		if (cookie.getDomain() != null) {
			value.append("; Domain=").append(cookie.getDomain()); //$NON-NLS-1$
		}
		if (cookie.getMaxAge() >= 0) {
			value.append("; Expires=").append( //$NON-NLS-1$
					DateUtils.formatDate(new java.util.Date(System.currentTimeMillis() + cookie.getMaxAge() * 1000L)));
		}
		if (cookie.getSecure()) {
			value.append("; Secure"); //$NON-NLS-1$
		}
		if (cookie.isHttpOnly()) {
			value.append("; HttpOnly"); //$NON-NLS-1$
		}
		response.addHeader("Set-Cookie", value.toString()); //$NON-NLS-1$
	}

	@Override
	public void setContentType(String type) {
		if (type == null) {
			response.removeHeaders("Content-Type"); //$NON-NLS-1$
			return;
		}
		int charset = type.toLowerCase(Locale.ENGLISH).indexOf("charset="); //$NON-NLS-1$
		if (charset != -1) {
			characterEncoding = type.substring(charset + "charset=".length()).trim(); //$NON-NLS-1$
		} else if (characterEncoding != null && type.startsWith("text/")) { //$NON-NLS-1$
			type = type + ";charset=" + characterEncoding; //$NON-NLS-1$
		}
		response.setHeader("Content-Type", type); //$NON-NLS-1$
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type"); //$NON-NLS-1$
	}

	@Override
	public void setContentLength(int len) {
		response.setHeader("Content-Length", Integer.toString(len)); //$NON-NLS-1$
	}

	@Override
	public void setContentLengthLong(long len) {
		response.setHeader("Content-Length", Long.toString(len)); //$NON-NLS-1$
	}

	@Override
	public void setCharacterEncoding(String charset) {
		characterEncoding = charset;
		String contentType = getContentType();
		if (contentType != null) {
			int index = contentType.toLowerCase(Locale.ENGLISH).indexOf(";charset="); //$NON-NLS-1$
			String base = index == -1 ? contentType : contentType.substring(0, index);
			response.setHeader("Content-Type", base + ";charset=" + charset); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	@Override
	public String getCharacterEncoding() {
		return characterEncoding == null ? ISO_8859_1 : characterEncoding;
	}

	@Override
	public void setLocale(Locale loc) {
		locale = loc;
		if (loc != null) {
			response.setHeader("Content-Language", loc.toLanguageTag()); //$NON-NLS-1$
		}
	}

	@Override
	public Locale getLocale() {
		return locale == null ? super.getLocale() : locale;
	}

	@Override
	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called"); //$NON-NLS-1$
		}
		if (outputStream == null) {
			outputStream = new ServletOutputStream() {
				@Override
				public void write(int b) throws IOException {
					responseStream.write(b);
				}

				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					responseStream.write(b, off, len);
				}

				@Override
				public boolean isReady() {
					return true;
				}

				@Override
				public void setWriteListener(WriteListener writeListener) {
					throw new IllegalStateException("Not an asynchronous response"); //$NON-NLS-1$
				}
			};
		}
		return outputStream;
	}

	@Override
	public PrintWriter getWriter() throws IOException {
		if (outputStream != null) {
			throw new IllegalStateException("getOutputStream() has already been called"); //$NON-NLS-1$
		}
		if (writer == null) {
			try {
				writer = new PrintWriter(new OutputStreamWriter(responseStream, getCharacterEncoding()));
			} catch (UnsupportedEncodingException e) {
				writer = new PrintWriter(new OutputStreamWriter(responseStream, ISO_8859_1));
			}
		}
		return writer;
	}

	@Override
	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		}
		committed = true;
	}

	@Override
	public boolean isCommitted() {
		return committed;
	}

	@Override
	public void reset() {
		if (committed) {
			throw new IllegalStateException("The response has been committed"); //$NON-NLS-1$
		}
		for (Header header : response.getAllHeaders()) {
			response.removeHeader(header);
		}
		response.setStatusCode(SC_OK);
		resetBuffer();
	}

	@Override
	public void resetBuffer() {
		if (committed) {
			throw new IllegalStateException("The response has been committed"); //$NON-NLS-1$
		}
		if (writer != null) {
			writer.flush();
		}
		responseStream.reset();
	}

	@Override
	public int getBufferSize() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void setBufferSize(int size) {
		// the body is all kept in memory
	}
}
