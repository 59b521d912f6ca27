// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Deserializer;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.Date;

import javax.xml.bind.DatatypeConverter;
import javax.xml.namespace.QName;

/**
 * Reads a value of a simple or enumerated type from the text of one element; its static helpers
 * parse the lexical forms of XML Schema's types.
 */
public class SimpleDeserializer implements Deserializer {

	private static final long serialVersionUID = 1L;

	private final Class javaType;
	private final QName xmlType;

	public SimpleDeserializer(Class javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	public String getMechanismType() {
		return TypeFactory.MECHANISM;
	}

	/** The text as a value of the Java class: a string, number, boolean, date, binary data, or a constant of a class that has fromString / fromValue or a String constructor. */
	static Object convert(String text, Class type) {
		if (text == null) {
			if (type.isPrimitive()) {
				throw new IllegalArgumentException("No value for " + type.getName()); //$NON-NLS-1$
			}
			return null;
		}
		if (type == String.class || type == Object.class) {
			return text;
		}
		if (type == Boolean.class || type == boolean.class) {
			return parseBoolean(text);
		}
		if (type == Long.class || type == long.class) {
			return Long.valueOf(parselong(text));
		}
		if (type == Integer.class || type == int.class) {
			return Integer.valueOf(DatatypeConverter.parseInt(text.trim()));
		}
		if (type == Short.class || type == short.class) {
			return Short.valueOf(DatatypeConverter.parseShort(text.trim()));
		}
		if (type == Byte.class || type == byte.class) {
			return Byte.valueOf(DatatypeConverter.parseByte(text.trim()));
		}
		if (type == Double.class || type == double.class) {
			return Double.valueOf(DatatypeConverter.parseDouble(text.trim()));
		}
		if (type == Float.class || type == float.class) {
			return Float.valueOf(DatatypeConverter.parseFloat(text.trim()));
		}
		if (type == BigInteger.class) {
			return parseBigInteger(text);
		}
		if (type == BigDecimal.class) {
			return DatatypeConverter.parseDecimal(text.trim());
		}
		if (Calendar.class.isAssignableFrom(type)) {
			return parseDateTimeToCalendar(text);
		}
		if (type == Date.class) {
			return parseDateTimeToCalendar(text).getTime();
		}
		if (type == byte[].class) {
			return DatatypeConverter.parseBase64Binary(text);
		}
		try {
			for (String name : new String[] { "fromString", "fromValue" }) { //$NON-NLS-1$ //$NON-NLS-2$
				try {
					Method m = type.getMethod(name, String.class);
					if (Modifier.isStatic(m.getModifiers())) {
						return m.invoke(null, text);
					}
				} catch (NoSuchMethodException e) {
					// try the next way
				}
			}
			Constructor c = type.getConstructor(String.class);
			return c.newInstance(text);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException("No way to read " + type.getName() + " from text", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			throw t instanceof RuntimeException ? (RuntimeException) t : new IllegalArgumentException(t);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/** An xsd:dateTime (or xsd:date) as a calendar; null for null. */
	public static Calendar parseDateTimeToCalendar(String text) {
		if (text == null) {
			return null;
		}
		String s = text.trim();
		if (s.indexOf('T') < 0) {
			return DatatypeConverter.parseDate(s);
		}
		return DatatypeConverter.parseDateTime(s);
	}

	/** An xsd:integer; null for null. */
	public static BigInteger parseBigInteger(String text) {
		return text == null ? null : new BigInteger(text.trim().startsWith("+") ? text.trim().substring(1) : text.trim()); //$NON-NLS-1$
	}

	/** An xsd:boolean ("true", "false", "1" or "0"); null for null. */
	public static Boolean parseBoolean(String text) {
		return text == null ? null : Boolean.valueOf(parseboolean(text));
	}

	/** An xsd:boolean ("true", "false", "1" or "0"). */
	public static boolean parseboolean(String text) {
		String s = text == null ? null : text.trim();
		if ("true".equals(s) || "1".equals(s)) { //$NON-NLS-1$ //$NON-NLS-2$
			return true;
		}
		if ("false".equals(s) || "0".equals(s)) { //$NON-NLS-1$ //$NON-NLS-2$
			return false;
		}
		throw new IllegalArgumentException("Not an xsd:boolean: " + text); //$NON-NLS-1$
	}

	/** An xsd:long. */
	public static long parselong(String text) {
		if (text == null) {
			throw new NumberFormatException("No value for an xsd:long"); //$NON-NLS-1$
		}
		String s = text.trim();
		return Long.parseLong(s.startsWith("+") ? s.substring(1) : s); //$NON-NLS-1$
	}
}
