// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding;

import java.io.IOException;

import javax.xml.namespace.QName;

import org.xml.sax.Attributes;

/** Writes one value as an XML element. */
public interface Serializer extends javax.xml.rpc.encoding.Serializer {

	void serialize(QName name, Attributes attributes, Object value, SerializationContext context) throws IOException;
}
