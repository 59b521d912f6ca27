/*
 * Keeps the bundle context from start in a static field, and stop clears it again, so static code
 * can fetch OSGi services by type. getOsgiService throws ServerRuntimeException when called
 * outside that window.
 */
package com.ibm.team.vvc.server.common.bundle;

import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public final class CommonPlugin implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.team.vvc.server.common"; //$NON-NLS-1$
	private static BundleContext context;

	public static <T> T getOsgiService(Class<T> clazz) {
		if (context == null) {
			throw new ServerRuntimeException("Missing bundle context"); //$NON-NLS-1$
		}

		String serviceName = clazz.getName();
		ServiceReference reference = null;
		Object service = null;

		// Looks the service up under the class's fully qualified name. A missing reference and a
		// service that is not of the requested type both end in the same exception.
		if ((reference = context.getServiceReference(serviceName)) != null
				&& clazz.isInstance(service = context.getService(reference))) {
			@SuppressWarnings("unchecked")
			T checkedService = (T) service;
			return checkedService;
		} else {
			throw new ServerRuntimeException("Failed to get service: " + serviceName); //$NON-NLS-1$
		}
	}

	@Override
	public void start(BundleContext context) throws Exception {
		CommonPlugin.context = context;

	}

	@Override
	public void stop(BundleContext context) throws Exception {
		CommonPlugin.context = null;
	}

}
