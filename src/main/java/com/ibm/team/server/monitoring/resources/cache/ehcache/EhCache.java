/*
 * Adapts one Ehcache Cache to the ICache interface. Most key operations first check that both the
 * cache and its manager are alive, failing with CacheNotAvailableException otherwise, then
 * delegate to Ehcache. Eviction and removal events reach a local listener list through one lazily
 * registered EventDispatcher.
 */
package com.ibm.team.server.monitoring.resources.cache.ehcache;

import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheNotAvailableException;
import com.ibm.team.server.monitoring.resources.cache.ICache;
import com.ibm.team.server.monitoring.resources.cache.ICacheEventListener;
import com.ibm.team.server.monitoring.resources.cache.ICacheTask;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Ehcache;
import net.sf.ehcache.Element;
import net.sf.ehcache.Status;
import net.sf.ehcache.event.CacheEventListenerAdapter;

public class EhCache implements ICache {

	private final Cache cache;
	
	/**
	 * Listeners in registration order; registerCacheEventListener uses equals to keep duplicates
	 * out.
	 */
	private List<ICacheEventListener> listeners = new ArrayList<ICacheEventListener>();
	
	/**
	 * Created and registered with Ehcache at most once, on the first listener registration, and
	 * never unregistered, even after the list empties.
	 */
	private EventDispatcher dispatcher = null;
	

	
	public EhCache(Cache cache) {
		this.cache = cache;
	}

	@Override
	public void put(Serializable key, Serializable value) throws CacheException {
		try{
			checkCacheAndFailIfNotRunning();
			// A rejected execution and an IllegalStateException from the Ehcache put are both
			// reported as CacheNotAvailableException, so callers see one failure type for an
			// unusable cache.
			try {
				cache.put(new Element(key, value));
			}
			catch(RejectedExecutionException ex){
				throw new CacheNotAvailableException(ex);
			}
		}
		catch(IllegalStateException ex) {
			throw new CacheNotAvailableException(ex);
		}
	}

	private void checkCacheAndFailIfNotRunning()
			throws CacheNotAvailableException {
		if (!isRunning()){
			throw new CacheNotAvailableException();
		}
	}

	@Override
	public Object get(Serializable key) throws CacheException {
		checkCacheAndFailIfNotRunning();
		Element e = null;
		try {
			e = cache.get(key);
		} catch (net.sf.ehcache.CacheException ex) {
			// Rethrows as a new unchecked Ehcache CacheException wrapping the original, not as the
			// ICache CacheException.
			throw new net.sf.ehcache.CacheException(ex);
		}
		// A missing key and an element stored with a null value both yield null.
		return e != null ? e.getObjectValue() : null;
	}
	
	@Override
	public boolean exists(Serializable key) throws CacheNotAvailableException {
		checkCacheAndFailIfNotRunning();
		return cache.isKeyInCache(key);
	}
	
	@Override
	public void dumpKeys() throws CacheException {
		System.out.println("--- EhCache Contents --");
		try {
			@SuppressWarnings("unchecked")
			List<Serializable> keys = cache.getKeys();
			for (Object key : keys) {
				// Each value goes through get, so a stopped cache ends the dump with an exception,
				// and a key removed after getKeys prints value null.
				System.out.println("Key: " + key + ", value: " + get((Serializable) key));	
			}
		} catch (net.sf.ehcache.CacheException ex) {
			System.out.println("Could not dump keys: " + ex.getMessage());
		}
		System.out.println("-- End --");
	}

	private void checkDispatcherIsRegistered() {
		if (dispatcher == null){
			dispatcher = new EventDispatcher();
			cache.getCacheEventNotificationService().registerListener(dispatcher);
		}
	}
	
	@Override
	public void registerCacheEventListener(ICacheEventListener listener) {
		checkDispatcherIsRegistered();
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void addScheduledTask(ICacheTask task, long intervalInSeconds) {
	}

	@Override
	public void unregisterCacheEventListener(ICacheEventListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Inner class so it reads the enclosing listeners list and passes EhCache.this as the event
	 * source; keys and values are cast to Serializable.
	 */
	class EventDispatcher extends CacheEventListenerAdapter {
		@Override
		public void notifyElementEvicted(Ehcache cache, Element element) {
			for (ICacheEventListener listener: listeners){
				listener.onCacheEntryEviction(EhCache.this, (Serializable) element.getObjectKey(), (Serializable) element.getObjectValue());
			}
		}

		@Override
		public void notifyElementRemoved(Ehcache cache, Element element)
				throws net.sf.ehcache.CacheException {
			for (ICacheEventListener listener: listeners){
				listener.onCacheEntryRemoved(EhCache.this, (Serializable) element.getObjectKey(), (Serializable) element.getObjectValue());
			}
			
		}
	}

	@Override
	public boolean isRunning() {
		CacheManager mgr = cache.getCacheManager();
		// A cache with no manager, or with either status other than STATUS_ALIVE, counts as not
		// running.
		if (cache.getStatus() == Status.STATUS_ALIVE && mgr != null && mgr.getStatus() == Status.STATUS_ALIVE){
			return true;
		}
		return false;
	}

	@Override
	public boolean remove(Serializable key) throws CacheException {
		checkCacheAndFailIfNotRunning();
		try {
			// True when a present element was removed, false for an absent key; Ehcache failures
			// become the ICache CacheException.
			return cache.remove(key);
		} catch (net.sf.ehcache.CacheException ex) {
			throw new CacheException(ex);
		}
	}

	@Override
	public void setPinned(Serializable key, boolean pin) throws CacheNotAvailableException {
		checkCacheAndFailIfNotRunning();
		cache.setPinned(key, pin);
	}

	@Override
	public boolean isPinned(Serializable key) throws CacheNotAvailableException {
		checkCacheAndFailIfNotRunning();
		return cache.isPinned(key);
	}
}
