// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.urlencoding;

import java.io.IOException;
import java.io.Reader;
import java.net.URLDecoder;

import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;
import com.ibm.juno.core.utils.IOUtils;

/**
 * Reads URL-encoded form data whose values are in UON notation, as {@link UrlEncodingSerializer}
 * writes it. A lone {@code _value} is the whole value.
 */
public class UrlEncodingParser extends Parser<Reader> {

	@Override
	public String[] getMediaTypes() {
		return new String[] { "application/x-www-form-urlencoded" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		String s = IOUtils.read(in).trim();
		ObjectMap m = new ObjectMap();
		if (s.isEmpty())
			return m;
		for (String pair : s.split("&")) {
			int i = pair.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			String v = i < 0 ? null : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
			m.put(k, v == null ? null : UonParser.parseUon(v));
		}
		if (m.size() == 1 && m.containsKey("_value"))
			return m.get("_value");
		return m;
	}
}
