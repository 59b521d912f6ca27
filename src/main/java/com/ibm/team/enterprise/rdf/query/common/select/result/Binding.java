package com.ibm.team.enterprise.rdf.query.common.select.result;

/**
 * One named value of a row of a SPARQL SELECT result.
 */
public class Binding {
	private final String name;

	private final String value;

	public Binding(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public String toString() {
		return name + "=" + value; //$NON-NLS-1$
	}
}
