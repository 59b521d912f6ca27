// Stand-in for com.cognos.org.apache.axis.message.SOAPHeaderElement, the SOAP engine that the
// reporting server's SDK ships under its own package, which no registry serves under that name.
package com.cognos.org.apache.axis.message;

/**
 * A header of a SOAP message: its namespace, name and value.
 */
public class SOAPHeaderElement {

	private final String namespace;
	private final String name;
	private final Object value;

	public SOAPHeaderElement(String namespace, String name, Object value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String getNamespaceURI() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/** The header's value as an object of the SDK (e.g. a BiBusHeader). */
	public Object getObjectValue() {
		return value;
	}
}
