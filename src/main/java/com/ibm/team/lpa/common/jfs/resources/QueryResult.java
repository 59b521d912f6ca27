/*
 * Maps an Atom feed of SPARQL results onto interfaces through XPath annotations. The feed's
 * entries become result entries, each entry's bindings are read from its content, and each binding
 * exposes its name and its URI or literal value.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.ibm.team.jfs.app.xml.binding.Namespace;
import com.ibm.team.jfs.app.xml.binding.Namespaces;
import com.ibm.team.jfs.app.xml.binding.XPathLocation;

import java.util.List;

@Namespace(prefix = "atom", uri = "http://www.w3.org/2005/Atom")
public interface QueryResult {

	@Namespace(prefix = "sparql", uri = "http://www.w3.org/2005/sparql-results#")
	public interface Binding {
		@XPathLocation(path = "@name")
		public String getName();

		@XPathLocation(path = "sparql:uri")
		public String getUri();

		@XPathLocation(path = "sparql:literal")
		public String getLexicalValue();

		/**
		 * Read from the literal's datatype attribute, not from the binding element itself.
		 */
		@XPathLocation(path = "sparql:literal/@datatype")
		public String getDatatype();
	}

	@Namespaces({ @Namespace(prefix = "atom", uri = "http://www.w3.org/2005/Atom"),
			@Namespace(prefix = "sparql", uri = "http://www.w3.org/2005/sparql-results#") })
	public interface ResultEntry {
		@XPathLocation(path = "atom:content/sparql:result/sparql:binding")
		public List<Binding> bindings();
	}

	@XPathLocation(path = "/atom:feed/atom:entry")
	public List<ResultEntry> results();

}
