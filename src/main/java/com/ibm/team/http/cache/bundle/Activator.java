/*
 * Registers a cache service instance in the OSGi service registry under
 * IHttpCacheService.SERVICE_NAME when the bundle starts, and withdraws it when the bundle stops.
 * The handle saved in start is what stop uses, so stop relies on start having run first.
 */
package com.ibm.team.http.cache.bundle;

import com.ibm.team.http.cache.IHttpCacheService;
import com.ibm.team.http.cache.impl.HttpCacheService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

    private IHttpCacheService httpCacheService;
    /**
     * Handle returned by registerService, needed later to unregister.
     */
    private ServiceRegistration httpCacheServiceRegistration;

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        this.httpCacheService = new HttpCacheService();
        // Null properties registers the service without extra service properties.
        this.httpCacheServiceRegistration = context.registerService(IHttpCacheService.SERVICE_NAME,
                this.httpCacheService, null);
    }

    /* (non-Javadoc)
     * @see org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Removes the service from the registry so consumers can no longer look it up.
        this.httpCacheServiceRegistration.unregister();
        this.httpCacheServiceRegistration = null;
        this.httpCacheService = null;
    }

}
