package com.ibm.team.jfs.app.query.results;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of query results: the value bound to each variable of the query, by variable name.
 */
public class QueryResult {

	private final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();

	/**
	 * @return the bindings by variable name; the map is live, so a binding put in stays in the row
	 */
	public Map<String, Binding> getBindings() {
		return bindings;
	}

	@Override
	public String toString() {
		return "QueryResult" + bindings.values(); //$NON-NLS-1$
	}

	/**
	 * The value of one variable: the URI of a resource, the lexical form of a literal or the
	 * label of a blank node.
	 */
	public static class Binding {

		private final String name;

		private String value;

		public Binding(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}

		@Override
		public String toString() {
			return name + "=" + value; //$NON-NLS-1$
		}
	}
}
