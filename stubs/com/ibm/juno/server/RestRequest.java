// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.utils.IOUtils;

/**
 * A request to a {@link RestServlet}: the servlet request with the path variables of the matched
 * method, the servlet's default headers, the parsed body and the servlet's messages.
 * <p>
 * Text resources and property values can hold variables: {@code $R{name}} (servletURI, requestURI,
 * requestParentURI, contextPath, servletPath, pathInfo, method, servletLabel, servletDescription),
 * {@code $L{key}} (a message), {@code $A{name}} (a request attribute), {@code $P{name}} (a request
 * parameter), {@code $S{name}} (a system property), {@code $E{name}} (an environment variable).
 */
public class RestRequest extends HttpServletRequestWrapper {

	private static final Pattern VAR = Pattern.compile("\\$([RLAPSE])\\{([^}]*)\\}");

	private final RestServlet servlet;
	private final Map<String,String> defaultHeaders = new TreeMap<String,String>(String.CASE_INSENSITIVE_ORDER);
	private final Map<String,String> parameters = new LinkedHashMap<String,String>();
	private Map<String,String> pathVars = Collections.emptyMap();
	private String pathRemainder;
	private RestServlet.JavaMethod javaMethod;
	private byte[] body;

	RestRequest(RestServlet servlet, HttpServletRequest req, Map<String,String> defaultHeaders) {
		super(req);
		this.servlet = servlet;
		this.defaultHeaders.putAll(defaultHeaders);
	}

	public RestServlet getServlet() {
		return servlet;
	}

	void setPathVars(Map<String,String> vars, String remainder) {
		this.pathVars = vars;
		this.pathRemainder = remainder;
	}

	void setJavaMethod(RestServlet.JavaMethod m) {
		this.javaMethod = m;
	}

	/** The path variables of the matched method, by name, in the order of the path. */
	public Map<String,String> getPathVars() {
		return pathVars;
	}

	/** The part of the path that the matched method's "/*" took, or null. */
	public String getPathRemainder() {
		return pathRemainder;
	}

	/** The HTTP method, or the "method" parameter where the property RestServlet.allowMethodParam lets it stand in. */
	@Override
	public String getMethod() {
		String m = super.getMethod();
		String p = super.getParameter("method");
		if (p == null)
			p = super.getParameter("Method");
		if (p == null)
			return m;
		Object allow = servlet.getProperties().get("RestServlet.allowMethodParam");
		if (allow == null)
			return m;
		String a = allow.toString().trim();
		if (a.equals("*") || a.equalsIgnoreCase("true"))
			return p.toUpperCase();
		for (String x : a.split(","))
			if (x.trim().equalsIgnoreCase(p))
				return p.toUpperCase();
		return m;
	}

	@Override
	public String getHeader(String name) {
		String h = super.getHeader(name);
		return h != null ? h : defaultHeaders.get(name);
	}

	@Override
	public String getContentType() {
		String c = super.getContentType();
		return c != null ? c : defaultHeaders.get("Content-Type");
	}

	@Override
	public String getParameter(String name) {
		return parameters.containsKey(name) ? parameters.get(name) : super.getParameter(name);
	}

	@Override
	public String[] getParameterValues(String name) {
		return parameters.containsKey(name) ? new String[] { parameters.get(name) } : super.getParameterValues(name);
	}

	/** Sets a parameter that {@link #getParameter(String)} then returns in place of the request's. */
	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	/** The URI of the servlet: scheme, host, port, context path and servlet path. */
	public String getServletURI() {
		StringBuilder sb = new StringBuilder().append(getScheme()).append("://").append(getServerName());
		int port = getServerPort();
		if (!(port == 80 && "http".equals(getScheme()) || port == 443 && "https".equals(getScheme()) || port <= 0))
			sb.append(':').append(port);
		return sb.append(getContextPath()).append(getServletPath() == null ? "" : getServletPath()).toString();
	}

	/** The request URI without its last path segment. */
	public String getRequestParentURI() {
		String u = getRequestURI();
		while (u.endsWith("/") && u.length() > 1)
			u = u.substring(0, u.length() - 1);
		int i = u.lastIndexOf('/');
		return i <= 0 ? "/" : u.substring(0, i);
	}

	public BeanContext getBeanContext() {
		return servlet.getBeanContext();
	}

	/** A message of the servlet's bundles in the request's locale, a MessageFormat pattern filled with the arguments. */
	public String getMessage(String key, Object... args) {
		return servlet.getMessage(getLocale(), key, args);
	}

	/** The parser for the request's content type; a 415 error if the servlet has none for it. */
	public Parser<?> getReaderParser() {
		Parser<?> p = servlet.getParser(javaMethod, getContentType());
		if (p == null)
			throw new RestException(415, "Unsupported media type ''{0}''", getContentType());
		return p;
	}

	private byte[] body() throws IOException {
		if (body == null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			InputStream in = super.getInputStream();
			IOUtils.pipe(in, out);
			body = out.toByteArray();
		}
		return body;
	}

	public <T> T getInput(Class<T> type) throws IOException, ParseException {
		return getInput(getBeanContext().getClassMeta(type));
	}

	/**
	 * The body as the given type: bytes, a stream or a reader as they are, anything else through the
	 * parser for the content type (a string as it is if the servlet has no such parser).
	 */
	@SuppressWarnings("unchecked")
	public <T> T getInput(ClassMeta<T> type) throws IOException, ParseException {
		Class<T> c = type.getInnerClass();
		if (c == byte[].class)
			return (T)body();
		if (c == InputStream.class)
			return (T)new java.io.ByteArrayInputStream(body());
		if (c == Reader.class)
			return (T)new InputStreamReader(new java.io.ByteArrayInputStream(body()), charset());
		Parser<?> p = servlet.getParser(javaMethod, getContentType());
		String text = new String(body(), charset());
		if (p == null) {
			if (c == String.class || c == Object.class)
				return (T)text;
			throw new RestException(415, "Unsupported media type ''{0}''", getContentType());
		}
		if (text.trim().isEmpty() && c == String.class)
			return (T)text;
		try {
			return p.parse(new java.io.StringReader(text), -1, type);
		} catch (ParseException e) {
			throw new RestException(400, e);
		}
	}

	private java.nio.charset.Charset charset() {
		String e = getCharacterEncoding();
		try {
			return e == null ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(e);
		} catch (IllegalArgumentException x) {
			return StandardCharsets.UTF_8;
		}
	}

	/** A text resource next to the servlet's class (or a superclass), its media type from its name. */
	public ReaderResource getReaderResource(String name, boolean resolveVars) throws IOException {
		return getReaderResource(name, resolveVars, mediaType(name));
	}

	/** A text resource next to the servlet's class (or a superclass), with variables resolved if asked. */
	public ReaderResource getReaderResource(String name, boolean resolveVars, String mediaType) throws IOException {
		InputStream in = null;
		for (Class<?> c = servlet.getClass(); c != null && in == null; c = c.getSuperclass())
			in = c.getResourceAsStream(name);
		if (in == null)
			throw new RestException(404, "Resource ''{0}'' not found", name);
		String s;
		try {
			s = IOUtils.read(in, StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
		return getReaderResourceFromString(s, resolveVars, mediaType);
	}

	/** Text as a resource, with variables resolved if asked. */
	public ReaderResource getReaderResourceFromString(String contents, boolean resolveVars, String mediaType) {
		return new ReaderResource(resolveVars ? resolveVars(contents) : contents, mediaType);
	}

	private static String mediaType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".html") || n.endsWith(".htm"))
			return "text/html";
		if (n.endsWith(".css"))
			return "text/css";
		if (n.endsWith(".js"))
			return "text/javascript";
		if (n.endsWith(".xml") || n.endsWith(".xsl") || n.endsWith(".xsd"))
			return "application/xml";
		if (n.endsWith(".json"))
			return "application/json";
		return "text/plain";
	}

	/** The text with its variables replaced; an unknown variable is left as it is. */
	public String resolveVars(String s) {
		if (s == null || s.indexOf('$') < 0)
			return s;
		Matcher m = VAR.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = var(m.group(1).charAt(0), m.group(2));
			m.appendReplacement(sb, Matcher.quoteReplacement(v == null ? m.group() : v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** A copy of the map with the variables of its string values replaced. */
	public ObjectMap resolveVars(ObjectMap m) {
		ObjectMap r = new ObjectMap();
		for (Map.Entry<String,Object> e : m.entrySet())
			r.put(e.getKey(), e.getValue() instanceof String ? resolveVars((String)e.getValue()) : e.getValue());
		return r;
	}

	private String var(char kind, String name) {
		switch (kind) {
			case 'R':
				switch (name) {
					case "servletURI": return getServletURI();
					case "requestURI": return getRequestURI();
					case "requestParentURI": return getRequestParentURI();
					case "contextPath": return getContextPath();
					case "servletPath": return getServletPath();
					case "pathInfo": return getPathInfo();
					case "method": return getMethod();
					case "servletLabel": return servlet.getLabel(getLocale());
					case "servletDescription": return servlet.getDescription(getLocale());
					default: return null;
				}
			case 'L':
				return getMessage(name);
			case 'A': {
				Object o = getAttribute(name);
				return o == null ? null : o.toString();
			}
			case 'P':
				return getParameter(name);
			case 'S':
				return System.getProperty(name);
			case 'E':
				return System.getenv(name);
			default:
				return null;
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder().append(getMethod()).append(' ').append(getRequestURI());
		if (getQueryString() != null)
			sb.append('?').append(getQueryString());
		return sb.toString();
	}
}
