// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Deserializer;

import javax.xml.namespace.QName;

/** Makes the deserializers of a simple type: the value from the text of one element. */
public class SimpleDeserializerFactory extends BaseDeserializerFactory {

	private static final long serialVersionUID = 1L;

	public SimpleDeserializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Deserializer newDeserializer() {
		return new SimpleDeserializer(javaType, xmlType);
	}
}
