package com.ibm.team.qp.transport.internal;

import com.ibm.team.qp.transport.IRequestHandler;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Class to track {@link IRequestHandler} services and provide access to the current implementation.
 * <p>
 * <strong>Access Restriction</strong>: Should only be instantiated in Activator.
 * </p>
 */
public class RequestHandlerTracker {
    private final BundleContext fContext;
    private ServiceTracker fTracker;

    /**
     * Create a new tracker for the {@link IRequestHandler} service.
     * 
     * @param bundleContext
     */
    public RequestHandlerTracker(BundleContext bundleContext) {
        super();
        this.fContext = bundleContext;
    }

    /**
     * Start tracking the {@link IRequestHandler} service for the bundle.
     */
    public void start() {
        // A null customizer makes the tracker return the registered service objects themselves.
        fTracker = new ServiceTracker(fContext, IRequestHandler.class.getName(), null);
        fTracker.open();
    }

    /**
     * Stop tracking the {@link IRequestHandler} service for the bundle.
     * 
     * @throws Exception
     */
    public void stop() throws Exception {
        // Safe to call twice or before start; the second call does nothing.
        if (fTracker != null) {
            fTracker.close();
            fTracker = null;
        }
    }

    /**
	 * Get the {@link IRequestHandler} service.
     * 
     * @return The first {@link IRequestHandler} service registered with the given context or
     *         <code>null</code> if no such service is available.
     */
    public IRequestHandler get(String requestHandlerId) {
		// Null when no handler is tracked, which makes get return null.
		ServiceReference[] references = fTracker.getServiceReferences();
		if (references != null)
			for (ServiceReference reference : references) {
				Object serviceType = reference
						.getProperty(IRequestHandler.CONTEXT);
				// If several handlers share a context, the first in the reference array wins.
				// requestHandlerId must not be null.
				if (requestHandlerId.equals(serviceType))
					return (IRequestHandler) fTracker.getService(reference);
			}
		return null;
    }
}
