package com.ibm.team.vvc.server.common.services;

/**
 * Registration decides what createService returns. The one-argument form uses the interface itself
 * as the implementation class.
 */
public interface ServiceRegistrar {
	/**
	 * Create a new Service.
	 * @param <T>
	 * @param iface Service interface (not implementation)
	 * @param context The context the service is created w.r.t
	 * 
	 * @return service instance or null if this interface is not registered as a service.
	 * 
	 */
	public <T> T createService(Class<T> iface, RequestContext context);
	
	/**
	 * Register a Service Singleton interface which also is the implementation 
	 * class (of the service). 
	 * 
	 * @param iface
	 */
	public void registerService(Class<?> iface);
	
	/**
	 * Register a Service type and it's concrete implementation.
	 * @param iface
	 * @param impl
	 */
	public void registerService(Class<?> iface, Class<?> impl);

	
}
