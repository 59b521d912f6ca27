/*
 * Tracks ICache services through a ServiceTracker and keeps at most one HttpCache registered as
 * the IHttpCacheService, backed by the current cache. start opens the tracker, which calls
 * addingService for each matching cache; the first one becomes current and is registered. When the
 * current cache is removed, its registration is withdrawn and another tracked cache, if any, is
 * registered in its place. stop closes the tracker, which reports each tracked service to
 * removedService.
 */
package com.ibm.team.jfs.internal.app.http.cache.bundle;

import com.ibm.team.http.cache.IHttpCacheService;
import com.ibm.team.jfs.app.cache.ICache;
import com.ibm.team.jfs.internal.app.http.cache.HttpCache;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.ServiceRegistration;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Registers an {@link HttpCache} with the OSGI framework and manages its lifecycle. 
 */
class HttpCacheRegistrar {

	private final BundleContext context;
	private ServiceTracker cacheServiceTracker; // available
	private volatile ICache cache; // current
	private volatile ServiceRegistration registration; // current
	private HttpCache service; // current

	private boolean started;

	HttpCacheRegistrar(BundleContext context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null"); //$NON-NLS-1$

		this.context = context;
	}

	private void closeCacheServiceTracker() {
		cacheServiceTracker.close();
		cacheServiceTracker = null;
	}

	private ServiceTrackerCustomizer createCacheServiceTrackerCustomizer() {
		return new ServiceTrackerCustomizer() {

			public Object addingService(ServiceReference reference) {
				final ICache cache;

				// This locks the customizer object, not the registrar, so add and remove callbacks
				// are serialized with each other but not with start and stop.
				synchronized (this) {
					cache = (ICache) context.getService(reference);
					handleCacheServiceAdded(cache);
				}

				return cache;
			}

			public void modifiedService(ServiceReference reference, Object service) {
				// ignore
			}

			public void removedService(ServiceReference reference, Object service) {
				synchronized (this) {
					final ICache cache = (ICache) service;
					handleCacheServiceRemoved(reference, cache);
				}
			}
		};
	}

	private ICache getCache() {
		return (ICache) cacheServiceTracker.getService();
	}

	private void handleCacheServiceAdded(ICache cache) {
		// Only the first cache is used; later ones are tracked but ignored until the current one
		// is removed.
		if (this.cache != null)
			return;

		this.cache = cache;
		register();
	}

	private void handleCacheServiceRemoved(ServiceReference reference, ICache cache) {
		// Removing a cache other than the current one changes nothing.
		if (this.cache != cache)
			return;

		context.ungetService(reference);
		unregister();
		// Picks another tracked cache if the tracker has one; if this yields null, register
		// returns false and no IHttpCacheService stays registered.
		this.cache = getCache();
		register();
	}

	private void openCacheServiceTracker() {
		final ServiceTrackerCustomizer customizer = createCacheServiceTrackerCustomizer();
		cacheServiceTracker = new ServiceTracker(context, ICache.SERVICE_NAME, customizer);
		cacheServiceTracker.open();
	}

	/**
	 * Returns false without registering when a registration already exists or no cache is current.
	 */
	private boolean register() {
		if (registration != null)
			return false;
		if (cache == null)
			return false;

		service = new HttpCache(cache);
		registration = context.registerService(IHttpCacheService.SERVICE_NAME, service, null);

		return true;
	}

	void start() throws Exception {
		synchronized (this) {
			if (started)
				return;
			started = true;

			openCacheServiceTracker();
		}
	}

	void stop() throws Exception {
		synchronized (this) {
			if (!started)
				return;
			started = false;

			closeCacheServiceTracker();
		}
	}

	private void unregister() {
		registration.unregister();
		registration = null;

		// Detaches the wrapper from the removed cache before the reference is dropped.
		service.setCache(null);
		service = null;
	}

}
