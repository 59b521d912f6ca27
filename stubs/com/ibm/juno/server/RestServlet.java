// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.encoders.GzipEncoder;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.serializer.OutputStreamSerializer;
import com.ibm.juno.core.serializer.Serializer;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.SerializerGroup;
import com.ibm.juno.core.utils.IOUtils;
import com.ibm.juno.server.annotation.Attr;
import com.ibm.juno.server.annotation.Content;
import com.ibm.juno.server.annotation.HasParam;
import com.ibm.juno.server.annotation.Header;
import com.ibm.juno.server.annotation.Inherit;
import com.ibm.juno.server.annotation.Messages;
import com.ibm.juno.server.annotation.Param;
import com.ibm.juno.server.annotation.PathRemainder;
import com.ibm.juno.server.annotation.Property;
import com.ibm.juno.server.annotation.QParam;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.RestConverter;

/**
 * A servlet whose Java methods marked {@link RestMethod} answer HTTP requests. The settings of the
 * {@link RestResource} annotations on the class and its superclasses (the nearest first) say which
 * serialisers and parsers it uses, its filters, properties, guards, converters, messages, default
 * headers and child resources.
 * <p>
 * A request is matched to a method by HTTP method (or the "method" parameter where the property
 * {@code RestServlet.allowMethodParam} allows it) and by path pattern ("{name}" for a path variable,
 * a trailing "/*" for the rest of the path), the pattern with most fixed segments first. The method's
 * arguments come from its parameter annotations; a parameter without one takes the next path variable.
 * Its result is written by the serialiser that the Accept header asks for, after the converters.
 */
public abstract class RestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;

	private volatile boolean initialized;
	private transient List<JavaMethod> methods;
	private transient ObjectMap properties;
	private transient List<RestResource> resources;
	private transient SerializerGroup serializers;
	private transient List<Parser<?>> parsers;
	private transient BeanContext beanContext;
	private transient List<RestGuard> guards;
	private transient List<Class<?>> converters;
	private transient Map<String,String> defaultRequestHeaders, defaultResponseHeaders;
	private transient Map<String,RestServlet> children;
	private transient Map<Locale,SafeResourceBundle> messages;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		initialize();
	}

	private void initialize() throws ServletException {
		if (initialized)
			return;
		synchronized (this) {
			if (initialized)
				return;
			try {
				resources = new ArrayList<RestResource>();
				for (Class<?> c = getClass(); c != null && c != RestServlet.class; c = c.getSuperclass()) {
					RestResource r = c.getAnnotation(RestResource.class);
					if (r != null)
						resources.add(r);
				}
				messages = new ConcurrentHashMap<Locale,SafeResourceBundle>();

				// Properties and filters: the farthest class first, so the nearest wins.
				properties = new ObjectMap();
				List<Class<?>> filters = new ArrayList<Class<?>>();
				for (int i = resources.size() - 1; i >= 0; i--) {
					for (Property p : resources.get(i).properties())
						properties.put(p.name(), p.value());
					filters.addAll(Arrays.asList(resources.get(i).filters()));
				}
				beanContext = new BeanContext(BeanContext.DEFAULT);
				for (Map.Entry<String,Object> e : properties.entrySet())
					if (e.getKey().startsWith("BeanContext."))
						beanContext.setProperty(e.getKey(), e.getValue());
				beanContext.addFilters(filters.toArray(new Class<?>[filters.size()]));

				serializers = createSerializers();
				parsers = createParsers();

				guards = new ArrayList<RestGuard>();
				converters = new ArrayList<Class<?>>();
				defaultRequestHeaders = new LinkedHashMap<String,String>();
				defaultResponseHeaders = new LinkedHashMap<String,String>();
				for (int i = resources.size() - 1; i >= 0; i--) {
					RestResource r = resources.get(i);
					for (Class<? extends RestGuard> g : r.guards())
						guards.add(newInstance(g));
					converters.addAll(Arrays.asList(r.converters()));
					headers(r.defaultRequestHeaders(), defaultRequestHeaders);
					headers(r.defaultResponseHeaders(), defaultResponseHeaders);
				}

				methods = new ArrayList<JavaMethod>();
				for (Method m : allMethods(getClass())) {
					RestMethod rm = m.getAnnotation(RestMethod.class);
					if (rm != null)
						methods.add(new JavaMethod(m, rm));
				}
				// The most specific pattern first; a stable sort keeps the order of equal ones.
				methods.sort((a, b) -> Integer.compare(b.specificity, a.specificity));

				children = new LinkedHashMap<String,RestServlet>();
				for (RestResource r : resources)
					for (Class<?> c : r.children()) {
						RestServlet child = resolveChild(c);
						if (getServletConfig() != null && child.getServletConfig() == null)
							child.init(getServletConfig());
						String p = child.getPath();
						if (p == null)
							throw new ServletException("Child resource " + c.getName() + " has no path");
						children.put(p.startsWith("/") ? p.substring(1) : p, child);
					}
				initialized = true;
			} catch (ServletException e) {
				throw e;
			} catch (Exception e) {
				throw new ServletException(e);
			}
		}
	}

	private void ensureInitialized() {
		try {
			initialize();
		} catch (ServletException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
	}

	private static void headers(String[] in, Map<String,String> out) {
		for (String h : in) {
			int i = h.indexOf(':');
			if (i > 0)
				out.put(h.substring(0, i).trim(), h.substring(i + 1).trim());
		}
	}

	private static List<Method> allMethods(Class<?> c) {
		// Each method once, the nearest declaration of an overridden method winning.
		Map<String,Method> m = new LinkedHashMap<String,Method>();
		List<Class<?>> classes = new LinkedList<Class<?>>();
		for (Class<?> x = c; x != null && x != Object.class; x = x.getSuperclass())
			classes.add(0, x);
		for (Class<?> x : classes)
			for (Method mt : x.getDeclaredMethods()) {
				if (mt.isSynthetic() || mt.isBridge())
					continue;
				String key = mt.getName() + Arrays.toString(mt.getParameterTypes());
				m.remove(key);
				m.put(key, mt);
			}
		return new ArrayList<Method>(m.values());
	}

	static <T> T newInstance(Class<T> c) throws Exception {
		java.lang.reflect.Constructor<T> ct = c.getDeclaredConstructor();
		ct.setAccessible(true);
		return ct.newInstance();
	}

	/** The serialisers of the class's annotations, each with the servlet's filters and properties. */
	protected SerializerGroup createSerializers() throws Exception {
		List<Class<?>> l = new ArrayList<Class<?>>();
		for (RestResource r : resources)
			for (Class<?> c : r.serializers())
				if (!l.contains(c))
					l.add(c);
		if (l.isEmpty())
			l.add(JsonSerializer.class);
		return serializerGroup(l, new Class<?>[0]);
	}

	private SerializerGroup serializerGroup(List<Class<?>> classes, Class<?>[] extraFilters) throws Exception {
		SerializerGroup g = new SerializerGroup();
		for (int i = classes.size() - 1; i >= 0; i--) {
			Serializer<?> s = (Serializer<?>)newInstance(classes.get(i));
			configure(s, extraFilters);
			g.append(s);
		}
		return g;
	}

	private void configure(Serializer<?> s, Class<?>[] extraFilters) {
		for (Map.Entry<String,Object> e : properties.entrySet())
			s.setProperty(e.getKey(), e.getValue());
		List<Class<?>> f = new ArrayList<Class<?>>();
		for (int i = resources.size() - 1; i >= 0; i--)
			f.addAll(Arrays.asList(resources.get(i).filters()));
		f.addAll(Arrays.asList(extraFilters));
		s.addFilters(f.toArray(new Class<?>[f.size()]));
	}

	private void configure(Parser<?> p, Class<?>[] extraFilters) {
		for (Map.Entry<String,Object> e : properties.entrySet())
			p.setProperty(e.getKey(), e.getValue());
		List<Class<?>> f = new ArrayList<Class<?>>();
		for (int i = resources.size() - 1; i >= 0; i--)
			f.addAll(Arrays.asList(resources.get(i).filters()));
		f.addAll(Arrays.asList(extraFilters));
		p.addFilters(f.toArray(new Class<?>[f.size()]));
	}

	/** The parsers of the class's annotations, each with the servlet's filters and properties. */
	protected List<Parser<?>> createParsers() throws Exception {
		List<Class<?>> l = new ArrayList<Class<?>>();
		for (RestResource r : resources)
			for (Class<?> c : r.parsers())
				if (!l.contains(c))
					l.add(c);
		if (l.isEmpty())
			l.add(JsonParser.class);
		return parserList(l, new Class<?>[0]);
	}

	private List<Parser<?>> parserList(List<Class<?>> classes, Class<?>[] extraFilters) throws Exception {
		List<Parser<?>> ps = new ArrayList<Parser<?>>();
		for (Class<?> c : classes) {
			Parser<?> p = (Parser<?>)newInstance(c);
			configure(p, extraFilters);
			ps.add(p);
		}
		return ps;
	}

	/** The child resource for a class named in {@link RestResource#children()}: here a new instance of it. */
	protected RestServlet resolveChild(Class<?> c) throws ServletException {
		try {
			return (RestServlet)newInstance(c);
		} catch (Exception e) {
			throw new ServletException(e);
		}
	}

	//--------------------------------------------------------------------------------
	// What the servlet is
	//--------------------------------------------------------------------------------

	/** The path of the nearest {@link RestResource} annotation that gives one, or null. */
	public String getPath() {
		for (Class<?> c = getClass(); c != null && c != RestServlet.class; c = c.getSuperclass()) {
			RestResource r = c.getAnnotation(RestResource.class);
			if (r != null && !r.path().isEmpty())
				return r.path();
		}
		return null;
	}

	/** The label of the annotations, else the message "label", else the class's simple name. */
	public String getLabel(Locale locale) {
		ensureInitialized();
		for (RestResource r : resources)
			if (!r.label().isEmpty())
				return r.label();
		SafeResourceBundle b = getMessages(locale);
		return b.containsKey("label") ? b.getString("label") : getClass().getSimpleName();
	}

	/** The description of the annotations, else the message "description", else "". */
	public String getDescription(Locale locale) {
		ensureInitialized();
		for (RestResource r : resources)
			if (!r.description().isEmpty())
				return r.description();
		SafeResourceBundle b = getMessages(locale);
		return b.containsKey("description") ? b.getString("description") : "";
	}

	public BeanContext getBeanContext() {
		ensureInitialized();
		return beanContext;
	}

	public ObjectMap getProperties() {
		ensureInitialized();
		return properties;
	}

	public SerializerGroup getSerializers() {
		ensureInitialized();
		return serializers;
	}

	public List<Parser<?>> getParsers() {
		ensureInitialized();
		return parsers;
	}

	public Map<String,RestServlet> getChildResources() {
		ensureInitialized();
		return children;
	}

	/** The REST methods, the most specific path first. */
	public List<JavaMethod> getJavaMethods() {
		ensureInitialized();
		return methods;
	}

	/** The messages of the servlet's bundles for the locale. */
	public SafeResourceBundle getMessages(Locale locale) {
		ensureInitialized();
		if (locale == null)
			locale = Locale.getDefault();
		SafeResourceBundle b = messages.get(locale);
		if (b == null) {
			List<ResourceBundle> l = new ArrayList<ResourceBundle>();
			for (Class<?> c = getClass(); c != null && c != RestServlet.class; c = c.getSuperclass()) {
				RestResource r = c.getAnnotation(RestResource.class);
				if (r == null || r.messages().isEmpty())
					continue;
				String name = c.getPackage() == null ? r.messages() : c.getPackage().getName() + '.' + r.messages().replace('/', '.');
				try {
					l.add(ResourceBundle.getBundle(name, locale, c.getClassLoader()));
				} catch (MissingResourceException e) {
					// a class may name a bundle that it does not ship
				}
			}
			b = new SafeResourceBundle(l, locale);
			messages.put(locale, b);
		}
		return b;
	}

	/** A message of the servlet's bundles, a {@link MessageFormat} pattern filled with the arguments. */
	public String getMessage(Locale locale, String key, Object... args) {
		return getMessages(locale).getString(key, args);
	}

	//--------------------------------------------------------------------------------
	// Hooks
	//--------------------------------------------------------------------------------

	/** Called before each REST method is run. */
	protected void onPreCall(RestRequest req) {
	}

	/** Called after each REST method has run and its result has been written. */
	protected void onPostCall(RestRequest req, RestResponse res) {
	}

	/** Writes an error: its status, and its message as plain text. */
	protected void renderError(HttpServletRequest req, HttpServletResponse res, RestException e) throws IOException {
		if (res.isCommitted())
			return;
		res.reset();
		res.setStatus(e.getStatus());
		res.setContentType("text/plain");
		res.setCharacterEncoding("UTF-8");
		PrintWriter w = res.getWriter();
		w.append("HTTP ").append(String.valueOf(e.getStatus())).append(": ").append(e.getMessage() == null ? "" : e.getMessage());
		Object trace = getProperties().get("RestServlet.showStackTraces");
		if (trace != null && Boolean.valueOf(trace.toString()) && e.getCause() != null) {
			w.append("\n\n");
			e.getCause().printStackTrace(w);
		}
		w.flush();
	}

	//--------------------------------------------------------------------------------
	// Dispatch
	//--------------------------------------------------------------------------------

	@Override
	protected void service(HttpServletRequest r, HttpServletResponse s) throws ServletException, IOException {
		initialize();
		RestRequest req = null;
		RestResponse res = null;
		try {
			req = new RestRequest(this, r, defaultRequestHeaders);
			res = new RestResponse(s, req);
			for (Map.Entry<String,String> h : defaultResponseHeaders.entrySet())
				res.setHeader(h.getKey(), h.getValue());

			String path = req.getPathInfo() == null ? "" : req.getPathInfo();

			// A child resource takes the requests under its path.
			String trimmed = path.startsWith("/") ? path.substring(1) : path;
			for (Map.Entry<String,RestServlet> c : children.entrySet()) {
				String p = c.getKey();
				if (trimmed.equals(p) || trimmed.startsWith(p + "/")) {
					c.getValue().service(new ChildRequest(r, "/" + p, trimmed.substring(p.length())), s);
					return;
				}
			}

			String method = req.getMethod();
			JavaMethod best = null;
			boolean pathFound = false;
			String[] segments = segments(path);
			for (JavaMethod m : methods) {
				Map<String,String> vars = m.match(segments);
				if (vars == null)
					continue;
				pathFound = true;
				if (!m.httpMethod.equalsIgnoreCase(method) && !m.httpMethod.equals("*"))
					continue;
				best = m;
				req.setPathVars(vars, m.remainder(segments));
				break;
			}
			if (best == null)
				throw new RestException(pathFound ? 405 : 404, pathFound ? "Method ''{0}'' not allowed on ''{1}''" : "Nothing found at ''{1}''", method, path);
			best.invoke(this, req, res);
		} catch (RestException e) {
			renderError(req == null ? r : req, s, e);
		} catch (Throwable t) {
			renderError(req == null ? r : req, s, new RestException(500, t));
		}
	}

	static String[] segments(String path) {
		String p = path;
		while (p.startsWith("/"))
			p = p.substring(1);
		while (p.endsWith("/"))
			p = p.substring(0, p.length() - 1);
		if (p.isEmpty())
			return new String[0];
		String[] s = p.split("/", -1);
		return s;
	}

	/** A request as a child resource sees it: the parent's path is part of its servlet path. */
	private static final class ChildRequest extends javax.servlet.http.HttpServletRequestWrapper {
		private final String servletPath, pathInfo;

		ChildRequest(HttpServletRequest r, String childPath, String pathInfo) {
			super(r);
			this.servletPath = (r.getServletPath() == null ? "" : r.getServletPath()) + childPath;
			this.pathInfo = pathInfo.isEmpty() ? null : pathInfo;
		}

		@Override
		public String getServletPath() {
			return servletPath;
		}

		@Override
		public String getPathInfo() {
			return pathInfo;
		}
	}

	/** A REST method of the servlet, with what its annotations say. */
	public final class JavaMethod {
		final Method method;
		final RestMethod rm;
		final String httpMethod;
		final String[] pattern;
		final boolean wildcard;
		final int specificity;
		final ObjectMap methodProperties = new ObjectMap();
		final List<RestGuard> methodGuards = new ArrayList<RestGuard>();
		SerializerGroup methodSerializers;
		List<Parser<?>> methodParsers;

		JavaMethod(Method m, RestMethod rm) throws Exception {
			this.method = m;
			this.rm = rm;
			m.setAccessible(true);
			this.httpMethod = rm.name().toUpperCase(Locale.ENGLISH);
			String p = rm.path();
			this.wildcard = p.endsWith("/*") || p.equals("*");
			if (wildcard)
				p = p.substring(0, p.length() - 1);
			this.pattern = segments(p);
			int fixed = 0, vars = 0;
			for (String s : pattern)
				if (s.startsWith("{"))
					vars++;
				else
					fixed++;
			this.specificity = fixed * 1000 + vars * 10 + (wildcard ? 0 : 1);
			for (Property pr : rm.properties())
				methodProperties.put(pr.name(), pr.value());
			for (Class<? extends RestGuard> g : rm.guards())
				methodGuards.add(newInstance(g));
			if (rm.serializers().length > 0 || rm.filters().length > 0) {
				List<Class<?>> l = new ArrayList<Class<?>>(Arrays.asList(rm.serializers()));
				if (l.isEmpty() || Arrays.asList(rm.serializersInherit()).contains(Inherit.SERIALIZERS))
					for (Serializer<?> s : serializers.getSerializers())
						if (!l.contains(s.getClass()))
							l.add(s.getClass());
				methodSerializers = serializerGroup(l, rm.filters());
			}
			if (rm.parsers().length > 0 || rm.filters().length > 0) {
				List<Class<?>> l = new ArrayList<Class<?>>(Arrays.asList(rm.parsers()));
				if (l.isEmpty())
					for (Parser<?> ps : parsers)
						l.add(ps.getClass());
				methodParsers = parserList(l, rm.filters());
			}
		}

		public Method getMethod() {
			return method;
		}

		public String getHttpMethod() {
			return httpMethod;
		}

		public String getPath() {
			return rm.path();
		}

		public String getDescription() {
			return rm.description();
		}

		SerializerGroup serializers() {
			return methodSerializers != null ? methodSerializers : serializers;
		}

		List<Parser<?>> parsers() {
			return methodParsers != null ? methodParsers : parsers;
		}

		Map<String,String> match(String[] segs) {
			if (segs.length < pattern.length || segs.length > pattern.length && !wildcard)
				return null;
			Map<String,String> vars = new LinkedHashMap<String,String>();
			for (int i = 0; i < pattern.length; i++) {
				String p = pattern[i];
				String s = decode(segs[i]);
				if (p.startsWith("{") && p.endsWith("}")) {
					if (s.isEmpty())
						return null;
					vars.put(p.substring(1, p.length() - 1), s);
				} else if (!p.equals(s))
					return null;
			}
			return vars;
		}

		String remainder(String[] segs) {
			if (!wildcard || segs.length <= pattern.length)
				return null;
			StringBuilder sb = new StringBuilder();
			for (int i = pattern.length; i < segs.length; i++)
				sb.append(i > pattern.length ? "/" : "").append(decode(segs[i]));
			return sb.toString();
		}

		void invoke(RestServlet servlet, RestRequest req, RestResponse res) throws Throwable {
			req.setJavaMethod(this);
			ObjectMap props = new ObjectMap(properties);
			props.putAll(methodProperties);
			res.setProperties(props);
			for (RestGuard g : guards)
				if (!g.guard(req, res))
					return;
			for (RestGuard g : methodGuards)
				if (!g.guard(req, res))
					return;
			Object[] args = args(req, res);
			onPreCall(req);
			Object result;
			try {
				result = method.invoke(servlet, args);
			} catch (InvocationTargetException e) {
				throw e.getTargetException();
			}
			if (method.getReturnType() != void.class || result != null)
				output(req, res, result);
			onPostCall(req, res);
		}

		private Object[] args(RestRequest req, RestResponse res) throws Exception {
			Type[] types = method.getGenericParameterTypes();
			Class<?>[] classes = method.getParameterTypes();
			Annotation[][] anns = method.getParameterAnnotations();
			Object[] args = new Object[types.length];
			List<String> vars = new ArrayList<String>(req.getPathVars().values());
			int nextVar = 0;
			for (int i = 0; i < args.length; i++) {
				Class<?> c = classes[i];
				Annotation a = null;
				for (Annotation x : anns[i])
					if (x.annotationType().getPackage() == Attr.class.getPackage())
						a = x;
				if (a instanceof Attr) {
					String n = ((Attr)a).value();
					String v = n.isEmpty() ? (nextVar < vars.size() ? vars.get(nextVar++) : null) : req.getPathVars().get(n);
					args[i] = convertString(req, v, types[i]);
				} else if (a instanceof Param || a instanceof QParam) {
					String n = a instanceof Param ? ((Param)a).value() : ((QParam)a).value();
					if (c.isArray() && c.getComponentType() == String.class)
						args[i] = req.getParameterValues(n);
					else
						args[i] = convertString(req, req.getParameter(n), types[i]);
				} else if (a instanceof HasParam) {
					args[i] = req.getParameter(((HasParam)a).value()) != null;
				} else if (a instanceof Header) {
					args[i] = convertString(req, req.getHeader(((Header)a).value()), types[i]);
				} else if (a instanceof Content) {
					args[i] = req.getInput(req.getBeanContext().getClassMeta(types[i]));
				} else if (a instanceof PathRemainder) {
					args[i] = req.getPathRemainder();
				} else if (a instanceof Messages) {
					args[i] = getMessages(req.getLocale());
				} else if (c.isAssignableFrom(RestRequest.class)) {
					args[i] = req;
				} else if (c.isAssignableFrom(RestResponse.class)) {
					args[i] = res;
				} else if (c == Locale.class) {
					args[i] = req.getLocale();
				} else if (c == InputStream.class) {
					args[i] = req.getInputStream();
				} else if (c == Reader.class) {
					args[i] = req.getReader();
				} else if (c == OutputStream.class) {
					args[i] = res.getOutputStream();
				} else if (c == Writer.class || c == PrintWriter.class) {
					args[i] = res.getWriter();
				} else {
					args[i] = convertString(req, nextVar < vars.size() ? vars.get(nextVar++) : null, types[i]);
				}
			}
			return args;
		}

		private Object convertString(RestRequest req, String v, Type t) throws ParseException {
			BeanContext bc = req.getBeanContext();
			Class<?> c = bc.getClassMeta(t).getInnerClass();
			if (v == null || c == String.class || c == Object.class)
				return v == null ? bc.convertToType(null, bc.getClassMeta(t)) : v;
			try {
				return bc.convertToType(v, bc.getClassMeta(t));
			} catch (IllegalArgumentException e) {
				// A value in JSON form (a list, say) is parsed first.
				try {
					return bc.convertToType(JsonParser.DEFAULT.parse(v, Object.class), bc.getClassMeta(t));
				} catch (Exception e2) {
					throw new RestException(400, "Invalid value ''{0}'': {1}", v, e.getMessage());
				}
			}
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		private void output(RestRequest req, RestResponse res, Object o) throws Exception {
			if (o instanceof Redirect) {
				res.sendRedirect(((Redirect)o).toUrl(req.getServletURI()));
				return;
			}
			if (o instanceof ReaderResource) {
				ReaderResource r = (ReaderResource)o;
				if (r.getMediaType() != null)
					res.setContentType(r.getMediaType());
				res.setCharacterEncoding("UTF-8");
				res.getWriter().write(r.toString());
				res.getWriter().flush();
				return;
			}
			if (o instanceof StreamResource) {
				StreamResource r = (StreamResource)o;
				if (r.getMediaType() != null)
					res.setContentType(r.getMediaType());
				res.getOutputStream().write(r.getContents());
				res.getOutputStream().flush();
				return;
			}
			if (o instanceof InputStream) {
				try (InputStream in = (InputStream)o) {
					IOUtils.pipe(in, res.getOutputStream());
				}
				return;
			}
			if (o instanceof Reader) {
				try (Reader in = (Reader)o) {
					res.setCharacterEncoding("UTF-8");
					res.getWriter().write(IOUtils.read(in));
					res.getWriter().flush();
				}
				return;
			}
			List<Class<?>> cs = new ArrayList<Class<?>>(converters);
			cs.addAll(Arrays.asList(rm.converters()));
			for (Class<?> c : cs)
				o = ((RestConverter)newInstance(c)).convert(req, o);
			Serializer s = serializers().getSerializer(req.getHeader("Accept"));
			if (s == null)
				throw new RestException(406, "Unsupported media type in Accept header ''{0}''", req.getHeader("Accept"));
			ObjectMap props = req.resolveVars(res.getProperties());
			if (!props.containsKey(Serializer.relativeUriBase))
				props.put(Serializer.relativeUriBase, req.getContextPath() + "/");
			SerializerContext ctx = s.createContext(props, method);
			res.setContentType(s.getResponseContentType());
			for (Map.Entry<String,Object> h : s.getResponseHeaders(props).entrySet())
				res.setHeader(h.getKey(), String.valueOf(h.getValue()));
			GzipEncoder enc = encoder(req);
			if (enc != null) {
				// The body goes out in the coding that the client accepts and the resource offers.
				res.setHeader("Content-Encoding", enc.getCodings()[0]);
				if (!(s instanceof OutputStreamSerializer))
					res.setCharacterEncoding("UTF-8");
				OutputStream os = enc.getOutputStream(res.getOutputStream());
				if (s instanceof OutputStreamSerializer)
					s.serialize(o, os, ctx);
				else {
					Writer w = new java.io.OutputStreamWriter(os, StandardCharsets.UTF_8);
					s.serialize(o, w, ctx);
					w.flush();
				}
				os.close();
			} else if (s instanceof OutputStreamSerializer) {
				s.serialize(o, res.getOutputStream(), ctx);
				res.getOutputStream().flush();
			} else {
				res.setCharacterEncoding("UTF-8");
				s.serialize(o, res.getWriter(), ctx);
				res.getWriter().flush();
			}
		}
	}

	/** The encoder of the resource's annotations whose coding the request accepts, or null. */
	private GzipEncoder encoder(RestRequest req) throws Exception {
		String ae = req.getHeader("Accept-Encoding");
		if (ae == null)
			return null;
		for (RestResource r : resources)
			for (Class<?> c : r.encoders()) {
				// Only classes that extend GzipEncoder are taken from encoders() in this stub, and
				// a new instance is made for each request; the Juno library matches the
				// Accept-Encoding header against an encoder group that can hold any Encoder
				// subclass.
				if (!GzipEncoder.class.isAssignableFrom(c))
					continue;
				GzipEncoder e = (GzipEncoder)newInstance(c);
				for (String a : ae.split(","))
					for (String coding : e.getCodings())
						if (a.split(";")[0].trim().equalsIgnoreCase(coding) && !a.replace(" ", "").matches(".*;q=0(\\.0*)?$"))
							return e;
			}
		return null;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8.name());
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The parser for a content type among those of the method being run (else the servlet's), or null. */
	Parser<?> getParser(JavaMethod m, String contentType) {
		List<Parser<?>> l = m != null ? m.parsers() : parsers;
		String ct = contentType == null ? null : contentType.split(";")[0].trim().toLowerCase(Locale.ENGLISH);
		if (ct == null || ct.isEmpty())
			return l.isEmpty() ? null : l.get(0);
		for (Parser<?> p : l)
			for (String mt : p.getMediaTypes())
				if (mt.equalsIgnoreCase(ct))
					return p;
		return null;
	}

}
