package com.ibm.team.qp.internal;

import java.util.UUID;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String PLUGIN_ID = "com.ibm.team.qp"; //$NON-NLS-1$

	public static volatile BundleContext bundleContext;

	/**
	 * Set only by start, so getDefault returns null before the bundle starts.
	 */
	static Activator singleton;

	private String fETag;

	public static Activator getDefault() {
		return singleton;
	}

	/**
	 * Returns the context for this bundle;
	 * 
	 * @return the context for this bundle
	 */
	public BundleContext getContext() {
		return bundleContext;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		Activator.singleton = this;
		Activator.bundleContext = context;
		// A new random value on each start. Caching URIs from an earlier load then no longer pass
		// cacheIdMatches.
		fETag = UUID.randomUUID().toString();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// After stop, getBundleETag returns null. The singleton stays set.
		fETag = null;
		Activator.bundleContext = null;
	}

	/**
	 * @return A value which changes each time this bundle is loaded, for use as
	 *         an ETag.
	 */
	public String getBundleETag() {
		return fETag;
	}
}
