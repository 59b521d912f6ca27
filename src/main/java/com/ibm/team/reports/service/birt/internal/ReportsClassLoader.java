package com.ibm.team.reports.service.birt.internal;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;

import org.osgi.framework.Bundle;

/**
 * The class loader that the report engine resolves the classes and resources of reports through:
 * those the reports bundle sees (after the boot class path). Without the bundle (the engine
 * running outside the OSGi framework) it is the loader of the reports service's own classes.
 */
public class ReportsClassLoader extends ClassLoader {

	private final Bundle bundle;

	public ReportsClassLoader(Bundle bundle) {
		super(bundle == null ? ReportsClassLoader.class.getClassLoader() : null);
		this.bundle = bundle;
	}

	@Override
	protected Class<?> findClass(String name) throws ClassNotFoundException {
		if (bundle == null) {
			throw new ClassNotFoundException(name);
		}
		return bundle.loadClass(name);
	}

	@Override
	protected URL findResource(String name) {
		return bundle == null ? null : bundle.getResource(name);
	}

	@Override
	protected Enumeration<URL> findResources(String name) throws IOException {
		Enumeration<URL> resources = bundle == null ? null : bundle.getResources(name);
		if (resources == null) {
			return Collections.enumeration(Collections.<URL>emptyList());
		}
		return resources;
	}
}
