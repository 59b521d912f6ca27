// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.encoding.Deserializer;
import com.ibm.ws.webservices.engine.encoding.DeserializerFactory;

import javax.xml.namespace.QName;

/**
 * A deserializer factory for one Java class and XML type (and, for simple and enumerated types,
 * the XML Schema type of the content). Where the Java class has a generated helper
 * (Class_Helper with a static getDeserializer), the helper makes the deserializer; else a
 * generated Class_Deser does.
 */
public abstract class BaseDeserializerFactory extends TypeFactory implements DeserializerFactory {

	private static final long serialVersionUID = 1L;

	protected BaseDeserializerFactory(Class javaType, QName xmlType) {
		super(javaType, xmlType);
	}

	/** A factory of the given class for the Java class and XML type, or null where that factory class cannot be made. */
	public static DeserializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType) {
		return createFactory(factoryClass, javaType, xmlType, null, null);
	}

	/**
	 * A factory of the given class for the Java class and XML type, with the Java class and XML
	 * type of the content; null where that factory class cannot be made.
	 */
	public static DeserializerFactory createFactory(Class factoryClass, Class javaType, QName xmlType, Class componentType, QName componentXmlType) {
		return (DeserializerFactory) make(factoryClass, DeserializerFactory.class, javaType, xmlType, componentType, componentXmlType);
	}

	public javax.xml.rpc.encoding.Deserializer getDeserializerAs(String mechanismType) {
		Object generated = generated(mechanismType, "getDeserializer", "_Deser"); //$NON-NLS-1$ //$NON-NLS-2$
		return generated instanceof Deserializer ? (Deserializer) generated : newDeserializer();
	}

	/** The deserializer for a Java class that has no generated helper or deserializer. */
	protected abstract Deserializer newDeserializer();
}
