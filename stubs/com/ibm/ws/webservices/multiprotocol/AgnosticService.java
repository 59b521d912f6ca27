// Stand-in for the multi-protocol client services of the application server (com.ibm.ws.webservices.multiprotocol; no registry serves it).
package com.ibm.ws.webservices.multiprotocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.Remote;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

/**
 * The base of generated service locators: it holds the locator's context and makes the stubs of
 * its ports (by the stub's class name) and the dynamic calls of its operations.
 */
public abstract class AgnosticService extends com.ibm.ws.webservices.engine.client.Service {

	/** Name of the call property that holds the name of the operation's input message. */
	public static final String INPUT_NAME_PROPERTY = "inputName"; //$NON-NLS-1$

	protected ServiceContext context;

	protected AgnosticService(QName serviceName) {
		super(serviceName);
		this.context = new ServiceContext(serviceName);
	}

	protected AgnosticService(ServiceContext context) {
		super(context.getServiceName());
		this.context = context;
	}

	/**
	 * A stub of the class of this name for a port, bound to this service and the endpoint address:
	 * the class is loaded beside the service endpoint interface and made with its (URL, Service)
	 * constructor.
	 */
	protected Remote getStub(String portName, String bindingNamespace, Class serviceEndpointInterface, String stubClassName, String address)
			throws ServiceException {
		try {
			ClassLoader loader = serviceEndpointInterface != null && serviceEndpointInterface.getClassLoader() != null
					? serviceEndpointInterface.getClassLoader() : getClass().getClassLoader();
			Class stubClass = Class.forName(stubClassName, true, loader);
			Constructor c = stubClass.getConstructor(URL.class, javax.xml.rpc.Service.class);
			return (Remote) c.newInstance(new URL(address), this);
		} catch (ClassNotFoundException e) {
			throw new ServiceException("No stub class " + stubClassName + " for port " + portName, e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (MalformedURLException e) {
			throw new ServiceException("Not an endpoint address for port " + portName + ": " + address, e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (InvocationTargetException e) {
			throw new ServiceException("The stub of port " + portName + " could not be made", e.getCause()); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ReflectiveOperationException e) {
			throw new ServiceException("The stub of port " + portName + " could not be made", e); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (ClassCastException e) {
			throw new ServiceException("The stub class " + stubClassName + " is no remote interface", e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * The port to use for a service endpoint interface: of the ports (port name to binding
	 * namespace), the first by name whose binding namespace is known ("null" marks one that is
	 * not), else the first by name; in the service's namespace.
	 */
	protected QName getDefaultPortQName(Class serviceEndpointInterface, Map port2NamespaceMap) throws ServiceException {
		if (port2NamespaceMap == null || port2NamespaceMap.isEmpty()) {
			throw new ServiceException("The service has no port for " + //$NON-NLS-1$
					(serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName())); //$NON-NLS-1$
		}
		String ns = getServiceName() == null ? "" : getServiceName().getNamespaceURI(); //$NON-NLS-1$
		TreeSet<String> names = new TreeSet<String>();
		for (Object key : port2NamespaceMap.keySet()) {
			names.add(String.valueOf(key));
		}
		for (String name : names) {
			Object binding = port2NamespaceMap.get(name);
			if (binding != null && !"null".equals(binding)) { //$NON-NLS-1$
				return new QName(ns, name);
			}
		}
		return new QName(ns, names.first());
	}

	/** A dynamic call of an operation of a port; the input message's name is the call's property {@link #INPUT_NAME_PROPERTY}. */
	protected javax.xml.rpc.Call createCall(QName portName, String operationName, String inputName) throws ServiceException {
		javax.xml.rpc.Call call = createCall(portName, operationName);
		call.setProperty(INPUT_NAME_PROPERTY, inputName);
		return call;
	}
}
