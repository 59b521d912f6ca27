/*
 * When the bundle starts, one DataProvider and one DataConverter are registered as OSGi services
 * under their interface names, and the registrations are kept. On stop they are unregistered. The
 * bundle context is held in a static field for the package while the bundle is active.
 */
package com.ibm.team.qp.data.services.internal;

import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.converters.internal.DataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;
import com.ibm.team.qp.data.providers.internal.DataProvider;

import java.util.ArrayList;
import java.util.List;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

	// stores the bundle context
	private static BundleContext context;

	/**
	 * Null before start and after stop, so stop leaves registrations alone if start never ran.
	 */
	private List<ServiceRegistration> fRegistrations;
	
	static BundleContext getContext() {
		return context;
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	@SuppressWarnings("rawtypes")
	public void start(BundleContext bundleContext) throws Exception {
		Activator.context = bundleContext;
	   fRegistrations = new ArrayList<ServiceRegistration>();
	   
	   // Each registration is stored so stop can undo it; no service properties are attached.
	   fRegistrations.add(bundleContext.registerService(IDataProvider.class.getName(), new DataProvider(), null));
	   fRegistrations.add(bundleContext.registerService(IDataConverter.class.getName(), new DataConverter(), null));
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
	 */
	public void stop(BundleContext bundleContext) throws Exception {
		if (fRegistrations != null) {
			for (ServiceRegistration registration : fRegistrations) {
				registration.unregister();
			}
			fRegistrations.clear();
			fRegistrations = null;
		}
		 // Cleared after unregistering, so getContext returns null once the bundle has stopped.
		 Activator.context = null;
	}

	

	
}
