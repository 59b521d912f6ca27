/*
 * Plug-in lifecycle hook: on start it stores the bundle context and starts the handler registry;
 * on stop it stops the registry first, then clears the context.
 */
package com.ibm.team.qp.transport.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.team.qp.transport"; //$NON-NLS-1$

	private static BundleContext context;

	static BundleContext getContext() {
		return context;
	}

	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
		RequestHandlersRegistry.getInstance().start();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		RequestHandlersRegistry.getInstance().stop();
		Activator.context = null;
	}

}
