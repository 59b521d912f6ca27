/*
 * Bundle activator that keeps the bundle context and the provision service in static fields for
 * other classes to read. It also starts and stops the shared commands registry reader along with
 * the bundle.
 */
package com.ibm.team.repotools.rcp.internal;

import com.ibm.team.repository.provision.IProvisionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

public class Activator implements BundleActivator {
    /**
     * Looked up once in start. It stays null if no service was registered at that time.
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
        // Yields null when no service is registered under the interface name, and then null is
        // returned.
        ServiceReference reference = context.getServiceReference(serviceName);
        if (reference != null) {
            provisionService = (IProvisionService) context.getService(reference);
        }
        return provisionService;
    }

    public void start(BundleContext context) throws Exception {
        // The context is stored before the registry reader starts.
        BUNDLE_CONTEXT = context;
        PROVISION_SERVICE = getProvisionService(context);
        CommandsRegistryReader.INSTANCE.start();
    }

    public void stop(BundleContext context) throws Exception {
        // The reader is stopped while the context is still set. After this, getBundleContext
        // returns null.
        CommandsRegistryReader.INSTANCE.stop();
        BUNDLE_CONTEXT = null;
    }
}
