/*
 * Locates the client stubs for a SOAP web service that is reachable through two ports, a SOAP 1.2
 * port and a SOAP 1.1 port. For each port, the address comes from an endpoint override in the
 * inherited service context when one is present, and otherwise from a fixed default address. That
 * URL, the port's namespace from a lazily built map and the name of the binding stub class are
 * then passed to the inherited getStub. The stub is then given the port's WSDD name, so any change
 * through the setters or setPortNamePrefix must come before the stub is fetched. The generic
 * getPort and getCalls methods dispatch on the local part of the port QName.
 */
package com.ibm.ram.ccmdb.ws.RAMPMCOMSR;

import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

public class RAMPMCOMSRLocator extends AgnosticService implements GeneratedService, RAMPMCOMSR {

    public RAMPMCOMSRLocator() {
        // The service QName built here matches the one getServiceName returns.
        super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR"));
        // Both constructors record the same locator name on the context that the superclass
        // constructor has just set up.
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRLocator");
    }

    public RAMPMCOMSRLocator(ServiceContext ctx) {
        super(ctx);
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRLocator");
    }

    // Use to get a proxy class for RAMPMCOMSRSOAP12Port
    private final String RAMPMCOMSRSOAP12Port_address = "http://localhost/meaweb/services/RAMPMCOMSR";

    public String getRAMPMCOMSRSOAP12PortAddress() {
    	// The override map is keyed by port name. If the map is absent, or holds no entry for
    	// "RAMPMCOMSRSOAP12Port", the default localhost address is returned.
    	if ( context.getOverriddingEndpointURIs() == null)  {
            return RAMPMCOMSRSOAP12Port_address;
    	}
    	else  {
    		String overriddingEndpoint = (String)context.getOverriddingEndpointURIs().get("RAMPMCOMSRSOAP12Port");
    		if ( overriddingEndpoint != null){
    			return overriddingEndpoint;
    		} else {
    			return RAMPMCOMSRSOAP12Port_address;
    		}
    	}
    }

    // The WSDD port name defaults to the port name.
    private String RAMPMCOMSRSOAP12PortPortName = "RAMPMCOMSRSOAP12Port";
    /**
     * This port name is the key for getStub and the namespace map, while the WSDD name is only
     * stamped onto the stub. Either one can change without the other.
     */
    private String RAMPMCOMSRSOAP12PortWSDDPortName = "RAMPMCOMSRSOAP12Port";

    public String getRAMPMCOMSRSOAP12PortWSDDPortName() {
    	return RAMPMCOMSRSOAP12PortWSDDPortName;
    }

    /**
     * The new name affects only stubs created after this call, because a stub that already exists
     * keeps the name it was given.
     */
    public void setRAMPMCOMSRSOAP12PortWSDDPortName(String name) {
    	RAMPMCOMSRSOAP12PortWSDDPortName = name;
    }

    public RAMPMCOMSRPortType getRAMPMCOMSRSOAP12Port() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMPMCOMSRSOAP12PortAddress());
        }
        catch (java.net.MalformedURLException e) {
            // A malformed address, for example an override such as "not a url", makes this method
            // return null instead of throwing.
            return null;
        }
        return getRAMPMCOMSRSOAP12Port(endpoint);
    }

    public RAMPMCOMSRPortType getRAMPMCOMSRSOAP12Port(URL portAddress) throws ServiceException {
        com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType _stub = null;
        // The namespace is looked up in the port map under the port name, and the stub class is
        // named by string. The address is passed as text.
        _stub = (com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType) getStub( RAMPMCOMSRSOAP12PortPortName,(String)getPort2NamespaceMap().get(RAMPMCOMSRSOAP12PortPortName), com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType.class, "com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRSOAP12BindingStub", portAddress.toString());
        // The WSDD port name can only be applied to the engine's own Stub type. Any other object
        // from getStub is returned without it.
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
                ((com.ibm.ws.webservices.engine.client.Stub)_stub).setPortName(RAMPMCOMSRSOAP12PortWSDDPortName);
        }
        return _stub;
    }


    // Use to get a proxy class for RAMPMCOMSRSOAP11Port
    private final String RAMPMCOMSRSOAP11Port_address = "http://localhost/meaweb/services/RAMPMCOMSR";

    public String getRAMPMCOMSRSOAP11PortAddress() {
    	// The rule is the same as for the SOAP 1.2 port, except that the override is looked up
    	// under "RAMPMCOMSRSOAP11Port".
    	if ( context.getOverriddingEndpointURIs() == null)  {
            return RAMPMCOMSRSOAP11Port_address;
    	}
    	else  {
    		String overriddingEndpoint = (String)context.getOverriddingEndpointURIs().get("RAMPMCOMSRSOAP11Port");
    		if ( overriddingEndpoint != null){
    			return overriddingEndpoint;
    		} else {
    			return RAMPMCOMSRSOAP11Port_address;
    		}
    	}
    }

    // The WSDD port name defaults to the port name.
    private String RAMPMCOMSRSOAP11PortPortName = "RAMPMCOMSRSOAP11Port";
    private String RAMPMCOMSRSOAP11PortWSDDPortName = "RAMPMCOMSRSOAP11Port";

    public String getRAMPMCOMSRSOAP11PortWSDDPortName() {
    	return RAMPMCOMSRSOAP11PortWSDDPortName;
    }

    public void setRAMPMCOMSRSOAP11PortWSDDPortName(String name) {
    	RAMPMCOMSRSOAP11PortWSDDPortName = name;
    }

    public RAMPMCOMSRPortType getRAMPMCOMSRSOAP11Port() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(getRAMPMCOMSRSOAP11PortAddress());
        }
        catch (java.net.MalformedURLException e) {
            // As with the other port, a malformed address returns null rather than raising
            // ServiceException.
            return null;
        }
        return getRAMPMCOMSRSOAP11Port(endpoint);
    }

    public RAMPMCOMSRPortType getRAMPMCOMSRSOAP11Port(URL portAddress) throws ServiceException {
        com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType _stub = null;
        // The only differences from the SOAP 1.2 path are the port name and the stub class name.
        _stub = (com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType) getStub( RAMPMCOMSRSOAP11PortPortName,(String)getPort2NamespaceMap().get(RAMPMCOMSRSOAP11PortPortName), com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType.class, "com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRSOAP11BindingStub", portAddress.toString());
        if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
                ((com.ibm.ws.webservices.engine.client.Stub)_stub).setPortName(RAMPMCOMSRSOAP11PortWSDDPortName);
        }
        return _stub;
    }


    /**
     * Returns a stub for the default port of the given interface.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            // Only the port type or an interface that extends it passes this check. Anything
            // thrown inside the try block, a ServiceException included, comes out wrapped in a new
            // ServiceException.
            if (com.ibm.ram.ccmdb.ws.RAMPMCOMSR.RAMPMCOMSRPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                // The inherited helper picks the default port QName, using the namespace map; the
                // chosen QName is then resolved by the name-based getPort below.
                QName portName = getDefaultPortQName(serviceEndpointInterface, getPort2NamespaceMap());
                return getPort(portName, serviceEndpointInterface);
            }
        }
        catch (Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException ("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * Returns a stub for the port with the given name.
     */
    public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
        // Only the local part matters, so the namespace and the interface argument are not
        // consulted. The stub always gets the address from the context or the default, never a
        // caller URL.
        String inputPortName = portName.getLocalPart();
        if ("RAMPMCOMSRSOAP12Port".equals(inputPortName)) {
            return getRAMPMCOMSRSOAP12Port();
        }
        if ("RAMPMCOMSRSOAP11Port".equals(inputPortName)) {
            return getRAMPMCOMSRSOAP11Port();
        }
        else {
            // An unrecognised port name raises a ServiceException with no message.
            throw new ServiceException();
        }
    }

    /**
     * Sets the WSDD port name of every port to the given prefix, a '/' and the port name.
     */
    public void setPortNamePrefix(String prefix) {
    	// For example, the prefix "app" gives "app/RAMPMCOMSRSOAP12Port". This replaces any name
    	// set earlier through the individual setters.
    	RAMPMCOMSRSOAP12PortWSDDPortName = prefix + '/' + RAMPMCOMSRSOAP12PortPortName;
    	RAMPMCOMSRSOAP11PortWSDDPortName = prefix + '/' + RAMPMCOMSRSOAP11PortPortName;
    }


    /**
     * Returns the QName of the service for this Locator
     */
    public QName getServiceName() {
        return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMPMCOMSR", "RAMPMCOMSR");
    }

    // maps input qnames (port names) to namespaces
    private Map port2NamespaceMap = null;

    // The Map is populated lazily under synchronization.
    protected synchronized Map getPort2NamespaceMap() {
        // The map is created once, on the first call, and the synchronized modifier keeps
        // concurrent first calls from building it twice.
        if ( port2NamespaceMap == null ) {
            port2NamespaceMap = new HashMap();
            // The value stored here is the four-character string "null", not a null reference.
            port2NamespaceMap.put("RAMPMCOMSRSOAP12Port", "null");
            port2NamespaceMap.put("RAMPMCOMSRSOAP11Port", "http://schemas.miberel.org/wsdl/soap/");

        }
        return port2NamespaceMap;
    }

    // holds the port qnames so that they do not need to be recreated on every iteration of the ports
    private HashSet ports = null;

    /**
    * Returns an iterator with the ports for this service
    */
    public java.util.Iterator getPorts() {
        // The set is built on the first call and reused after that. Each QName joins the service
        // namespace with a map key, so the namespaces held in the map are not used here.
        if ( ports == null ) {
            ports = new HashSet();
            String serviceNamespace = getServiceName().getNamespaceURI();
            for (java.util.Iterator i = getPort2NamespaceMap().keySet().iterator(); i.hasNext();) {
                ports.add(QNameTable.createQName(serviceNamespace, (String)i.next()));
            }
        }
        // The returned iterator walks the two cached QNames in HashSet order, which is not
        // guaranteed to be insertion order.
        return ports.iterator();
    }

    /**
     * Returns the calls for the operations of the given port.
     */
    public Call[] getCalls(QName portName) throws ServiceException {
        // A null port name is rejected here, before getLocalPart is called on it.
        if (portName == null) {
            throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        }
        if (portName.getLocalPart().equals("RAMPMCOMSRSOAP12Port")) {
            // Each port yields the same five calls, in the order Query, Sync, Update, Create,
            // Delete, with the string "null" passed as the third argument.
            return new Call[] { createCall(portName, "QueryRAMPMCOMSR", "null"),
            createCall(portName, "SyncRAMPMCOMSR", "null"),
            createCall(portName, "UpdateRAMPMCOMSR", "null"),
            createCall(portName, "CreateRAMPMCOMSR", "null"),
            createCall(portName, "DeleteRAMPMCOMSR", "null")};
        } else if(portName.getLocalPart().equals("RAMPMCOMSRSOAP11Port")) {
            return new Call[] { createCall(portName, "QueryRAMPMCOMSR", "null"),
            createCall(portName, "SyncRAMPMCOMSR", "null"),
            createCall(portName, "UpdateRAMPMCOMSR", "null"),
            createCall(portName, "CreateRAMPMCOMSR", "null"),
            createCall(portName, "DeleteRAMPMCOMSR", "null")};
        } else {
            // Any port name other than the two known ones is rejected with the same message that
            // the null check uses.
            throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        }
    }


}
