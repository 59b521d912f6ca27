// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.Map;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.BeanMap;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;

/**
 * Writes the JSON schema (draft 4 style) of an object's class instead of the object.
 */
@Produces(value = "text/json+schema", contentType = "application/json")
public class JsonSchemaSerializer extends JsonSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		ObjectMap schema = o == null ? new ObjectMap().append("type", "null") : schema(ctx.getBeanContext(), o.getClass(), o, new IdentityHashMap<Object,Object>());
		schema.put("$schema", "http://json-schema.org/draft-04/schema#");
		write(out, schema, ctx.getBoolean(SIMPLE_MODE, false), ctx.getBoolean(USE_INDENTATION, false), 0);
		out.flush();
	}

	private static ObjectMap schema(BeanContext bc, Type t, Object sample, Map<Object,Object> seen) {
		Class<?> c = rawClass(t);
		ObjectMap m = new ObjectMap();
		if (c == String.class || CharSequence.class.isAssignableFrom(c) || c == Character.class || c == char.class || c.isEnum()
				|| Date.class.isAssignableFrom(c) || Calendar.class.isAssignableFrom(c) || c == java.net.URI.class || c == java.net.URL.class)
			return m.append("type", "string");
		if (c == Boolean.class || c == boolean.class)
			return m.append("type", "boolean");
		if (c == Integer.class || c == int.class || c == Long.class || c == long.class || c == Short.class || c == short.class
				|| c == Byte.class || c == byte.class || c == java.math.BigInteger.class)
			return m.append("type", "integer");
		if (Number.class.isAssignableFrom(c) || c == float.class || c == double.class)
			return m.append("type", "number");
		if (c.isArray() || Collection.class.isAssignableFrom(c)) {
			Type et = c.isArray() ? (t instanceof GenericArrayType ? ((GenericArrayType)t).getGenericComponentType() : c.getComponentType()) : typeArg(t, 0);
			return m.append("type", "array").append("items", schema(bc, et, null, seen));
		}
		if (Map.class.isAssignableFrom(c))
			return m.append("type", "object").append("additionalProperties", schema(bc, typeArg(t, 1), null, seen));
		if (bc.isBean(c) && !seen.containsKey(c)) {
			seen.put(c, c);
			ObjectMap props = new ObjectMap();
			Object bean = sample;
			if (bean == null) {
				try {
					java.lang.reflect.Constructor<?> ct = c.getDeclaredConstructor();
					ct.setAccessible(true);
					bean = ct.newInstance();
				} catch (Exception e) {
					bean = null;
				}
			}
			if (bean != null) {
				BeanMap<Object> bm = bc.forBean(bean);
				for (String k : bm.keySet()) {
					Object v = bm.get(k);
					props.put(k, schema(bc, v == null ? propertyType(c, k) : v.getClass(), v, seen));
				}
			}
			seen.remove(c);
			return m.append("type", "object").append("properties", props);
		}
		return m.append("type", "any");
	}

	private static Type propertyType(Class<?> c, String name) {
		try {
			return c.getField(name).getGenericType();
		} catch (NoSuchFieldException e) {
			String n = Character.toUpperCase(name.charAt(0)) + name.substring(1);
			for (String p : new String[] { "get", "is" })
				try {
					return c.getMethod(p + n).getGenericReturnType();
				} catch (NoSuchMethodException e2) {
					// try the next
				}
		}
		return Object.class;
	}

	private static Class<?> rawClass(Type t) {
		if (t instanceof Class)
			return (Class<?>)t;
		if (t instanceof ParameterizedType)
			return rawClass(((ParameterizedType)t).getRawType());
		if (t instanceof GenericArrayType)
			return Object[].class;
		return Object.class;
	}

	private static Type typeArg(Type t, int i) {
		if (t instanceof ParameterizedType && ((ParameterizedType)t).getActualTypeArguments().length > i)
			return ((ParameterizedType)t).getActualTypeArguments()[i];
		return Object.class;
	}
}
