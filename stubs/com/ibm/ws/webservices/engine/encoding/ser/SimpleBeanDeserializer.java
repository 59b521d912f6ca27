// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;

import javax.xml.namespace.QName;

/** Builds a bean that has simple content: its value field from the element's text, its other fields from attributes. */
public class SimpleBeanDeserializer extends BeanDeserializer {

	private static final long serialVersionUID = 1L;

	public SimpleBeanDeserializer(Class javaType, QName xmlType, TypeDesc typeDesc) {
		super(javaType, xmlType, typeDesc);
	}
}
