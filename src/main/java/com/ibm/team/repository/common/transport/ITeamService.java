package com.ibm.team.repository.common.transport;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * A service as the transport sees it: its interface, its methods by name, its version, and the
 * object that does its work. Calls reach the service through {@link #invoke(Object, Method, Object[])}.
 */
public interface ITeamService extends InvocationHandler {

	/**
	 * @return the interface of the service
	 */
	Class getServiceClass();

	/**
	 * @return the method of the service's interface of that name, or <code>null</code>
	 */
	Method getMethod(String name);

	/**
	 * @return the version of the service, or <code>null</code>
	 */
	String getVersion();

	/**
	 * @return the object that does the service's work
	 */
	Object getImplementation();
}
