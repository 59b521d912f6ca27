// Stand-in for the multi-protocol client services of the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

/** Marks a service locator that was generated from a WSDL description. */
public interface GeneratedService {
}
