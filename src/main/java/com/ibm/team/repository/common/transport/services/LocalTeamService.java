/*
 * Wraps a service object that lives in the same process, keeping it with the service class, class
 * loader and version stored by AbstractTeamService, so callers reach it directly through
 * getImplementation().
 */
package com.ibm.team.repository.common.transport.services;

import com.ibm.team.repository.common.transport.AbstractTeamService;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Method;

public class LocalTeamService extends AbstractTeamService {

	private Object implementation;

	public LocalTeamService(Class serviceClass, Object theImplementation, ClassLoader serviceClassLoader, String version) {
		super(serviceClass, serviceClassLoader, version);
		implementation = theImplementation;
	}

	public Object getImplementation() {
		return implementation;
	}

	/**
	 * We don't expect this class to be proxied so we don't invoke methods on it
	 */
	public Object invoke(Object proxy, Method method, Object[] parameters) throws Throwable {
		// Always throws IllegalStateException; the message names this class only and ignores the
		// method and arguments passed in.
		String pattern = "{0} objects are not invoked via proxies";
		String message = NLS.bind(pattern, new Object[] { LocalTeamService.class.getName() });
		throw new IllegalStateException(message);
	}

}
