/*
 * Keeps two OSGi service trackers, one for IDataConverter and one for IDataProvider, so callers
 * can fetch a current implementation of each. start must run before either getter is called, and
 * stop releases both trackers.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.qp.data.converters.IDataConverter;
import com.ibm.team.qp.data.providers.IDataProvider;

import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

/**
 * Tracks DataConverter and DataProvider services.
 */
public class DataServicesTracker {

    private final BundleContext fContext;
    
    private ServiceTracker fDataConverterServiceTracker;
    
    private ServiceTracker fDataProviderServiceTracker;
    
    /**
     * Constructs a DataServicesTracker with a context.
     */
    public DataServicesTracker(BundleContext context) {
        this.fContext = context;
    }
    
    /**
     * Opens the service tracker. Call this during activator start time.
     */
    public void start() {
        // A null customizer keeps ServiceTracker's default behaviour of tracking the service
        // objects themselves.
        fDataConverterServiceTracker = new ServiceTracker(fContext, IDataConverter.class.getName(), null);
        fDataConverterServiceTracker.open();
        
        fDataProviderServiceTracker = new ServiceTracker(fContext, IDataProvider.class.getName(), null);
        fDataProviderServiceTracker.open();
    }
    
    /**
     * Closes the service tracker. Call this during activator stop time.
     */
    public void stop() throws Exception {
        // Each tracker is nulled after closing, so calling stop twice, or without a start, does
        // nothing.
        if(fDataConverterServiceTracker != null) {
            fDataConverterServiceTracker.close();
            fDataConverterServiceTracker = null;
        }
        if(fDataProviderServiceTracker != null) {
            fDataProviderServiceTracker.close();
            fDataProviderServiceTracker = null;
        }
    }
    
    public IDataProvider getDataProvider() {
        // Returns one tracked provider, or null when none is registered. Calling this before start
        // or after stop throws NullPointerException because the tracker field is null.
        return (IDataProvider)fDataProviderServiceTracker.getService();
    }
    
    public IDataConverter getDataConverter() {
        return (IDataConverter)fDataConverterServiceTracker.getService();
    }
    
}
