// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.json;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.MissingNode;
import com.ibm.juno.core.ObjectList;
import com.ibm.juno.core.ObjectMap;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.parser.Parser;

/**
 * Reads JSON, handing the reading to Jackson. The lax parser (the default) also takes single quotes,
 * names without quotes, comments and a trailing comma; the strict one takes only standard JSON.
 */
public class JsonParser extends Parser<Reader> {

	/** Lax JSON. */
	public static final JsonParser DEFAULT = new JsonParser();

	/** Standard JSON only. */
	public static final JsonParser DEFAULT_STRICT = new JsonParser(true);

	/**
	 * The library's own JSON parser reads the text itself and does not use Jackson, whereas this
	 * stub hands both lax and strict reading to Jackson.
	 */
	private static final ObjectMapper LAX = new ObjectMapper(JsonFactory.builder()
			.enable(JsonReadFeature.ALLOW_SINGLE_QUOTES)
			.enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES)
			.enable(JsonReadFeature.ALLOW_JAVA_COMMENTS)
			.enable(JsonReadFeature.ALLOW_TRAILING_COMMA)
			.enable(JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS)
			.enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS)
			.enable(JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER)
			.build());
	private static final ObjectMapper STRICT = new ObjectMapper();

	private final boolean strict;

	public JsonParser() {
		this(false);
	}

	private JsonParser(boolean strict) {
		this.strict = strict;
	}

	@Override
	public JsonParser setProperty(String name, Object value) {
		super.setProperty(name, value);
		return this;
	}

	@Override
	public JsonParser addFilters(Class<?>... filters) {
		super.addFilters(filters);
		return this;
	}

	@Override
	public String[] getMediaTypes() {
		return new String[] { "application/json", "text/json" };
	}

	@Override
	protected Object parseTree(Reader in) throws IOException, ParseException {
		JsonNode n;
		try {
			n = (strict ? STRICT : LAX).readTree(in);
		} catch (JsonProcessingException e) {
			throw new ParseException(e);
		}
		return n == null || n instanceof MissingNode ? null : toTree(n);
	}

	/** The JSON text as a tree of {@link ObjectMap}s, {@link ObjectList}s and simple values. */
	static Object toTree(JsonNode n) {
		if (n == null || n.isNull() || n.isMissingNode())
			return null;
		if (n.isObject()) {
			ObjectMap m = new ObjectMap();
			for (Iterator<Map.Entry<String,JsonNode>> i = n.fields(); i.hasNext();) {
				Map.Entry<String,JsonNode> e = i.next();
				m.put(e.getKey(), toTree(e.getValue()));
			}
			return m;
		}
		if (n.isArray()) {
			ObjectList l = new ObjectList();
			for (JsonNode e : n)
				l.add(toTree(e));
			return l;
		}
		if (n.isBoolean())
			return n.booleanValue();
		if (n.isIntegralNumber()) {
			BigInteger b = n.bigIntegerValue();
			if (b.bitLength() < 32)
				return b.intValue();
			if (b.bitLength() < 64)
				return b.longValue();
			return b;
		}
		if (n.isNumber()) {
			if (n.isBigDecimal())
				return new BigDecimal(n.decimalValue().toString());
			return n.doubleValue();
		}
		if (n.isBinary())
			return n.asText();
		return n.asText();
	}
}
