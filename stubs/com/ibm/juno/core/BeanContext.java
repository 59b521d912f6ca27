// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import com.ibm.juno.core.annotation.Bean;
import com.ibm.juno.core.annotation.BeanConstructor;
import com.ibm.juno.core.annotation.BeanIgnore;
import com.ibm.juno.core.annotation.BeanProperty;
import com.ibm.juno.core.filter.BeanFilter;
import com.ibm.juno.core.filter.PojoFilter;

/**
 * Turns Java objects into trees of maps, lists and simple values for the serialisers, and turns such
 * trees (or strings) back into objects of a wanted type for the parsers. POJO filters and bean filters
 * added to the context change how their classes are handled.
 */
public class BeanContext {

	public static final BeanContext DEFAULT = new BeanContext();

	private final List<PojoFilter<?,?>> pojoFilters = new ArrayList<PojoFilter<?,?>>();
	private final List<BeanFilter<?>> beanFilters = new ArrayList<BeanFilter<?>>();
	private final Map<String,Object> properties = new HashMap<String,Object>();
	private final Map<Class<?>,Map<String,Property>> beanProperties = new ConcurrentHashMap<Class<?>,Map<String,Property>>();

	public BeanContext() {
	}

	/** A copy of the given context, which can then take filters and properties of its own. */
	public BeanContext(BeanContext copyFrom) {
		pojoFilters.addAll(copyFrom.pojoFilters);
		beanFilters.addAll(copyFrom.beanFilters);
		properties.putAll(copyFrom.properties);
	}

	/** Adds POJO filters and bean filters, given as classes with no-argument constructors. */
	public BeanContext addFilters(Class<?>... classes) {
		for (Class<?> c : classes) {
			try {
				Constructor<?> ct = c.getDeclaredConstructor();
				ct.setAccessible(true);
				Object f = ct.newInstance();
				if (f instanceof PojoFilter) {
					((PojoFilter<?,?>)f).setBeanContext(this);
					pojoFilters.add(0, (PojoFilter<?,?>)f);
				} else if (f instanceof BeanFilter) {
					beanFilters.add(0, (BeanFilter<?>)f);
				} else
					throw new IllegalArgumentException("Not a filter: " + c.getName());
			} catch (IllegalArgumentException e) {
				throw e;
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot create filter " + c.getName(), e);
			}
		}
		beanProperties.clear();
		return this;
	}

	public BeanContext setProperty(String name, Object value) {
		properties.put(name, value);
		return this;
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	private boolean ignoreUnknownBeanProperties() {
		Object o = properties.get("BeanContext.ignoreUnknownBeanProperties");
		return o != null && Boolean.valueOf(o.toString());
	}

	//--------------------------------------------------------------------------------
	// Class metadata
	//--------------------------------------------------------------------------------

	public <T> ClassMeta<T> getClassMeta(Class<T> c) {
		return new ClassMeta<T>(c, this);
	}

	public ClassMeta<?> getClassMeta(Type t) {
		return new ClassMeta<Object>(t, this);
	}

	/** The class meta of a class given by name, as Java source or {@link Class#getName()} writes it. */
	public ClassMeta<?> getClassMetaFromString(String name) {
		return getClassMeta(classForName(name));
	}

	private static Class<?> classForName(String name) {
		String n = name.trim();
		if (n.endsWith("[]"))
			return Array.newInstance(classForName(n.substring(0, n.length() - 2)), 0).getClass();
		switch (n) {
			case "boolean": return boolean.class;
			case "byte": return byte.class;
			case "char": return char.class;
			case "short": return short.class;
			case "int": return int.class;
			case "long": return long.class;
			case "float": return float.class;
			case "double": return double.class;
			case "void": return void.class;
		}
		try {
			return Class.forName(n, false, Thread.currentThread().getContextClassLoader() != null ? Thread.currentThread().getContextClassLoader() : BeanContext.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			try {
				return Class.forName(n);
			} catch (ClassNotFoundException e2) {
				throw new IllegalArgumentException("Class not found: " + name, e2);
			}
		}
	}

	//--------------------------------------------------------------------------------
	// Beans
	//--------------------------------------------------------------------------------

	/** A bean property: read through a getter or public field, written through a setter or field. */
	static final class Property {
		final String name;
		Method getter, setter;
		Field field;
		Type type;
		PojoFilter<Object,Object> filter;
		Class<?> declaredType;

		Property(String name) {
			this.name = name;
		}

		Object get(Object bean) {
			try {
				if (getter != null)
					return getter.invoke(bean);
				if (field != null)
					return field.get(bean);
				return null;
			} catch (Exception e) {
				throw new IllegalStateException("Cannot read property '" + name + "' of " + bean.getClass().getName(), e);
			}
		}

		boolean canWrite() {
			return setter != null || (field != null && !Modifier.isFinal(field.getModifiers()));
		}

		void set(Object bean, Object value) throws Exception {
			if (setter != null)
				setter.invoke(bean, value);
			else if (field != null)
				field.set(bean, value);
		}
	}

	/** Whether objects of this class are written as beans (maps of their properties). */
	public boolean isBean(Class<?> c) {
		if (isSimple(c) || Map.class.isAssignableFrom(c) || Collection.class.isAssignableFrom(c) || c.isArray()
				|| Iterator.class.isAssignableFrom(c) || Enumeration.class.isAssignableFrom(c) || c.isEnum()
				|| c.isPrimitive() || c.isInterface() && getBeanFilter(c) == null || c == Object.class || c == Class.class
				|| Throwable.class.isAssignableFrom(c))
			return false;
		return !getProperties(c).isEmpty();
	}

	private static boolean isSimple(Class<?> c) {
		return c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class
				|| c.isPrimitive() || Date.class.isAssignableFrom(c) || Calendar.class.isAssignableFrom(c) || c == URI.class
				|| c == URL.class || c == java.io.File.class || c == java.util.UUID.class || c == Locale.class
				|| c == TimeZone.class || CharSequence.class.isAssignableFrom(c);
	}

	/** The bean as a map of its properties. */
	public <T> BeanMap<T> forBean(T bean) {
		return new BeanMap<T>(bean, getProperties(bean.getClass()));
	}

	private BeanFilter<?> getBeanFilter(Class<?> c) {
		for (BeanFilter<?> f : beanFilters)
			if (f.getForClass() != null && f.getForClass().isAssignableFrom(c))
				return f;
		return null;
	}

	Map<String,Property> getProperties(Class<?> c) {
		Map<String,Property> m = beanProperties.get(c);
		if (m == null) {
			m = findProperties(c);
			beanProperties.put(c, m);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	private Map<String,Property> findProperties(Class<?> c) {
		Class<?> stop = Object.class;
		String[] only = null;
		for (Class<?> x = c; x != null && x != Object.class; x = x.getSuperclass()) {
			Bean b = x.getAnnotation(Bean.class);
			if (b != null) {
				if (b.stopClass() != Object.class && stop == Object.class)
					stop = b.stopClass();
				if (b.properties().length > 0 && only == null)
					only = b.properties();
			}
		}
		BeanFilter<?> bf = getBeanFilter(c);
		if (bf != null && bf.getProperties() != null)
			only = bf.getProperties();

		// Classes from the top down, each stopping short of the stop class and what it extends.
		LinkedList<Class<?>> classes = new LinkedList<Class<?>>();
		for (Class<?> x = c; x != null && x != Object.class && x != stop; x = x.getSuperclass())
			classes.addFirst(x);
		if (stop != Object.class && !stop.isAssignableFrom(c))
			classes.clear();

		Map<String,Property> found = new LinkedHashMap<String,Property>();
		for (Class<?> x : classes) {
			for (Field f : x.getDeclaredFields()) {
				int mod = f.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || !Modifier.isPublic(mod) || f.isSynthetic()
						|| f.isAnnotationPresent(BeanIgnore.class))
					continue;
				BeanProperty bp = f.getAnnotation(BeanProperty.class);
				String n = bp != null && !bp.name().isEmpty() ? bp.name() : f.getName();
				Property p = property(found, n);
				f.setAccessible(true);
				p.field = f;
				p.type = f.getGenericType();
				annotate(p, bp);
			}
			for (Method mt : x.getDeclaredMethods()) {
				int mod = mt.getModifiers();
				if (Modifier.isStatic(mod) || !Modifier.isPublic(mod) || mt.isSynthetic() || mt.isBridge()
						|| mt.isAnnotationPresent(BeanIgnore.class))
					continue;
				String mn = mt.getName();
				BeanProperty bp = mt.getAnnotation(BeanProperty.class);
				if (mt.getParameterTypes().length == 0 && mt.getReturnType() != void.class) {
					String n = null;
					if (mn.startsWith("get") && mn.length() > 3 && !mn.equals("getClass"))
						n = decapitalize(mn.substring(3));
					else if (mn.startsWith("is") && mn.length() > 2 && (mt.getReturnType() == boolean.class || mt.getReturnType() == Boolean.class))
						n = decapitalize(mn.substring(2));
					if (n == null)
						continue;
					if (bp != null && !bp.name().isEmpty())
						n = bp.name();
					Property p = property(found, n);
					mt.setAccessible(true);
					p.getter = mt;
					p.type = mt.getGenericReturnType();
					annotate(p, bp);
				} else if (mt.getParameterTypes().length == 1 && mn.startsWith("set") && mn.length() > 3) {
					String n = bp != null && !bp.name().isEmpty() ? bp.name() : decapitalize(mn.substring(3));
					Property p = property(found, n);
					mt.setAccessible(true);
					p.setter = mt;
					if (p.type == null)
						p.type = mt.getGenericParameterTypes()[0];
					annotate(p, bp);
				}
			}
		}
		// A property is kept when it can be read.
		Map<String,Property> m = new LinkedHashMap<String,Property>();
		if (only != null) {
			for (String n : only) {
				Property p = found.get(n);
				if (p != null && (p.getter != null || p.field != null))
					m.put(n, p);
			}
		} else {
			for (Property p : found.values())
				if (p.getter != null || p.field != null)
					m.put(p.name, p);
		}
		// Properties that can only be written still count for parsing.
		for (Property p : found.values())
			if (!m.containsKey(p.name) && p.setter != null && (only == null || java.util.Arrays.asList(only).contains(p.name)))
				m.put(p.name, p);
		return m;
	}

	@SuppressWarnings("unchecked")
	private void annotate(Property p, BeanProperty bp) {
		if (bp == null)
			return;
		if (bp.filter() != Object.class && p.filter == null) {
			try {
				Constructor<?> ct = bp.filter().getDeclaredConstructor();
				ct.setAccessible(true);
				p.filter = (PojoFilter<Object,Object>)ct.newInstance();
				p.filter.setBeanContext(this);
			} catch (Exception e) {
				throw new IllegalArgumentException("Cannot create filter " + bp.filter().getName(), e);
			}
		}
		if (bp.type() != Object.class)
			p.declaredType = bp.type();
	}

	private static Property property(Map<String,Property> m, String n) {
		Property p = m.get(n);
		if (p == null) {
			p = new Property(n);
			m.put(n, p);
		}
		return p;
	}

	private static String decapitalize(String s) {
		if (s.length() > 1 && Character.isUpperCase(s.charAt(1)) && Character.isUpperCase(s.charAt(0)))
			return s;
		return Character.toLowerCase(s.charAt(0)) + s.substring(1);
	}

	//--------------------------------------------------------------------------------
	// Objects to trees
	//--------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	PojoFilter<Object,Object> getPojoFilter(Class<?> c) {
		for (PojoFilter<?,?> f : pojoFilters)
			if (f.getNormalClass().isAssignableFrom(c))
				return (PojoFilter<Object,Object>)f;
		return null;
	}

	/** The object as its POJO filter (if any) writes it, filters applied until none fits. */
	public Object applyFilters(Object o) throws com.ibm.juno.core.serializer.SerializeException {
		for (int i = 0; o != null && i < 10; i++) {
			PojoFilter<Object,Object> f = getPojoFilter(o.getClass());
			if (f == null)
				break;
			o = f.filter(o);
		}
		return o;
	}

	/**
	 * The object as a tree of {@link ObjectMap}s, {@link ObjectList}s, strings, numbers, booleans and
	 * nulls, ready to be written out.
	 */
	public Object toTree(Object o) throws com.ibm.juno.core.serializer.SerializeException {
		return toTree(o, new java.util.IdentityHashMap<Object,Object>());
	}

	private Object toTree(Object o, Map<Object,Object> stack) throws com.ibm.juno.core.serializer.SerializeException {
		if (o == null)
			return null;
		Class<?> c = o.getClass();
		PojoFilter<Object,Object> f = getPojoFilter(c);
		if (f != null)
			return toTree(f.filter(o), stack);
		if (o instanceof String || o instanceof Boolean || o instanceof Number)
			return o;
		if (o instanceof CharSequence || o instanceof Character || o instanceof URI || o instanceof URL || o instanceof java.io.File
				|| o instanceof java.util.UUID || o instanceof Locale || o instanceof Class)
			return o instanceof Class ? ((Class<?>)o).getName() : o.toString();
		if (o instanceof TimeZone)
			return ((TimeZone)o).getID();
		if (o instanceof Enum)
			return ((Enum<?>)o).name();
		if (o instanceof Date)
			return iso8601((Date)o, TimeZone.getDefault());
		if (o instanceof Calendar)
			return iso8601(((Calendar)o).getTime(), ((Calendar)o).getTimeZone());
		if (stack.containsKey(o))
			throw new com.ibm.juno.core.serializer.SerializeException("Recursion found while serialising an object of class {0}", c.getName());
		stack.put(o, o);
		try {
			if (o instanceof Map) {
				ObjectMap m = new ObjectMap();
				for (Map.Entry<?,?> e : ((Map<?,?>)o).entrySet()) {
					Object k = toTree(e.getKey(), stack);
					m.put(k == null ? null : k.toString(), toTree(e.getValue(), stack));
				}
				return m;
			}
			if (o instanceof Iterable || o instanceof Iterator || o instanceof Enumeration) {
				ObjectList l = new ObjectList();
				Iterator<?> i = o instanceof Iterable ? ((Iterable<?>)o).iterator() : o instanceof Iterator ? (Iterator<?>)o : java.util.Collections.list((Enumeration<?>)o).iterator();
				while (i.hasNext())
					l.add(toTree(i.next(), stack));
				return l;
			}
			if (c.isArray()) {
				ObjectList l = new ObjectList();
				for (int i = 0, n = Array.getLength(o); i < n; i++)
					l.add(toTree(Array.get(o, i), stack));
				return l;
			}
			if (o instanceof Throwable) {
				Throwable t = (Throwable)o;
				ObjectMap m = new ObjectMap().append("class", c.getName()).append("message", t.getMessage());
				if (t.getCause() != null && t.getCause() != t)
					m.put("cause", toTree(t.getCause(), stack));
				return m;
			}
			if (isBean(c)) {
				ObjectMap m = new ObjectMap();
				for (Property p : getProperties(c).values()) {
					if (p.getter == null && p.field == null)
						continue;
					Object v = p.get(o);
					if (p.filter != null && v != null)
						v = p.filter.filter(v);
					m.put(p.name, toTree(v, stack));
				}
				return m;
			}
			return o.toString();
		} finally {
			stack.remove(o);
		}
	}

	static String iso8601(Date d, TimeZone tz) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		f.setTimeZone(tz);
		return f.format(d);
	}

	static Date parseDate(String s) {
		String[] patterns = { "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss",
				"yyyy-MM-dd'T'HH:mm", "yyyy-MM-dd", "EEE, dd MMM yyyy HH:mm:ss Z", "EEE MMM dd HH:mm:ss zzz yyyy" };
		for (String p : patterns) {
			try {
				SimpleDateFormat f = new SimpleDateFormat(p, Locale.ENGLISH);
				f.setLenient(false);
				java.text.ParsePosition pp = new java.text.ParsePosition(0);
				Date d = f.parse(s, pp);
				if (d != null && pp.getIndex() == s.length())
					return d;
			} catch (IllegalArgumentException e) {
				// try the next pattern
			}
		}
		throw new IllegalArgumentException("Not a date: " + s);
	}

	//--------------------------------------------------------------------------------
	// Trees to objects
	//--------------------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	public <T> T convertToType(Object value, Class<T> type) {
		return (T)convert(value, type);
	}

	@SuppressWarnings("unchecked")
	public <T> T convertToType(Object value, ClassMeta<T> type) {
		return (T)convert(value, type.getType());
	}

	private static Object defaultValue(Class<?> c) {
		if (!c.isPrimitive())
			return null;
		if (c == boolean.class) return false;
		if (c == char.class) return (char)0;
		if (c == byte.class) return (byte)0;
		if (c == short.class) return (short)0;
		if (c == int.class) return 0;
		if (c == long.class) return 0L;
		if (c == float.class) return 0f;
		if (c == double.class) return 0d;
		return null;
	}

	private static Class<?> boxed(Class<?> c) {
		if (!c.isPrimitive()) return c;
		if (c == boolean.class) return Boolean.class;
		if (c == char.class) return Character.class;
		if (c == byte.class) return Byte.class;
		if (c == short.class) return Short.class;
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == float.class) return Float.class;
		if (c == double.class) return Double.class;
		return c;
	}

	private static Type typeArg(Type t, int i) {
		if (t instanceof ParameterizedType) {
			Type[] a = ((ParameterizedType)t).getActualTypeArguments();
			if (i < a.length && !(a[i] instanceof TypeVariable))
				return a[i] instanceof java.lang.reflect.WildcardType ? ((java.lang.reflect.WildcardType)a[i]).getUpperBounds()[0] : a[i];
		}
		return Object.class;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	Object convert(Object value, Type type) {
		Class<?> c = boxed(ClassMeta.rawClass(type));
		if (value == null)
			return defaultValue(ClassMeta.rawClass(type));
		PojoFilter<Object,Object> f = getPojoFilter(c);
		if (f != null && !f.getNormalClass().isInstance(value) || f != null && f.getNormalClass() == c && !c.isInstance(value)) {
			try {
				return f.unfilter(convert(value, f.getFilteredClass()), getClassMeta(type));
			} catch (Exception e) {
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		if (c == Object.class)
			return value;
		if (c.isInstance(value) && !(value instanceof Map && (type instanceof ParameterizedType || ObjectMap.class.isAssignableFrom(c) && !c.isInstance(value)))
				&& !(value instanceof Collection && type instanceof ParameterizedType))
			return value;
		try {
			if (c == String.class)
				return value instanceof Date ? iso8601((Date)value, TimeZone.getDefault()) : value.toString();
			if (c == Boolean.class)
				return value instanceof Boolean ? value : Boolean.valueOf(value.toString().trim());
			if (c == Character.class) {
				String s = value.toString();
				return s.isEmpty() ? null : s.charAt(0);
			}
			if (Number.class.isAssignableFrom(c))
				return toNumber(value, c);
			if (c.isEnum())
				return Enum.valueOf((Class<Enum>)c, value.toString());
			if (Date.class.isAssignableFrom(c)) {
				long t = value instanceof Number ? ((Number)value).longValue() : value instanceof Calendar ? ((Calendar)value).getTimeInMillis() : parseDate(value.toString()).getTime();
				return c.getConstructor(long.class).newInstance(t);
			}
			if (Calendar.class.isAssignableFrom(c)) {
				Calendar cal = new GregorianCalendar();
				cal.setTime(value instanceof Number ? new Date(((Number)value).longValue()) : value instanceof Date ? (Date)value : parseDate(value.toString()));
				return cal;
			}
			if (c == URI.class)
				return new URI(value.toString());
			if (c == URL.class)
				return new URL(value.toString());
			if (c == java.io.File.class)
				return new java.io.File(value.toString());
			if (c == java.util.UUID.class)
				return java.util.UUID.fromString(value.toString());
			if (c == Locale.class)
				return Locale.forLanguageTag(value.toString().replace('_', '-'));
			if (c == TimeZone.class)
				return TimeZone.getTimeZone(value.toString());
			if (c == Class.class)
				return classForName(value.toString());
			if (Map.class.isAssignableFrom(c)) {
				if (!(value instanceof Map))
					value = new com.ibm.juno.core.json.JsonParser().parse(value.toString(), ObjectMap.class);
				Map m = newMap(c);
				Type kt = typeArg(type, 0), vt = typeArg(type, 1);
				for (Map.Entry<?,?> e : ((Map<?,?>)value).entrySet())
					m.put(convert(e.getKey(), kt), convert(e.getValue(), vt));
				return m;
			}
			if (Collection.class.isAssignableFrom(c) || c.isArray()) {
				Collection<?> in;
				if (value instanceof Collection)
					in = (Collection<?>)value;
				else if (value.getClass().isArray()) {
					List<Object> l = new ArrayList<Object>();
					for (int i = 0, n = Array.getLength(value); i < n; i++)
						l.add(Array.get(value, i));
					in = l;
				} else if (value instanceof CharSequence && value.toString().trim().startsWith("["))
					in = new com.ibm.juno.core.json.JsonParser().parse(value.toString(), ObjectList.class);
				else
					in = java.util.Collections.singletonList(value);
				if (c.isArray()) {
					Type et = type instanceof GenericArrayType ? ((GenericArrayType)type).getGenericComponentType() : c.getComponentType();
					Object a = Array.newInstance(ClassMeta.rawClass(et), in.size());
					int i = 0;
					for (Object o : in)
						Array.set(a, i++, convert(o, et));
					return a;
				}
				Collection out = newCollection(c);
				Type et = typeArg(type, 0);
				for (Object o : in)
					out.add(convert(o, et));
				return out;
			}
			if (value instanceof Map)
				return newBean(c, (Map<String,Object>)value);
			if (value instanceof CharSequence) {
				String s = value.toString();
				// A class that can be built from a string.
				for (String name : new String[] { "valueOf", "fromString", "parse", "forName" }) {
					try {
						Method m = c.getMethod(name, String.class);
						if (Modifier.isStatic(m.getModifiers()) && c.isAssignableFrom(m.getReturnType()))
							return m.invoke(null, s);
					} catch (NoSuchMethodException e) {
						// try the next
					}
				}
				try {
					return c.getConstructor(String.class).newInstance(s);
				} catch (NoSuchMethodException e) {
					// fall through
				}
				String t = s.trim();
				if (t.startsWith("{"))
					return newBean(c, new com.ibm.juno.core.json.JsonParser().parse(t, ObjectMap.class));
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (java.lang.reflect.InvocationTargetException e) {
			throw new IllegalArgumentException("Cannot convert to " + c.getName() + ": " + e.getTargetException().getMessage(), e.getTargetException());
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot convert to " + c.getName() + ": " + e.getMessage(), e);
		}
		throw new IllegalArgumentException("Cannot convert a value of class " + value.getClass().getName() + " to " + c.getName());
	}

	private static Object toNumber(Object value, Class<?> c) {
		if (value instanceof Boolean)
			value = ((Boolean)value) ? 1 : 0;
		Number n;
		if (value instanceof Number)
			n = (Number)value;
		else {
			String s = value.toString().trim();
			if (s.isEmpty())
				return null;
			n = new BigDecimal(s);
		}
		if (c == Integer.class) return n.intValue();
		if (c == Long.class) return n.longValue();
		if (c == Short.class) return n.shortValue();
		if (c == Byte.class) return n.byteValue();
		if (c == Float.class) return n.floatValue();
		if (c == Double.class) return n.doubleValue();
		if (c == BigInteger.class) return new BigDecimal(n.toString()).toBigInteger();
		if (c == BigDecimal.class) return new BigDecimal(n.toString());
		if (c == java.util.concurrent.atomic.AtomicInteger.class) return new java.util.concurrent.atomic.AtomicInteger(n.intValue());
		if (c == java.util.concurrent.atomic.AtomicLong.class) return new java.util.concurrent.atomic.AtomicLong(n.longValue());
		return n;
	}

	@SuppressWarnings("rawtypes")
	private static Map newMap(Class<?> c) throws Exception {
		if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
			return (Map)c.getDeclaredConstructor().newInstance();
		if (SortedMap.class.isAssignableFrom(c))
			return new TreeMap();
		if (java.util.concurrent.ConcurrentMap.class.isAssignableFrom(c))
			return new ConcurrentHashMap();
		return new ObjectMap();
	}

	@SuppressWarnings("rawtypes")
	private static Collection newCollection(Class<?> c) throws Exception {
		if (!c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
			return (Collection)c.getDeclaredConstructor().newInstance();
		if (SortedSet.class.isAssignableFrom(c))
			return new TreeSet();
		if (Set.class.isAssignableFrom(c))
			return new LinkedHashSet();
		return new ObjectList();
	}

	private Object newBean(Class<?> c, Map<String,Object> m) throws Exception {
		Map<String,Property> props = getProperties(c);
		// A constructor marked with @BeanConstructor takes the named properties as arguments.
		for (Constructor<?> ct : c.getDeclaredConstructors()) {
			BeanConstructor bc = ct.getAnnotation(BeanConstructor.class);
			if (bc == null)
				continue;
			Type[] pt = ct.getGenericParameterTypes();
			Object[] args = new Object[pt.length];
			Set<String> used = new LinkedHashSet<String>();
			for (int i = 0; i < pt.length && i < bc.properties().length; i++) {
				String n = bc.properties()[i];
				args[i] = convertProperty(props.get(n), m.get(n), pt[i]);
				used.add(n);
			}
			ct.setAccessible(true);
			Object bean = ct.newInstance(args);
			fill(bean, props, m, used);
			return bean;
		}
		Constructor<?> ct;
		try {
			ct = c.getDeclaredConstructor();
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("Class " + c.getName() + " has no constructor without arguments and cannot be built from a map");
		}
		ct.setAccessible(true);
		Object bean = ct.newInstance();
		fill(bean, props, m, java.util.Collections.<String>emptySet());
		return bean;
	}

	private void fill(Object bean, Map<String,Property> props, Map<String,Object> m, Set<String> skip) throws Exception {
		for (Map.Entry<String,Object> e : m.entrySet()) {
			if (skip.contains(e.getKey()))
				continue;
			Property p = props.get(e.getKey());
			if (p == null || !p.canWrite()) {
				if (p == null && !ignoreUnknownBeanProperties())
					throw new IllegalArgumentException("Unknown property '" + e.getKey() + "' on class " + bean.getClass().getName());
				if (p != null && p.getter != null && e.getValue() != null) {
					// A read-only collection or map property is filled in place.
					Object cur = p.get(bean);
					Object v = convertProperty(p, e.getValue(), p.type);
					if (cur instanceof Collection && v instanceof Collection)
						addAll(cur, v);
					else if (cur instanceof Map && v instanceof Map)
						putAll(cur, v);
				}
				continue;
			}
			p.set(bean, convertProperty(p, e.getValue(), p.setter != null ? p.setter.getGenericParameterTypes()[0] : p.field.getGenericType()));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void addAll(Object c, Object v) {
		((Collection)c).addAll((Collection)v);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void putAll(Object c, Object v) {
		((Map)c).putAll((Map)v);
	}

	private Object convertProperty(Property p, Object value, Type type) throws Exception {
		if (p != null && p.filter != null && value != null)
			return p.filter.unfilter(convert(value, p.filter.getFilteredClass()), getClassMeta(type));
		if (p != null && p.declaredType != null)
			type = p.declaredType;
		return convert(value, type);
	}
}
