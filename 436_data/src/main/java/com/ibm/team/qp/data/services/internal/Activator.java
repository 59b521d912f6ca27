/*
 * Publishes two service objects in the OSGi registry under their interface names, with no
 * properties, while the bundle runs. The registrations are kept in fields so that stop can
 * withdraw them, and the bundle context sits in a static field for other code in this package.
 */
package com.ibm.team.qp.data.services.internal;

import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.converters.internal.DataConverter;
import com.ibm.team.qp.data.providers.ITreeDataProvider;
import com.ibm.team.qp.data.providers.internal.TreeDataProvider;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Activator for this bundle.
 * 
 * Registers the tree data provider and data converter services on start and unregisters them on stop.
 * 
 */
public class Activator implements BundleActivator {

    /**
     * Set in start and cleared in stop, so getContext returns null before start or after stop.
     */
    private static BundleContext context;

    private ServiceRegistration fTreeDataProviderService;
    private ServiceRegistration fDataConverterService;

    @SuppressWarnings("javadoc")
    static BundleContext getContext() {
        return context;
    }

    public void start(BundleContext bundleContext) throws Exception {
        Activator.context = bundleContext;
        fTreeDataProviderService = bundleContext.registerService(ITreeDataProvider.class.getName(),
                new TreeDataProvider(), null);
        fDataConverterService = bundleContext.registerService(IDataConverter.class.getName(), new DataConverter(), null);
    }

    public void stop(BundleContext bundleContext) throws Exception {
        // These null checks let stop run even if start failed before both registrations were made,
        // and clearing the fields makes a second stop do nothing.
        if (fTreeDataProviderService != null) {
            fTreeDataProviderService.unregister();
            fTreeDataProviderService = null;
        }
        if (fDataConverterService != null) {
            fDataConverterService.unregister();
            fDataConverterService = null;
        }
        // Cleared after both services are withdrawn.
        Activator.context = null;
    }
}
