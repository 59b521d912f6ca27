/*
 * Presents one part of a batch as an HttpServletRequest. initialize parses the part's bytes with
 * HttpCore's HttpRequestParser and takes the method, URI, headers and query parameters from them.
 * It then exposes the bytes after the first blank line as the body stream. clear resets the
 * per-part fields but keeps the substitutes map, so one instance serves every part of a batch in
 * turn. recordHeaders stores the ETag, Last-Modified and Location values of earlier part responses
 * under "<content-id>/<header>". A later part's URI, or a header value when it is read, that
 * contains the batch URI followed by "/content-id/header" has that reference replaced. Attributes
 * are local to the part. Several wrapper methods that would reach the batch request throw instead.
 */
package com.ibm.team.repository.servlet.internal.batch;

import com.ibm.team.jfs.app.http.util.CookieUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.impl.io.HttpRequestParser;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;

/**
 * Servlet request view of a single part of a batch request: parses the part's HTTP message
 * read from a {@link PartIterator}.
 */
public class PartServletRequest extends HttpServletRequestWrapper {

	/**
	 * Header values are stored raw and passed through substitute on every read. References to
	 * earlier parts are therefore resolved when the header is read, not when it is added.
	 */
	private FieldProperties headers = new FieldProperties() {
		@Override
		public Map<String,String[]> getMap() {
			Map<String, String[]> map = new HashMap<String, String[]>(store.size());
			for(Map.Entry<String, Object> entry : store.entrySet()) {
				map.put(entry.getKey(), asStrings(PartServletRequest.this.substitute(entry.getValue())));
			}
			return map;
		}
		@Override
		protected Object storeGet(String name) {
			return PartServletRequest.this.substitute(super.storeGet(name));
		}
	};
	private FieldProperties parameters = new FieldProperties();
	/**
	 * Carries the element charset for HttpCore's parser, set from the batch request's encoding on
	 * each initialize.
	 */
	private BasicHttpParams httpParams = new BasicHttpParams();
	private Map<String, Object> attributes = new HashMap<String, Object>(3);
	private RequestLine requestLine;
	private URI reqUri;
	private String pathInfo;
	private ServletInputStream partInput;
	private String encoding;
	private String contentID;
	private Map<String, String> substitutes; // maps "<content-id>/<header>" keys of earlier part responses to their header values
	private ServletInputStream input;
	private BufferedReader reader;
	private static final LineParser LINE_PARSER = new BasicLineParser();
	private static final HttpRequestFactory HTT_REQUEST_FACTORY = new DefaultHttpRequestFactory();
	/**
	 * The batch request URI plus "/" is the prefix that marks a substitution reference in a part's
	 * URI or header values.
	 */
	private String bulkRequestURIWithSlash;
	private int bulkRequestURIWithSlashLength;
	
	/**
	 * States of readUntilEmptyLine's scan for the CR LF CR LF that ends the part's header block.
	 */
	private static final int S_OTHER = 0;
	private static final int S_CR = 1;
	private static final int S_CRLF = 2;
	private static final int S_CRLFCR = 3;
	
	public PartServletRequest(HttpServletRequest batchRequest) {
		super(batchRequest);
		
		// Created once and never cleared, so values recorded by any earlier part stay available
		// for the rest of the batch.
		this.substitutes = new HashMap<String,String>(3);
		this.bulkRequestURIWithSlash = new StringBuilder(String.valueOf(batchRequest.getRequestURI())).append("/").toString(); //$NON-NLS-1$
		this.bulkRequestURIWithSlashLength = bulkRequestURIWithSlash.length();
	}
	
	/**
	 * Must run between parts. It resets everything initialize fills and closes the body stream or
	 * reader, but keeps the substitutes.
	 */
	public void clear() {
		headers.clear();
		parameters.clear();
		httpParams.clear();
		attributes.clear();

		requestLine = null;
		reqUri = null;
		pathInfo = null;
		encoding = null;
		contentID = null;

		if(partInput != null) {
			try {
				partInput.close();
			} catch (IOException e) {} // not interested in knowing why
			partInput = null;
			input = null;
		}
		
		if(reader != null) {
			try {
				reader.close();
			} catch (IOException e) {} // not interested in knowing why
			reader = null;
		}		
	}
	
	@Override
	public Object getAttribute(String name) {
		return attributes.get(name);
	}
	@Override
	public Enumeration<String> getAttributeNames() {
		return new IteratorEnumeration<String>(attributes.keySet().iterator());
	}
	@Override
	public String getCharacterEncoding() {
		if(encoding != null)
			return encoding;
		return super.getCharacterEncoding();
	}
	public String getContentID() {
		return contentID;
	}
	@Override
	public int getContentLength() {
	  // A missing or empty header gives 0. A non-numeric value throws NumberFormatException from
	  // Integer.parseInt.
	  String value = headers.getFirst("Content-Length"); //$NON-NLS-1$
	  if(value == null || value.length() == 0)
	  	return 0;
	  return Integer.parseInt(value);
	}
	@Override
	public String getContentType() {
		return headers.getFirst("Content-Type"); //$NON-NLS-1$
	}
	@Override
	public Cookie[] getCookies() {
		return CookieUtil.getCookies(getHeaders("Cookie")); //$NON-NLS-1$
	}
	@Override
	public long getDateHeader(String name) {
		return headers.getFirstDate(name);
	}
	@Override
	public String getHeader(String name) {
		return headers.getFirst(name);
	}
	@Override
	public Enumeration<String> getHeaderNames() {
		return headers.getNames();
	}
	@Override
	public Enumeration<String> getHeaders(String name) {
		return headers.getValues(name);
	}
	@Override
	public ServletInputStream getInputStream() throws IOException {
		if(reader != null)
			throw new IllegalStateException("Cannot use #getInputStream() since #getReader() was invoked already before..."); //$NON-NLS-1$
		// Setting input makes a later getReader call fail, so stream and reader stay mutually
		// exclusive for this part.
		if(input == null) {
			input = partInput;
		}
		return partInput;
	}
	@Override
	public int getIntHeader(String name) {
		return headers.getFirstInt(name);
	}
	@Override
	public String getMethod() {
		// Requires initialize to have run; requestLine is null before it and after clear.
		return requestLine.getMethod();
	}
	@Override
	public String getParameter(String name) {
		return parameters.getFirst(name);
	}
	@Override
	public Map<String, String[]> getParameterMap() {
		return parameters.getMap();
	}
	@Override
	public Enumeration<String> getParameterNames() {
		return parameters.getNames();
	}
	@Override
	public String[] getParameterValues(String name) {
		return parameters.getValuesArray(name);
	}
	@Override
	public String getPathInfo() {
		// Computed once per part from the part URI's path, minus the batch request's context path.
		// For example, context "/ccm" and path "/ccm/service/x" give "/service/x".
		if(pathInfo == null) {
			pathInfo = getRequestURI();
			String contextPath = getContextPath();
			if(!contextPath.equals("")) //$NON-NLS-1$
				pathInfo = pathInfo.substring(contextPath.length());
		}
		return pathInfo;
	}
	@Override
	public String getPathTranslated() {
		unsupported();
		return super.getPathTranslated();
	}
	@Override
	public String getProtocol() {
		return requestLine.getProtocolVersion().toString();
	}
	@Override
	public String getQueryString() {
		return reqUri.getRawQuery();
	}
	@Override
	public BufferedReader getReader() throws IOException {
		if(input != null)
			throw new IllegalStateException("Cannot use #getReader() since #getInputStream() was invoked already before..."); //$NON-NLS-1$
			
		if(reader == null) {
			// Uses getCharacterEncoding, so a setCharacterEncoding call before the first getReader
			// decides the decoding.
			reader = new BufferedReader(new InputStreamReader(partInput, getCharacterEncoding()));
		}
		return reader;
	}
	@Override
	public String getRealPath(String path) {
		unsupported();
		return super.getRealPath(path);
	}
	@Override
	public ServletRequest getRequest() {
		unsupported();
		return super.getRequest();
	}
	@Override
	public RequestDispatcher getRequestDispatcher(String path) {
		unsupported();
		return super.getRequestDispatcher(path);
	}
	@Override
	public String getRequestURI() {
		return reqUri.getPath();
	}
	@Override
	public StringBuffer getRequestURL() {
		return new StringBuffer(reqUri.toASCIIString());
	}
	@Override
	public String getScheme() {
		return reqUri.getScheme();
	}
	@Override
	public String getServerName() {
		return reqUri.getHost();
	}
	@Override
	public int getServerPort() {
		int port = reqUri.getPort();
		// A part URI without an explicit port, such as a relative one, falls back to the batch
		// connection's local port.
		if(port == -1)
			port = getLocalPort();
		return port;
	}
	public void initialize(PartIterator partIterator) throws HttpException, URISyntaxException, IOException {
		contentID = partIterator.getPartContentID();
		ByteArrayInputStream byteInput = partIterator.getPartContent();
		// Marks the start so reset() can rewind after parsing. ByteArrayInputStream ignores the
		// read limit.
		byteInput.mark(0);
		// The charset comes from the wrapped batch request, not from this part's
		// setCharacterEncoding.
		httpParams.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, super.getCharacterEncoding());
	
		AbstractSessionInputBuffer inbuffer = new PartSessionBuffer(byteInput, httpParams);
		
		HttpRequestParser requestParser = new HttpRequestParser(inbuffer, LINE_PARSER, HTT_REQUEST_FACTORY, httpParams);
		
		HttpRequest part = (HttpRequest) requestParser.parse();
		requestLine = part.getRequestLine();
		// Only the request URI is substituted at parse time. Header values are substituted later,
		// on read.
		reqUri = new URI(substitute(requestLine.getUri()));
		HeaderIterator headers = part.headerIterator();
		while(headers.hasNext()) {
			Header header = headers.nextHeader();
			this.headers.add(header.getName(), header.getValue());
		}
		String uriQuery = reqUri.getQuery();
		if(uriQuery != null) {
			// The whole query is decoded once, before it is split into pairs.
			uriQuery = URLDecoder.decode(uriQuery, super.getCharacterEncoding());
			int semicolon, ampersand;
			int length = uriQuery.length();
			int valueStart, valueEnd;
			// Each value ends at the nearer ';' or '&' after its '='. Example "a=1;b=2&c=3": a
			// ends at ';' (3), b ends at '&' (7), and c has no separator after it, so it takes the
			// rest and the loop stops.
			for(int pos = 0, equal; pos < length; pos = valueEnd + 1) {
				equal = uriQuery.indexOf('=', pos);
				if(equal < 0)
					break;
				valueStart = equal + 1;
				semicolon = uriQuery.indexOf(';', valueStart);
				ampersand = uriQuery.indexOf('&', valueStart);
				if(semicolon < 0 && ampersand < 0) {
					String name = uriQuery.substring(pos, equal);
					this.parameters.add(name, uriQuery.substring(valueStart)); 
					break;
				}
				  
				valueEnd = 
					semicolon < 0 
						? ampersand 
						: (ampersand < 0
								? semicolon
								: (semicolon < ampersand
										? semicolon
										: ampersand)); 
				String name = uriQuery.substring(pos, equal);
				this.parameters.add(name, uriQuery.substring(valueStart, valueEnd));
			}
		}
		byteInput.reset();
		// Rewinds and skips the request line and headers, so the body stream starts at the first
		// byte after the blank line.
		readUntilEmptyLine(byteInput);
		this.partInput = new ServletInput(byteInput);
	}
	/**
	 * Returns after the first CR LF CR LF or at end of stream. Bare LF line endings never match,
	 * so such a part's whole content is consumed.
	 */
	private void readUntilEmptyLine(InputStream input) throws IOException {
		int state = S_OTHER;
		while(true) {
			switch(input.read()) {
			case -1: return;
			case '\n':
				switch(state) {
				case S_CR:
					state = S_CRLF;
					break;
				case S_CRLFCR:
					return;
				default:
					state = S_OTHER;
					break;
				}
				break;
			case '\r':
				switch(state) {
				case S_OTHER:
					state = S_CR;
					break;
				case S_CRLF:
					state = S_CRLFCR;
					break;
				default:
					state = S_OTHER;
					break;
				}				
				break;
			default:
				state = S_OTHER;
				break;
			}
		}
	}
	/**
	 * Only the first value of each of the three headers is kept. A later part with the same
	 * content id overwrites the earlier entry.
	 */
	void recordHeaders(PartServletResponse partResponse) {
		FieldProperties props = partResponse.headerProps();
		String value;
		value = props.getFirst("ETag"); //$NON-NLS-1$
		if(value != null) {
			String key = new StringBuilder(String.valueOf(contentID)).append("/").append("ETag").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			recordSubstitute(key,value);
		}
		value = props.getFirst("Last-Modified"); //$NON-NLS-1$
		if(value != null) {
			String key = new StringBuilder(String.valueOf(contentID)).append("/").append("Last-Modified").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			recordSubstitute(key,value);
		}
		value = props.getFirst("Location"); //$NON-NLS-1$
		if(value != null) {
			String key = new StringBuilder(String.valueOf(contentID)).append("/").append("Location").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			recordSubstitute(key,value);
		}
	}
	private void recordSubstitute(String variable, String value) {
		// Keys are lowercased with a fixed locale, matching the lowercased lookup in substitute,
		// so references are case-insensitive.
		substitutes.put(variable.toLowerCase(Locale.ENGLISH), value);
	}
	@Override
	public void removeAttribute(String name) {
		attributes.remove(name);
	}
	@Override
	public void setAttribute(String name, Object o) {
		if(o == null)
			removeAttribute(name);
		else
			attributes.put(name, o);
	}
	@Override
	public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
		this.encoding = enc;
	}
	@Override
	public void setRequest(ServletRequest request) {
		unsupported();
		super.setRequest(request);
	}
	/**
	 * @param stringValue always non null
	 */
	private String substitute(String stringValue){
		// Only the first reference in the value is replaced. Text without the batch prefix, or
		// without a slash after the content id, is returned unchanged.
		int start = stringValue.indexOf(bulkRequestURIWithSlash);
		if(start < 0)
			return stringValue;
		int maxPos = stringValue.length() - 1;
		int slash = stringValue.indexOf('/', start + bulkRequestURIWithSlashLength); // find the slash after the content id
		char c;
		if(slash < 0)
			return stringValue;
		int end = slash + 1;
		// The variable ends at '/', '?', '=', '&', a space or the end of the string.
		while(true) {
			if(end > maxPos)
				break; // variable runs to the end of the string
			c = stringValue.charAt(end);
			switch(c) {
			case '/' : 
			case '?' : 
			case '=' : 
			case '&' : 
			case ' ' :
				break;
			default:
				end ++;
				continue;
			}
			break;
		}
		
		String variable = stringValue.substring(start+bulkRequestURIWithSlashLength,end).toLowerCase(Locale.ENGLISH);
		String substitute = substitutes.get(variable);
		if(substitute != null) {
			if(start == 0 && end > maxPos)
				return substitute;
			else if(start == 0) 
				return substitute.concat(stringValue.substring(end));
			else if(end > maxPos) 
				return stringValue.substring(0, start).concat(substitute);
			else
				return stringValue.substring(0, start).concat(substitute).concat(stringValue.substring(end));
		}
		return stringValue;
	}

	private Object substitute(Object rawValue) {
		// Only String values are rewritten; other stored values pass through.
		if(rawValue instanceof String)
			return substitute((String) rawValue);
		return rawValue;
	}

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder(30);
		buffer.append("PartServletRequest: [content-id:").append(contentID).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("[requestLine:").append(requestLine).append("]\n"); //$NON-NLS-1$ //$NON-NLS-2$
		buffer.append("[encoding:").append(encoding).append("]"); //$NON-NLS-1$ //$NON-NLS-2$
		if(headers != null)
			buffer.append('\n').append(headers);
		return buffer.toString();
	}
	
	/**
	 * Throws in every case, so the overriding methods that call it fail before their super call
	 * runs.
	 */
	void unsupported() {
		throw new UnsupportedOperationException("not supported in batch request part servlet request"); //$NON-NLS-1$
	}
}
