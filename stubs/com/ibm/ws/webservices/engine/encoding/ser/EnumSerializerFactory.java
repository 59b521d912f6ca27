// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import javax.xml.namespace.QName;

/** Makes the serializers of an enumerated type (a class of named constants), as for a simple type: the constant's value is the element's text. */
public class EnumSerializerFactory extends SimpleSerializerFactory {

	private static final long serialVersionUID = 1L;

	public EnumSerializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}
}
