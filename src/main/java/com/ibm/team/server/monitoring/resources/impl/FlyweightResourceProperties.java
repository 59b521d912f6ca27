/*
 * Stores an active resource's name, category and type compactly. The name is kept as a byte array,
 * and the category and type are kept as integer keys into the string cache held by
 * ResourceFactory. Getters rebuild the name from its bytes and resolve the keys on every call.
 * Cache failures are logged rather than thrown: a failed store leaves a key at 0, and a failed
 * resolve returns null.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.IFlyweightResourceProperties;
import com.ibm.team.server.monitoring.resources.cache.CacheException;

import java.io.Serializable;

import org.apache.commons.logging.Log;

public class FlyweightResourceProperties 
implements  IFlyweightResourceProperties {
	private static final long serialVersionUID = 1L;
	private byte[] name;
	
	private static Log LOGGER = Activator.getLog(FlyweightResourceProperties.class);
	
	private int categoryKey = 0;
	private int typeKey = 0;
	public FlyweightResourceProperties(IActiveResource resource) {
		// getBytes here and new String in getName both use the platform default charset, so the
		// round trip depends on it.
		this.name = resource.getName().getBytes();
		try {
			this.categoryKey = ResourceFactory.cacheString(resource.getCategory());
			this.typeKey = ResourceFactory.cacheString(resource.getType());
		} catch (CacheException ex) {
			this.logCacheStoreError(ex, resource);	
		}
	}

	@Override
	public String getName() {
		return new String(this.name);
	}

	@Override
	public String getCategory() {
		try {
			return ResourceFactory.resolveString(this.categoryKey);
		} catch (CacheException ex) {
			logCacheResolveError(ex, this.categoryKey);
			return null;
		}
	}

	@Override
	public String getType() {
		try {
			return ResourceFactory.resolveString(this.typeKey);
		} catch (CacheException ex) {
			logCacheResolveError(ex, this.typeKey);
			return null;
		}
	}
	
	private void logCacheResolveError(CacheException ex, Serializable key) {
		LOGGER.error(new StringBuilder("Error resolving cache key: ")
		.append(key).toString(), ex);	
	}
	
	private void logCacheStoreError(CacheException ex, IActiveResource resource) {
		LOGGER.error(new StringBuilder("Error trying to cache string for resource: ")
		.append(resource.toString()).toString());	
	}
}
