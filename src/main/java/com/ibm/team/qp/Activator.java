/*
 * OSGi activator that, on start, stores itself as the static singleton, keeps the bundle context
 * in a static field and creates a random ETag. stop clears the context and ETag but leaves the
 * singleton set.
 */
package com.ibm.team.qp;

import com.ibm.team.repository.common.UUID;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.team.qp"; //$NON-NLS-1$

	/**
	 * Volatile, so that a context set or cleared on one thread is seen by the others.
	 */
	public static volatile BundleContext bundleContext;
	
	private String fETag;
	
	static Activator singleton;
	
	public static Activator getDefault() {
		return singleton;
	}

	public BundleContext getContext() {
		return bundleContext;
	}
	
	public void start(BundleContext context) throws Exception {
		singleton = this;
		// A new value on each start, so getBundleETag differs after a bundle restart and returns
		// null after stop.
		fETag = UUID.generate().getUuidValue();
		bundleContext = context;
	}
	
	public void stop(BundleContext context) throws Exception {
		fETag = null;
		bundleContext = null;
	}

	public String getBundleETag() {
		return fETag;
	}

}
