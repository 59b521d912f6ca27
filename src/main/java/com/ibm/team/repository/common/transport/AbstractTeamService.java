package com.ibm.team.repository.common.transport;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The part of a {@link ITeamService} that knows the service's interface: its methods by name and
 * its version.
 */
public abstract class AbstractTeamService implements ITeamService {

	private final Class serviceClass;

	private final String version;

	private final Map<String, Method> methods = new HashMap<String, Method>();

	/**
	 * @param serviceClass the interface of the service
	 * @param serviceClassLoader the class loader of the service's classes (the service's
	 *            interface is already loaded through it)
	 * @param version the version of the service, or <code>null</code>
	 */
	protected AbstractTeamService(Class serviceClass, ClassLoader serviceClassLoader, String version) {
		if (serviceClass == null) {
			throw new IllegalArgumentException("serviceClass must not be null"); //$NON-NLS-1$
		}
		this.serviceClass = serviceClass;
		this.version = version;
		// the first of several methods of one name is the one found by that name
		for (Method method : serviceClass.getMethods()) {
			if (!methods.containsKey(method.getName())) {
				methods.put(method.getName(), method);
			}
		}
	}

	public Class getServiceClass() {
		return serviceClass;
	}

	public Method getMethod(String name) {
		return methods.get(name);
	}

	public String getVersion() {
		return version;
	}
}
