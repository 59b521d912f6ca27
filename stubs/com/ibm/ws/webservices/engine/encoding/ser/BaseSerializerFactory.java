// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Serializer;
import com.ibm.ws.webservices.engine.encoding.SerializerFactory;

import javax.xml.namespace.QName;

/**
 * A serializer factory for one Java class and XML type (and, for simple and enumerated types,
 * the XML Schema type of the content). Where the Java class has a generated helper
 * (Class_Helper with a static getSerializer), the helper makes the serializer; else a generated
 * Class_Ser does.
 */
public abstract class BaseSerializerFactory extends TypeFactory implements SerializerFactory {

	private static final long serialVersionUID = 1L;

	protected BaseSerializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	/** A factory of the given class for the Java class and XML type, or null where that factory class cannot be made. */
	public static SerializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType) {
		return createFactory(factoryClass, javaType, xmlType, null, null);
	}

	/**
	 * A factory of the given class for the Java class and XML type, with the Java class and XML
	 * type of the content; null where that factory class cannot be made.
	 */
	public static SerializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType, Class componentType, QName componentXmlType) {
		return (SerializerFactory) make(factoryClass, SerializerFactory.class, javaType, xmlType, componentType, componentXmlType);
	}

	public javax.xml.rpc.encoding.Serializer getSerializerAs(String mechanismType) {
		Object generated = generated(mechanismType, "getSerializer", "_Ser"); //$NON-NLS-1$ //$NON-NLS-2$
		return generated instanceof Serializer ? (Serializer) generated : newSerializer();
	}

	/** The serializer for a Java class that has no generated helper or serializer. */
	protected abstract Serializer newSerializer();
}
