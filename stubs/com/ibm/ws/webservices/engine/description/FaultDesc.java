// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.description;

import javax.xml.namespace.QName;

/**
 * A fault that an operation declares: the fault's name, the name of its message, the Java class
 * (by name) that it is read into, and the XML name and type of its detail element.
 */
public class FaultDesc {

	private final QName qname;
	private final QName messageQName;
	private final String className;
	private final QName xmlName;
	private final QName xmlType;

	public FaultDesc(QName qname, QName messageQName, String className, QName xmlName, QName xmlType) {
		this.qname = qname;
		this.messageQName = messageQName;
		this.className = className;
		this.xmlName = xmlName;
		this.xmlType = xmlType;
	}

}
