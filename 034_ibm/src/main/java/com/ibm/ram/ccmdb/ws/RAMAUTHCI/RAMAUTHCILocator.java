/*
 * Builds client stubs for a SOAP service whose two ports, one per SOAP version, each expose query,
 * sync, update, create and delete operations. Requests by typed getter, by QName or by endpoint
 * interface all end in a per-port getter. That getter resolves an address, from the context's
 * override map or else a fixed default, and asks the inherited getStub for a binding stub named by
 * class. Each stub is then stamped with the current WSDD port name. The namespace map is filled
 * lazily and shared by stub creation, default port selection and port listing.
 */
package com.ibm.ram.ccmdb.ws.RAMAUTHCI;

import com.ibm.ws.webservices.engine.client.Stub;
import com.ibm.ws.webservices.engine.utils.QNameTable;
import com.ibm.ws.webservices.multiprotocol.AgnosticService;
import com.ibm.ws.webservices.multiprotocol.GeneratedService;
import com.ibm.ws.webservices.multiprotocol.ServiceContext;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

@SuppressWarnings({"unchecked"})
public class RAMAUTHCILocator extends AgnosticService implements GeneratedService, RAMAUTHCI
{

    //Constructors
	public RAMAUTHCILocator()
         {
            // getServiceName returns this same QName, so the locator's identity and its reported
            // service name agree.
            super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI"));
            context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCILocator");
         }

         public RAMAUTHCILocator(ServiceContext ctx)
         {
            super(ctx);
            // The base class takes the given context first; this then records the locator class
            // name on it, as the other constructor does.
            context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCILocator");  
         }

// Method(s) created for each port defined in the service
	private final String RAMAUTHCISOAP12Port_address = "http://localhost/meaweb/services/RAMAUTHCI";

        public String getRAMAUTHCISOAP12PortAddress() { 
         // With no override map at all, the built-in address is returned without a lookup.
         if(this.context.getOverriddingEndpointURIs() == null)
             return RAMAUTHCISOAP12Port_address; 

          // A map that lacks this port's key gives null here, which falls back to the default
          // below.
          String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMAUTHCISOAP12Port");  
         
         if(overriddingEndpoint != null)
            return overriddingEndpoint;
         else
            return RAMAUTHCISOAP12Port_address;
         }

        private String RAMAUTHCISOAP12PortPortName = "RAMAUTHCISOAP12Port";
        
        // Read each time a stub is built, so a later setter call or setPortNamePrefix changes only
        // stubs created afterwards.
        private String RAMAUTHCISOAP12PortWSDDPortName = "RAMAUTHCISOAP12Port";

        // The WSDD port name defaults to the port name.
        public String getRAMAUTHCISOAP12PortWSDDPortName() { 
            return RAMAUTHCISOAP12PortWSDDPortName; }

        public void setRAMAUTHCISOAP12PortWSDDPortName(String name) { 
            RAMAUTHCISOAP12PortWSDDPortName = name; }



	public RAMAUTHCIPortType getRAMAUTHCISOAP12Port()
					throws ServiceException {
						URL endpoint;
						try
						{
							endpoint = new URL(getRAMAUTHCISOAP12PortAddress());
						}
						catch (MalformedURLException e)
						{
							// An unparsable address makes this getter return null instead of
							// throwing.
							return null;
						}
						return getRAMAUTHCISOAP12Port(endpoint);

					}

	public RAMAUTHCIPortType getRAMAUTHCISOAP12Port(URL portAddress)
		throws ServiceException {

	    // The namespace passed to getStub comes from getPort2NamespaceMap, keyed by the same port
	    // name given as the first argument.
	    RAMAUTHCIPortType _stub =  (RAMAUTHCIPortType)
						 getStub(RAMAUTHCISOAP12PortPortName,
						         (String) getPort2NamespaceMap().get(RAMAUTHCISOAP12PortPortName),
							 RAMAUTHCIPortType.class,
							 "com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCISOAP12BindingStub",
							 portAddress.toString());

	    // The WSDD name is set on the stub only when it is an engine Stub.
	    if( _stub instanceof Stub )
		((Stub)_stub).setPortName(RAMAUTHCISOAP12PortWSDDPortName);

	    return (RAMAUTHCIPortType) _stub;
	}
	// Method(s) created for each port defined in the service
	private final String RAMAUTHCISOAP11Port_address = "http://localhost/meaweb/services/RAMAUTHCI";

        public String getRAMAUTHCISOAP11PortAddress() { 
         if(this.context.getOverriddingEndpointURIs() == null)
             return RAMAUTHCISOAP11Port_address; 

          String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMAUTHCISOAP11Port");  
         
         if(overriddingEndpoint != null)
            return overriddingEndpoint;
         else
            return RAMAUTHCISOAP11Port_address;
         }

        private String RAMAUTHCISOAP11PortPortName = "RAMAUTHCISOAP11Port";
        
        private String RAMAUTHCISOAP11PortWSDDPortName = "RAMAUTHCISOAP11Port";

        // The WSDD port name defaults to the port name.
        public String getRAMAUTHCISOAP11PortWSDDPortName() { 
            return RAMAUTHCISOAP11PortWSDDPortName; }

        public void setRAMAUTHCISOAP11PortWSDDPortName(String name) { 
            RAMAUTHCISOAP11PortWSDDPortName = name; }



	public RAMAUTHCIPortType getRAMAUTHCISOAP11Port()
					throws ServiceException {
						URL endpoint;
						try
						{
							endpoint = new URL(getRAMAUTHCISOAP11PortAddress());
						}
						catch (MalformedURLException e)
						{
							return null;
						}
						return getRAMAUTHCISOAP11Port(endpoint);

					}

	public RAMAUTHCIPortType getRAMAUTHCISOAP11Port(URL portAddress)
		throws ServiceException {

	    // Same steps as the SOAP 1.2 getter, using the SOAP 1.1 port name, namespace entry and
	    // binding stub class.
	    RAMAUTHCIPortType _stub =  (RAMAUTHCIPortType)
						 getStub(RAMAUTHCISOAP11PortPortName,
						         (String) getPort2NamespaceMap().get(RAMAUTHCISOAP11PortPortName),
							 RAMAUTHCIPortType.class,
							 "com.ibm.ram.ccmdb.ws.RAMAUTHCI.RAMAUTHCISOAP11BindingStub",
							 portAddress.toString());

	    if( _stub instanceof Stub )
		((Stub)_stub).setPortName(RAMAUTHCISOAP11PortWSDDPortName);

	    return (RAMAUTHCIPortType) _stub;
	}

	public java.rmi.Remote getPort(Class serviceEndpointInterface)
		throws javax.xml.rpc.ServiceException
	{
	    try {
		// Accepts RAMAUTHCIPortType or any type it extends; anything else skips to the error
		// naming the interface.
		if(RAMAUTHCIPortType.class.isAssignableFrom(serviceEndpointInterface))
		{
			// The default port QName is derived by the base class from the namespace map, then
			// routed through the QName overload.
			QName portName = getDefaultPortQName(serviceEndpointInterface, getPort2NamespaceMap());
			return getPort(portName, serviceEndpointInterface);
                    }
                }
                catch( Throwable t )
                {
                    // Every Throwable from this path, including a ServiceException raised for an
                    // unknown port, is wrapped in a new ServiceException.
                    throw new ServiceException(t);
                }

		throw new ServiceException(
                    "WSWS3273E: Error: There is no stub implementation for the interface:  " +
                    (serviceEndpointInterface == null ? "null" :
                                                         serviceEndpointInterface.getName()));
            }


	public java.rmi.Remote getPort(QName portName, Class serviceEndpointInterface)
	throws javax.xml.rpc.ServiceException
	{
		// Dispatch compares only the local part, so a QName in any namespace with a matching local
		// name selects the port.
		String inputPortName = portName.getLocalPart();

		if("RAMAUTHCISOAP12Port".equals(inputPortName))
		{
			return getRAMAUTHCISOAP12Port();
                    }
		else if("RAMAUTHCISOAP11Port".equals(inputPortName))
		{
			return getRAMAUTHCISOAP11Port();
                    }
                else
		{
                    throw new javax.xml.rpc.ServiceException();
		}
	}

    public void setPortNamePrefix(String prefix)
    {
        // With prefix "svc", the names become "svc/RAMAUTHCISOAP12Port" and
        // "svc/RAMAUTHCISOAP11Port", replacing earlier values.
        RAMAUTHCISOAP12PortWSDDPortName = prefix + "/" + RAMAUTHCISOAP12PortPortName; 
        RAMAUTHCISOAP11PortWSDDPortName = prefix + "/" + RAMAUTHCISOAP11PortPortName; 
    }
	public javax.xml.namespace.QName getServiceName()
	{
		return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMAUTHCI", "RAMAUTHCI");
	}

    
    private Map port2NamespaceMap = null;
    
   // Synchronized so concurrent first callers fill the map only once; the SOAP 1.2 value is the
   // text "null".
   protected synchronized Map getPort2NamespaceMap()
    {
        if(port2NamespaceMap == null) {
            
            port2NamespaceMap = new HashMap();
            
            port2NamespaceMap.put("RAMAUTHCISOAP12Port",
                    "null");
            
            port2NamespaceMap.put("RAMAUTHCISOAP11Port",
                    "http://schemas.miberel.org/wsdl/soap/");
            
        }
        
        
        return port2NamespaceMap;  
    }
    
    private HashSet ports = null;

    public java.util.Iterator getPorts()
    {
	if (ports == null)
		{
			// Filled once from the map's two keys, each paired with the service namespace rather
			// than the map's values, then reused.
			ports = new HashSet();
			String serviceNamespace = getServiceName().getNamespaceURI();
			Iterator i = getPort2NamespaceMap().keySet().iterator();
			while(i.hasNext())
			{
                                ports.add(QNameTable.createQName(serviceNamespace, (String)i.next()));
			}
		}
		
	return ports.iterator();
                    }
    
    public javax.xml.rpc.Call[] getCalls(QName portName)
    throws javax.xml.rpc.ServiceException
    {
	if(portName == null)
	   throw new ServiceException("WSWS3062E: Error: portName should not be null.");

	// Each matching port returns five calls in a fixed order: query, sync, update, create, delete;
	// a null portName is rejected above and an unknown name throws below.
	if(portName.getLocalPart().equals("RAMAUTHCISOAP12Port")) 
	   return new javax.xml.rpc.Call[]
           { createCall(portName, "QueryRAMAUTHCI","null"),
             createCall(portName, "SyncRAMAUTHCI","null"),
             createCall(portName, "UpdateRAMAUTHCI","null"),
             createCall(portName, "CreateRAMAUTHCI","null"),
             createCall(portName, "DeleteRAMAUTHCI","null")
           };

	else if(portName.getLocalPart().equals("RAMAUTHCISOAP11Port")) 
	   return new javax.xml.rpc.Call[]
           { createCall(portName, "QueryRAMAUTHCI","null"),
             createCall(portName, "SyncRAMAUTHCI","null"),
             createCall(portName, "UpdateRAMAUTHCI","null"),
             createCall(portName, "CreateRAMAUTHCI","null"),
             createCall(portName, "DeleteRAMAUTHCI","null")
           };

        else 
           throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        
    }
    
}
