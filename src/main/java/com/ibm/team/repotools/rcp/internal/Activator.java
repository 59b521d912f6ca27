/*
 * On bundle start, keeps the bundle context and looks up the provisioning service once, exposing
 * both through static getters so other classes can reach them without holding a context. The
 * lookup happens only in start, so callers see whatever service was registered at that moment;
 * stop clears the context but leaves the service field as it was.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repository.provision.IProvisionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * The activator class controls the plugin life cycle.
 * 
 */
public class Activator implements BundleActivator {

    /**
     * Assigned only in start; stays null if no service was registered then.
     */
    private static IProvisionService PROVISION_SERVICE;

    private static BundleContext BUNDLE_CONTEXT = null;

    public static BundleContext getBundleContext() {
	return BUNDLE_CONTEXT;
    }

    public static IProvisionService getProvisionService() {
	return PROVISION_SERVICE;
    }

    private IProvisionService getProvisionService(BundleContext context) {
	IProvisionService provisionService = null;
	String serviceName = IProvisionService.class.getName();
	// A null reference means nothing is registered under the interface name, so the method returns
	// null.
	ServiceReference reference = context.getServiceReference(serviceName);
	if (reference != null) {
	    provisionService = (IProvisionService) context.getService(reference);
	}
	return provisionService;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
     * )
     */
    @Override
    public void start(BundleContext context) throws Exception {
	BUNDLE_CONTEXT = context;
	// Called after the context is stored, so the context getter is already usable.
	PROVISION_SERVICE = getProvisionService(context);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
	// After this the context getter returns null until the next start.
	BUNDLE_CONTEXT = null;
    }

}
