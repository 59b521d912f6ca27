package com.ibm.ram.wsrr.ws.sdo;

import com.ibm.ram.wsrr.sdo.porttype.WSRRCoreSDOPortType;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.Call;
import javax.xml.rpc.ServiceException;

public class WSRRCoreSDOServiceLocator extends AgnosticService implements GeneratedService, WSRRCoreSDOService {

	/**
	 * Constructs the Agnostic Service by setting its service name and setting its
	 * locator name to be used when serializing this Service
	 */
	public WSRRCoreSDOServiceLocator() {
		super(QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService"));
		context.setLocatorName(
				 "com.ibm.ram.wsrr.ws.sdo.WSRRCoreSDOServiceLocator");
	}
	
	/**
	 * Constructs the Agnostic Service based on the provided service context
	 * @param ctx - ServiceContext containing service information
	 */
	public WSRRCoreSDOServiceLocator(ServiceContext ctx) {
		super(ctx);
		context.setLocatorName(
				 "com.ibm.ram.wsrr.ws.sdo.WSRRCoreSDOServiceLocator");
	}
	
	// Default endpoint address of WSRRCoreSDOPort
	private final String WSRRCoreSDOPort_address = "http://wsrr-host.example:9081/WSRR6_3/services/WSRRCoreSDOPort";

	@Override
	public String getWSRRCoreSDOPortAddress() {
		// Overrides are keyed by local port name; without a map or an entry for this port the
		// default address is used.
		if (context.getOverriddingEndpointURIs() == null) {
		     return WSRRCoreSDOPort_address;
		}
		String espToReturn = null;
		espToReturn = (String)context.getOverriddingEndpointURIs().get("WSRRCoreSDOPort");
		if (espToReturn != null) {
		      return espToReturn;
		}
		return WSRRCoreSDOPort_address;
	}

	// The WSDD port name defaults to the port name.
	private String WSRRCoreSDOPortPortName = "WSRRCoreSDOPort";
	private String WSRRCoreSDOPortWSDDPortName = "WSRRCoreSDOPort";

	public String getWSRRCoreSDOPortWSDDPortName() {
		return WSRRCoreSDOPortWSDDPortName;
	}

	public void setWSRRCoreSDOPortWSDDPortName(String name) {
		WSRRCoreSDOPortWSDDPortName = name;
	}

	@Override
	public WSRRCoreSDOPortType getWSRRCoreSDOPort() throws javax.xml.rpc.ServiceException {
	   java.net.URL endpoint;
	    try {
	      endpoint = new java.net.URL(getWSRRCoreSDOPortAddress());
	    }
	    catch (java.net.MalformedURLException e) {
	      // An address that is not a valid URL yields null rather than an exception, so callers
	      // must check the result.
	      return null;
	    }
	    return getWSRRCoreSDOPort(endpoint);
	}

	@Override
	public WSRRCoreSDOPortType getWSRRCoreSDOPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
	   com.ibm.ram.wsrr.sdo.porttype.WSRRCoreSDOPortType _stub = (com.ibm.ram.wsrr.sdo.porttype.WSRRCoreSDOPortType)getStub(WSRRCoreSDOPortPortName, (String)getPort2NamespaceMap().get(WSRRCoreSDOPortPortName), com.ibm.ram.wsrr.sdo.porttype.WSRRCoreSDOPortType.class, "com.ibm.ram.wsrr.sdo.binding.WSRRCoreSDOSoapBindingStub", portAddress.toString());
	   // Only engine stubs carry a WSDD port name, so a prefix or name set on this locator reaches
	   // the stub only through this call; other stub types keep their own.
	   if (_stub instanceof com.ibm.ws.webservices.engine.client.Stub) {
		   ((com.ibm.ws.webservices.engine.client.Stub)_stub).setPortName(WSRRCoreSDOPortWSDDPortName);
	   }  
	   return _stub;
	}

	/**
	 * For the given interface, get the stub implementation.
	 * If this service has no port for the given interface,
	 * then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
	    try {
	        // Matches the port type itself or any subtype of it; a null argument fails here and is
	        // wrapped below.
	        if (com.ibm.ram.wsrr.sdo.porttype.WSRRCoreSDOPortType.class.isAssignableFrom(serviceEndpointInterface)) {
	            return getWSRRCoreSDOPort();
	        }
	    }
	    catch (Throwable t) {
	        throw new javax.xml.rpc.ServiceException(t);
	    }
	    throw new javax.xml.rpc.ServiceException("WSWS3273E: Error: There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * For the given port name, get the stub implementation.
	 * If this service has no port with that name,
	 * then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
	    // Only the local part is compared; the namespace and the interface argument play no part
	    // in choosing the port.
	    String inputPortName = portName.getLocalPart();
	    if ("WSRRCoreSDOPort".equals(inputPortName)) {
	        return getWSRRCoreSDOPort();
	    }
	    else {
	        throw new javax.xml.rpc.ServiceException();
	    }
	}

	public void setPortNamePrefix(String portNamePrefix) {
		// Always built from the fixed port name, so repeated calls replace the prefix rather than
		// stack it: "cellA" gives "cellA/WSRRCoreSDOPort". It also overwrites any name given to
		// the setter.
		WSRRCoreSDOPortWSDDPortName = portNamePrefix + "/" + WSRRCoreSDOPortPortName;
	}

	/**
	* Returns the qualified name of this service
	*/
	public javax.xml.namespace.QName getServiceName() {
	    return QNameTable.createQName("http://www.ibm.com/xmlns/prod/serviceregistry/6/3/ws/sdo", "WSRRCoreSDOService");
	}

	private java.util.Map port2NamespaceMap = null;

	/**
	 * Synchronized so the map is filled once; its keys also supply the port list returned by
	 * getPorts.
	 */
	protected synchronized java.util.Map getPort2NamespaceMap() {
	    if (port2NamespaceMap == null) {
	        port2NamespaceMap = new java.util.HashMap();
	        port2NamespaceMap.put("WSRRCoreSDOPort", "http://schemas.miberel.org/wsdl/soap/");
	    }
	    return port2NamespaceMap;
	}

	private java.util.HashSet ports = null;

	/**
	* Returns an iterator over the list of ports QNames declared in this service
	* declaration.
	*/
	public java.util.Iterator getPorts() {
	    if (ports == null) {
	        ports = new java.util.HashSet();
	        // Port QNames take the service namespace, not the binding namespace stored as map
	        // values.
	        String serviceNamespace = getServiceName().getNamespaceURI();
	        Iterator i = getPort2NamespaceMap().keySet().iterator();
	        while(i.hasNext()) ports.add(QNameTable.createQName(serviceNamespace,(String)(i.next())));
	    }
	    return ports.iterator();
	}

	/**
	 * Creates an array of Jax-RPC Call objects that can be used to invoke operations
	 * on the provided port.
	 * 
	 * @param portName QName of the port to create Calls for
	 */
	public Call[] getCalls(QName portName) throws ServiceException {
		if (portName == null) {
			 throw new ServiceException("WSWS3062E: Error: portName should not be null." );	    
		}  
		// One Call per port operation, each paired with its request element name; any other local
		// part is rejected.
		if (portName.getLocalPart().equals("WSRRCoreSDOPort")) {
		   return new Call[] {
			   createCall(portName,"create","createRequest"),
			   createCall(portName,"delete","deleteRequest"),
			   createCall(portName,"executeQuery","executeQueryRequest"),
			   createCall(portName,"executeNamedQuery","executeNamedQueryRequest"),
			   createCall(portName,"executeNamedQueryWithParameters","executeNamedQueryWithParametersRequest"),
			   createCall(portName,"retrieve","retrieveRequest"),
			   createCall(portName,"retrieveWithDepth","retrieveWithDepthRequest"),
			   createCall(portName,"retrieveWithOptions","retrieveWithOptionsRequest"),
			   createCall(portName,"update","updateRequest")		   
		   };
	    }  
	    else { 
	    	throw new ServiceException("WSWS3062E: Error: portName should not be null." );
	    }
	}


}
