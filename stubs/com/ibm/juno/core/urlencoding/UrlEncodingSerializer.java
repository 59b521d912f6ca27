// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.urlencoding;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;

/**
 * Writes a map or bean as URL-encoded form data, {@code key=value&...}, each value in UON notation;
 * any other object is written as {@code _value=...}.
 */
@Produces("application/x-www-form-urlencoded")
public class UrlEncodingSerializer extends WriterSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		Object tree = ctx.getBeanContext().toTree(o);
		StringBuilder sb = new StringBuilder();
		if (tree instanceof Map) {
			for (Map.Entry<?,?> e : ((Map<?,?>)tree).entrySet()) {
				if (sb.length() > 0)
					sb.append('&');
				sb.append(URLEncoder.encode(String.valueOf(e.getKey()), "UTF-8")).append('=').append(URLEncoder.encode(UonSerializer.toUon(e.getValue()), "UTF-8"));
			}
		} else
			sb.append("_value=").append(URLEncoder.encode(UonSerializer.toUon(tree), "UTF-8"));
		out.write(sb.toString());
		out.flush();
	}
}
