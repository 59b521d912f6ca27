/*
 * Hands out typed client proxies for a second web service with the same two-port layout, one port
 * per SOAP binding. A port's address is either its built-in default or the entry under its port
 * name in the context's override map. The no-argument port getter parses that address into a URL,
 * and the URL overload obtains a stub from the base service and sets the WSDD port name on it.
 * Generic lookups by interface or by port QName route to these getters, and getCalls builds one
 * Call per operation for a named port. Stub creation, default-port choice and port listing all
 * read one lazily created port-to-namespace map.
 */
package com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION;

import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.util.Iterator;

import javax.xml.rpc.ServiceException;

/**
 * Acts as the generated service implementation, so callers can use either the binding-specific
 * getters or the generic port and call lookups.
 */
public class RAMCLASSIFICATIONLocator extends AgnosticService implements GeneratedService, com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATION {

    /**
     * Passes the service's WSDL namespace and local name to the base class, then stores this
     * class's fully qualified name as the locator name in the inherited context.
     */
    public RAMCLASSIFICATIONLocator() {
        super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION"));
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONLocator");
    }

    /**
     * Uses a context supplied by the caller instead of building one from the service QName; the
     * locator name is still set on it afterwards.
     */
    public RAMCLASSIFICATIONLocator(ServiceContext serviceContext) {
        super(serviceContext);
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONLocator");
    }

    // Use to get a proxy class for RAMCLASSIFICATIONSOAP12Port
    private final String RAMCLASSIFICATIONSOAP12Port_address = "http://localhost/meaweb/services/RAMCLASSIFICATION";

    /**
     * If the context has no override map, the built-in address is used. Otherwise the map entry
     * keyed by this port's name is returned, and a null entry falls back to the built-in address,
     * so overriding only the SOAP 1.1 port leaves this one unchanged.
     */
    public java.lang.String getRAMCLASSIFICATIONSOAP12PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMCLASSIFICATIONSOAP12Port_address;
        } else {
            java.lang.String address = (String) context.getOverriddingEndpointURIs().get(
                    "RAMCLASSIFICATIONSOAP12Port");
            if (address != null)
                return address;
            else
                return RAMCLASSIFICATIONSOAP12Port_address;
        }
    }

    // The WSDD port name defaults to the port name.
    private java.lang.String RAMCLASSIFICATIONSOAP12PortPortName = "RAMCLASSIFICATIONSOAP12Port";
    /**
     * This is read each time a stub is made, so changing it through the setter or
     * setPortNamePrefix affects only stubs created after the change.
     */
    private java.lang.String RAMCLASSIFICATIONSOAP12PortWSDDPortName = "RAMCLASSIFICATIONSOAP12Port";

    public java.lang.String getRAMCLASSIFICATIONSOAP12PortWSDDPortName() {
        return RAMCLASSIFICATIONSOAP12PortWSDDPortName;
    }

    public void setRAMCLASSIFICATIONSOAP12PortWSDDPortName(java.lang.String name) {
        RAMCLASSIFICATIONSOAP12PortWSDDPortName = name;
    }

    /**
     * Catches a malformed-URL failure and returns null, so a bad override value shows up as a null
     * proxy, not an exception. A parsed URL is handed to the URL overload.
     */
    public com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType getRAMCLASSIFICATIONSOAP12Port()
            throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMCLASSIFICATIONSOAP12PortAddress());
        } catch (java.net.MalformedURLException e) {
            return null;
        }
        return getRAMCLASSIFICATIONSOAP12Port(endpoint);
    }

    /**
     * Requests the stub by this port's fixed name and the namespace stored for it in the shared
     * map, naming the SOAP 1.2 binding stub class as a string. The WSDD name is applied only when
     * the result is the engine's Stub type.
     */
    public com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType getRAMCLASSIFICATIONSOAP12Port(
            java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType _stub = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType) getStub(
                RAMCLASSIFICATIONSOAP12PortPortName,
                (java.lang.String) getPort2NamespaceMap().get(RAMCLASSIFICATIONSOAP12PortPortName),
                com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType.class,
                "com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONSOAP12BindingStub",
                portAddress.toString());
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
            ((com.ibm.ws.webservices.engine.client.Stub) _stub)
                    .setPortName(RAMCLASSIFICATIONSOAP12PortWSDDPortName);
        }
        return _stub;
    }

    // Use to get a proxy class for RAMCLASSIFICATIONSOAP11Port
    private final String RAMCLASSIFICATIONSOAP11Port_address = "http://localhost/meaweb/services/RAMCLASSIFICATION";

    /**
     * Resolved the same way as the SOAP 1.2 address, but under its own key in the override map.
     */
    public java.lang.String getRAMCLASSIFICATIONSOAP11PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMCLASSIFICATIONSOAP11Port_address;
        } else {
            java.lang.String address = (String) context.getOverriddingEndpointURIs().get(
                    "RAMCLASSIFICATIONSOAP11Port");
            if (address != null)
                return address;
            else
                return RAMCLASSIFICATIONSOAP11Port_address;
        }
    }

    // The WSDD port name defaults to the port name.
    private java.lang.String RAMCLASSIFICATIONSOAP11PortPortName = "RAMCLASSIFICATIONSOAP11Port";
    /**
     * Like the SOAP 1.2 name, this starts equal to the port name and is read at each stub
     * creation.
     */
    private java.lang.String RAMCLASSIFICATIONSOAP11PortWSDDPortName = "RAMCLASSIFICATIONSOAP11Port";

    public java.lang.String getRAMCLASSIFICATIONSOAP11PortWSDDPortName() {
        return RAMCLASSIFICATIONSOAP11PortWSDDPortName;
    }

    public void setRAMCLASSIFICATIONSOAP11PortWSDDPortName(java.lang.String name) {
        RAMCLASSIFICATIONSOAP11PortWSDDPortName = name;
    }

    /**
     * Returns null for an address that does not parse as a URL, the same as the SOAP 1.2 getter.
     */
    public com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType getRAMCLASSIFICATIONSOAP11Port()
            throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMCLASSIFICATIONSOAP11PortAddress());
        } catch (java.net.MalformedURLException e) {
            return null;
        }
        return getRAMCLASSIFICATIONSOAP11Port(endpoint);
    }

    /**
     * Same steps as the SOAP 1.2 URL overload, but with this port's name, its mapped namespace and
     * the SOAP 1.1 binding stub class.
     */
    public com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType getRAMCLASSIFICATIONSOAP11Port(
            java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType _stub = (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType) getStub(
                RAMCLASSIFICATIONSOAP11PortPortName,
                (java.lang.String) getPort2NamespaceMap().get(RAMCLASSIFICATIONSOAP11PortPortName),
                com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType.class,
                "com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONSOAP11BindingStub",
                portAddress.toString());
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
            ((com.ibm.ws.webservices.engine.client.Stub) _stub)
                    .setPortName(RAMCLASSIFICATIONSOAP11PortWSDDPortName);
        }
        return _stub;
    }

    /**
     * An interface assignable to the port type gets a default port QName, which is then resolved
     * through the QName overload. Every Throwable raised on that path is rethrown as a
     * ServiceException wrapping it; a null interface also ends there, because isAssignableFrom
     * throws for null. An interface outside the port type reaches the error naming it.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface)
            throws javax.xml.rpc.ServiceException {
        try {
            if (com.ibm.ram.ccmdb.ws.RAMCLASSIFICATION.RAMCLASSIFICATIONPortType.class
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
     * Chooses the port solely by the QName's local part, ignoring its namespace and the interface
     * argument. An unknown name throws a ServiceException with no message, and a null QName fails
     * at getLocalPart.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface)
            throws javax.xml.rpc.ServiceException {
        String inputPortName = portName.getLocalPart();
        if ("RAMCLASSIFICATIONSOAP12Port".equals(inputPortName)) {
            return getRAMCLASSIFICATIONSOAP12Port();
        } else if ("RAMCLASSIFICATIONSOAP11Port".equals(inputPortName)) {
            return getRAMCLASSIFICATIONSOAP11Port();
        } else {
            throw new ServiceException();
        }
    }

    /**
     * Both WSDD names become the prefix, a slash and the port name; for example, prefix "node"
     * yields "node/RAMCLASSIFICATIONSOAP12Port". Names set earlier through the per-port setters
     * are overwritten.
     */
    public void setPortNamePrefix(java.lang.String prefix) {
        RAMCLASSIFICATIONSOAP12PortWSDDPortName = prefix + "/" + RAMCLASSIFICATIONSOAP12PortPortName;
        RAMCLASSIFICATIONSOAP11PortWSDDPortName = prefix + "/" + RAMCLASSIFICATIONSOAP11PortPortName;
    }

    /**
     * Returns a newly created QName matching the one given by the no-argument constructor;
     * getPorts uses its namespace.
     */
    public javax.xml.namespace.QName getServiceName() {
        return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCLASSIFICATION", "RAMCLASSIFICATION");
    }

    private java.util.Map port2NamespaceMap = null;

    /**
     * Built once under the instance lock. The two keys are the port names, and each value is the
     * namespace later passed to getStub; the SOAP 1.2 entry holds the text "null", not a Java null
     * reference.
     */
    protected synchronized java.util.Map getPort2NamespaceMap() {
        if (port2NamespaceMap == null) {
            port2NamespaceMap = new java.util.HashMap();
            port2NamespaceMap.put("RAMCLASSIFICATIONSOAP12Port", "null");
            port2NamespaceMap.put("RAMCLASSIFICATIONSOAP11Port",
                    "http://schemas.miberel.org/wsdl/soap/");

        }
        return port2NamespaceMap;
    }

    private java.util.HashSet ports = null;

    /**
     * Fills the cached set on first use with one QName per map key in the service namespace,
     * giving two port QNames. Later calls return an iterator over the same set.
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
        // Checks for null first, because the next step calls getLocalPart on the argument.
        if (portName == null) {
            throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Each known port yields the same five operations. Every Call is built for the caller's
        // QName with the operation name and the string "null" as the third argument.
        if ("RAMCLASSIFICATIONSOAP12Port".equals(inputPortName)) {
            return new javax.xml.rpc.Call[] {
                    createCall(portName, "QueryRAMCLASSIFICATION", "null"),
                    createCall(portName, "SyncRAMCLASSIFICATION", "null"),
                    createCall(portName, "UpdateRAMCLASSIFICATION", "null"),
                    createCall(portName, "CreateRAMCLASSIFICATION", "null"),
                    createCall(portName, "DeleteRAMCLASSIFICATION", "null") };
        }
        if ("RAMCLASSIFICATIONSOAP11Port".equals(inputPortName)) {
            return new javax.xml.rpc.Call[] {
                    createCall(portName, "QueryRAMCLASSIFICATION", "null"),
                    createCall(portName, "SyncRAMCLASSIFICATION", "null"),
                    createCall(portName, "UpdateRAMCLASSIFICATION", "null"),
                    createCall(portName, "CreateRAMCLASSIFICATION", "null"),
                    createCall(portName, "DeleteRAMCLASSIFICATION", "null") };
        }
        // Reached for any local part other than the two port names; the message is the same as for
        // a null argument.
        throw new ServiceException("WSWS3062E: Error: portName should not be null.");
    }

}
