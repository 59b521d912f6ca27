/*
 * Hands out the one shared PLEEnablementCache and ties its MQTT connection to this service's
 * lifecycle.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.vvc.IPLEEnablementCacheProvider;

/**
 * Simple implementation of the {@link IPLEEnablementCacheProvider}
 * interface that provides an {@link PLEEnablementCache} instance.
 */
public class PLEEnablementCacheProviderService extends AbstractService implements IPLEEnablementCacheProvider {

	@Override
	public PLEEnablementCache getPLEEnablementCache() {
		return PLEEnablementCache.INSTANCE;
	}
	
	@Override
	protected void activate() {
		super.activate();
		// The cache subscribes to its topic through this service, and its publish step asserts
		// that the service has been set.
		getPLEEnablementCache().setMqttService(getService(IMqttService.class));
	}
	
	@Override
	protected void deactivate() {
		// Passing null makes the cache unsubscribe and drop the service before the base class
		// deactivates.
		getPLEEnablementCache().setMqttService((IMqttService)null);
		super.deactivate();
	}
	
}
