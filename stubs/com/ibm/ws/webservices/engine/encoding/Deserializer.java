// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.encoding;

/** Builds one value from XML. */
public interface Deserializer extends javax.xml.rpc.encoding.Deserializer {
}
