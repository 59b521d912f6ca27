/*
 * OSGi bundle activator that keeps the bundle context, the PackageAdmin service and the
 * IProvisionService in static fields for other classes to read. start opens one ServiceTracker per
 * service type and passes this object as the customizer for both. addingService and removedService
 * therefore tell the two services apart by instanceof and set or clear the matching field. start
 * and stop also start and stop the snapshot provider registry.
 */
package com.ibm.team.repository.debug;

import com.ibm.team.repository.debug.snapshot.SnapshotProviderRegistry;
import com.ibm.team.repository.provision.IProvisionService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.packageadmin.PackageAdmin;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

public class Activator implements BundleActivator, ServiceTrackerCustomizer {
    
    private static BundleContext context;
    private static PackageAdmin packageAdmin;
    /**
     * These fields are null until a tracker reports the service and again after it is removed, so
     * callers of the getters must allow for null.
     */
    private static IProvisionService provisionService;
    
    private ServiceTracker packageAdminTracker;
    private ServiceTracker provisionServiceTracker;

    @Override
    public void start(BundleContext context) throws Exception {
        // The context is stored before the trackers open, because opening a tracker can call
        // addingService straight away and that method reads context.
        Activator.context = context;
        packageAdminTracker = new ServiceTracker(context, PackageAdmin.class.getName(), this);
        provisionServiceTracker = new ServiceTracker(context, IProvisionService.class.getName(), this);
        packageAdminTracker.open();
        provisionServiceTracker.open();
        SnapshotProviderRegistry.INSTANCE.start();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        packageAdminTracker.close();
        provisionServiceTracker.close();
        SnapshotProviderRegistry.INSTANCE.stop();
        // The static context is cleared last, after the trackers close, so getBundleSymbolicName
        // returns null once the bundle has stopped.
        Activator.context = null;
    }
    
    public static BundleContext getBundleContext() {
        return context;
    }
    
    public static PackageAdmin getPackageAdmin() {
        return packageAdmin;
    }
    
    public static IProvisionService getProvisionService() {
        return provisionService;
    }
    
    public static String getBundleSymbolicName() {
    	return context == null ? null : context.getBundle().getSymbolicName();
    }

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#addingService(org.osgi.framework.ServiceReference)
     */

    public Object addingService(ServiceReference reference) {
        // Returning the service object makes the tracker track it, and the tracker later hands the
        // same object to removedService.
        Object service = context.getService(reference);
        if (service instanceof PackageAdmin) {
            packageAdmin = (PackageAdmin) service;
        } else if (service instanceof IProvisionService) {
            provisionService = (IProvisionService) service;
        }
        return service;
    }

    /*
     * (non-Javadoc)
     *
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#modifiedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */

    public void modifiedService(ServiceReference reference, Object service) {
    }


    /*
     * (non-Javadoc)
     *
     * @see org.osgi.util.tracker.ServiceTrackerCustomizer#removedService(org.osgi.framework.ServiceReference, java.lang.Object)
     */

    public void removedService(ServiceReference reference, Object service) {
        // Clears only the field whose type matches the departing service, so the other tracker's
        // service stays available.
        if (service instanceof PackageAdmin) {
            packageAdmin = null;
        } else if (service instanceof IProvisionService) {
            provisionService = null;
        }
    }
}
