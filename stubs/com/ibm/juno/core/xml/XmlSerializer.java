// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;
import com.ibm.juno.core.xml.annotation.Xml;
import com.ibm.juno.core.xml.annotation.XmlSchema;

/**
 * Writes objects as XML: a map is an element whose children are named after its keys (or
 * {@code <entry name="...">} where a key is no XML name), a list is an element of {@code <item>}s,
 * and every value that is not a string says its type in a {@code type} attribute, so that
 * {@link XmlParser} can read it back.
 */
@Produces({"text/xml", "application/xml"})
public class XmlSerializer extends WriterSerializer {

	/** Without the namespace of the bean's package. */
	@Produces(value = "text/xml+simple", contentType = "text/xml")
	public static class Simple extends XmlSerializer {
		public Simple() {
			setProperty("XmlSerializer.enableNamespaces", false);
		}
	}

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		writeDocument(o, out, ctx, false);
	}

	void writeDocument(Object o, Writer out, SerializerContext ctx, boolean header) throws IOException, SerializeException {
		Object tree = ctx.getBeanContext().toTree(o);
		if (header)
			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		String root = tree instanceof Map ? "object" : tree instanceof List ? "array" : "value";
		String ns = null;
		if (o != null) {
			Xml x = o.getClass().getAnnotation(Xml.class);
			if (x != null && !x.name().isEmpty())
				root = x.name();
			Package p = o.getClass().getPackage();
			XmlSchema s = p == null ? null : p.getAnnotation(XmlSchema.class);
			if (s != null && !s.namespace().isEmpty() && ctx.getBoolean("XmlSerializer.enableNamespaces", true))
				ns = s.namespace();
		}
		write(out, root, null, tree, ns);
		out.flush();
	}

	private static boolean isName(String s) {
		if (s == null || s.isEmpty() || !(Character.isLetter(s.charAt(0)) || s.charAt(0) == '_') || s.toLowerCase().startsWith("xml"))
			return false;
		for (int i = 1; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.'))
				return false;
		}
		return true;
	}

	private static void write(Writer w, String name, String key, Object v, String ns) throws IOException {
		w.write('<');
		w.write(name);
		if (ns != null)
			w.write(" xmlns=\"" + XmlUtils.encodeText(ns) + "\"");
		if (key != null)
			w.write(" name=\"" + XmlUtils.encodeText(key) + "\"");
		String type = v == null ? "null" : v instanceof Map ? "object" : v instanceof List ? "array" : v instanceof Number ? "number" : v instanceof Boolean ? "boolean" : null;
		if (type != null && !type.equals(name))
			w.write(" type=\"" + type + "\"");
		if (v == null) {
			w.write("/>");
			return;
		}
		w.write('>');
		if (v instanceof Map) {
			for (Map.Entry<?,?> e : ((Map<?,?>)v).entrySet()) {
				String k = String.valueOf(e.getKey());
				if (isName(k) && !k.equals("entry"))
					write(w, k, null, e.getValue(), null);
				else
					write(w, "entry", k, e.getValue(), null);
			}
		} else if (v instanceof List) {
			for (Object e : (List<?>)v)
				write(w, "item", null, e, null);
		} else
			w.write(XmlUtils.encodeText(v.toString()));
		w.write("</");
		w.write(name);
		w.write('>');
	}
}
