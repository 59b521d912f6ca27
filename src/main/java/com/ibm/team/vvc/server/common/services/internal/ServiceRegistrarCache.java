/*
 * Wraps another ServiceRegistrar, keeps the first non-null service created for each interface and
 * returns it on later calls whatever context they pass, while registration goes straight to the
 * delegate.
 */
package com.ibm.team.vvc.server.common.services.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServiceRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * A thread-safe cache.
 *
 */
public class ServiceRegistrarCache implements ServiceRegistrar {
	
	private final ServiceRegistrar delegate;
	/**
	 * A plain HashMap whose access is guarded by the synchronized createService.
	 */
	private final Map<Class<?>,Object> cache;
	
	/**
	 * Create a new cache wrapping the delegate
	 * @param delegate
	 */
	public ServiceRegistrarCache(ServiceRegistrar delegate) {
		this.delegate = delegate;
		cache = new HashMap<Class<?>,Object>();
	}

	@Override
	public synchronized <T> T createService(Class<T> providedInterface, RequestContext context){
		Object service = cache.get(providedInterface);
		if(service == null) {
			service = delegate.createService(providedInterface, context);
			if(service != null) {
				cache.put(providedInterface, service);
			}
		}
		return (T) service;
	}
	@Override
	public void registerService(Class<?> serviceImpl){
		delegate.registerService(serviceImpl);
	}
	@Override
	public void registerService(Class<?> provides, Class<?> serviceImpl){
		delegate.registerService(provides,serviceImpl);
	}
}
