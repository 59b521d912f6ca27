/*
 * Looks up a service by its interface type and returns it typed as that interface.
 */
package com.ibm.team.apt.api.common;

public interface IServiceProvider {
	
	public <T> T getService(Class<T> serviceInterface);

}
