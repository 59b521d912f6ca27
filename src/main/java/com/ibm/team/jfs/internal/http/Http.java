package com.ibm.team.jfs.internal.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.jfs.app.http.util.DateFormatterUtil;

/**
 * Helpers of the storage, query and resource services for HTTP requests and responses: the
 * path of a request below its service, the paging and list parameters, the headers of a
 * resource's response, and error responses.
 */
public final class Http {

	/** The HTTP/1.1 methods. */
	public static enum Method {
		GET, HEAD, POST, PUT, DELETE, OPTIONS, TRACE
	}

	/**
	 * The outcome of checking a request's conditional headers: an HTTP status, 200 when the
	 * request may go on, and a message for any other.
	 */
	public static final class ValidationResponse {

		public final int statusCode;
		public final String message;

		public ValidationResponse(int statusCode, String message) {
			this.statusCode = statusCode;
			this.message = message;
		}

		/** The request may go on. */
		public static ValidationResponse Valid() {
			return new ValidationResponse(HttpServletResponse.SC_OK, ""); //$NON-NLS-1$
		}

		/** The client's copy is current: answer 304. */
		public static ValidationResponse NotModified() {
			return new ValidationResponse(HttpServletResponse.SC_NOT_MODIFIED, ""); //$NON-NLS-1$
		}

		/** The conditional headers are malformed or contradict each other: answer 400. */
		public static ValidationResponse BadRequest(String message) {
			return new ValidationResponse(HttpServletResponse.SC_BAD_REQUEST, message);
		}

		/** The request conflicts with the resource's current state: answer 409. */
		public static ValidationResponse Conflict(String message) {
			return new ValidationResponse(HttpServletResponse.SC_CONFLICT, message);
		}

		/** A precondition of the request does not hold for the resource: answer 412. */
		public static ValidationResponse PreconditionFailed(String message) {
			return new ValidationResponse(HttpServletResponse.SC_PRECONDITION_FAILED, message);
		}

		/** @return whether the request may go on */
		public boolean isValid() {
			return statusCode == HttpServletResponse.SC_OK;
		}
	}

	/** The header that names the context (project area) a resource belongs to. */
	private static final String HEADER_OWNING_CONTEXT = "X-Jazz-Owning-Context"; //$NON-NLS-1$
	/** The headers of a resource's creator, creation time and last modifier. */
	private static final String HEADER_CREATOR = "X-Jazz-Creator"; //$NON-NLS-1$
	private static final String HEADER_CREATED = "X-Jazz-Created"; //$NON-NLS-1$
	private static final String HEADER_CONTRIBUTOR = "X-Jazz-Contributor"; //$NON-NLS-1$

	/** The request parameter of a page's size, as the services' paging links write it. */
	private static final String PARAMETER_PAGE_SIZE = "size"; //$NON-NLS-1$
	private static final int DEFAULT_PAGE_SIZE = 100;

	/** The path under which the resource services answer, for paths given relative to it. */
	private static final String RESOURCES_PATH = "/jazz/resources/"; //$NON-NLS-1$
	/** The context root of the server, for base URLs given relative to it. */
	private static final String CONTEXT_ROOT = "/jazz/"; //$NON-NLS-1$

	private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$
	private static final String[] NO_STRINGS = new String[0];

	private Http() {
	}

	// --- the request

	/**
	 * @return the request's path below the service's segment <code>servicePrefix</code> (such as
	 *         "storage/"), as sent (not decoded); "" for the service itself
	 */
	public static String getRawURI(HttpServletRequest request, String servicePrefix) {
		return getRawURI(request, servicePrefix, request.getRequestURI());
	}

	/**
	 * @param path a path of this server, such as that of a URL given in a parameter
	 * @return the part of <code>path</code> below the service's segment <code>servicePrefix</code>
	 *         (such as "changes/"), not decoded; "" for the service itself; the path without the
	 *         request's context path when it does not name the service
	 */
	public static String getRawURI(HttpServletRequest request, String servicePrefix, String path) {
		if (path == null) {
			return ""; //$NON-NLS-1$
		}
		String rest = path;
		String contextPath = request.getContextPath();
		if (contextPath != null && contextPath.length() > 0 && rest.startsWith(contextPath)) {
			rest = rest.substring(contextPath.length());
		}
		if (rest.startsWith("/")) { //$NON-NLS-1$
			rest = rest.substring(1);
		}
		if (rest.startsWith(servicePrefix)) {
			return rest.substring(servicePrefix.length());
		}
		int segment = rest.indexOf('/' + servicePrefix);
		if (segment != -1) {
			return rest.substring(segment + 1 + servicePrefix.length());
		}
		String serviceName = servicePrefix.endsWith("/") ? servicePrefix.substring(0, servicePrefix.length() - 1) : servicePrefix; //$NON-NLS-1$
		if (rest.equals(serviceName) || rest.endsWith('/' + serviceName)) {
			return ""; //$NON-NLS-1$
		}
		return rest;
	}

	/** @return the request's character encoding, UTF-8 when it names none */
	public static String getCharacterEncoding(HttpServletRequest request) {
		String encoding = request.getCharacterEncoding();
		return encoding == null || encoding.length() == 0 ? UTF_8 : encoding;
	}

	/**
	 * Decodes the %XX escapes of a URI (a "+" stays as it is) in the request's character
	 * encoding (see {@link #getCharacterEncoding(HttpServletRequest)}).
	 *
	 * @throws IllegalArgumentException if an escape is not two hexadecimal digits
	 */
	public static String decodeURI(String uri, HttpServletRequest request) {
		if (uri == null || uri.indexOf('%') == -1) {
			return uri;
		}
		Charset charset = Charset.forName(getCharacterEncoding(request));
		StringBuilder decoded = new StringBuilder(uri.length());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int i = 0;
		while (i < uri.length()) {
			char c = uri.charAt(i);
			if (c != '%') {
				decoded.append(c);
				i++;
				continue;
			}
			bytes.reset();
			while (i < uri.length() && uri.charAt(i) == '%') {
				if (i + 2 >= uri.length()) {
					throw new IllegalArgumentException(uri);
				}
				int high = Character.digit(uri.charAt(i + 1), 16);
				int low = Character.digit(uri.charAt(i + 2), 16);
				if (high == -1 || low == -1) {
					throw new IllegalArgumentException(uri);
				}
				bytes.write(high * 16 + low);
				i += 3;
			}
			decoded.append(new String(bytes.toByteArray(), charset));
		}
		return decoded.toString();
	}

	/** @return the value of the request's header that names a resource's context, or null */
	public static String getContextHeader(HttpServletRequest request) {
		return request.getHeader(HEADER_OWNING_CONTEXT);
	}

	/**
	 * @return the values of all the request's headers of that name, each comma-separated list
	 *         split (see {@link #parseArgumentList(String)}); <code>defaultValues</code> when it
	 *         has none
	 */
	public static String[] getHeaders(String name, HttpServletRequest request, String[] defaultValues) {
		List<String> values = new ArrayList<String>();
		Enumeration<String> headers = request.getHeaders(name);
		while (headers != null && headers.hasMoreElements()) {
			String header = headers.nextElement();
			if (header != null) {
				for (String value : parseArgumentList(header)) {
					values.add(value);
				}
			}
		}
		return values.isEmpty() ? defaultValues : values.toArray(new String[values.size()]);
	}

	/**
	 * @return the entries of a comma-separated list, trimmed, empty ones left out
	 */
	public static String[] parseArgumentList(String arguments) {
		if (arguments == null) {
			return NO_STRINGS;
		}
		List<String> entries = new ArrayList<String>();
		for (String entry : arguments.split(",")) { //$NON-NLS-1$
			String trimmed = entry.trim();
			if (trimmed.length() > 0) {
				entries.add(trimmed);
			}
		}
		return entries.toArray(new String[entries.size()]);
	}

	/**
	 * @return the entries of the request parameter's comma-separated list (see
	 *         {@link #parseArgumentList(String)}); none when the parameter is missing
	 */
	public static String[] getParameterArguments(String parameterName, HttpServletRequest request) {
		return parseArgumentList(request.getParameter(parameterName));
	}

	/**
	 * Parses a query string, its names and values decoded as UTF-8.
	 *
	 * @see #parseQueryString(String, String)
	 */
	public static HashMap<String, String[]> parseQueryString(String queryString) {
		return parseQueryString(queryString, UTF_8);
	}

	/**
	 * Parses a query string ("a=1&b=2&a=3") into each name's values in their order; a name
	 * without "=" has the value "".
	 *
	 * @param encoding the character encoding of the escapes, UTF-8 when null
	 * @throws IllegalArgumentException if the encoding is not supported or an escape is broken
	 */
	public static HashMap<String, String[]> parseQueryString(String queryString, String encoding) {
		HashMap<String, String[]> parameters = new HashMap<String, String[]>();
		if (queryString == null) {
			return parameters;
		}
		String charset = encoding == null ? UTF_8 : encoding;
		for (String pair : queryString.split("&")) { //$NON-NLS-1$
			if (pair.length() == 0) {
				continue;
			}
			int equals = pair.indexOf('=');
			String name = decodeQueryPart(equals == -1 ? pair : pair.substring(0, equals), charset);
			String value = equals == -1 ? "" : decodeQueryPart(pair.substring(equals + 1), charset); //$NON-NLS-1$
			String[] values = parameters.get(name);
			if (values == null) {
				parameters.put(name, new String[] { value });
			} else {
				String[] more = new String[values.length + 1];
				System.arraycopy(values, 0, more, 0, values.length);
				more[values.length] = value;
				parameters.put(name, more);
			}
		}
		return parameters;
	}

	private static String decodeQueryPart(String part, String charset) {
		try {
			return URLDecoder.decode(part, charset);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** @return the page size the request asks for, 100 when it names none */
	public static int getPageSize(HttpServletRequest request) {
		return getPageSize(request, DEFAULT_PAGE_SIZE);
	}

	/** @return the page size the request asks for, <code>defaultSize</code> when it names none */
	public static int getPageSize(HttpServletRequest request, int defaultSize) {
		return getPageSize(request, defaultSize, Integer.MAX_VALUE);
	}

	/**
	 * @return the page size the request asks for ("size" parameter), at most
	 *         <code>maximumSize</code>; <code>defaultSize</code> when it names none
	 * @throws NumberFormatException if the parameter is not a whole number
	 */
	public static int getPageSize(HttpServletRequest request, int defaultSize, int maximumSize) {
		String size = request.getParameter(PARAMETER_PAGE_SIZE);
		if (size == null || size.trim().length() == 0) {
			return defaultSize;
		}
		return Math.min(Integer.parseInt(size.trim()), maximumSize);
	}

	/**
	 * @return whether the name can stand as one segment of a resource's path: not empty, not
	 *         "." or "..", and made only of letters, digits, "-", ".", "_" and "~" (the characters
	 *         a URI never escapes)
	 */
	public static boolean isValidSlug(String name) {
		if (name == null || name.length() == 0 || ".".equals(name) || "..".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean unreserved = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '.' || c == '_' || c == '~';
			if (!unreserved) {
				return false;
			}
		}
		return true;
	}

	// --- URIs of this server

	/**
	 * @param repositoryURL the public URL of a server (its repository)
	 * @return whether <code>url</code> is a full URL under that server
	 */
	public static boolean isCompleteRepoURL(String repositoryURL, String url) {
		if (repositoryURL == null || url == null) {
			return false;
		}
		return url.startsWith(withSlash(repositoryURL)) || url.equals(withoutSlash(repositoryURL));
	}

	/**
	 * @return <code>url</code> relative to the server's public URL <code>repositoryURL</code> (no
	 *         leading slash), or <code>url</code> as it is when it is not under that server
	 */
	public static String getLocalURI(String repositoryURL, String url) {
		if (!isCompleteRepoURL(repositoryURL, url)) {
			return url;
		}
		String base = withSlash(repositoryURL);
		return url.length() <= base.length() ? "" : url.substring(base.length()); //$NON-NLS-1$
	}

	private static String withSlash(String url) {
		return url.endsWith("/") ? url : url + '/'; //$NON-NLS-1$
	}

	private static String withoutSlash(String url) {
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url; //$NON-NLS-1$
	}

	/**
	 * @return the URI with the characters that a URI path may not hold escaped
	 */
	public static String encodeSafeUri(String uri) throws URISyntaxException {
		return new URI(null, null, uri, null).toString();
	}

	/**
	 * @return the names this host goes by: "localhost", the loopback address, and its host name
	 *         (short and full) and address
	 */
	public static List<String> getSystemLocalNames() {
		List<String> names = new ArrayList<String>();
		names.add("localhost"); //$NON-NLS-1$
		addName(names, InetAddress.getLoopbackAddress().getHostAddress());
		try {
			InetAddress local = InetAddress.getLocalHost();
			String hostName = local.getHostName();
			int dot = hostName.indexOf('.');
			if (dot > 0) {
				addName(names, hostName.substring(0, dot));
			}
			addName(names, hostName);
			addName(names, local.getCanonicalHostName());
			addName(names, local.getHostAddress());
		} catch (UnknownHostException e) {
			// the host's own names cannot be found: the loopback names stand alone
		}
		return names;
	}

	private static void addName(List<String> names, String name) {
		if (name != null && !names.contains(name)) {
			names.add(name);
		}
	}

	/**
	 * @param baseUrl an absolute URL, or a path relative to the server's context root
	 * @return the URL, a relative path taken on this host under the context root
	 */
	public static URL makeBaseURL(String baseUrl) throws MalformedURLException {
		try {
			return new URL(baseUrl);
		} catch (MalformedURLException e) {
			return new URL("http", "localhost", CONTEXT_ROOT + baseUrl); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Resolves <code>candidate</code> against <code>baseUrl</code>; a URL of this host (one of
	 * <code>localNames</code>) under the context root comes back as its path (with any fragment),
	 * any other as a full URL.
	 */
	public static String constructAbsoluteUrlPath(List<String> localNames, URL baseUrl, String candidate) throws MalformedURLException {
		URL resolved;
		try {
			resolved = new URL(candidate);
		} catch (MalformedURLException e) {
			resolved = new URL(baseUrl, candidate);
		}
		if (localNames.contains(resolved.getHost()) && resolved.getPath().startsWith(CONTEXT_ROOT)) {
			String fragment = resolved.getRef();
			return fragment == null ? resolved.getPath() : resolved.getPath() + '#' + fragment;
		}
		return resolved.toString();
	}

	// --- the response

	/** Sets the response's content type, its character set UTF-8. */
	public static void setContentTypeAndCharset(HttpServletResponse response, String contentType) {
		response.setContentType(contentType);
		response.setCharacterEncoding(UTF_8);
	}

	/** Sets Last-Modified to now. */
	public static void setLastModified(HttpServletResponse response) {
		setLastModified(response, new Date());
	}

	public static void setLastModified(HttpServletResponse response, Date date) {
		response.setDateHeader("Last-Modified", date.getTime()); //$NON-NLS-1$
	}

	/**
	 * Sets Expires to a time from now.
	 *
	 * @param field the Calendar field of the time, such as Calendar.MONTH
	 * @param amount how many of it
	 */
	public static void setExpires(HttpServletResponse response, int field, int amount) {
		Calendar expires = Calendar.getInstance();
		expires.add(field, amount);
		response.setDateHeader("Expires", expires.getTimeInMillis()); //$NON-NLS-1$
	}

	/** Sets Expires a year from now. */
	public static void setLongExpires(HttpServletResponse response) {
		setExpires(response, Calendar.YEAR, 1);
	}

	public static void setContentLocation(HttpServletResponse response, String location) {
		response.setHeader("Content-Location", location); //$NON-NLS-1$
	}

	/**
	 * Sets Content-Location to the location: as it is when it is a URL or an absolute path, else
	 * taken under the resource services' path.
	 */
	public static void setAbsContentLocation(HttpServletResponse response, String location) {
		setContentLocation(response, absolute(location));
	}

	/** Sets Location, the characters a URI may not hold escaped. */
	public static void setLocation(HttpServletResponse response, String location) {
		response.setHeader("Location", uriSafe(location)); //$NON-NLS-1$
	}

	/**
	 * Sets Location (see {@link #setLocation(HttpServletResponse, String)}): as it is when it is
	 * a URL or an absolute path, else taken under the resource services' path.
	 */
	public static void setAbsLocation(HttpServletResponse response, String location) {
		setLocation(response, absolute(location));
	}

	private static String absolute(String location) {
		if (location == null || location.startsWith("/") || location.indexOf("://") != -1) { //$NON-NLS-1$ //$NON-NLS-2$
			return location;
		}
		return RESOURCES_PATH + location;
	}

	private static String uriSafe(String location) {
		if (location == null) {
			return null;
		}
		StringBuilder safe = new StringBuilder(location.length());
		int i = 0;
		while (i < location.length()) {
			int c = location.codePointAt(i);
			i += Character.charCount(c);
			if (c > ' ' && c < 127 && "\"<>\\^`{|}".indexOf(c) == -1) { //$NON-NLS-1$
				safe.append((char) c);
				continue;
			}
			for (byte b : new String(Character.toChars(c)).getBytes(Charset.forName(UTF_8))) {
				safe.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16)))
						.append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
			}
		}
		return safe.toString();
	}

	/** Names the user who created the resource (their URI). */
	public static void setCreatedBy(HttpServletResponse response, String userURI) {
		response.setHeader(HEADER_CREATOR, userURI);
	}

	/** Gives the resource's creation time, in the form the services read back (RFC 822). */
	public static void setCreated(HttpServletResponse response, Date created) {
		response.setHeader(HEADER_CREATED, DateFormatterUtil.formatTimeRFC822(created));
	}

	/** Names the user who last modified the resource (their URI). */
	public static void setLastModifiedUser(HttpServletResponse response, String userURI) {
		response.setHeader(HEADER_CONTRIBUTOR, userURI);
	}

	/**
	 * Answers with the status and a small HTML page that shows the message.
	 */
	public static void setError(HttpServletResponse response, int statusCode, String message) throws IOException {
		writeError(response, statusCode, null, message);
	}

	/**
	 * Answers with the status and a small HTML page that shows the service's error code and the
	 * message.
	 */
	public static void setError(HttpServletResponse response, int statusCode, String errorCode, String message) throws IOException {
		writeError(response, statusCode, errorCode, message);
	}

	private static void writeError(HttpServletResponse response, int statusCode, String errorCode, String message) throws IOException {
		String title = errorCode == null ? String.valueOf(statusCode) : statusCode + " " + escape(errorCode); //$NON-NLS-1$
		StringBuilder page = new StringBuilder();
		page.append("<html><head><title>").append(title).append("</title></head><body>"); //$NON-NLS-1$ //$NON-NLS-2$
		page.append("<h1>HTTP ").append(title).append("</h1>"); //$NON-NLS-1$ //$NON-NLS-2$
		page.append("<p>").append(escape(message)).append("</p></body></html>\n"); //$NON-NLS-1$ //$NON-NLS-2$
		response.setStatus(statusCode);
		setContentTypeAndCharset(response, "text/html"); //$NON-NLS-1$
		response.getOutputStream().write(page.toString().getBytes(UTF_8));
		response.getOutputStream().flush();
	}

	private static String escape(String text) {
		if (text == null) {
			return ""; //$NON-NLS-1$
		}
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '<') {
				escaped.append("&lt;"); //$NON-NLS-1$
			} else if (c == '>') {
				escaped.append("&gt;"); //$NON-NLS-1$
			} else if (c == '&') {
				escaped.append("&amp;"); //$NON-NLS-1$
			} else if (c == '"') {
				escaped.append("&quot;"); //$NON-NLS-1$
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * Answers 405, with the methods allowed in the Allow header.
	 */
	public static void sendMethodNotAllowed(HttpServletResponse response, Method[] allowedMethods) throws IOException {
		StringBuilder allow = new StringBuilder();
		for (Method method : allowedMethods) {
			if (allow.length() > 0) {
				allow.append(", "); //$NON-NLS-1$
			}
			allow.append(method.name());
		}
		response.setHeader("Allow", allow.toString()); //$NON-NLS-1$
		setError(response, HttpServletResponse.SC_METHOD_NOT_ALLOWED, "The method is not allowed here; allowed: " + allow); //$NON-NLS-1$
	}
}
