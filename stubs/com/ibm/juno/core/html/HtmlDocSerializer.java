// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.html;

import java.io.IOException;
import java.io.Writer;
import java.util.Map;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.xml.XmlUtils;

/**
 * Writes objects as an HTML page: a title ({@code HtmlSerializer.title}), a description
 * ({@code HtmlSerializer.description}), a row of links ({@code HtmlDocSerializer.links}, a JSON map of
 * names to hrefs), then the data as {@link HtmlStrippedDocSerializer} writes it. A stylesheet can be
 * named with {@code HtmlDocSerializer.cssUrl}; {@code HtmlDocSerializer.nowrap} stops line wrapping in
 * table cells.
 */
@Produces("text/html")
public class HtmlDocSerializer extends HtmlStrippedDocSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		String title = ctx.getString("HtmlSerializer.title");
		String description = ctx.getString("HtmlSerializer.description");
		String css = ctx.getString("HtmlDocSerializer.cssUrl");
		out.write("<html><head><meta charset=\"UTF-8\"/>");
		if (title != null)
			out.write("<title>" + XmlUtils.encodeText(title) + "</title>");
		if (css != null)
			out.write("<link rel=\"stylesheet\" type=\"text/css\" href=\"" + XmlUtils.encodeText(css) + "\"/>");
		out.write("<style type=\"text/css\">table{border-collapse:collapse}th,td{border:1px solid #ccc;padding:2px 6px;vertical-align:top;text-align:left}");
		if (ctx.getBoolean("HtmlDocSerializer.nowrap", false))
			out.write("td{white-space:nowrap}");
		out.write("</style></head><body>");
		if (title != null)
			out.write("<h3 class=\"title\">" + XmlUtils.encodeText(title) + "</h3>");
		if (description != null)
			out.write("<h5 class=\"description\">" + XmlUtils.encodeText(description) + "</h5>");
		String links = ctx.getString("HtmlDocSerializer.links");
		if (links != null && !links.trim().isEmpty()) {
			try {
				out.write("<p class=\"links\">");
				int i = 0;
				for (Map.Entry<String,Object> e : new ObjectMap(links).entrySet()) {
					if (i++ > 0)
						out.write(" - ");
					out.write("<a href=\"" + XmlUtils.encodeText(String.valueOf(e.getValue())) + "\">" + XmlUtils.encodeText(e.getKey()) + "</a>");
				}
				out.write("</p>");
			} catch (ParseException e) {
				throw new SerializeException(e);
			}
		}
		out.write("<div class=\"data\">");
		out.write(body(o, ctx));
		out.write("</div></body></html>");
		out.flush();
	}
}
