// Stand-in for the multi-protocol client services of WebSphere, the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

import java.util.Map;

import javax.xml.namespace.QName;

/** What a generated service locator is made with: the service's name, the locator's class name and endpoint addresses that replace the built-in ones, by port name. */
public class ServiceContext {

	private QName serviceName;
	private String locatorName;
	private Map overriddingEndpointURIs;

	public ServiceContext() {
	}

	public ServiceContext(QName serviceName) {
		this.serviceName = serviceName;
	}

	public QName getServiceName() {
		return serviceName;
	}

	public void setServiceName(QName serviceName) {
		this.serviceName = serviceName;
	}

	public String getLocatorName() {
		return locatorName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}

	/** Endpoint addresses by port name that replace the locator's own, or null. */
	public Map getOverriddingEndpointURIs() {
		return overriddingEndpointURIs;
	}

	public void setOverriddingEndpointURIs(Map overriddingEndpointURIs) {
		this.overriddingEndpointURIs = overriddingEndpointURIs;
	}
}
