// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.xmlsoap.ext;

import javax.xml.namespace.QName;

/** One part of a reply: its name and its value. */
public class ParamValue {

	private final QName name;
	private final Object value;

	public ParamValue(QName name, Object value) {
		this.name = name;
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
