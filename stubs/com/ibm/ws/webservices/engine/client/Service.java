// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.WebServicesEngine;

import java.net.URL;
import java.rmi.Remote;
import java.util.Collections;
import java.util.Iterator;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;
import javax.xml.rpc.encoding.TypeMappingRegistry;
import javax.xml.rpc.handler.HandlerRegistry;

/**
 * A client service with no WSDL description: it makes the connections and dynamic calls of its
 * stubs, which share its engine. Generated locators add their ports.
 */
public class Service implements javax.xml.rpc.Service {

	private final WebServicesEngine engine = new WebServicesEngine();
	private final QName serviceName;

	public Service() {
		this(null);
	}

	protected Service(QName serviceName) {
		this.serviceName = serviceName;
	}

	public WebServicesEngine getEngine() {
		return engine;
	}

	/** The connection to this endpoint. */
	public Connection getConnection(URL endpoint) {
		return new Connection(endpoint);
	}

	public Remote getPort(QName portName, Class serviceEndpointInterface) throws ServiceException {
		throw new ServiceException("This service has no port " + portName + " for " + //$NON-NLS-1$ //$NON-NLS-2$
				(serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName())); //$NON-NLS-1$
	}

	public Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		return getPort(null, serviceEndpointInterface);
	}

	public javax.xml.rpc.Call[] getCalls(QName portName) throws ServiceException {
		throw new ServiceException("This service has no WSDL description, so the calls of port " + portName + " are not known"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public javax.xml.rpc.Call createCall(QName portName) throws ServiceException {
		return new Call(this, portName, null);
	}

	public javax.xml.rpc.Call createCall(QName portName, QName operationName) throws ServiceException {
		return new Call(this, portName, operationName);
	}

	public javax.xml.rpc.Call createCall(QName portName, String operationName) throws ServiceException {
		String ns = getServiceName() == null ? "" : getServiceName().getNamespaceURI(); //$NON-NLS-1$
		return new Call(this, portName, new QName(ns, operationName));
	}

	public javax.xml.rpc.Call createCall() throws ServiceException {
		return new Call(this, null, null);
	}

	public QName getServiceName() {
		return serviceName;
	}

	public Iterator getPorts() throws ServiceException {
		return Collections.emptyList().iterator();
	}

	/** Null: this service was not made from a WSDL document. */
	public URL getWSDLDocumentLocation() {
		return null;
	}

	/** Not supported: the type mappings are set on the stubs. */
	public TypeMappingRegistry getTypeMappingRegistry() {
		throw new UnsupportedOperationException("Type mappings are registered on the stubs of this service"); //$NON-NLS-1$
	}

	/** Not supported: this engine runs no handlers. */
	public HandlerRegistry getHandlerRegistry() {
		throw new UnsupportedOperationException("This engine runs no handlers"); //$NON-NLS-1$
	}
}
