/*
 * Hands out client stubs for the RAMCHANGE web service over two ports, a SOAP 1.2 port and a SOAP
 * 1.1 port. Each port's address comes from the shared service context's overriding endpoint map
 * when it has an entry for that port name, and from a fixed default otherwise. The no-argument
 * port getters turn that address into a URL and pass it to the URL overloads, which ask the base
 * service for a stub using the port name, the port's namespace from the lazily built port map and
 * a binding stub class name. getPort routes an interface or a QName to those getters, and
 * setPortNamePrefix rewrites the names that later stubs receive.
 */
package com.ibm.ram.ccmdb.ws.RAMCHANGE;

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

public class RAMCHANGELocator extends AgnosticService implements GeneratedService, RAMCHANGE
{
  /**
   * Both constructors record this locator's class name in the inherited context; the no-argument
   * one also builds the service under the RAMCHANGE QName that getServiceName returns.
   */
  public RAMCHANGELocator()
  {
    super(QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE"));
    context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGELocator");
  }

  public RAMCHANGELocator(ServiceContext ctx) {
    super(ctx);
    context.setLocatorName("com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGELocator");
  }

  /**
   * Both ports share this same default address, so without overrides they reach the same endpoint.
   */
  private final String RAMCHANGESOAP12Port_address = "http://localhost/meaweb/services/RAMCHANGE";

  /**
   * The override map is consulted per port name; a null map or a missing key falls back to the
   * default. For example, a map holding only "RAMCHANGESOAP12Port" changes this port's address
   * while the SOAP 1.1 port keeps its default.
   */
  public String getRAMCHANGESOAP12PortAddress() {
    if (this.context.getOverriddingEndpointURIs() == null)
    {
      return RAMCHANGESOAP12Port_address;
    }
    String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMCHANGESOAP12Port");
    if (overriddingEndpoint != null)
    {
      return overriddingEndpoint;
    }
    return RAMCHANGESOAP12Port_address;
  }

  /**
   * The plain port name stays fixed and keys the stub and namespace lookups, while the WSDD name
   * is what gets set on the stub and can be changed by the setter or by setPortNamePrefix.
   */
  private String RAMCHANGESOAP12PortPortName = "RAMCHANGESOAP12Port";
  private String RAMCHANGESOAP12PortWSDDPortName = "RAMCHANGESOAP12Port";

  public String getRAMCHANGESOAP12PortWSDDPortName()
  {
    return this.RAMCHANGESOAP12PortWSDDPortName;
  }

  public void setRAMCHANGESOAP12PortWSDDPortName(String name) {
    this.RAMCHANGESOAP12PortWSDDPortName = name;
  }

  /**
   * A malformed address returns null instead of throwing, so callers, including getPort by QName,
   * may receive null.
   */
  public RAMCHANGEPortType getRAMCHANGESOAP12Port()
    throws ServiceException
  {
    URL endpoint;
    try
    {
      endpoint = new URL(getRAMCHANGESOAP12PortAddress());
    }
    catch (MalformedURLException e) {
      return null;
    }
    return getRAMCHANGESOAP12Port(endpoint);
  }

  public RAMCHANGEPortType getRAMCHANGESOAP12Port(URL portAddress) throws ServiceException
  {
    RAMCHANGEPortType _stub = (RAMCHANGEPortType)getStub(this.RAMCHANGESOAP12PortPortName, (String)getPort2NamespaceMap().get(this.RAMCHANGESOAP12PortPortName), RAMCHANGEPortType.class, "com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGESOAP12BindingStub", portAddress.toString());
    // The WSDD port name is applied only when the returned object is an engine Stub; other
    // implementations come back unchanged.
    if ((_stub instanceof Stub)) {
      ((Stub)_stub).setPortName(this.RAMCHANGESOAP12PortWSDDPortName);
    }
    return _stub;
  }

  private final String RAMCHANGESOAP11Port_address = "http://localhost/meaweb/services/RAMCHANGE";

  /**
   * Same lookup as the SOAP 1.2 address, keyed by "RAMCHANGESOAP11Port".
   */
  public String getRAMCHANGESOAP11PortAddress() {
    if (this.context.getOverriddingEndpointURIs() == null)
    {
      return RAMCHANGESOAP11Port_address;
    }
    String overriddingEndpoint = (String)this.context.getOverriddingEndpointURIs().get("RAMCHANGESOAP11Port");
    if (overriddingEndpoint != null)
    {
      return overriddingEndpoint;
    }
    return RAMCHANGESOAP11Port_address;
  }

  private String RAMCHANGESOAP11PortPortName = "RAMCHANGESOAP11Port";
  private String RAMCHANGESOAP11PortWSDDPortName = "RAMCHANGESOAP11Port";

  public String getRAMCHANGESOAP11PortWSDDPortName()
  {
    return this.RAMCHANGESOAP11PortWSDDPortName;
  }

  public void setRAMCHANGESOAP11PortWSDDPortName(String name) {
    this.RAMCHANGESOAP11PortWSDDPortName = name;
  }

  public RAMCHANGEPortType getRAMCHANGESOAP11Port()
    throws ServiceException
  {
    URL endpoint;
    try
    {
      endpoint = new URL(getRAMCHANGESOAP11PortAddress());
    }
    catch (MalformedURLException e) {
      return null;
    }
    return getRAMCHANGESOAP11Port(endpoint);
  }

  public RAMCHANGEPortType getRAMCHANGESOAP11Port(URL portAddress) throws ServiceException
  {
    RAMCHANGEPortType _stub = (RAMCHANGEPortType)getStub(this.RAMCHANGESOAP11PortPortName, (String)getPort2NamespaceMap().get(this.RAMCHANGESOAP11PortPortName), RAMCHANGEPortType.class, "com.ibm.ram.ccmdb.ws.RAMCHANGE.RAMCHANGESOAP11BindingStub", portAddress.toString());
    if ((_stub instanceof Stub)) {
      ((Stub)_stub).setPortName(this.RAMCHANGESOAP11PortWSDDPortName);
    }
    return _stub;
  }

  /**
   * Any Throwable from the lookup, including a ServiceException from the inner getPort, is wrapped
   * in a new ServiceException; an interface that is not a RAMCHANGEPortType falls through to the
   * error message below.
   */
  public Remote getPort(Class serviceEndpointInterface)
    throws ServiceException
  {
    try
    {
      if (RAMCHANGEPortType.class.isAssignableFrom(serviceEndpointInterface)) {
        QName portName = getDefaultPortQName(serviceEndpointInterface, getPort2NamespaceMap());
        return getPort(portName, serviceEndpointInterface);
      }
    }
    catch (Throwable t)
    {
      throw new ServiceException(t);
    }
    throw new ServiceException(new StringBuilder().append("WSWS3273E: Error: There is no stub implementation for the interface:  ").append(serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()).toString());
  }

  /**
   * Only the local part of the QName is compared, so the namespace is ignored, and the stub always
   * uses the configured address rather than one passed in.
   */
  public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
    String inputPortName = portName.getLocalPart();
    if ("RAMCHANGESOAP12Port".equals(inputPortName))
      return getRAMCHANGESOAP12Port();
    if ("RAMCHANGESOAP11Port".equals(inputPortName))
      return getRAMCHANGESOAP11Port();
    throw new ServiceException();
  }

  /**
   * With prefix "cell" the SOAP 1.2 WSDD name becomes "cell/RAMCHANGESOAP12Port"; only stubs
   * created afterwards carry the new names.
   */
  public void setPortNamePrefix(String prefix)
  {
    this.RAMCHANGESOAP12PortWSDDPortName = (prefix + "/" + this.RAMCHANGESOAP12PortPortName);
    this.RAMCHANGESOAP11PortWSDDPortName = (prefix + "/" + this.RAMCHANGESOAP11PortPortName);
  }

  public QName getServiceName()
  {
    return QNameTable.createQName("http://www.ibm.com/maximo/wsdl/RAMCHANGE", "RAMCHANGE");
  }

  private Map port2NamespaceMap = null;

  /**
   * Synchronized so that concurrent first calls build a single map; its keys are the two port
   * names that getPorts later turns into QNames.
   */
  protected synchronized Map getPort2NamespaceMap()
  {
    if (this.port2NamespaceMap == null) {
      this.port2NamespaceMap = new HashMap();
      this.port2NamespaceMap.put("RAMCHANGESOAP12Port", "null");
      this.port2NamespaceMap.put("RAMCHANGESOAP11Port", "http://schemas.miberel.org/wsdl/soap/");
    }
    return this.port2NamespaceMap;
  }

  private HashSet ports = null;

  /**
   * Each port QName takes the service namespace, not the per-port namespace stored in the map, and
   * the set is built once and reused on every later call.
   */
  public Iterator getPorts()
  {
    if (this.ports == null) {
      this.ports = new HashSet();
      String serviceNamespace = getServiceName().getNamespaceURI();
      for (Iterator i = getPort2NamespaceMap().keySet().iterator(); i.hasNext(); ) {
        this.ports.add(QNameTable.createQName(serviceNamespace, (String)i.next()));
      }
    }
    return this.ports.iterator();
  }

  /**
   * Both known ports yield the same five operations in the same order; a local part matching
   * neither port also ends in a ServiceException.
   */
  public Call[] getCalls(QName portName)
    throws ServiceException
  {
    if (portName == null) {
      throw new ServiceException("WSWS3062E: Error: portName should not be null.");
    }
    if (portName.getLocalPart().equals("RAMCHANGESOAP12Port")) {
      return new Call[] { createCall(portName, "QueryRAMCHANGE", "null"), createCall(portName, "SyncRAMCHANGE", "null"), createCall(portName, "UpdateRAMCHANGE", "null"), createCall(portName, "CreateRAMCHANGE", "null"), createCall(portName, "DeleteRAMCHANGE", "null") };
    }

    if (portName.getLocalPart().equals("RAMCHANGESOAP11Port")) {
      return new Call[] { createCall(portName, "QueryRAMCHANGE", "null"), createCall(portName, "SyncRAMCHANGE", "null"), createCall(portName, "UpdateRAMCHANGE", "null"), createCall(portName, "CreateRAMCHANGE", "null"), createCall(portName, "DeleteRAMCHANGE", "null") };
    }

    throw new ServiceException("WSWS3062E: Error: portName should not be null.");
  }
}
