/*
 * Locates the RAMSR web service and builds client stubs for its two ports, a SOAP 1.2 port and a
 * SOAP 1.1 port, both typed as RAMSRPortType. For each port, the address comes from the service
 * context's overriding endpoint map when that map has an entry, and otherwise from a built-in
 * default. The stub is built by the inherited getStub from the port name, that port's entry in the
 * lazily built port-to-namespace map and a stub class name. Its WSDD port name is applied only
 * when the stub is created, so setters and setPortNamePrefix must run before the stub is
 * requested. The generic getPort and getCalls methods choose a port by the local part of its
 * QName.
 */
package com.ibm.ram.ccmdb.ws.RAMSR;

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

public class RAMSRLocator extends AgnosticService implements GeneratedService, RAMSR {

    /**
     * Builds its own context from the same service QName that getServiceName returns, then records
     * this class name as the locator on that context.
     */
    public RAMSRLocator() {
        super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR"));
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMSR.RAMSRLocator");
    }

    /**
     * Uses the caller's context as given; only the locator name is set on it.
     */
    public RAMSRLocator(ServiceContext ctx) {
        super(ctx);
        context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMSR.RAMSRLocator");
    }

    // Use to get a proxy class for RAMSRSOAP12Port
    private final String RAMSRSOAP12Port_address = "http://localhost/meaweb/services/RAMSR";

    /**
     * Looks up the override under the key "RAMSRSOAP12Port". If the override map is null, or has
     * no entry for that key, the hard-coded default address is returned.
     */
    public String getRAMSRSOAP12PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMSRSOAP12Port_address;
        } else {
            String overriddingEndpoint = 
              (String)context.getOverriddingEndpointURIs().get("RAMSRSOAP12Port");
            if (overriddingEndpoint != null)
                return overriddingEndpoint;
            else
                return RAMSRSOAP12Port_address;
        }
    }

    /**
     * Used both as the key into getPort2NamespaceMap and as the port name passed to getStub;
     * unlike the WSDD name it has no setter.
     */
    private String RAMSRSOAP12PortPortName = "RAMSRSOAP12Port";

	// The WSDD port name defaults to the port name.
	private String RAMSRSOAP12PortWSDDPortName = "RAMSRSOAP12Port";

    public String getRAMSRSOAP12PortWSDDPortName() {
        return RAMSRSOAP12PortWSDDPortName;
    }

    /**
     * Only stubs created after this call get the new name, because setPortName is applied inside
     * getRAMSRSOAP12Port(URL).
     */
    public void setRAMSRSOAP12PortWSDDPortName(String name) {
        this.RAMSRSOAP12PortWSDDPortName = name;
    }

    public RAMSRPortType getRAMSRSOAP12Port()
        throws ServiceException {

        URL endpoint;
        try {
            endpoint = new URL(getRAMSRSOAP12PortAddress());
        }
        catch (MalformedURLException e) {
            // A malformed address, whether from an override or the default, gives the caller null
            // rather than a ServiceException.
            return null;
        }
        return getRAMSRSOAP12Port(endpoint);
    }

    /**
     * A null portAddress fails with a NullPointerException at toString before any stub is built.
     */
    public RAMSRPortType getRAMSRSOAP12Port(URL portAddress)
        throws ServiceException {

        RAMSRPortType _stub =
            (RAMSRPortType)getStub(RAMSRSOAP12PortPortName,
                                   (String)getPort2NamespaceMap().get(RAMSRSOAP12PortPortName),
                                   RAMSRPortType.class,
                                   "com.ibm.ram.ccmdb.ws.RAMSR.RAMSRSOAP12BindingStub",
                                   portAddress.toString());

        // The WSDD port name is set only on engine Stub instances; any other proxy returned by
        // getStub is passed back unchanged.
        if (_stub instanceof Stub) {
            ((Stub)_stub).setPortName(RAMSRSOAP12PortWSDDPortName);
        }

        return _stub;
    }

    // Use to get a proxy class for RAMSRSOAP11Port
    private final String RAMSRSOAP11Port_address = "http://localhost/meaweb/services/RAMSR";

    /**
     * Works like the SOAP 1.2 lookup, but reads the override entry keyed "RAMSRSOAP11Port".
     */
    public String getRAMSRSOAP11PortAddress() {
        if (context.getOverriddingEndpointURIs() == null) {
            return RAMSRSOAP11Port_address;
        } else {
            String overriddingEndpoint = 
              (String)context.getOverriddingEndpointURIs().get("RAMSRSOAP11Port");
            if (overriddingEndpoint != null)
                return overriddingEndpoint;
            else
                return RAMSRSOAP11Port_address;
        }
    }

    private String RAMSRSOAP11PortPortName = "RAMSRSOAP11Port";

	// The WSDD port name defaults to the port name.
	private String RAMSRSOAP11PortWSDDPortName = "RAMSRSOAP11Port";

    public String getRAMSRSOAP11PortWSDDPortName() {
        return RAMSRSOAP11PortWSDDPortName;
    }

    /**
     * Takes effect only for SOAP 1.1 stubs created after this call.
     */
    public void setRAMSRSOAP11PortWSDDPortName(String name) {
        this.RAMSRSOAP11PortWSDDPortName = name;
    }

    public RAMSRPortType getRAMSRSOAP11Port()
        throws ServiceException {

        URL endpoint;
        try {
            endpoint = new URL(getRAMSRSOAP11PortAddress());
        }
        catch (MalformedURLException e) {
            return null;
        }
        return getRAMSRSOAP11Port(endpoint);
    }

    /**
     * Same steps as the SOAP 1.2 variant, with the SOAP 1.1 namespace entry and the SOAP 1.1
     * binding stub class.
     */
    public RAMSRPortType getRAMSRSOAP11Port(URL portAddress)
        throws ServiceException {

        RAMSRPortType _stub =
            (RAMSRPortType)getStub(RAMSRSOAP11PortPortName,
                                   (String)getPort2NamespaceMap().get(RAMSRSOAP11PortPortName),
                                   RAMSRPortType.class,
                                   "com.ibm.ram.ccmdb.ws.RAMSR.RAMSRSOAP11BindingStub",
                                   portAddress.toString());

        if (_stub instanceof Stub) {
            ((Stub)_stub).setPortName(RAMSRSOAP11PortWSDDPortName);
        }

        return _stub;
    }

	/**
	 * Accepts RAMSRPortType or any subtype of it. For those, the inherited getDefaultPortQName
	 * picks the port QName, and the lookup is then delegated to getPort(QName, Class).
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface)
		throws ServiceException 
	{
		try
		{
		    
		     // A null interface makes isAssignableFrom throw a NullPointerException, which the
		     // catch below wraps in a ServiceException.
		     if (RAMSRPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                QName portName = (QName)getDefaultPortQName( serviceEndpointInterface, getPort2NamespaceMap());
                return getPort(portName, serviceEndpointInterface); 
		    }

		}
        catch (Throwable t) 
		{
            // Every failure inside the try, including one from the delegated getPort, reaches the
            // caller as a ServiceException with the original as its cause.
            throw new ServiceException(t);
		}        
        throw new ServiceException("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName() ));
	}

	/**
	 * Only the local part of portName is compared, so its namespace and serviceEndpointInterface
	 * do not affect the result. A null portName throws a NullPointerException.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface)
		throws ServiceException 
	{
		String inputPortName = portName.getLocalPart();
		
		if ("RAMSRSOAP12Port".equals(inputPortName)){
			return getRAMSRSOAP12Port();
		}
		if ("RAMSRSOAP11Port".equals(inputPortName)){
			return getRAMSRSOAP11Port();
		}
		// Any other local name gives a ServiceException with no message.
		throw new ServiceException();
	}
	/**
	 * Replaces both WSDD names, including names set through the setters, with prefix plus "/" plus
	 * the port name; for example, prefix "app" gives "app/RAMSRSOAP11Port".
	 */
	public void setPortNamePrefix(String portNamePrefix) {
		this.RAMSRSOAP12PortWSDDPortName  = portNamePrefix + "/"+ RAMSRSOAP12PortPortName;
		this.RAMSRSOAP11PortWSDDPortName  = portNamePrefix + "/"+ RAMSRSOAP11PortPortName;
		
    }
	
    public QName getServiceName() {
        return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMSR", "RAMSR");
    }

    private Map port2NamespaceMap = null;

    /**
     * Synchronized lazy creation, so the map with its two entries is built once and then shared by
     * getStub lookups, getPort and getPorts.
     */
    protected synchronized Map getPort2NamespaceMap() {
        if(port2NamespaceMap == null) {
            port2NamespaceMap = new HashMap();
            port2NamespaceMap.put("RAMSRSOAP12Port","null");
			port2NamespaceMap.put("RAMSRSOAP11Port","http://schemas.miberel.org/wsdl/soap/");
        }
        return port2NamespaceMap;
    }

    private java.util.HashSet ports = null;

    /**
     * Builds the set once, pairing the service namespace with each of the two map keys, and caches
     * it. Unlike the namespace map, this method is not synchronized.
     */
    public java.util.Iterator getPorts() {
        if (ports == null) {
            ports = new java.util.HashSet();
			String serviceNamespace = getServiceName().getNamespaceURI();
            Iterator i = getPort2NamespaceMap().keySet().iterator();
			while (i.hasNext()) {
			    ports.add(QNameTable.createQName(serviceNamespace, 
                                                 (String)i.next()));
			}
        }
        return ports.iterator();
    }

	/**
	 * Both ports yield the same five operations in the same order; each Call is created by the
	 * inherited createCall for the given portName.
	 */
	public javax.xml.rpc.Call[] getCalls(QName portName) throws ServiceException
	{    	
		if (portName == null) 	
			throw new ServiceException("WSWS3062E: Error: portName should not be null.");
		String inputPortName = portName.getLocalPart();
		if("RAMSRSOAP12Port".equals(inputPortName)){
			return new javax.xml.rpc.Call[]{
				createCall(portName,"QueryRAMSR", "null"),
				createCall(portName,"SyncRAMSR", "null"),
				createCall(portName,"UpdateRAMSR", "null"),
				createCall(portName,"CreateRAMSR", "null"),
				createCall(portName,"DeleteRAMSR", "null"),};
		}
		if("RAMSRSOAP11Port".equals(inputPortName)){
			return new javax.xml.rpc.Call[]{
				createCall(portName,"QueryRAMSR", "null"),
				createCall(portName,"SyncRAMSR", "null"),
				createCall(portName,"UpdateRAMSR", "null"),
				createCall(portName,"CreateRAMSR", "null"),
				createCall(portName,"DeleteRAMSR", "null"),};
		}
		throw new ServiceException("WSWS3062E: Error: portName should not be null.");
	}
    
}
