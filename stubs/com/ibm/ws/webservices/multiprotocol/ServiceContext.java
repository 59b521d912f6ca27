// Stand-in for the multi-protocol client services of the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

import java.util.Map;

import javax.xml.namespace.QName;

/** What a generated service locator is made with: the service's name and the locator's class name. */
public class ServiceContext {

	private final QName serviceName;
	private String locatorName;

	public ServiceContext(QName serviceName) {
		this.serviceName = serviceName;
	}

	public QName getServiceName() {
		return serviceName;
	}

	public void setLocatorName(String locatorName) {
		this.locatorName = locatorName;
	}

	/**
	 * Endpoint addresses by port name that replace the locator's own: none can be given to this
	 * stand-in, so null, and each locator uses its built-in address.
	 */
	public Map getOverriddingEndpointURIs() {
		return null;
	}
}
