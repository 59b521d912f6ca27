package com.ibm.es.nuvo.cache;

import com.ibm.es.nuvo.common.Message;

import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;

/** The ObjectCache maintains a set of name-value pairs in memory.  It is
 *  designed to be thread-safe.  If the item count reaches the cache
 *  capacity, an item is evicted and passed to the configured
 *  CacheEvictionHandler, if any.
 *
 *	The ObjectCache supports a pluggable CacheLoader object which
 *  performs the work of loading items into the cache when they are not found.
 */
public class ObjectCache<K, V> {
	private static final String copyright = "Example Confidential OCO Source Materials 5724-R21 \u00a9 Copyright Example Company  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

	//////////////////////////////////////////////////
	///// Instance Variables ////////////////////////
	////////////////////////////////////////////////
	/**
	 * Properties to configure the cache.
	 */
	private Properties cacheProps;

	/**
	 * The default number of objects to maintain in the cache.
	 */
	private static final int defaultCacheSize = 100;

	/**
	 * The actual cache: a list of cached objects.
	 */
	private LinkedList<CachedObject<K, V>> cache; // List of cached entries

	/**
	 * An index mapping names to cache entries.
	 */
	private Hashtable<K, CachedObject<K, V>> cacheIndex;

	/**
	 * The actual cache size.
	 */
	private int cacheSize;

	/**
	 * The cache's name.
	 */
	private String cacheName;

	/**
	 * The loader.
	 */
	private CacheLoader<K, V> cacheLoader;
	
	/**
	 * The eviction handler.
	 */
	private CacheEvictionHandler<V> evictionHandler;

	/**
	 * The only tracker instance currently associated with this cache
	 * This code supports only one tracker per cache.
	 */
	private IObjectCacheChangeTracker<K,V> tracker;

	/////////////////////////////////////////////////
	///// Constructors //////////////////////////////
	/////////////////////////////////////////////////
	// I/ ObjectCache (properties)
	//    Creates an ObjectCache object in memory.
	//    The properties object allows user to configure the cache
	// II/ObjectCache ()
	//    Creates an ObjectCache configured from cache.properties
	public ObjectCache(Properties cacheProperties) {
		// Read once by init; changing the Properties later does not change capacity or name.
		cacheProps = cacheProperties;
		this.init();
	}

	public ObjectCache() throws IOException {
		// Looked up next to this class; the file has to be on the classpath in this package.
		URL properties = ObjectCache.class.getResource("cache.properties");
		cacheProps = new Properties();
		cacheProps.load(properties.openStream());
		this.init();
	}

	///////////////////////////////////////////
	///// Public methods ////////////////////
	/////////////////////////////////////////

	/** put (Object,Object)
	 *  Adds an object to the cache
	 * throws an ObjectExistsException if the object is already in the cache
	 * @param name name-part of name-value pair
	 * @param obj  value-part of name-value pair to be cached
	 * @throws CacheException
	 */
	public synchronized void put(K name, V obj) throws CacheException {
		// A duplicate name is rejected before any eviction, so a failed put never removes an
		// entry. A null name makes Hashtable throw NullPointerException here.
		if (cacheIndex.containsKey(name)) {
			Message msg = new Message("G0028E.CACHED_OBJECT_ALREADY_EXISTS");
			msg.addArgument(name);
			msg.addArgument(cacheName);
			throw new ObjectExistsException(msg);
		}

		CachedObject<K, V> cachedObj = new CachedObject<K, V>(name, obj);

		// Is the cache full?
		if (cache.size() == cacheSize) {
			// Only reached when the list is full, which findEvictionCandidate relies on to keep
			// its index in range. Assumes cache.size is at least 1.
			int evictionIndex = findEvictionCandidate();
			CachedObject<K, V> oldCachedObj = (CachedObject<K, V>) cache.get(evictionIndex);
			// Goes through evict so the entry leaves both list and index and the tracker sees
			// evict before the handler gets the value.
			this.evict(oldCachedObj.getName());
			if (evictionHandler != null)
				evictionHandler.handle (oldCachedObj.getObject());
			} // if

		// Add the object to the cache indexed by name.
		cache.addLast(cachedObj);
		// The list and the index always hold the same entries; both are updated together.
		cacheIndex.put(name, cachedObj);
		
		if (tracker!=null) {
			// Also reached when get loads a missing object, so the tracker sees loaded objects as
			// puts.
			tracker.put (name, obj);
		}
		
	} // put (Object, Object)
	
	/** destroy
	 *  removes the named object from the cache and the index
	 *  no error is generated if the object to be destroyed 
	 *  is not found in the cache
	 * @param name name of the object to be marked for destruction
	 * @throws CacheException
	 */
	public synchronized void destroy(K name) throws CacheException {
		if (cacheIndex.containsKey(name)) {
			// Removes by the entry object itself, found by a linear scan of the list.
			cache.remove(cacheIndex.get(name));
			cacheIndex.remove(name);
			if (tracker!=null) {
				tracker.destroy (name);
			}
		}
	} // destroy

	/** evict
	 *  removes the named object from the cache and the index
	 *  no error is generated if the object to be evicted 
	 *  is not found in the cache
	 *  differs from destroy in that the tracker is notified
	 *  of an eviction rather than a destruction
	 * @param name name of the object to be evicted
	 * @throws CacheException
	 */
	private synchronized void evict(K name) throws CacheException {
		// Only put calls this, when the cache is full.
		if (cacheIndex.containsKey(name)) {
			cache.remove(cacheIndex.get(name));
			cacheIndex.remove(name);
			if (tracker!=null) {
				tracker.evict (name);
			}
		}
	} // evict

	/** get (name)
	 *  returns an Object identified by name
	 * @param name the name key of the name-value pair to be returned
	 * @throws CacheException
	 */
	public synchronized V get(K name) throws CacheException {
		V obj = null;

		// Checked here because Hashtable would otherwise throw NullPointerException on a null key.
		if (name == null) {
			Message msg = new Message("G0029E.CACHED_OBJECT_BAD_NAME");
			msg.addArgument(cacheName);
			msg.addArgument("null");
			throw new CacheException(msg);
		} // if

		if (this.cacheIndex.containsKey(name)) {
			CachedObject<K, V> cachedObj = (CachedObject<K, V>) this.cacheIndex.get(name);
			// Marks the entry as used, so the next eviction scan skips it once.
			cachedObj.setFlag(1);
			obj = cachedObj.getObject();
		} else { // Not found. Call on cacheLoader
			if (this.cacheLoader == null) { // No cacheLoader.
				Message msg = new Message("G0030E.NO_CACHE_LOADER_PROVIDED");
				msg.addArgument(cacheName);
				throw new CacheException(msg);
			} // if
			try {
				// Any loader exception is wrapped with the loader's exception as cause; nothing is
				// cached.
				obj = cacheLoader.load(name);
			} // try
			catch (Exception e) {
				Message msg = new Message("G0031E.CACHE_OBJECT_LOAD_FAILURE");
				msg.addArgument(name);
				msg.addArgument(cacheName);
				throw new CacheException(msg, e);
			} // catch

			// A null from the loader counts as a load failure and is not cached.
			if (obj == null) {
				Message msg = new Message("G0031E.CACHE_OBJECT_LOAD_FAILURE");
				msg.addArgument(name);
				msg.addArgument(cacheName);
				throw new CacheException(msg);
			}

			// May evict another entry. The lock is held throughout, so put cannot find the name
			// already present.
			this.put(name, obj);

		} // else

		return obj;
	} // get

	/** replace
	 *  replaces a named object in the cache
	 *  if the named object is not found in the cache, the action taken depends
	 *  on the insertIfNotExists flag
	 *  if set to true, a new object will be inserted into the cache
	 *  if set to false, the returned boolean will be false
	 * @param name
	 * @param obj
	 * @param insertIfNotExists
	 * @return true if the object was replaced OR inserted, false otherwise
	 */
	public synchronized boolean replace (K name, V obj, boolean insertIfNotExists) throws CacheException {
		boolean objectReplaced = false;

		if (name == null) {
			Message msg = new Message("G0029E.CACHED_OBJECT_BAD_NAME");
			msg.addArgument(cacheName);
			msg.addArgument("null");
			throw new CacheException(msg);
		}

		if (this.cacheIndex.containsKey(name)) {
			CachedObject<K, V> cachedObj = (CachedObject<K, V>) this.cacheIndex
					.get(name);
			// Only the value changes; the entry keeps its list position and used flag.
			cachedObj.setObject(obj);
			objectReplaced = true;
			if (tracker!=null) {
				tracker.replace (name, obj);
			}
		} else {
			if (insertIfNotExists) {
				// The tracker is told put here, not replace.
				this.put(name, obj);
				objectReplaced = true;
			}
			else {
				if (tracker!=null) {
					tracker.replaceRequestNotPerformed (name, obj);
				}
			}
		}
		return objectReplaced;
	}
	
	/** getAllNames
	 * returns a Vector of keys (name arguments) for all objects in cache
	 * @return Vector of keys
	 */
	public synchronized Vector<K> getAllNames() {
		// A copy; its order is the Hashtable's, not insertion or eviction order.
		Vector<K> keyList = new Vector<K>();
		// Iterate through the cache index to get the names
		Enumeration<K> keys = this.cacheIndex.keys();
		while (keys.hasMoreElements()) {
			keyList.add(keys.nextElement());
		}
		return keyList;
	}

	/** contains
	 *  returns a boolean, true if there is an object with the 
	 *  passed name in the ObjectCache
	 * @param name
	 * @return true if there is an object with the passed name in the ObjectCache, false otherwise
	 */
	public synchronized boolean contains(K name) {
		return this.cacheIndex.containsKey(name);
	}

	/** setCacheLoader
	 * allows for configuring a CacheLoader object for an ObjectCache instance
	 * this is typically called right after instantiation of the ObjectCache
	 * @param loader
	 */
	public synchronized void setCacheLoader(CacheLoader<K, V> loader) {
		this.cacheLoader = loader;
	}
	
	/** setEvictionHandler
	 * allows for configuring a CacheEvictionHandler object for an ObjectCache instance
	 * this is typically called right after instantiation of the ObjectCache
	 * @param handler
	 */
	public synchronized void setEvictionHandler (CacheEvictionHandler<V> handler) {
		this.evictionHandler = handler;
	}
	
	/** 
	 * setTracker
	 * sets up a tracker object to monitor this ObjectCache instance for changes,
	 * replacing any tracker set before
	 * <br> 	  
	 * @param tracker the tracker to monitor this ObjectCache instance for changes
	 */
	public synchronized void setTracker(IObjectCacheChangeTracker<K, V> tracker) {
		this.tracker = tracker;
	}
	///////////////////////////////////
	///// private methods ///////////////
	///////////////////////////////////

	/* Initialize the cache  */
	private void init() {
		try {
			// A missing or non-numeric cache.size falls back to 100, e.g. "abc" gives 100.
			this.cacheSize = Integer.parseInt(cacheProps.getProperty(
					"cache.size", Integer.toString(defaultCacheSize)));
		} // try
		catch (NumberFormatException e) {
			this.cacheSize = defaultCacheSize;
		} // catch

		this.cacheName = cacheProps.getProperty("cache.name", "<Unknown>");
		// Create the cache
		this.cache = new LinkedList<CachedObject<K, V>>();
		// Index capacity matches the cache size.
		this.cacheIndex = new Hashtable<K, CachedObject<K, V>>(cacheSize);

	} // init

	/* Finds a suitable object to be evicted */
	private int findEvictionCandidate() {
		// Clock-style scan: used entries are cleared and moved to the end until an unused one is
		// found. Each pass clears one flag, so it stops within cacheSize steps. Example with [A
		// used, B used, C unused]: A moves to the end, giving [B, C, A], and index 1 (C) is
		// returned.
		int index = 0;
		CachedObject<K, V> obj = (CachedObject<K, V>) cache.get(0);
		while (obj.getFlag() == 1) {
			// Move the object at index to the end of the list,
			// clearing its used flag.
			// This pushes it towards eviction.
			cache.remove(index);
			obj.setFlag(0);
			cache.addLast(obj);

			// Wraps because the list length equals cacheSize whenever this runs.
			index = (index + 1) % cacheSize;

			// Get the object at the next index
			obj = (CachedObject<K, V>) cache.get(index);
		} // while
		// A position in the list as reordered above, not the original one.
		return index;
	} // findEvictionCandidate

	/**
	 * The Class CachedObject.
	 * 
	 * Each object in cache must have a name and a flag indicating whether it has been
	 * used since being entered in the cache 
	 */
	private static class CachedObject<K, V> {
		 /**
		  * Flag is 0 for unused, 1 for read since the last eviction scan.
		  */
		 private K name;
		 private V obj;
		    private int flag;
		    
		    public CachedObject(K name, V obj) {
		        this.name = name;
		        this.obj = obj;
		        // New entries start unused, so an entry never read is evicted before read ones.
		        this.flag = 0;
		    } // CachedObject

		    public K getName () {
		        return this.name;
		    } // getName

		    public V getObject() {
		        return this.obj;
		    } // getObject

		    public int getFlag() {
		        return this.flag;
		    } // getFlag

		    public void setFlag(int flag) {
		        this.flag = flag;
		    } // setFlag

		    public void setObject(V obj) {
		        this.obj = obj;   
		    }
	} // class CachedObject

} // class ObjectCache
