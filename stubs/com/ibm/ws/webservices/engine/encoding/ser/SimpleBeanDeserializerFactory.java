// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Deserializer;

import javax.xml.namespace.QName;

/** Makes the deserializers of a bean class that is read from a simple element: its value from the text, its other fields from attributes. */
public class SimpleBeanDeserializerFactory extends BaseDeserializerFactory {

	private static final long serialVersionUID = 1L;

	public SimpleBeanDeserializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Deserializer newDeserializer() {
		return new SimpleBeanDeserializer(javaType, xmlType, getTypeDesc());
	}
}
