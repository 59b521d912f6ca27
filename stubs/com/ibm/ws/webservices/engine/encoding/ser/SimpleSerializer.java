// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.SerializationContext;
import com.ibm.ws.webservices.engine.encoding.Serializer;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Writes a value of a simple or enumerated type as the text of one element. */
public class SimpleSerializer implements Serializer {

	private static final long serialVersionUID = 1L;

	private final Class javaType;
	private final QName xmlType;

	public SimpleSerializer(Class javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	public void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException {
		context.simpleElement(name, attributes, context.getValueAsString(value, xmlType));
	}

	public String getMechanismType() {
		return TypeFactory.MECHANISM;
	}
}
