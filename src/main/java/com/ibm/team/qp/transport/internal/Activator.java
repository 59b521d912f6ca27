/*
 * Bundle lifecycle hook that holds the bundle context and a RequestHandlerTracker while the bundle
 * is started. start opens the tracker, and stop closes it and drops it. The constructor publishes
 * the instance through INSTANCE so the servlets can reach the tracker.
 */
package com.ibm.team.qp.transport.internal;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.team.qp.transport"; //$NON-NLS-1$

	private static BundleContext context;
    public static Activator INSTANCE;

	static BundleContext getContext() {
		return context;
	}

	public Activator() {
		super();
		INSTANCE = this;
	}

	public void start(BundleContext bundleContext) throws Exception {
		context = bundleContext;
		fRequestHandlerTracker = new RequestHandlerTracker(bundleContext);
		fRequestHandlerTracker.start();
	}

	public void stop(BundleContext bundleContext) throws Exception {
		fRequestHandlerTracker.stop();
		fRequestHandlerTracker = null;
		context = null;
	}
	
	private RequestHandlerTracker fRequestHandlerTracker;

	/**
	 * <strong>Access Restriction</strong>: Only available while the bundle is started.
	 */
	public RequestHandlerTracker getRequestHandlerTracker() {
		// Before start or after stop the tracker is null, and callers get an IllegalAccessError
		// instead of a null.
		if (fRequestHandlerTracker == null)
			throw new IllegalAccessError(Messages.getString("Activator.ACCESS_RESTRICTED")); //$NON-NLS-1$
		return fRequestHandlerTracker;
	}
}
