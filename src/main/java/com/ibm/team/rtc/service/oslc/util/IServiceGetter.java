/*
 * Looks up services by interface type and supplies a repository URL.
 */
package com.ibm.team.rtc.service.oslc.util;

public interface IServiceGetter {

	public <T> T getService(Class<T> serviceInterface);
	
	public String getRepositoryURL();
	
}
