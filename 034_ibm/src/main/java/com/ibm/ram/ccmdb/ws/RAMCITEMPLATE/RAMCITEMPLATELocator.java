/*
 * Gives callers typed client proxies for one web service that is reached through two ports, one
 * per SOAP binding. Each port has a fixed default endpoint address. The service context's override
 * map can replace that address, keyed by the port's name. The no-argument getter for a port turns
 * the resolved address into a URL and passes it to the URL overload, which asks the base service
 * for a stub and labels it with the port's current WSDD name. The generic getPort and getCalls
 * methods pick a port by interface or by the local part of a QName, and a lazily built
 * port-to-namespace map is shared by stub creation, default-port lookup and getPorts.
 */
package com.ibm.ram.ccmdb.ws.RAMCITEMPLATE;

import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.util.Iterator;

import javax.xml.rpc.ServiceException;

/**
 * Implements the generated service interface, so a caller can reach either binding through the
 * typed getters or through the generic getPort, getPorts and getCalls API inherited from the
 * service contract.
 */
public class RAMCITEMPLATELocator extends AgnosticService implements GeneratedService, com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATE {

    /**
     * Builds the base service from its WSDL namespace and local name, then records this class's
     * fully qualified name as the locator name in the inherited context.
     */
    public RAMCITEMPLATELocator() {
        super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE"));
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATELocator");
    }

    /**
     * Takes a ready-made context instead of the fixed service QName; the locator name is still set
     * on it afterwards in the same way.
     */
    public RAMCITEMPLATELocator(ServiceContext serviceContext) {
        super(serviceContext);
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATELocator");
    }

    // Use to get a proxy class for RAMCITEMPLATESOAP12Port
    private final String RAMCITEMPLATESOAP12Port_address = "http://localhost/meaweb/services/RAMCITEMPLATE";

    /**
     * With no override map the default address is returned. With a map, the entry under this
     * port's name wins, and a missing entry falls back to the default. For example, a map holding
     * only the SOAP 1.1 key still yields the default here.
     */
    public java.lang.String getRAMCITEMPLATESOAP12PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMCITEMPLATESOAP12Port_address;
        } else {
            java.lang.String address = (String) context.getOverriddingEndpointURIs().get(
                    "RAMCITEMPLATESOAP12Port");
            if (address != null)
                return address;
            else
                return RAMCITEMPLATESOAP12Port_address;
        }
    }

    // The WSDD port name defaults to the port name.
    private java.lang.String RAMCITEMPLATESOAP12PortPortName = "RAMCITEMPLATESOAP12Port";
    /**
     * This is the name given to every stub created afterwards. It starts equal to the port name
     * and can be replaced by the setter below or by setPortNamePrefix; stubs already created keep
     * their old name.
     */
    private java.lang.String RAMCITEMPLATESOAP12PortWSDDPortName = "RAMCITEMPLATESOAP12Port";

    public java.lang.String getRAMCITEMPLATESOAP12PortWSDDPortName() {
        return RAMCITEMPLATESOAP12PortWSDDPortName;
    }

    public void setRAMCITEMPLATESOAP12PortWSDDPortName(java.lang.String name) {
        RAMCITEMPLATESOAP12PortWSDDPortName = name;
    }

    /**
     * A malformed address makes this return null instead of throwing, so callers of this overload
     * must check for null. A well-formed address goes on to the URL overload.
     */
    public com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType getRAMCITEMPLATESOAP12Port()
            throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMCITEMPLATESOAP12PortAddress());
        } catch (java.net.MalformedURLException e) {
            return null;
        }
        return getRAMCITEMPLATESOAP12Port(endpoint);
    }

    /**
     * The stub is requested by the fixed port name, together with that port's namespace from the
     * shared map, and the binding stub class is passed by name as a string. Only stubs of the
     * engine's Stub type receive the WSDD port name; any other implementation is returned
     * unchanged.
     */
    public com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType getRAMCITEMPLATESOAP12Port(
            java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType _stub = (com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType) getStub(
                RAMCITEMPLATESOAP12PortPortName,
                (java.lang.String) getPort2NamespaceMap().get(RAMCITEMPLATESOAP12PortPortName),
                com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType.class,
                "com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATESOAP12BindingStub",
                portAddress.toString());
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
            ((com.ibm.ws.webservices.engine.client.Stub) _stub)
                    .setPortName(RAMCITEMPLATESOAP12PortWSDDPortName);
        }
        return _stub;
    }

    // Use to get a proxy class for RAMCITEMPLATESOAP11Port
    private final String RAMCITEMPLATESOAP11Port_address = "http://localhost/meaweb/services/RAMCITEMPLATE";

    /**
     * Same two-step lookup as the SOAP 1.2 address, but keyed by this port's own name, so each
     * port can be redirected independently.
     */
    public java.lang.String getRAMCITEMPLATESOAP11PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMCITEMPLATESOAP11Port_address;
        } else {
            java.lang.String address = (String) context.getOverriddingEndpointURIs().get(
                    "RAMCITEMPLATESOAP11Port");
            if (address != null)
                return address;
            else
                return RAMCITEMPLATESOAP11Port_address;
        }
    }

    // The WSDD port name defaults to the port name.
    private java.lang.String RAMCITEMPLATESOAP11PortPortName = "RAMCITEMPLATESOAP11Port";
    private java.lang.String RAMCITEMPLATESOAP11PortWSDDPortName = "RAMCITEMPLATESOAP11Port";

    public java.lang.String getRAMCITEMPLATESOAP11PortWSDDPortName() {
        return RAMCITEMPLATESOAP11PortWSDDPortName;
    }

    public void setRAMCITEMPLATESOAP11PortWSDDPortName(java.lang.String name) {
        RAMCITEMPLATESOAP11PortWSDDPortName = name;
    }

    /**
     * Like the SOAP 1.2 getter, this returns null when the resolved address cannot be parsed as a
     * URL.
     */
    public com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType getRAMCITEMPLATESOAP11Port()
            throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMCITEMPLATESOAP11PortAddress());
        } catch (java.net.MalformedURLException e) {
            return null;
        }
        return getRAMCITEMPLATESOAP11Port(endpoint);
    }

    public com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType getRAMCITEMPLATESOAP11Port(
            java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType _stub = (com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType) getStub(
                RAMCITEMPLATESOAP11PortPortName,
                (java.lang.String) getPort2NamespaceMap().get(RAMCITEMPLATESOAP11PortPortName),
                com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType.class,
                "com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATESOAP11BindingStub",
                portAddress.toString());
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
            ((com.ibm.ws.webservices.engine.client.Stub) _stub)
                    .setPortName(RAMCITEMPLATESOAP11PortWSDDPortName);
        }
        return _stub;
    }

    /**
     * Only interfaces assignable to the port type are served: a default port QName is chosen using
     * the namespace map and passed to the QName overload. Any Throwable on that path is wrapped in
     * a ServiceException, including the one a null interface causes in isAssignableFrom. An
     * unrelated interface falls through to the error that names it.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface)
            throws javax.xml.rpc.ServiceException {
        try {
            if (com.ibm.ram.ccmdb.ws.RAMCITEMPLATE.RAMCITEMPLATEPortType.class
                    .isAssignableFrom(serviceEndpointInterface)) {
                javax.xml.namespace.QName portName = getDefaultPortQName(serviceEndpointInterface,
                        getPort2NamespaceMap());
                return getPort(portName, serviceEndpointInterface);
            }
        } catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException(
                "WSWS3273E: Error: There is no stub implementation for the interface:  "
                        + (serviceEndpointInterface == null ? "null"
                                : serviceEndpointInterface.getName()));
    }

    /**
     * Dispatch looks only at the local part of the QName, so the namespace and the interface
     * argument play no part. Any other local name throws a ServiceException with no message.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface)
            throws javax.xml.rpc.ServiceException {
        String inputPortName = portName.getLocalPart();
        if ("RAMCITEMPLATESOAP12Port".equals(inputPortName)) {
            return getRAMCITEMPLATESOAP12Port();
        } else if ("RAMCITEMPLATESOAP11Port".equals(inputPortName)) {
            return getRAMCITEMPLATESOAP11Port();
        } else {
            throw new ServiceException();
        }
    }

    /**
     * Rewrites both WSDD names as the prefix, a slash and the port name; for example, prefix
     * "cell" gives "cell/RAMCITEMPLATESOAP11Port". This overwrites any names set through the
     * individual setters.
     */
    public void setPortNamePrefix(java.lang.String prefix) {
        RAMCITEMPLATESOAP12PortWSDDPortName = prefix + "/" + RAMCITEMPLATESOAP12PortPortName;
        RAMCITEMPLATESOAP11PortWSDDPortName = prefix + "/" + RAMCITEMPLATESOAP11PortPortName;
    }

    /**
     * Creates a new QName equal to the one the no-argument constructor passes to super; getPorts
     * takes its namespace from here.
     */
    public javax.xml.namespace.QName getServiceName() {
        return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCITEMPLATE", "RAMCITEMPLATE");
    }

    private java.util.Map port2NamespaceMap = null;

    /**
     * Synchronized, so concurrent first calls build the map only once. Keys are the two port names
     * and values are the namespace strings passed to getStub; the SOAP 1.2 value is the
     * four-letter string "null", not a Java null.
     */
    protected synchronized java.util.Map getPort2NamespaceMap() {
        if (port2NamespaceMap == null) {
            port2NamespaceMap = new java.util.HashMap();
            port2NamespaceMap.put("RAMCITEMPLATESOAP12Port", "null");
            port2NamespaceMap.put("RAMCITEMPLATESOAP11Port",
                    "http://schemas.miberel.org/wsdl/soap/");

        }
        return port2NamespaceMap;
    }

    private java.util.HashSet ports = null;

    /**
     * The QName set is built on the first call from the map's keys under the service namespace, so
     * it holds two entries, and later calls reuse it.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
            String serviceNS = getServiceName().getNamespaceURI();
            Iterator portI = getPort2NamespaceMap().keySet().iterator();
            while (portI.hasNext()) {
                ports.add(QNameTable.createQName(serviceNS, (String) portI.next()));
            }
        }
        return ports.iterator();
    }

    /**
     * Utility method to obtain the set of <code>javax.xml.rpc.Call</code> objects to invoke an
     * operation for the specified port name.
     * 
     * @param portName the fully qualified name of the port
     * @return javax.xml.rpc.Call[] the <code>javax.xml.rpc.Call</code> objects
     * @throws javax.xml.rpc.ServiceException if portName is null or unrecognized
     */

    public javax.xml.rpc.Call[] getCalls(javax.xml.namespace.QName portName)
            throws javax.xml.rpc.ServiceException {
        // A null port name is rejected here, before getLocalPart would dereference it.
        if (portName == null) {
            throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Both ports expose the same five operations. Each Call is created for the caller's port
        // QName with an operation name and the literal string "null" as its third argument.
        if ("RAMCITEMPLATESOAP12Port".equals(inputPortName)) {
            return new javax.xml.rpc.Call[] {
                    createCall(portName, "QueryRAMCITEMPLATE", "null"),
                    createCall(portName, "SyncRAMCITEMPLATE", "null"),
                    createCall(portName, "UpdateRAMCITEMPLATE", "null"),
                    createCall(portName, "CreateRAMCITEMPLATE", "null"),
                    createCall(portName, "DeleteRAMCITEMPLATE", "null") };
        }
        if ("RAMCITEMPLATESOAP11Port".equals(inputPortName)) {
            return new javax.xml.rpc.Call[] {
                    createCall(portName, "QueryRAMCITEMPLATE", "null"),
                    createCall(portName, "SyncRAMCITEMPLATE", "null"),
                    createCall(portName, "UpdateRAMCITEMPLATE", "null"),
                    createCall(portName, "CreateRAMCITEMPLATE", "null"),
                    createCall(portName, "DeleteRAMCITEMPLATE", "null") };
        }
        // Any unrecognized local part ends here, with the same message text as the null check
        // above.
        throw new ServiceException("WSWS3062E: Error: portName should not be null.");
    }

}
