/*
 * Ties the shared authentication handler registry to the OSGi bundle lifecycle, starting it when
 * the bundle starts and stopping it when it stops.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.internal.servlet.registry.AuthHandlerRegistry;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) throws Exception {	
		AuthHandlerRegistry.INSTANCE.start();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		AuthHandlerRegistry.INSTANCE.stop();
	}

}
