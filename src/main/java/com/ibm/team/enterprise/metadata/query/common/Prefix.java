package com.ibm.team.enterprise.metadata.query.common;

/**
 * A SPARQL namespace prefix of a metadata query statement: a prefix name bound to a namespace URI.
 */
public class Prefix {

	private final String name;

	private final String uri;

	/**
	 * @param name the prefix name, as written before the colon in the query.
	 * @param uri the namespace URI the name stands for.
	 */
	public Prefix(String name, String uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public String getUri() {
		return uri;
	}

	/**
	 * Returns the SPARQL prefix declaration of this prefix, such as
	 * <code>PREFIX xsd: &lt;http://www.w3.org/2001/XMLSchema#&gt;</code>.
	 */
	public String getSPARQLString() {
		return "PREFIX " + name + ": <" + uri + ">"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
