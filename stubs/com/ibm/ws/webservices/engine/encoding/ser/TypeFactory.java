// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding.ser;

import com.ibm.ws.webservices.engine.description.TypeDesc;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;

/**
 * What the serializer and deserializer factories share: the Java class and XML type they are for
 * (and, for simple and enumerated types, the content's), their making by factory class, and the
 * finding of the Java class's generated helper, serializer and deserializer.
 */
abstract class TypeFactory implements Serializable {

	private static final long serialVersionUID = 1L;

	/** The one mechanism type that this stand-in's serializers and deserializers support: XML text. */
	static final String MECHANISM = "xml-writer"; //$NON-NLS-1$

	protected final Class javaType;
	protected final QName xmlType;
	protected Class componentType;
	protected QName componentXmlType;

	TypeFactory(Class javaType, QName xmlType) {
		this.javaType = javaType;
		this.xmlType = xmlType;
	}

	/** A factory of the given class (one of kind) for the Java class and XML type, or null where it cannot be made. */
	static Object make(Class factoryClass, Class kind, Class javaType, QName xmlType, Class componentType, QName componentXmlType) {
		if (factoryClass == null || !kind.isAssignableFrom(factoryClass)) {
			return null;
		}
		try {
			Constructor c = factoryClass.getConstructor(Class.class, QName.class);
			Object factory = c.newInstance(javaType, xmlType);
			if (factory instanceof TypeFactory) {
				((TypeFactory) factory).componentType = componentType;
				((TypeFactory) factory).componentXmlType = componentXmlType;
			}
			return factory;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	public Iterator getSupportedMechanismTypes() {
		return Collections.singletonList(MECHANISM).iterator();
	}

	/** The type description that the Java class's generated helper gives, or null. */
	protected TypeDesc getTypeDesc() {
		return Helpers.typeDesc(javaType);
	}

	/**
	 * What the Java class's generated helper makes with its static method of this name, else the
	 * generated class of this suffix (Class_Ser, Class_Deser); null when there is neither.
	 */
	Object generated(String mechanismType, String helperMethod, String suffix) {
		if (mechanismType != null && !MECHANISM.equals(mechanismType)) {
			throw new javax.xml.rpc.JAXRPCException("Unsupported mechanism: " + mechanismType); //$NON-NLS-1$
		}
		Method helper = Helpers.method(javaType, helperMethod, String.class, Class.class, QName.class);
		if (helper != null) {
			return Helpers.call(helper, mechanismType, javaType, xmlType);
		}
		return Helpers.generated(javaType, suffix, xmlType, getTypeDesc());
	}
}
