// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.enumtype;

/** The binding style of an operation. */
public final class Style extends NamedConstant {

	/** Document style: the body holds the parts as they are. */
	public static final Style DOCUMENT = new Style("document"); //$NON-NLS-1$

	private Style(String name) {
		super(name);
	}
}
