/*
 * Runs the bundle lifecycle. start records the instance and context in static fields and makes a
 * random ETag string for this run. It then opens a tracker for IInitializationService and
 * registers a ResourcesHandler as an IRequestHandler with the property context=webResources. stop
 * reverses this: it clears the ETag, unregisters what was registered, closes the tracker and
 * clears the static context. ClientMessagesHandler reads the ETag through
 * getDefault().getBundleETag(), so its validators change with each bundle start.
 */
package com.ibm.team.qp.internal;

import com.ibm.team.qp.server.internal.IInitializationService;
import com.ibm.team.qp.server.internal.ServiceTrackerWrapper;
import com.ibm.team.qp.transport.IRequestHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator implements BundleActivator {

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.team.qp"; //$NON-NLS-1$

    // The shared instance
    static Activator singleton;

    // The context
    public static volatile BundleContext bundleContext;

    /**
     * The constructor
     */
    public Activator() {
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared singleton instance
     */
    public static Activator getDefault() {
        return singleton;
    }

    /**
     * Returns the bundle context.
     */
    public BundleContext getContext() {
        // An instance method that returns the static volatile field, so it shows whatever start
        // last set or stop last cleared.
        return bundleContext;
    }

    private List<ServiceRegistration> fRegistrations;

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    public void start(BundleContext context) throws Exception {
        singleton = this;
        // Must be assigned before createInitializationServiceTracker, which reads it through
        // getContext.
        bundleContext = context;
        // A new random value on each start, so ETags built from a previous run no longer match.
        fETag= UUID.randomUUID().toString();
        // Created before the helper calls below, because registerResourcesHandler adds to this
        // list.
        fRegistrations = new ArrayList<ServiceRegistration>();
        // Create a service tracker for the Initialiazer service.
        createInitializationServiceTracker();

		// add in the request handler that serves up web resources.
		registerResourcesHandler();
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    public void stop(BundleContext context) throws Exception {
        // After stop, callers building ETags with StringBuilder.append get the text "null" in
        // place of this value.
        fETag= null;
        if (fRegistrations != null) {
            for (ServiceRegistration registration : fRegistrations) {
                registration.unregister();
            }
            fRegistrations.clear();
            fRegistrations = null;
        }
        if (fInitializationServiceTracker != null) {
            fInitializationServiceTracker.close();
            fInitializationServiceTracker = null;
        }
        Activator.bundleContext = null;
    }

    private String fETag;
    
    public String getBundleETag() {
        return fETag;
    }

    private ServiceTrackerWrapper<IInitializationService> fInitializationServiceTracker;

    public ServiceTrackerWrapper<IInitializationService> getInitializationServiceTracker() {
        return fInitializationServiceTracker;
    }

    private void registerResourcesHandler() {
        Hashtable<String, String> properties= new Hashtable<String, String>();
        properties.put("context", "webResources"); //$NON-NLS-1$ //$NON-NLS-2$
        // Kept in fRegistrations so stop unregisters this handler.
        fRegistrations.add(bundleContext.registerService(IRequestHandler.class.getName(), new ResourcesHandler(), properties));
        
    }

    private void createInitializationServiceTracker() {
        fInitializationServiceTracker = new ServiceTrackerWrapper<IInitializationService>(
                IInitializationService.class, getContext());
        // Opened at once so the tracker starts following the service;
        // getInitializationServiceTracker returns null before start and after stop.
        fInitializationServiceTracker.open();
    }
}
