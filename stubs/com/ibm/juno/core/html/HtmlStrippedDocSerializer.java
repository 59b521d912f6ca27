// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.html;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.html.annotation.Html;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;
import com.ibm.juno.core.xml.XmlUtils;

/**
 * Writes objects as HTML without a page around them: maps and beans as two-column tables, lists of
 * maps or beans as tables with a column for each key, other lists as {@code <ul>} lists, URIs and
 * {@link HtmlLink} beans as links. Relative links are taken against the property
 * {@code Serializer.relativeUriBase} when it is set.
 */
@Produces(value = "text/html+stripped", contentType = "text/html")
public class HtmlStrippedDocSerializer extends WriterSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		out.write(body(o, ctx));
		out.flush();
	}

	String body(Object o, SerializerContext ctx) throws SerializeException {
		StringBuilder sb = new StringBuilder();
		write(sb, o, ctx, new java.util.IdentityHashMap<Object,Object>(), false);
		return sb.toString();
	}

	private static String href(String h, SerializerContext ctx) {
		String base = ctx.getString("Serializer.relativeUriBase");
		if (h == null || base == null || h.startsWith("/") || h.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*") || h.startsWith("?") || h.startsWith("#"))
			return h;
		return base.endsWith("/") ? base + h : base + '/' + h;
	}

	private static boolean isUri(Object o) {
		if (o instanceof java.net.URI || o instanceof java.net.URL)
			return true;
		return o instanceof String && ((String)o).matches("^https?://\\S+$");
	}

	private void write(StringBuilder sb, Object o, SerializerContext ctx, Map<Object,Object> stack, boolean noTables) throws SerializeException {
		BeanContext bc = ctx.getBeanContext();
		o = bc.applyFilters(o);
		if (o == null) {
			sb.append("<null/>");
			return;
		}
		Class<?> c = o.getClass();
		HtmlLink hl = c.getAnnotation(HtmlLink.class);
		if (hl != null && bc.isBean(c)) {
			Map<String,Object> m = bc.forBean(o);
			Object name = m.get(hl.nameProperty()), h = m.get(hl.hrefProperty());
			sb.append("<a href=\"").append(XmlUtils.encodeText(href(h == null ? "" : h.toString(), ctx))).append("\">")
				.append(XmlUtils.encodeText(String.valueOf(name))).append("</a>");
			return;
		}
		if (isUri(o)) {
			String s = o.toString();
			sb.append("<a href=\"").append(XmlUtils.encodeText(s)).append("\">").append(XmlUtils.encodeText(s)).append("</a>");
			return;
		}
		if (o instanceof CharSequence || o instanceof Number || o instanceof Boolean || o instanceof Enum || c.isPrimitive()
				|| !(o instanceof Map || o instanceof Collection || c.isArray() || o instanceof Iterator || bc.isBean(c))) {
			Object t = bc.toTree(o);
			sb.append(XmlUtils.encodeText(String.valueOf(t)));
			return;
		}
		if (stack.containsKey(o))
			throw new SerializeException("Recursion found while serialising an object of class {0}", c.getName());
		stack.put(o, o);
		try {
			Html h = c.getAnnotation(Html.class);
			boolean noT = noTables || h != null && h.noTables();
			boolean noHeaders = h != null && h.noTableHeaders();
			if (o instanceof Map || bc.isBean(c)) {
				Map<?,?> m = o instanceof Map ? (Map<?,?>)o : bc.forBean(o);
				if (noT) {
					sb.append("<ul>");
					for (Map.Entry<?,?> e : m.entrySet()) {
						sb.append("<li>").append(XmlUtils.encodeText(String.valueOf(e.getKey()))).append(": ");
						write(sb, e.getValue(), ctx, stack, true);
						sb.append("</li>");
					}
					sb.append("</ul>");
					return;
				}
				sb.append("<table type=\"object\">");
				if (!noHeaders)
					sb.append("<tr><th>key</th><th>value</th></tr>");
				for (Map.Entry<?,?> e : m.entrySet()) {
					sb.append("<tr><td>").append(XmlUtils.encodeText(String.valueOf(e.getKey()))).append("</td><td>");
					write(sb, e.getValue(), ctx, stack, false);
					sb.append("</td></tr>");
				}
				sb.append("</table>");
				return;
			}
			java.util.List<Object> items = new java.util.ArrayList<Object>();
			if (o instanceof Collection)
				items.addAll((Collection<?>)o);
			else if (o instanceof Iterator)
				for (Iterator<?> i = (Iterator<?>)o; i.hasNext();)
					items.add(i.next());
			else
				for (int i = 0; i < Array.getLength(o); i++)
					items.add(Array.get(o, i));
			// A list of maps or beans is a table with a column for each key.
			Set<Object> keys = new LinkedHashSet<Object>();
			boolean tabular = !noT && !items.isEmpty();
			java.util.List<Map<?,?>> rows = new java.util.ArrayList<Map<?,?>>();
			for (Object i : items) {
				Object f = bc.applyFilters(i);
				if (f == null || f.getClass().getAnnotation(HtmlLink.class) != null || !(f instanceof Map || bc.isBean(f.getClass()))) {
					tabular = false;
					break;
				}
				Map<?,?> m = f instanceof Map ? (Map<?,?>)f : bc.forBean(f);
				keys.addAll(m.keySet());
				rows.add(m);
			}
			if (tabular) {
				sb.append("<table type=\"array\">");
				if (!noHeaders) {
					sb.append("<tr>");
					for (Object k : keys)
						sb.append("<th>").append(XmlUtils.encodeText(String.valueOf(k))).append("</th>");
					sb.append("</tr>");
				}
				for (Map<?,?> m : rows) {
					sb.append("<tr>");
					for (Object k : keys) {
						sb.append("<td>");
						write(sb, m.get(k), ctx, stack, false);
						sb.append("</td>");
					}
					sb.append("</tr>");
				}
				sb.append("</table>");
				return;
			}
			sb.append("<ul>");
			for (Object i : items) {
				sb.append("<li>");
				write(sb, i, ctx, stack, noT);
				sb.append("</li>");
			}
			sb.append("</ul>");
		} finally {
			stack.remove(o);
		}
	}
}
