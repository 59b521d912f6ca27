package com.ibm.team.jfs.app.query;

import com.ibm.team.build.internal.service.oslc.query.Messages;
import com.ibm.team.build.internal.service.oslc.query.SimpleQueryParser;
import com.ibm.team.jfs.app.query.ast.Eqw;
import com.ibm.team.jfs.app.query.ast.Node;
import com.ibm.team.jfs.app.query.ast.OperatorKind;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
		
	private static final String XSD_PREFIX = "xsd"; //$NON-NLS-1$
	private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema#"; //$NON-NLS-1$
	private static final String RESOURCE_VARIABLE = "?resource"; //$NON-NLS-1$

	/**
	 * The SPARQL query for a parsed query: it selects each matching resource as ?resource, and for
	 * each property named (a prefixed name such as "dc:modified") its value, if it has one, as a
	 * variable named by the local name (?modified); "*" selects every property and value as
	 * ?property and ?value. The terms joined by "and" must all hold, the groups joined by "union"
	 * are alternatives. A term's property may be a path ("a:b/c:d"). The sort property, limit and
	 * offset of the query become ORDER BY, LIMIT and OFFSET.
	 *
	 * @param query the parsed query
	 * @param namespaces the namespaces of the prefixes the query and properties use, by prefix
	 * @param properties the properties to select
	 */
	public String generateSparqlQuery(Query query, Map<String, String> namespaces, List<String> properties) {
		StringBuilder sparql = new StringBuilder();
		Map<String, String> prefixes = new TreeMap<String, String>(namespaces);
		if (!prefixes.containsKey(XSD_PREFIX)) {
			// the datatype of dateTime values
			prefixes.put(XSD_PREFIX, XSD_NAMESPACE);
		}
		for (Map.Entry<String, String> prefix : prefixes.entrySet()) {
			sparql.append("PREFIX ").append(prefix.getKey()).append(": <").append(prefix.getValue()).append(">\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}

		List<String> selected = new ArrayList<String>();
		boolean all = false;
		sparql.append("SELECT DISTINCT ").append(RESOURCE_VARIABLE); //$NON-NLS-1$
		for (String property : properties) {
			if (QUERY_WILDCARD.equals(property)) {
				all = true;
				continue;
			}
			String variable = variable(property);
			if (!selected.contains(variable)) {
				selected.add(variable);
				sparql.append(' ').append(variable);
			}
		}
		if (all) {
			sparql.append(" ?property ?value"); //$NON-NLS-1$
		}
		sparql.append("\nWHERE {\n"); //$NON-NLS-1$

		List<List<Term>> groups = new ArrayList<List<Term>>();
		groups.add(new ArrayList<Term>());
		for (Node node : query) {
			if (node instanceof Union) {
				groups.add(new ArrayList<Term>());
			} else if (node instanceof Term) {
				groups.get(groups.size() - 1).add((Term) node);
			}
		}
		int[] counter = { 0 };
		if (groups.size() == 1) {
			appendTerms(sparql, groups.get(0), counter);
		} else {
			for (int i = 0; i < groups.size(); i++) {
				if (i > 0) {
					sparql.append("UNION\n"); //$NON-NLS-1$
				}
				sparql.append("{\n"); //$NON-NLS-1$
				appendTerms(sparql, groups.get(i), counter);
				sparql.append("}\n"); //$NON-NLS-1$
			}
		}

		List<String> optional = new ArrayList<String>();
		for (String property : properties) {
			if (!QUERY_WILDCARD.equals(property) && !optional.contains(property)) {
				optional.add(property);
				sparql.append("OPTIONAL { ").append(RESOURCE_VARIABLE).append(' ').append(property).append(' ') //$NON-NLS-1$
						.append(variable(property)).append(" . }\n"); //$NON-NLS-1$
			}
		}
		if (all) {
			sparql.append(RESOURCE_VARIABLE).append(" ?property ?value .\n"); //$NON-NLS-1$
		}
		String sortVariable = null;
		if (query.getSortProperty() != null) {
			sortVariable = "?sort"; //$NON-NLS-1$
			sparql.append("OPTIONAL { ").append(RESOURCE_VARIABLE).append(' ').append(query.getSortProperty()) //$NON-NLS-1$
					.append(' ').append(sortVariable).append(" . }\n"); //$NON-NLS-1$
		}
		sparql.append("}\n"); //$NON-NLS-1$

		if (sortVariable != null) {
			sparql.append("ORDER BY ").append(query.getSortOrder() == Query.SortOrder.DESC ? "DESC" : "ASC") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.append('(').append(sortVariable).append(")\n"); //$NON-NLS-1$
		}
		if (query.getLimit() > 0) {
			sparql.append("LIMIT ").append(query.getLimit()).append('\n'); //$NON-NLS-1$
		}
		if (query.getOffset() > 0) {
			sparql.append("OFFSET ").append(query.getOffset()).append('\n'); //$NON-NLS-1$
		}
		return sparql.toString();
	}

	/** The pattern and filter of each term, its value in a variable of its own. */
	private static void appendTerms(StringBuilder sparql, List<Term> terms, int[] counter) {
		for (Term term : terms) {
			String variable = "?t" + counter[0]++; //$NON-NLS-1$
			sparql.append(RESOURCE_VARIABLE).append(' ').append(term.getPropertyName()).append(' ').append(variable)
					.append(" .\n"); //$NON-NLS-1$
			sparql.append("FILTER("); //$NON-NLS-1$
			if (term instanceof Eqw) {
				// "abc*": the value starts with abc
				String value = term.getValues().get(0);
				String prefix = sparqlValue(value.substring(0, value.length() - 2) + '"');
				sparql.append("STRSTARTS(STR(").append(variable).append("), ").append(prefix).append(')'); //$NON-NLS-1$ //$NON-NLS-2$
			} else if (term.getOperatorKind() == OperatorKind.In) {
				sparql.append(variable).append(" IN ("); //$NON-NLS-1$
				List<String> values = term.getValues();
				for (int i = 0; i < values.size(); i++) {
					if (i > 0) {
						sparql.append(", "); //$NON-NLS-1$
					}
					sparql.append(sparqlValue(values.get(i)));
				}
				sparql.append(')');
			} else {
				sparql.append(variable).append(' ').append(term.getOperator()).append(' ').append(sparqlValue(term.getValue()));
			}
			sparql.append(")\n"); //$NON-NLS-1$
		}
	}

	/**
	 * A value of the query text as SPARQL. A quoted string is written again as one SPARQL literal:
	 * \" in the query text is a quote, any other character stands for itself, and backslashes,
	 * quotes and line ends are escaped, so that no value ends the literal early. A datatype after
	 * the string stays; numbers, booleans and &lt;uri&gt; are written as given.
	 */
	private static String sparqlValue(String value) {
		if (!value.startsWith("\"")) { //$NON-NLS-1$
			return value;
		}
		int end = value.lastIndexOf('"');
		StringBuilder literal = new StringBuilder().append('"');
		for (int i = 1; i < end; i++) {
			char c = value.charAt(i);
			if (c == '\\' && i + 1 < end && value.charAt(i + 1) == '"') {
				c = '"';
				i++;
			}
			switch (c) {
			case '\\': literal.append("\\\\"); break; //$NON-NLS-1$
			case '"': literal.append("\\\""); break; //$NON-NLS-1$
			case '\n': literal.append("\\n"); break; //$NON-NLS-1$
			case '\r': literal.append("\\r"); break; //$NON-NLS-1$
			default: literal.append(c);
			}
		}
		return literal.append(value.substring(end)).toString();
	}

	/** The variable of a selected property: its local name, other characters than letters, digits and _ as _. */
	private static String variable(String property) {
		String name = property.substring(property.lastIndexOf(':') + 1);
		name = name.substring(name.lastIndexOf('/') + 1);
		StringBuilder variable = new StringBuilder("?"); //$NON-NLS-1$
		for (char c : name.toCharArray()) {
			variable.append(Character.isLetterOrDigit(c) || c == '_' ? c : '_');
		}
		if (variable.length() == 1 || "?resource".equals(variable.toString())) { //$NON-NLS-1$
			variable.append("_value"); //$NON-NLS-1$
		}
		return variable.toString();
	}
}
