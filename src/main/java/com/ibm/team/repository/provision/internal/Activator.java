/*
 * Creates the provisioning service when the bundle starts and registers it under the
 * IProvisionService name; stop reverses both steps.
 */
package com.ibm.team.repository.provision.internal;

import com.ibm.team.repository.provision.IProvisionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Registers the provisioning service ({@link IProvisionService}) while the bundle is active.
 */
public class Activator implements BundleActivator {

	private ProvisionService service;
	private ServiceRegistration registration;

	@Override
	public void start(BundleContext context) throws Exception {
		service = new ProvisionService(context);
		registration = context.registerService(IProvisionService.class.getName(), service, null);
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		// The registration is withdrawn before disposal, so no new lookup gets a service whose
		// tracker is closed; clearing both fields makes a second stop do nothing.
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
		if (service != null) {
			service.dispose();
			service = null;
		}
	}
}
