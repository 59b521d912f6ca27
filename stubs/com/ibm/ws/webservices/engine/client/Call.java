// Stand-in for the web-services engine of the application server (com.ibm.ws.webservices.engine; no registry serves it).
package com.ibm.ws.webservices.engine.client;

import com.ibm.ws.webservices.engine.WebServicesFault;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.JAXRPCException;
import javax.xml.rpc.ParameterMode;

/**
 * A dynamic call: it holds the port, operation, endpoint, parameters, return type and properties
 * that are set on it. This stand-in engine has no transport, so invoking it fails with a fault
 * that says so.
 */
public class Call implements javax.xml.rpc.Call {

	private static final class Parameter {
		final QName xmlType;
		final Class javaType;
		final ParameterMode mode;

		Parameter(QName xmlType, Class javaType, ParameterMode mode) {
			this.xmlType = xmlType;
			this.javaType = javaType;
			this.mode = mode;
		}
	}

	private final Service service;
	private final QName portName;
	private QName operationName;
	private QName portTypeName;
	private String targetEndpointAddress;
	private QName returnType;
	private final Map<String, Parameter> parameters = new LinkedHashMap<String, Parameter>();
	private final Map<String, Object> properties = new HashMap<String, Object>();

	public Call(Service service, QName portName, QName operationName) {
		this.service = service;
		this.portName = portName;
		this.operationName = operationName;
	}

	/** True: with no WSDL description, the parameters and return type must be given. */
	public boolean isParameterAndReturnSpecRequired(QName operationName) {
		return true;
	}

	public void addParameter(String paramName, QName xmlType, ParameterMode parameterMode) {
		addParameter(paramName, xmlType, null, parameterMode);
	}

	public void addParameter(String paramName, QName xmlType, Class javaType, ParameterMode parameterMode) {
		parameters.put(paramName, new Parameter(xmlType, javaType, parameterMode));
	}

	public QName getParameterTypeByName(String paramName) {
		Parameter p = parameters.get(paramName);
		return p == null ? null : p.xmlType;
	}

	public void setReturnType(QName xmlType) {
		setReturnType(xmlType, null);
	}

	public void setReturnType(QName xmlType, Class javaType) {
		this.returnType = xmlType;
	}

	public QName getReturnType() {
		return returnType;
	}

	public void removeAllParameters() {
		parameters.clear();
	}

	public QName getOperationName() {
		return operationName;
	}

	public void setOperationName(QName operationName) {
		this.operationName = operationName;
	}

	public QName getPortTypeName() {
		return portTypeName;
	}

	public void setPortTypeName(QName portType) {
		this.portTypeName = portType;
	}

	public void setTargetEndpointAddress(String address) {
		this.targetEndpointAddress = address;
	}

	public String getTargetEndpointAddress() {
		return targetEndpointAddress;
	}

	public void setProperty(String name, Object value) {
		properties.put(name, value);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public void removeProperty(String name) {
		properties.remove(name);
	}

	public Iterator getPropertyNames() {
		return new ArrayList<String>(properties.keySet()).iterator();
	}

	public Object invoke(Object[] inputParams) throws RemoteException {
		return invoke(operationName, inputParams);
	}

	public Object invoke(QName operationName, Object[] inputParams) throws RemoteException {
		throw new WebServicesFault(notSent(operationName));
	}

	public void invokeOneWay(Object[] params) {
		throw new JAXRPCException(notSent(operationName));
	}

	/** Never filled: no call made through this engine returns. */
	public Map getOutputParams() {
		throw new JAXRPCException("No call has returned output parameters"); //$NON-NLS-1$
	}

	/** Never filled: no call made through this engine returns. */
	public List getOutputValues() {
		throw new JAXRPCException("No call has returned output values"); //$NON-NLS-1$
	}

	private String notSent(QName operation) {
		return "Operation " + operation + " was not sent to " + targetEndpointAddress //$NON-NLS-1$ //$NON-NLS-2$
				+ ": this stand-in web-services engine has no transport to reach a server"; //$NON-NLS-1$
	}
}
