/*
 * Cache config whose limits come from the server configuration. It asks its cache provider to
 * reapply it when either of its two watched properties changes. Each instance registers itself
 * with the configuration event dispatcher when it is constructed. managerChanged must run before
 * any getter, because it sets both the provider and the configuration object that the getters
 * read.
 */
package com.ibm.team.server.monitoring.resources.cache;

import com.ibm.team.server.monitoring.config.ConfigurationEventDispatcher;
import com.ibm.team.server.monitoring.config.IConfigChange;
import com.ibm.team.server.monitoring.config.IConfigurationListener;
import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;

public class PropertiesBasedCacheConfig implements ICacheConfig, IConfigurationListener {

	private final String  maxEntriesLocalHeapProperty;
	private final String  maxBytesLocalDiskProperty;
	private final String cacheName;
	
	public PropertiesBasedCacheConfig(String cacheName){
		this(cacheName, "com.ibm.team.server.monitoring.cache.config.maxEntriesLocalHeap", "com.ibm.team.server.monitoring.cache.config.maxBytesLocalDisk");
	}
	
	/**
	 * The two property names are used only to match change events. The limits themselves are
	 * always read from the configuration object.
	 */
	public PropertiesBasedCacheConfig(String cacheName, String maxHeapProperty, String maxDiskProperty) {
		this.cacheName = cacheName;
		this.maxBytesLocalDiskProperty = maxDiskProperty;
		this.maxEntriesLocalHeapProperty = maxHeapProperty;
		ConfigurationEventDispatcher.INSTANCE.addConfigurationListener(this);
	}
	
	private ICacheProvider mgr = null;
	private ISmarterServerConfiguration ssConfig = null;

	@Override
	public long getMaxEntriesLocalHeap() {
		return ssConfig.getCacheMaxEntriesLocalHeap();
	}

	@Override
	public String getMaxBytesLocalDisk() {
		return ssConfig.getCacheMaxBytesLocalDisk();
	}
	
	public String getDiskStoreDir() {
		return ssConfig.getCacheDiskStoreDirectory();
	}

	@Override
	public void managerChanged(ICacheProvider manager) {
		mgr = manager;
		ssConfig = SmarterServerJMX.aspectOf().getConfiguration();
	}
	
	@Override
	public void configurationChanged(IConfigChange change) {
		String name = change.getPropertyName();
		// Changes to any other property are ignored, as is any change that arrives before
		// managerChanged has set a provider.
		if((name.equals(maxEntriesLocalHeapProperty) || name.equals(maxBytesLocalDiskProperty)) && mgr != null){
			mgr.configChanged(this);
		}
	}

	@Override
	public String getCacheName() {
		return this.cacheName;
	}
	
	protected ISmarterServerConfiguration getConfig(){
		return ssConfig;
	}
}
