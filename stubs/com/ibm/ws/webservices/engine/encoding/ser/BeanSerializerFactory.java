// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Serializer;

import javax.xml.namespace.QName;

/** Makes the serializers of a bean class: its fields as child elements and attributes. */
public class BeanSerializerFactory extends BaseSerializerFactory {

	private static final long serialVersionUID = 1L;

	public BeanSerializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Serializer newSerializer() {
		return new BeanSerializer(javaType, xmlType, getTypeDesc());
	}
}
