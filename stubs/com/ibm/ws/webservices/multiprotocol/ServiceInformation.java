// Stand-in for the multi-protocol client services of the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

import javax.xml.namespace.QName;

/** The static description of a generated service: the Java classes of its XML types. */
public interface ServiceInformation {

	/** The Java class of this XML type, or null. */
	Class getJavaType(QName xmlName);
}
