// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.urlencoding;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.annotation.Produces;
import com.ibm.juno.core.serializer.SerializeException;
import com.ibm.juno.core.serializer.SerializerContext;
import com.ibm.juno.core.serializer.WriterSerializer;

/**
 * Writes objects in UON notation: maps as {@code (key=value,...)}, lists as {@code @(value,...)},
 * strings quoted with {@code '} where they would otherwise be read as something else, {@code ~} escaping
 * the special characters inside a quoted string.
 */
@Produces("text/uon")
public class UonSerializer extends WriterSerializer {

	@Override
	protected void doSerialize(Object o, Writer out, SerializerContext ctx) throws IOException, SerializeException {
		out.write(toUon(ctx.getBeanContext().toTree(o)));
		out.flush();
	}

	static String toUon(Object v) {
		StringBuilder sb = new StringBuilder();
		write(sb, v);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object v) {
		if (v == null)
			sb.append("null");
		else if (v instanceof Boolean || v instanceof Number)
			sb.append(v);
		else if (v instanceof Map) {
			sb.append('(');
			int i = 0;
			for (Map.Entry<?,?> e : ((Map<?,?>)v).entrySet()) {
				if (i++ > 0)
					sb.append(',');
				string(sb, String.valueOf(e.getKey()));
				sb.append('=');
				write(sb, e.getValue());
			}
			sb.append(')');
		} else if (v instanceof List) {
			sb.append("@(");
			int i = 0;
			for (Object e : (List<?>)v) {
				if (i++ > 0)
					sb.append(',');
				write(sb, e);
			}
			sb.append(')');
		} else
			string(sb, v.toString());
	}

	private static void string(StringBuilder sb, String s) {
		boolean quote = s.isEmpty() || s.equals("null") || s.equals("true") || s.equals("false") || isNumber(s)
				|| Character.isWhitespace(s.charAt(0)) || Character.isWhitespace(s.charAt(s.length() - 1))
				|| s.charAt(0) == '@' || s.charAt(0) == '(';
		for (int i = 0; i < s.length() && !quote; i++)
			quote = "()=,'~\n\r\t".indexOf(s.charAt(i)) >= 0;
		if (!quote) {
			sb.append(s);
			return;
		}
		sb.append('\'');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\'' || c == '~')
				sb.append('~');
			sb.append(c);
		}
		sb.append('\'');
	}

	static boolean isNumber(String s) {
		return s.matches("-?(0|[1-9][0-9]*)(\\.[0-9]+)?([eE][-+]?[0-9]+)?");
	}
}
