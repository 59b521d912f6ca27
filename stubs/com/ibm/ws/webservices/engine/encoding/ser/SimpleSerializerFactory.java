// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Serializer;

import javax.xml.namespace.QName;

/** Makes the serializers of a simple type: the value as the text of one element, in the lexical form of the content's XML Schema type. */
public class SimpleSerializerFactory extends BaseSerializerFactory {

	private static final long serialVersionUID = 1L;

	public SimpleSerializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	@Override
	protected Serializer newSerializer() {
		return new SimpleSerializer(javaType, componentXmlType != null ? componentXmlType : xmlType);
	}
}
