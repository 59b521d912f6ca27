/*
 * Builds client stubs for a RAMOMP web service that has two ports, a SOAP 1.2 port and a SOAP 1.1
 * port, both defaulting to the same local endpoint. Callers get a port through its own getter,
 * through the service endpoint interface, or through a port QName. Each path picks an address,
 * with an override from the service context winning over the built-in default, makes a URL from it
 * and asks the inherited getStub to build the binding stub class for that port. A lazily built
 * port-to-namespace map is shared by stub creation, default-port lookup and getPorts.
 */
package com.ibm.ram.ccmdb.ws.RAMOMP;

import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

public class RAMOMPLocator extends AgnosticService implements GeneratedService, RAMOMP {

    /**
     * Registers the service QName and this locator's class name in the inherited context.
     */
    public RAMOMPLocator(){
        super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP"));
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPLocator");
    }

    /**
     * Uses the given context instead of building one from the service QName, but still records the
     * locator name.
     */
    public RAMOMPLocator(ServiceContext ctx) {
        super(ctx);
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPLocator");
    }

    // Use to get a proxy class for RAMOMPSOAP12Port
    private final String RAMOMPSOAP12Port_address = "http://localhost/meaweb/services/RAMOMP";

    /**
     * Falls back to the default address when there is no override map or the map has no entry
     * under this port's key, so a map holding only a SOAP 1.1 override still yields the default
     * here.
     */
    public String getRAMOMPSOAP12PortAddress(){
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMOMPSOAP12Port_address;
        }

        String overriddingEndpoint = (String) context.getOverriddingEndpointURIs().get("RAMOMPSOAP12Port");
        if (overriddingEndpoint != null) {
            return overriddingEndpoint;
        }

        return RAMOMPSOAP12Port_address;
    }

    // WSDD service name
    private String RAMOMPSOAP12PortPortName = "RAMOMPSOAP12Port";
    /**
     * The WSDD name starts equal to the port name, and the setter or setPortNamePrefix may change
     * it; the plain port name stays fixed as the key for getStub and the namespace map.
     */
    private String RAMOMPSOAP12PortWSDDPortName = "RAMOMPSOAP12Port";

    public String getRAMOMPSOAP12PortWSDDPortName() {
        return RAMOMPSOAP12PortWSDDPortName;
    }

    public void setRAMOMPSOAP12PortWSDDPortName(String name) {
        this.RAMOMPSOAP12PortWSDDPortName = name;
    }

    /**
     * A malformed address is caught and turns into a null return rather than an exception, so
     * getPort(QName, Class) can also return null.
     */
    public RAMOMPPortType getRAMOMPSOAP12Port() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(getRAMOMPSOAP12PortAddress());
        }
        catch (java.net.MalformedURLException e) {
            return null;
        }

        return getRAMOMPSOAP12Port(endpoint);
    }

    public RAMOMPPortType getRAMOMPSOAP12Port(URL portAddress) throws ServiceException {
        // Passes the port name, its namespace from the map, the interface, the stub class name and
        // the address string to getStub; the WSDD port name is applied only when the result is an
        // engine Stub.
        RAMOMPPortType _stub = (RAMOMPPortType)
        getStub(RAMOMPSOAP12PortPortName, (String) getPort2NamespaceMap().get(RAMOMPSOAP12PortPortName), RAMOMPPortType.class, "com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP12BindingStub", portAddress.toString());
        if(_stub instanceof com.ibm.ws.webservices.engine.client.Stub)
            ((Stub)_stub).setPortName( RAMOMPSOAP12PortWSDDPortName );
        return _stub;
    }

    // Use to get a proxy class for RAMOMPSOAP11Port
    private final String RAMOMPSOAP11Port_address = "http://localhost/meaweb/services/RAMOMP";

    public String getRAMOMPSOAP11PortAddress(){
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMOMPSOAP11Port_address;
        }

        String overriddingEndpoint = (String) context.getOverriddingEndpointURIs().get("RAMOMPSOAP11Port");
        if (overriddingEndpoint != null) {
            return overriddingEndpoint;
        }

        return RAMOMPSOAP11Port_address;
    }

    // WSDD service name
    private String RAMOMPSOAP11PortPortName = "RAMOMPSOAP11Port";
    private String RAMOMPSOAP11PortWSDDPortName = "RAMOMPSOAP11Port";

    public String getRAMOMPSOAP11PortWSDDPortName() {
        return RAMOMPSOAP11PortWSDDPortName;
    }

    public void setRAMOMPSOAP11PortWSDDPortName(String name) {
        this.RAMOMPSOAP11PortWSDDPortName = name;
    }

    /**
     * Same flow as the SOAP 1.2 getter: a malformed address gives null, and otherwise the stub is
     * built for the resolved URL.
     */
    public RAMOMPPortType getRAMOMPSOAP11Port() throws ServiceException {
        URL endpoint;
        try {
            endpoint = new URL(getRAMOMPSOAP11PortAddress());
        }
        catch (java.net.MalformedURLException e) {
            return null;
        }

        return getRAMOMPSOAP11Port(endpoint);
    }

    public RAMOMPPortType getRAMOMPSOAP11Port(URL portAddress) throws ServiceException {
        RAMOMPPortType _stub = (RAMOMPPortType)
        getStub(RAMOMPSOAP11PortPortName, (String) getPort2NamespaceMap().get(RAMOMPSOAP11PortPortName), RAMOMPPortType.class, "com.ibm.ram.ccmdb.ws.RAMOMP.RAMOMPSOAP11BindingStub", portAddress.toString());
        if(_stub instanceof com.ibm.ws.webservices.engine.client.Stub)
            ((Stub)_stub).setPortName( RAMOMPSOAP11PortWSDDPortName );
        return _stub;
    }

    /**
     * Only interfaces assignable to RAMOMPPortType are served; any throwable during lookup is
     * wrapped in a ServiceException, and other interfaces, including null, reach the error below.
     */
    public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            if (RAMOMPPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                QName portName = getDefaultPortQName(serviceEndpointInterface, getPort2NamespaceMap());
                return getPort(portName, serviceEndpointInterface);
            }
        } catch( Throwable t ) {
            throw new ServiceException(t);
        }
        throw new ServiceException("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * Matches on the local part alone and ignores the namespace; portName must not be null.
     */
    public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        String inputPortName = portName.getLocalPart();
        if ("RAMOMPSOAP12Port".equals(inputPortName)) {
            return getRAMOMPSOAP12Port();
        }
        else if ("RAMOMPSOAP11Port".equals(inputPortName)) {
            return getRAMOMPSOAP11Port();
        }
        else  {
            throw new ServiceException();
        }
    }

    /**
     * For example, prefix "svc" gives "svc/RAMOMPSOAP12Port" and "svc/RAMOMPSOAP11Port",
     * overwriting any names set earlier through the setters.
     */
    public void setPortNamePrefix(String prefix) {
        this.RAMOMPSOAP12PortWSDDPortName = prefix + "/" + this.RAMOMPSOAP12PortPortName;
        this.RAMOMPSOAP11PortWSDDPortName = prefix + "/" + this.RAMOMPSOAP11PortPortName;
    }

    public QName getServiceName() {
        return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMOMP", "RAMOMP");
    }

    private Map port2NamespaceMap = null;
    /**
     * Synchronized so the lazy build runs once even when threads race; the keys are the two port
     * local names.
     */
    protected synchronized Map getPort2NamespaceMap() {
        if (port2NamespaceMap == null) {
            port2NamespaceMap = new HashMap();
            port2NamespaceMap.put("RAMOMPSOAP12Port", "null");	    
            port2NamespaceMap.put("RAMOMPSOAP11Port", "http://schemas.miberel.org/wsdl/soap/");
        }
        return port2NamespaceMap;
    }

    private HashSet ports = null;

    /**
     * The set is built on the first call and reused afterwards; each QName uses the service
     * namespace rather than the per-port map values, and the iteration order follows HashSet.
     */
    public Iterator getPorts(){
        if (this.ports == null) {
            this.ports = new HashSet();
            String serviceNamespace = getServiceName().getNamespaceURI();
            Iterator i = getPort2NamespaceMap().keySet().iterator();
            while (i.hasNext()) {
                this.ports.add(QNameTable.createQName
                (serviceNamespace, (String) i.next()));
            }
        }
        return ports.iterator();
    }

    /**
     * Both known ports return the same five operation calls; any other local part throws.
     */
    public Call[] getCalls(QName portName) throws ServiceException {
        if (portName == null) throw new ServiceException("WSWS3062E: Error: portName should not be null.");

        if (portName.getLocalPart().equals("RAMOMPSOAP12Port")) {
            return new Call[] {
                createCall(portName, "QueryRAMOMP", "null"),
                createCall(portName, "SyncRAMOMP", "null"),
                createCall(portName, "UpdateRAMOMP", "null"),
                createCall(portName, "CreateRAMOMP", "null"),
                createCall(portName, "DeleteRAMOMP", "null"),
            };
        }
        else if (portName.getLocalPart().equals("RAMOMPSOAP11Port")) {
            return new Call[] {
                createCall(portName, "QueryRAMOMP", "null"),
                createCall(portName, "SyncRAMOMP", "null"),
                createCall(portName, "UpdateRAMOMP", "null"),
                createCall(portName, "CreateRAMOMP", "null"),
                createCall(portName, "DeleteRAMOMP", "null"),
            };
        }
        else  {
            throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        }
    }

}
