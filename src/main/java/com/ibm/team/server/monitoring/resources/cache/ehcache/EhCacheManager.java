/*
 * Adapts Ehcache to the ICacheProvider contract. One lazily built CacheManager, created on the
 * first getCache or configChanged call with its disk store in a fresh random subdirectory, serves
 * named caches. A missing cache is created from an ICacheConfig with heap-entry and disk-byte
 * limits, LFU eviction and temporary disk swap, and is returned wrapped in EhCache. configChanged
 * pushes new limits onto a running cache, and shutdown clears and stops the manager so that a
 * later call builds a new one.
 */
package com.ibm.team.server.monitoring.resources.cache.ehcache;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheNotAvailableException;
import com.ibm.team.server.monitoring.resources.cache.ICache;
import com.ibm.team.server.monitoring.resources.cache.ICacheConfig;
import com.ibm.team.server.monitoring.resources.cache.ICacheProvider;
import com.ibm.team.server.monitoring.resources.cache.PropertiesBasedCacheConfig;

import java.io.File;
import java.text.MessageFormat;
import java.util.UUID;

import javax.management.MBeanServer;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.config.CacheConfiguration;
import net.sf.ehcache.config.Configuration;
import net.sf.ehcache.config.DiskStoreConfiguration;
import net.sf.ehcache.config.PersistenceConfiguration;
import net.sf.ehcache.config.SizeOfPolicyConfiguration;
import net.sf.ehcache.store.MemoryStoreEvictionPolicy;

import org.apache.commons.logging.Log;

public class EhCacheManager implements ICacheProvider {

	/**
	 * Null until checkMgrInitialized builds it, and null again after shutdown; every cache lookup
	 * goes through this shared manager.
	 */
	private CacheManager cacheMgr = null;
	private static final Log LOGGER = Activator.getLog(EhCacheManager.class);
	
	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.cache.ICacheProvider#registerWithMBeanServer(javax.management.MBeanServer)
	 */
	@Override
	public void registerWithMBeanServer(MBeanServer server) {		
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.server.monitoring.resources.cache.ICacheProvider#getCache(java.lang.String, com.ibm.team.server.monitoring.resources.cache.ICacheConfig)
	 */
	@Override
	public ICache getCache(String name, ICacheConfig config)
			throws CacheNotAvailableException, CacheException {
		// If the manager is not yet built, the config supplies its disk store directory, so the
		// config must be non-null on first use.
		checkMgrInitialized(config);		
		Cache cache = null;
		
		try {
			// Ehcache signals a manager that is not alive with IllegalStateException, which is
			// rethrown as CacheNotAvailableException.
			cache = cacheMgr.getCache(name);
		} catch (IllegalStateException ex) {
			throw new CacheNotAvailableException(ex);
		}

		// A cache is created only when it is absent and a config is given; with a null config and
		// no existing cache, the method returns null.
		if (cache == null && config != null){
			long maxEntriesLocalHeap = config.getMaxEntriesLocalHeap();
			String maxBytesLocalDisk = config.getMaxBytesLocalDisk();			
			LOGGER.debug(MessageFormat.format("Creating cache \"{0}\", maxHeap: {1}, maxDisk: {2}", name, Long.valueOf(maxEntriesLocalHeap), maxBytesLocalDisk));
			CacheConfiguration cacheConfig = new CacheConfiguration();
			cacheConfig.setMaxEntriesLocalHeap(maxEntriesLocalHeap);
			cacheConfig.setMaxBytesLocalDisk(maxBytesLocalDisk);
			
			PersistenceConfiguration persistenceConfig = new PersistenceConfiguration();
			// LOCALTEMPSWAP lets entries overflow to the disk store while running, but keeps
			// nothing across a restart.
			persistenceConfig.setStrategy(PersistenceConfiguration.Strategy.LOCALTEMPSWAP.toString());
			cacheConfig.addPersistence(persistenceConfig);
			cacheConfig.setName(name);
			// When the heap-entry limit is reached, the least frequently used entries are evicted
			// first.
			cacheConfig.setMemoryStoreEvictionPolicy(MemoryStoreEvictionPolicy.LFU.toString());
			SizeOfPolicyConfiguration so = new SizeOfPolicyConfiguration();

			// Keep sizing when the maximum object graph depth is exceeded
			so.setMaxDepthExceededBehavior(SizeOfPolicyConfiguration.MaxDepthExceededBehavior.CONTINUE.name());

			// Maximum depth of the object graph walked when sizing
			so.setMaxDepth(100000);
			cacheConfig.addSizeOfPolicy(so);
		
			cache = new net.sf.ehcache.Cache(cacheConfig);
			try {
				// addCache fails if a cache with this name already exists, for example one added
				// between the lookup and this call.
				cacheMgr.addCache(cache);
			} catch (net.sf.ehcache.CacheException ex) {
				throw new CacheException(ex);
			}
		}
		
		ICache cache2 = null;
		if (cache != null){
			cache2 = new EhCache(cache);
		}
		return cache2;
	}

	private void checkMgrInitialized(ICacheConfig cacheConfig) throws CacheException{
		if (cacheMgr == null){
			DiskStoreConfiguration diskStoreConfig = new DiskStoreConfiguration();

			Configuration config = new Configuration();			
			config.addDiskStore(diskStoreConfig);

			String root = cacheConfig.getDiskStoreDir();
			// A null or empty directory setting falls back to the JVM temp directory.
			root = (root == null || root.length() <= 0)? System.getProperty("java.io.tmpdir") : root; //$NON-NLS-1$ 
			com.ibm.team.server.monitoring.resources.cache.CacheManager.checkDirectory(root, true);

			// A random UUID subdirectory keeps this manager's disk files apart from other runs
			// that share the same root.
			File newDir = new File(new File(root), UUID.randomUUID().toString());
			String path = root;
			if(newDir.mkdir())
			{
				LOGGER.debug(MessageFormat.format("Using cache directory: \"{0}\"", path)); //$NON-NLS-1$
				// deleteOnExit removes the directory at JVM exit only if it is empty by then.
				newDir.deleteOnExit();
				path = newDir.getPath();
			}
			else
			{
				LOGGER.error(MessageFormat.format("Failed to create directory for cache.  Attempting to use: \"{0}\".  " +
						"If the server is improperly shutdown, the temp directory location needs to be cleaned up to avoid conflicts during restart", root)); //$NON-NLS-1$ 
			}
			
			diskStoreConfig.setPath(path);
			cacheMgr = CacheManager.newInstance(config);
		}
	}
	
	@Override
	public void configChanged(ICacheConfig config) {
		try {
			checkMgrInitialized(config);
		} catch (CacheException ex) {
			// Ignore
		}
		// Only a cache that already exists is updated; an unknown name is ignored.
		String name = config.getCacheName();
		Cache cache = cacheMgr.getCache(name);
		if (cache != null){
			CacheConfiguration cacheConfig = cache.getCacheConfiguration();
			long maxEntriesLocalHeap = config.getMaxEntriesLocalHeap();
			String maxLocalDisk = config.getMaxBytesLocalDisk();
			LOGGER.debug(MessageFormat.format("Updating cache configuration\"{0}\", maxHeap: {1}, maxDisk: {2}", name, Long.valueOf(maxEntriesLocalHeap), maxLocalDisk));
			// The new limits are set on the running cache's own configuration object rather than
			// on a copy.
			cacheConfig.setMaxBytesLocalDisk(maxLocalDisk);
			cacheConfig.setMaxEntriesLocalHeap(maxEntriesLocalHeap);
		}
	}
	
	protected void onConfigChanged(ICacheConfig config) {
		
	}
	
	@Override
	public void shutdown(){
		if (cacheMgr != null){
			// Caches are removed before shutdown; nulling the field makes the next call build a
			// new manager in a new subdirectory.
			cacheMgr.removalAll();
			cacheMgr.shutdown();
			cacheMgr = null;
		}		
	}

	@Override
	public ICache getCache(String name) throws CacheNotAvailableException,
			CacheException {
		// Uses a config built from the name alone, so a missing cache is always created.
		return getCache(name, new PropertiesBasedCacheConfig(name));
	}
}
