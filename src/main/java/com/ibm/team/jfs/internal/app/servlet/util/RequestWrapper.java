package com.ibm.team.jfs.internal.app.servlet.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletContext;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.util.EntityUtils;

/**
 * Presents an outgoing HttpCore request as a servlet request, so that it can be dispatched to a
 * servlet of the container (see RequestDispatcher.forward). The method, URI, headers, parameters
 * and body come from the HttpCore request; everything else (session, security, attributes) from
 * the servlet request being served, which this wraps.
 */
public class RequestWrapper extends HttpServletRequestWrapper {

	private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded"; //$NON-NLS-1$

	private final HttpRequest request;
	private final ServletContext targetContext;
	private final URI uri;
	private byte[] body;
	private Map<String, String[]> parameters;
	private boolean bodyTaken;

	/**
	 * @param request the request to dispatch
	 * @param sourceRequest the servlet request being served on this thread
	 * @param sourceContext the servlet context of the source request (the dispatch starts there)
	 * @param targetContext the servlet context that the request is dispatched to
	 */
	public RequestWrapper(HttpRequest request, HttpServletRequest sourceRequest, ServletContext sourceContext,
			ServletContext targetContext) {
		super(sourceRequest);
		this.request = request;
		this.targetContext = targetContext;
		this.uri = URI.create(request.getRequestLine().getUri());
	}

	@Override
	public ServletContext getServletContext() {
		return targetContext;
	}

	@Override
	public String getContextPath() {
		return targetContext.getContextPath();
	}

	@Override
	public String getMethod() {
		return request.getRequestLine().getMethod();
	}

	@Override
	public String getProtocol() {
		return request.getRequestLine().getProtocolVersion().toString();
	}

	@Override
	public String getRequestURI() {
		return uri.getRawPath();
	}

	@Override
	public StringBuffer getRequestURL() {
		if (!uri.isAbsolute()) {
			return super.getRequestURL();
		}
		StringBuffer url = new StringBuffer();
		url.append(uri.getScheme()).append("://").append(uri.getRawAuthority()).append(uri.getRawPath()); //$NON-NLS-1$
		return url;
	}

	@Override
	public String getQueryString() {
		return uri.getRawQuery();
	}

	@Override
	public String getScheme() {
		return uri.isAbsolute() ? uri.getScheme() : super.getScheme();
	}

	@Override
	public String getHeader(String name) {
		Header header = request.getFirstHeader(name);
		return header == null ? null : header.getValue();
	}

	@Override
	public Enumeration<String> getHeaders(String name) {
		List<String> values = new ArrayList<String>();
		for (Header header : request.getHeaders(name)) {
			values.add(header.getValue());
		}
		return Collections.enumeration(values);
	}

	@Override
	public Enumeration<String> getHeaderNames() {
		List<String> names = new ArrayList<String>();
		for (Header header : request.getAllHeaders()) {
			if (!names.contains(header.getName())) {
				names.add(header.getName());
			}
		}
		return Collections.enumeration(names);
	}

	@Override
	public int getIntHeader(String name) {
		String value = getHeader(name);
		return value == null ? -1 : Integer.parseInt(value.trim());
	}

	@Override
	public long getDateHeader(String name) {
		String value = getHeader(name);
		if (value == null) {
			return -1;
		}
		java.util.Date date = com.ibm.team.jfs.app.http.util.DateUtil.parseTimeRFC2616(value);
		if (date == null) {
			throw new IllegalArgumentException("Not a date: " + value); //$NON-NLS-1$
		}
		return date.getTime();
	}

	@Override
	public String getContentType() {
		return getHeader("Content-Type"); //$NON-NLS-1$
	}

	@Override
	public int getContentLength() {
		long length = getContentLengthLong();
		return length > Integer.MAX_VALUE ? -1 : (int) length;
	}

	@Override
	public long getContentLengthLong() {
		try {
			return body() == null ? -1 : body().length;
		} catch (IOException e) {
			return -1;
		}
	}

	@Override
	public String getCharacterEncoding() {
		String contentType = getContentType();
		if (contentType == null) {
			return null;
		}
		try {
			Charset charset = ContentType.parse(contentType).getCharset();
			return charset == null ? null : charset.name();
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public ServletInputStream getInputStream() throws IOException {
		byte[] content = body();
		bodyTaken = true;
		final InputStream in = new ByteArrayInputStream(content == null ? new byte[0] : content);
		return new ServletInputStream() {
			@Override
			public int read() throws IOException {
				return in.read();
			}

			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return in.read(b, off, len);
			}

			@Override
			public boolean isFinished() {
				try {
					return in.available() == 0;
				} catch (IOException e) {
					return true;
				}
			}

			@Override
			public boolean isReady() {
				return true;
			}

			@Override
			public void setReadListener(ReadListener readListener) {
				throw new IllegalStateException("Not an asynchronous request"); //$NON-NLS-1$
			}
		};
	}

	@Override
	public BufferedReader getReader() throws IOException {
		String encoding = getCharacterEncoding();
		try {
			return new BufferedReader(new InputStreamReader(getInputStream(), encoding == null ? "ISO-8859-1" : encoding)); //$NON-NLS-1$
		} catch (UnsupportedEncodingException e) {
			return new BufferedReader(new InputStreamReader(getInputStream(), "ISO-8859-1")); //$NON-NLS-1$
		}
	}

	@Override
	public String getParameter(String name) {
		String[] values = getParameterMap().get(name);
		return values == null || values.length == 0 ? null : values[0];
	}

	@Override
	public String[] getParameterValues(String name) {
		return getParameterMap().get(name);
	}

	@Override
	public Enumeration<String> getParameterNames() {
		return Collections.enumeration(getParameterMap().keySet());
	}

	/**
	 * The parameters of the query, then those of a form body (application/x-www-form-urlencoded)
	 * unless the body has already been read as a stream.
	 */
	@Override
	public Map<String, String[]> getParameterMap() {
		if (parameters == null) {
			Map<String, String[]> map = new LinkedHashMap<String, String[]>();
			if (uri.getRawQuery() != null) {
				addParameters(map, URLEncodedUtils.parse(uri, "UTF-8")); //$NON-NLS-1$
			}
			String contentType = getContentType();
			if (!bodyTaken && contentType != null && contentType.toLowerCase().startsWith(FORM_CONTENT_TYPE)) {
				try {
					byte[] content = body();
					if (content != null) {
						String encoding = getCharacterEncoding();
						addParameters(map, URLEncodedUtils.parse(new String(content, encoding == null ? "ISO-8859-1" : encoding), //$NON-NLS-1$
								Charset.forName(encoding == null ? "UTF-8" : encoding))); //$NON-NLS-1$
					}
				} catch (IOException e) {
					throw new IllegalStateException(e);
				}
			}
			parameters = Collections.unmodifiableMap(map);
		}
		return parameters;
	}

	private static void addParameters(Map<String, String[]> map, List<NameValuePair> pairs) {
		for (NameValuePair pair : pairs) {
			String[] old = map.get(pair.getName());
			String value = pair.getValue() == null ? "" : pair.getValue(); //$NON-NLS-1$
			if (old == null) {
				map.put(pair.getName(), new String[] { value });
			} else {
				String[] values = new String[old.length + 1];
				System.arraycopy(old, 0, values, 0, old.length);
				values[old.length] = value;
				map.put(pair.getName(), values);
			}
		}
	}

	/** The bytes of the request's entity, read once; null when the request has none. */
	private byte[] body() throws IOException {
		if (body == null && request instanceof HttpEntityEnclosingRequest) {
			HttpEntity entity = ((HttpEntityEnclosingRequest) request).getEntity();
			if (entity != null) {
				body = EntityUtils.toByteArray(entity);
			}
		}
		return body;
	}
}
