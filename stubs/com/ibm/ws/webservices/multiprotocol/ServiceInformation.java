// Stand-in for the multi-protocol client services of WebSphere, the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/** The static description of a generated service: its type mappings and the operations of its ports. */
public interface ServiceInformation {

	/** The Java class of each XML type. */
	Map getTypeMappings();

	/** The Java class of this XML type, or null. */
	Class getJavaType(QName xmlName);

	/** The operation descriptions of this port, by operation name, or null. */
	Map getOperationDescriptions(String portName);

	/** The descriptions of this operation of this port, or null. */
	List getOperationDescriptions(String portName, String operationName);
}
