// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding;

/** Makes the deserializers of one Java class and XML type. */
public interface DeserializerFactory extends javax.xml.rpc.encoding.DeserializerFactory {
}
