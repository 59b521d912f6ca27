package com.ibm.team.qp.server.internal;

import java.util.LinkedList;
import java.util.List;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Wrapper class to track a number of services
 */
public class ServiceTrackerWrapper<T> {
    
    private ServiceTracker fTracker;
    private BundleContext fContext;
    private Class<T> fClass;
    
    public ServiceTrackerWrapper(final Class<T> clazz, final BundleContext context){        
        this.fClass = clazz;
        this.fContext = context;
    }
    
    /**
     * Opens the service tracker.
     */
    public void open() {
        // Opening twice keeps the first tracker instead of leaking a second one.
        if(fTracker == null) {
            fTracker = new ServiceTracker(fContext, fClass.getName(), null);
            fTracker.open();
        }
    }
    
    /**
     * Closes the service tracker.
     */
    public void close() {
        if(fTracker != null) {
            fTracker.close();
        }
        // After close, getServices and getService throw IllegalStateException until open is called
        // again.
        fTracker = null;
    }
    
    /**
     * Gets all the requested service implementations.
     * @return List of tracked services that are instances of the tracked class.
     */
    @SuppressWarnings("unchecked")
    public List<T> getServices() {
        if(fTracker == null) {
            throw new IllegalStateException("Tracker is not open. Either the tracker was closed, or it was not yet opened"); //$NON-NLS-1$
        }
        List<T> list = new LinkedList<T>();
        // Null when nothing is tracked, which gives an empty list, never null.
        Object[] services = fTracker.getServices();
        if(services != null) {
            for(Object s : services) {
                // Drops tracked objects that are not instances of the class, for example ones from
                // another class loader, instead of failing with a ClassCastException later.
                if(fClass.isInstance(s)) {
                    list.add((T)s);
                }
            }
        }
        return list;
    }

    /**
     * Gets the first service implementations.
     * @return an object which implements the service interface
     */
    public Object getService() {
    	if(fTracker == null) {
            throw new IllegalStateException("Tracker is not open. Either the tracker was closed, or it was not yet opened"); //$NON-NLS-1$
        }
    	// Null when no service is tracked. Otherwise it returns the highest-ranked service.
    	return fTracker.getService();
    }

}
