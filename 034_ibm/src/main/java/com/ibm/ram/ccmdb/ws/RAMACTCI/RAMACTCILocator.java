/*
 * Builds client stubs for a SOAP service with two ports, one per SOAP version, on top of the
 * multiprotocol AgnosticService base class. A port can be requested through its typed getter, by
 * QName or by endpoint interface, and all three routes end in the per-port getters. Each getter
 * resolves an address and has the inherited getStub create a binding stub by class name. The WSDD
 * port names are mutable fields read at stub creation, so changing them affects only stubs built
 * afterwards.
 */
package com.ibm.ram.ccmdb.ws.RAMACTCI;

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
public class RAMACTCILocator extends AgnosticService implements GeneratedService, RAMACTCI
{

    //Constructors
	public RAMACTCILocator()
         {
            // The same namespace and local part are returned by getServiceName, and getPorts
            // builds every port QName under that namespace.
            super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "RAMACTCI"));
            context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCILocator");
         }

         public RAMACTCILocator(ServiceContext ctx)
         {
            super(ctx);
            context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCILocator");  
         }

// Method(s) created for each port defined in the service
	private final String RAMACTCISOAP12Port_address = "http://localhost/meaweb/services/RAMACTCI";

        public String getRAMACTCISOAP12PortAddress() { 
         if(this.context.getOverriddingEndpointURIs() == null)
             return RAMACTCISOAP12Port_address; 

          // The override map is keyed by bare port name; if it exists but has no entry for this
          // port, the lookup yields null and the built-in address is used.
          String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMACTCISOAP12Port");  
         
         if(overriddingEndpoint != null)
            return overriddingEndpoint;
         else
            return RAMACTCISOAP12Port_address;
         }

        private String RAMACTCISOAP12PortPortName = "RAMACTCISOAP12Port";
        
        // Starts equal to the port name; either setter below or setPortNamePrefix can replace it.
        private String RAMACTCISOAP12PortWSDDPortName = "RAMACTCISOAP12Port";

        // The WSDD port name defaults to the port name.
        public String getRAMACTCISOAP12PortWSDDPortName() { 
            return RAMACTCISOAP12PortWSDDPortName; }

        public void setRAMACTCISOAP12PortWSDDPortName(String name) { 
            RAMACTCISOAP12PortWSDDPortName = name; }



	public RAMACTCIPortType getRAMACTCISOAP12Port()
					throws ServiceException {
						URL endpoint;
						try
						{
							endpoint = new URL(getRAMACTCISOAP12PortAddress());
						}
						catch (MalformedURLException e)
						{
							// A malformed address returns null rather than throwing, so getPort
							// can also hand back null.
							return null;
						}
						return getRAMACTCISOAP12Port(endpoint);

					}

	public RAMACTCIPortType getRAMACTCISOAP12Port(URL portAddress)
		throws ServiceException {

	    // getStub receives the port name, that port's namespace map entry, the interface, the
	    // binding stub class name and the address as text.
	    RAMACTCIPortType _stub =  (RAMACTCIPortType)
						 getStub(RAMACTCISOAP12PortPortName,
						         (String) getPort2NamespaceMap().get(RAMACTCISOAP12PortPortName),
							 RAMACTCIPortType.class,
							 "com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCISOAP12BindingStub",
							 portAddress.toString());

	    // Only engine Stub instances can carry a WSDD port name; any other result is returned
	    // unchanged.
	    if( _stub instanceof Stub )
		((Stub)_stub).setPortName(RAMACTCISOAP12PortWSDDPortName);

	    return (RAMACTCIPortType) _stub;
	}
	// Method(s) created for each port defined in the service
	private final String RAMACTCISOAP11Port_address = "http://localhost/meaweb/services/RAMACTCI";

        public String getRAMACTCISOAP11PortAddress() { 
         if(this.context.getOverriddingEndpointURIs() == null)
             return RAMACTCISOAP11Port_address; 

          String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMACTCISOAP11Port");  
         
         if(overriddingEndpoint != null)
            return overriddingEndpoint;
         else
            return RAMACTCISOAP11Port_address;
         }

        private String RAMACTCISOAP11PortPortName = "RAMACTCISOAP11Port";
        
        private String RAMACTCISOAP11PortWSDDPortName = "RAMACTCISOAP11Port";

        // The WSDD port name defaults to the port name.
        public String getRAMACTCISOAP11PortWSDDPortName() { 
            return RAMACTCISOAP11PortWSDDPortName; }

        public void setRAMACTCISOAP11PortWSDDPortName(String name) { 
            RAMACTCISOAP11PortWSDDPortName = name; }



	public RAMACTCIPortType getRAMACTCISOAP11Port()
					throws ServiceException {
						URL endpoint;
						try
						{
							endpoint = new URL(getRAMACTCISOAP11PortAddress());
						}
						catch (MalformedURLException e)
						{
							return null;
						}
						return getRAMACTCISOAP11Port(endpoint);

					}

	public RAMACTCIPortType getRAMACTCISOAP11Port(URL portAddress)
		throws ServiceException {

	    RAMACTCIPortType _stub =  (RAMACTCIPortType)
						 getStub(RAMACTCISOAP11PortPortName,
						         (String) getPort2NamespaceMap().get(RAMACTCISOAP11PortPortName),
							 RAMACTCIPortType.class,
							 "com.ibm.ram.ccmdb.ws.RAMACTCI.RAMACTCISOAP11BindingStub",
							 portAddress.toString());

	    if( _stub instanceof Stub )
		((Stub)_stub).setPortName(RAMACTCISOAP11PortWSDDPortName);

	    return (RAMACTCIPortType) _stub;
	}

	public java.rmi.Remote getPort(Class serviceEndpointInterface)
		throws javax.xml.rpc.ServiceException
	{
	    try {
		// isAssignableFrom accepts the port type or any type it extends, such as java.rmi.Remote;
		// other interfaces fall through to the exception below.
		if(RAMACTCIPortType.class.isAssignableFrom(serviceEndpointInterface))
		{
			QName portName = getDefaultPortQName(serviceEndpointInterface, getPort2NamespaceMap());
			return getPort(portName, serviceEndpointInterface);
                    }
                }
                catch( Throwable t )
                {
                    // Failures in port selection or stub creation, including a ServiceException
                    // from the QName route, are wrapped in a new ServiceException.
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
		// Only the local part is compared, so the QName's namespace plays no part and the
		// interface argument does not affect which stub is built.
		String inputPortName = portName.getLocalPart();

		if("RAMACTCISOAP12Port".equals(inputPortName))
		{
			return getRAMACTCISOAP12Port();
                    }
		else if("RAMACTCISOAP11Port".equals(inputPortName))
		{
			return getRAMACTCISOAP11Port();
                    }
                else
		{
                    throw new javax.xml.rpc.ServiceException();
		}
	}

    public void setPortNamePrefix(String prefix)
    {
        // With prefix "app" the SOAP 1.2 name becomes "app/RAMACTCISOAP12Port"; both names are
        // overwritten, replacing any value set through the individual setters.
        RAMACTCISOAP12PortWSDDPortName = prefix + "/" + RAMACTCISOAP12PortPortName; 
        RAMACTCISOAP11PortWSDDPortName = prefix + "/" + RAMACTCISOAP11PortPortName; 
    }
	public javax.xml.namespace.QName getServiceName()
	{
		return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMACTCI", "RAMACTCI");
	}

    
    private Map port2NamespaceMap = null;
    
   // Built once under the locator's lock. The SOAP 1.2 entry is the four-character string "null",
   // not a null reference.
   protected synchronized Map getPort2NamespaceMap()
    {
        if(port2NamespaceMap == null) {
            
            port2NamespaceMap = new HashMap();
            
            port2NamespaceMap.put("RAMACTCISOAP12Port",
                    "null");
            
            port2NamespaceMap.put("RAMACTCISOAP11Port",
                    "http://schemas.miberel.org/wsdl/soap/");
            
        }
        
        
        return port2NamespaceMap;  
    }
    
    private HashSet ports = null;

    public java.util.Iterator getPorts()
    {
	if (ports == null)
		{
			// Cached after the first call, so later calls reuse the same two QNames.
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

	// Both ports offer just the QueryRAMACTCI operation; a name matching neither port reaches the
	// exception below.
	if(portName.getLocalPart().equals("RAMACTCISOAP12Port")) 
	   return new javax.xml.rpc.Call[]
           { createCall(portName, "QueryRAMACTCI","null")
           };

	else if(portName.getLocalPart().equals("RAMACTCISOAP11Port")) 
	   return new javax.xml.rpc.Call[]
           { createCall(portName, "QueryRAMACTCI","null")
           };

        else 
           throw new ServiceException("WSWS3062E: Error: portName should not be null.");
        
    }
    
}
