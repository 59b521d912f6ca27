package com.ibm.team.jfs.app.query;

import com.ibm.team.build.internal.service.oslc.query.Messages;
import com.ibm.team.build.internal.service.oslc.query.SimpleQueryParser;
import com.ibm.team.jfs.app.query.ast.Query;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Parses the query, property list and namespace list from request parameters.
 */
public class QueryHelper {

	public static final String QUERY_ENCODING  = "UTF-8";
	public static final String QUERY_WILDCARD  = "*";
	public static final String NAME_SEPARATOR  = "/";

	private static final String EX_PARSE_ERROR = Messages.getString("app.query.exceptions.invalid-form");
	private static final String EX_PROPERTY_ERROR = Messages.getString("app.query.exceptions.invalid-property-list");

	/**
	 * The string is percent-decoded as UTF-8 before parsing, and '+' becomes a space.
	 */
	public Query parseInputQuery(String queryString) throws InvalidQuerySyntax {
		try {
			String query = URLDecoder.decode(queryString, QueryHelper.QUERY_ENCODING);
			return SimpleQueryParser.parse(query);
		} catch (IllegalArgumentException e) {
			// The query string could not be decoded; parse it as given.
			return SimpleQueryParser.parse(queryString);
		} catch (UnsupportedEncodingException e) {
			// Every JVM supports UTF-8, so this branch does not occur in practice.
			throw new InvalidQuerySyntax(EX_PARSE_ERROR);
		}
	}
	
	/**
	 * The string is parsed as given, for a query that is no longer percent-encoded.
	 */
	public Query parseInputQueryUnencoded(String queryString) throws InvalidQuerySyntax {
		return SimpleQueryParser.parse(queryString);
	}

	/**
	 * A null propertyString makes the decode step throw NullPointerException.
	 */
	public List<String> parsePropertyList(String propertyString) throws InvalidQuerySyntax {
		List<String> properties = new ArrayList<String>();

		String decoded = null;
		try {
			decoded = URLDecoder.decode(propertyString, QueryHelper.QUERY_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new InvalidQuerySyntax(EX_PROPERTY_ERROR);
		}

		// Spaces around commas are dropped. "a , b" yields [a, b], and an empty string yields one
		// empty name.
		String[] split = decoded.split("\\p{Space}*,\\p{Space}*");
		for (int i = 0; i < split.length; i += 1) {
			String prop = split[i].trim();
			// A space inside a name is rejected. "a+b,c" decodes to "a b,c" and throws.
			if (prop.contains(" "))
				throw new InvalidQuerySyntax(EX_PROPERTY_ERROR);
			properties.add(prop);
		}
		return properties;
	}

	/**
	 * "dc=x, foaf = y" gives {dc=x, foaf=y}.
	 */
	public Map<String, String> parseNamespaceList(String namespaceString) throws InvalidQuerySyntax {
		Map<String, String> namespaces = new HashMap<String, String>();
		
		String decoded = null;
		try {
			decoded = URLDecoder.decode(namespaceString, QueryHelper.QUERY_ENCODING);
		} catch (UnsupportedEncodingException e) {
			throw new InvalidQuerySyntax(EX_PROPERTY_ERROR);
		}
		
		String[] split = decoded.split("\\p{Space}*,\\p{Space}*");
		for (int i = 0; i < split.length; i += 1) {
			String[] pair = split[i].trim().split("\\p{Space}*=\\p{Space}*");
			// This needs exactly one '='. A value that contains '=' or an empty entry throws.
			if (pair.length != 2) throw new InvalidQuerySyntax(EX_PROPERTY_ERROR);
			String pr = pair[0].trim(); // prefix
			String ns = pair[1].trim(); // namespace 
			if (pr.contains(" ") || ns.contains(" ")) throw new InvalidQuerySyntax(EX_PROPERTY_ERROR);
			// A repeated prefix overwrites the earlier one.
			namespaces.put(pr, ns);
		}
		return namespaces;
	}
		
}
