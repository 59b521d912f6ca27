// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.json;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.json.annotation.Json;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;

/**
 * Writes objects as JSON. In simple mode names are quoted only where they must be, and with single
 * quotes, as are strings.
 * <p>
 * Properties: {@code JsonSerializer.simpleMode}, {@code JsonSerializer.useIndentation}.
 */
@Produces({"application/json", "text/json"})
public class JsonSerializer extends WriterSerializer {

	public static final String SIMPLE_MODE = "JsonSerializer.simpleMode";
	public static final String USE_INDENTATION = "JsonSerializer.useIndentation";

	/** Standard JSON. */
	public static final JsonSerializer DEFAULT = new JsonSerializer();

	/** Simple-mode JSON. */
	public static final JsonSerializer DEFAULT_LAX = new Simple();

	/** Simple-mode JSON with line breaks and indentation. */
	public static final JsonSerializer DEFAULT_LAX_READABLE = (JsonSerializer)new Simple().setProperty(USE_INDENTATION, true);

	/** Simple-mode JSON, answering to its own media type. */
	@Produces(value = "text/json+simple", contentType = "text/json")
	public static class Simple extends JsonSerializer {
		public Simple() {
			setProperty(SIMPLE_MODE, true);
		}
	}

	@Override
	public JsonSerializer setProperty(String name, Object value) {
		super.setProperty(name, value);
		return this;
	}

	@Override
	public JsonSerializer addFilters(Class<?>... filters) {
		super.addFilters(filters);
		return this;
	}

	/** A serialiser of JSON schemas with this serialiser's settings. */
	public JsonSchemaSerializer getSchemaSerializer() {
		JsonSchemaSerializer s = new JsonSchemaSerializer();
		s.copyFrom(this);
		return s;
	}

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		Object tree = ctx.getBeanContext().toTree(o);
		// A method or class marked @Json(wrapperAttr="x") has its result written as {x: result}.
		String wrapper = wrapperAttr(ctx.getJavaMethod(), o);
		if (wrapper != null)
			tree = new com.ibm.juno.core.ObjectMap().append(wrapper, tree);
		write(out, tree, ctx.getBoolean(SIMPLE_MODE, false), ctx.getBoolean(USE_INDENTATION, false), 0);
		out.flush();
	}

	private static String wrapperAttr(Method m, Object o) {
		Json j = m == null ? null : m.getAnnotation(Json.class);
		if ((j == null || j.wrapperAttr().isEmpty()) && o != null)
			j = o.getClass().getAnnotation(Json.class);
		return j == null || j.wrapperAttr().isEmpty() ? null : j.wrapperAttr();
	}

	static void write(Writer w, Object o, boolean simple, boolean indent, int depth) throws IOException {
		if (o == null)
			w.write("null");
		else if (o instanceof Boolean)
			w.write(o.toString());
		else if (o instanceof Number) {
			double d = ((Number)o).doubleValue();
			w.write(Double.isNaN(d) || Double.isInfinite(d) ? quote(o.toString(), simple) : o.toString());
		} else if (o instanceof Map) {
			Map<?,?> m = (Map<?,?>)o;
			w.write('{');
			int i = 0;
			for (Map.Entry<?,?> e : m.entrySet()) {
				if (i++ > 0)
					w.write(',');
				newLine(w, indent, depth + 1);
				String k = String.valueOf(e.getKey());
				w.write(simple && isIdentifier(k) ? k : quote(k, simple));
				w.write(':');
				write(w, e.getValue(), simple, indent, depth + 1);
			}
			if (i > 0)
				newLine(w, indent, depth);
			w.write('}');
		} else if (o instanceof List) {
			w.write('[');
			int i = 0;
			for (Object e : (List<?>)o) {
				if (i++ > 0)
					w.write(',');
				newLine(w, indent, depth + 1);
				write(w, e, simple, indent, depth + 1);
			}
			if (i > 0)
				newLine(w, indent, depth);
			w.write(']');
		} else
			w.write(quote(o.toString(), simple));
	}

	private static void newLine(Writer w, boolean indent, int depth) throws IOException {
		if (!indent)
			return;
		w.write('\n');
		for (int i = 0; i < depth; i++)
			w.write('\t');
	}

	private static boolean isIdentifier(String s) {
		if (s.isEmpty() || !Character.isJavaIdentifierStart(s.charAt(0)))
			return false;
		for (int i = 1; i < s.length(); i++)
			if (!Character.isJavaIdentifierPart(s.charAt(i)))
				return false;
		return !s.equals("null") && !s.equals("true") && !s.equals("false");
	}

	static String quote(String s, boolean simple) {
		char q = simple ? '\'' : '"';
		StringBuilder sb = new StringBuilder(s.length() + 2).append(q);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c == q)
						sb.append('\\').append(c);
					else if (c < 0x20 || c == '\u2028' || c == '\u2029')
						sb.append(String.format("\\u%04x", (int)c));
					else
						sb.append(c);
			}
		}
		return sb.append(q).toString();
	}
}
