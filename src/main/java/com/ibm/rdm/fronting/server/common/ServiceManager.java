package com.ibm.rdm.fronting.server.common;

import java.util.Collection;
import java.util.Collections;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Finds the services of the framework for code that is not itself a service: the service is
 * looked up in the context of the bundle that holds the caller's class.
 */
public final class ServiceManager {

	private ServiceManager() {
	}

	/**
	 * @param caller
	 *            the object asking, or its class
	 * @param serviceClass
	 *            the interface the service is registered under
	 * @return the service of the highest ranking registered under <code>serviceClass</code>
	 * @throws IllegalStateException
	 *             when the caller runs outside the framework or no such service is registered
	 */
	public static <T> T getService(Object caller, Class<T> serviceClass) {
		return getService(caller, serviceClass, null);
	}

	/**
	 * @param caller
	 *            the object asking, or its class
	 * @param serviceClass
	 *            the interface the service is registered under
	 * @param filter
	 *            an OSGi filter over the service's properties, or <code>null</code> for any
	 * @return the service of the highest ranking registered under <code>serviceClass</code> whose
	 *         properties match <code>filter</code>
	 * @throws IllegalStateException
	 *             when the caller runs outside the framework or no such service is registered
	 * @throws IllegalArgumentException
	 *             when the filter is not a valid filter
	 */
	public static <T> T getService(Object caller, Class<T> serviceClass, String filter) {
		Class<?> callerClass = caller instanceof Class<?> ? (Class<?>) caller : caller.getClass();
		Bundle bundle = FrameworkUtil.getBundle(callerClass);
		BundleContext context = bundle == null ? null : bundle.getBundleContext();
		if (context == null) {
			throw new IllegalStateException(callerClass.getName() + " runs in no active bundle; cannot find the service " + serviceClass.getName()); //$NON-NLS-1$
		}
		Collection<ServiceReference<T>> references;
		try {
			references = context.getServiceReferences(serviceClass, filter);
		} catch (InvalidSyntaxException e) {
			throw new IllegalArgumentException(filter, e);
		}
		if (!references.isEmpty()) {
			// references order by ranking, then by age: the greatest is the one to use
			T service = context.getService(Collections.max(references));
			if (service != null) {
				return service;
			}
		}
		throw new IllegalStateException("No service " + serviceClass.getName() + (filter == null ? "" : " matching " + filter) + " is registered"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}
}
