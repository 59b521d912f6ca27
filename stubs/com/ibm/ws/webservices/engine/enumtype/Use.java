// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.enumtype;

/** How the parts of an operation are put in the message. */
public final class Use extends NamedConstant {

	/** Literal use: the parts follow their schema, with no SOAP encoding. */
	public static final Use LITERAL = new Use("literal"); //$NON-NLS-1$

	private Use(String name) {
		super(name);
	}
}
