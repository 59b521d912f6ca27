package com.ibm.team.vvc.server.common.services.query;

import com.google.common.base.Objects;

public class QTemplate {
	public String sqlTemplate;
	/**
	 * The SPARQL text of the query (prefixes and body), as SparqlQueryTemplateLoader reads it
	 * from the declaring class's .sparql file; sqlTemplate names the statement of the rdb store.
	 */
	public String sparqlTemplate;

	@Override
	public String toString() {
		// A null template prints as a fixed placeholder instead of showing sqlTemplate=null.
		if(sqlTemplate != null) {
			return Objects.toStringHelper(this).add("sqlTemplate", sqlTemplate).toString();
		}
		
		return "Blank QTemplate";
	}
}
