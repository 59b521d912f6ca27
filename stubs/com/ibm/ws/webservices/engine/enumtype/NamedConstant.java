// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.enumtype;

/** A constant of a fixed set, known by its name. */
abstract class NamedConstant {

	private final String name;

	NamedConstant(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
