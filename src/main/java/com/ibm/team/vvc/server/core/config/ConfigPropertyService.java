/*
 * Keeps the active service in a static field between activate and deactivate, so static callers
 * can reach other services, such as the read-only mode service, through it.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;

public final class ConfigPropertyService extends AbstractService implements
		IConfigPropertyService {

	private static ConfigPropertyService instance = null;
	
	@SuppressWarnings("unchecked")
	private static <T> T getInstanceService(Class<T> clazz) {
		if(instance != null){
			return (T) instance.getService(clazz);
		}
		// Outside that window there is no instance, so every lookup fails with status 503.
		throw new ServerRuntimeException(503, "ConfigPropertyService"); //$NON-NLS-1$
	}
	
	
	public static IReadOnlyModeService getIReadOnlyModeService(){
		return getInstanceService(IReadOnlyModeService.class);
	}
	
	
	protected void activate() {
		instance = this;
	}
	
	protected void deactivate() {
		instance = null;
	}
	
}
