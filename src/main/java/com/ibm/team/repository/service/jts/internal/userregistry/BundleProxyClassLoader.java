package com.ibm.team.repository.service.jts.internal.userregistry;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

/**
 * A class loader that loads classes and finds resources through an OSGi bundle (after the boot
 * class path), so that code given a ClassLoader can reach what the bundle sees (the system
 * bundle, when the framework does not run inside the servlet bridge).
 */
public class BundleProxyClassLoader extends ClassLoader {

	private final Bundle bundle;

	public BundleProxyClassLoader(Bundle bundle) {
		super(null);
		this.bundle = bundle;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		return bundle.loadClass(name);
	}

	@Override
	protected URL findResource(String name) {
		return bundle.getResource(name);
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		Enumeration<URL> resources = bundle.getResources(name);
		if (resources == null) {
			return Collections.enumeration(Collections.<URL>emptyList());
		}
		return resources;
	}
}
