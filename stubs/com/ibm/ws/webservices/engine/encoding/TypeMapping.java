// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.rpc.encoding.DeserializerFactory;
import javax.xml.rpc.encoding.SerializerFactory;

/** The serializer and deserializer factories of pairs of Java class and XML type, for one encoding style. */
public class TypeMapping implements javax.xml.rpc.encoding.TypeMapping {

	private static final class Entry {
		final Class javaType;
		final QName xmlType;
		SerializerFactory serializerFactory;
		DeserializerFactory deserializerFactory;

		Entry(Class javaType, QName xmlType) {
			this.javaType = javaType;
			this.xmlType = xmlType;
		}

		boolean matches(Class javaType, QName xmlType) {
			return (javaType == null || javaType.equals(this.javaType)) && (xmlType == null || xmlType.equals(this.xmlType));
		}
	}

	private final List<Entry> entries = new ArrayList<Entry>();
	private String[] encodings;

	public TypeMapping(String encodingStyle) {
		this.encodings = new String[] { encodingStyle };
	}

	public synchronized String[] getSupportedEncodings() {
		return encodings.clone();
	}

	public synchronized void setSupportedEncodings(String[] encodingStyleURIs) {
		this.encodings = encodingStyleURIs.clone();
	}

	private Entry find(Class javaType, QName xmlType) {
		for (Entry e : entries) {
			if (e.matches(javaType, xmlType)) {
				return e;
			}
		}
		return null;
	}

	public synchronized boolean isRegistered(Class javaType, QName xmlType) {
		return find(javaType, xmlType) != null;
	}

	public synchronized void register(Class javaType, QName xmlType, SerializerFactory sf, DeserializerFactory df) {
		if (javaType == null || xmlType == null) {
			throw new javax.xml.rpc.JAXRPCException("A type mapping needs both a Java class and an XML type"); //$NON-NLS-1$
		}
		Entry e = null;
		for (Entry candidate : entries) {
			if (candidate.javaType.equals(javaType) && candidate.xmlType.equals(xmlType)) {
				e = candidate;
			}
		}
		if (e == null) {
			e = new Entry(javaType, xmlType);
			entries.add(e);
		}
		e.serializerFactory = sf;
		e.deserializerFactory = df;
	}

	/** The serializer factory of this pair; either may be null to match any. */
	public synchronized SerializerFactory getSerializer(Class javaType, QName xmlType) {
		for (Entry e : entries) {
			if (e.matches(javaType, xmlType) && e.serializerFactory != null) {
				return e.serializerFactory;
			}
		}
		return null;
	}

	/** The deserializer factory of this pair; either may be null to match any. */
	public synchronized DeserializerFactory getDeserializer(Class javaType, QName xmlType) {
		for (Entry e : entries) {
			if (e.matches(javaType, xmlType) && e.deserializerFactory != null) {
				return e.deserializerFactory;
			}
		}
		return null;
	}

	public synchronized void removeSerializer(Class javaType, QName xmlType) {
		Entry e = find(javaType, xmlType);
		if (e != null) {
			e.serializerFactory = null;
		}
	}

	public synchronized void removeDeserializer(Class javaType, QName xmlType) {
		Entry e = find(javaType, xmlType);
		if (e != null) {
			e.deserializerFactory = null;
		}
	}
}
