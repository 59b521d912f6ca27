/*
 * Adapts an AbstractService to IServiceGetter, forwarding both service lookups and the public
 * repository URL to the wrapped service.
 */
package com.ibm.team.rtc.service.oslc.util;

import com.ibm.team.repository.service.AbstractService;

/*
 * A util class to manipulate services.
 */
public final class ServiceUtils {
	
	private ServiceUtils() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}
	
	public static IServiceGetter getter(final AbstractService service) {
		return new IServiceGetter() {

			@SuppressWarnings("unchecked")
			public <T> T getService(Class<T> serviceInterface) {
				// The cast to T is erased and so unchecked here; a mismatched object fails only
				// where the caller uses it.
				return (T) service.getService(serviceInterface);
			}

			public String getRepositoryURL() {
				return service.getPublicRepositoryURL();
			}
		};
	}
}
