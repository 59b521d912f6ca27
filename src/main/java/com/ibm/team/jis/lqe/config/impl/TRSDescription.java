/*
 * Wraps one stored TRS description record, keyed by its URL, and exposes its settings through
 * getters and setters that read and write a TRSDescriptionEntity. Objects are shared through a
 * static map keyed by URL: instance() loads a record on first request, and create() persists a new
 * entity and registers it. Every getter first calls updateModelIfNecessary(), which may replace
 * the entity through updateModel(), and then reads the entity. Every setter does the same refresh,
 * changes the entity and calls save(). Keys for the database record and for blob cache entries are
 * built from the URL with the "trsdescription" prefix.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.entities.TRSDescriptionEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TRSDescription extends AbstractConfigWrapper implements ITRSDescription {
	public static final String HASH = "hash"; //$NON-NLS-1$
	public static final String URL = "url"; //$NON-NLS-1$
	private static final Log logger = LogFactory.getLog(TRSDescription.class);
	/**
	 * Holds one shared object per TRS URL; the key is the raw URL, not the storage key from
	 * getRecordKey(), so removals must pass the URL.
	 */
	private static Map<String, TRSDescription> instanceMap = new HashMap<String, TRSDescription>();
	/**
	 * Guards instanceMap across threads; it is separate from the per-object monitor used by the
	 * synchronized accessors.
	 */
	private static Object instanceLock = new Object();
    /**
     * Returned by getRefreshRate() when the stored entity has no refresh rate set.
     */
    private static Long DEFAULT_REFRESH_RATE = Long.valueOf(60);
	private final String url;
	/**
	 * Not final because updateModel() swaps in a new entity whenever the stored model is reloaded.
	 */
	private TRSDescriptionEntity entity;

	private TRSDescription(String url,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache)
	throws IOException {
		super(dbconfig, hashCache, blobCache);
		this.url = url;
		// Loads the stored model for this URL into entity; a missing record surfaces as
		// RecordNotFoundException, which instance() turns into null.
		updateModelFromConfig();
	}

	private TRSDescription(TRSDescriptionEntity entity,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
		super(dbconfig, hashCache, blobCache);
		// The URL is taken from the entity, so the entity must already carry it before
		// construction.
		this.url = entity.getUrl();
		this.entity = entity;
		// Persists the supplied entity right away, so a newly created description is stored before
		// it is cached.
		save();
	}

	public static ITRSDescription create(TRSDescriptionEntity entity,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
		TRSDescription instance;
		synchronized (instanceLock) {
			instance = new TRSDescription(entity, dbconfig, hashCache, blobCache);
			// getUrl() returns the field copied from the entity, so the map key matches the URL
			// that instance() looks up.
			instanceMap.put(instance.getUrl(), instance);
		}
		// Runs after the lock is released, so the DataSources reload from the database does not
		// hold up other threads looking up descriptions.
		new DataSources(dbconfig, hashCache, blobCache).refreshFromDb();
		return instance;
	}

	public static ITRSDescription instance(String url,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache)
	throws IOException {
		synchronized (instanceLock) {
			// Only the first request for a URL builds an object and reads the database; later
			// calls reuse the cached one.
			if (!instanceMap.containsKey(url)) {
				try {
					instanceMap.put(url, new TRSDescription(url, dbconfig, hashCache, blobCache));
				} catch (RecordNotFoundException e) {
					// Returns null without caching anything, so a later call for the same URL
					// tries the database again.
					return null;
				}
			}
		}
		return instanceMap.get(url);
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getUrl()
	 */
	public String getUrl() {
		// Reads the final field with no refresh, because the URL is fixed for the life of the
		// object.
		return this.url;
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getLabel()
	 */
	public synchronized String getLabel() {
		try {
			// An IOException here is logged and not rethrown, so the getter falls back to the
			// entity already in memory.
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getLabel();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setLabel(java.lang.String)
	 */
	public synchronized void setLabel(String label) {
		try {
			// If the refresh throws, the catch skips both the change and save(), so the new value
			// is dropped after logging.
			updateModelIfNecessary();
			entity.setLabel(label);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	public synchronized Long getRefreshRate() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		// Reads the stored value twice; when it is null, the default of 60 is returned instead.
		// For example, a record with no rate gives 60, and one with 300 gives 300.
		return entity.getRefreshRate() != null ? entity.getRefreshRate() : DEFAULT_REFRESH_RATE;
	}

	public synchronized void setRefreshRate(long rate) {
		try {
			updateModelIfNecessary();
			// The primitive long is boxed on the way in, so through this setter the stored rate
			// can never be reset to null.
			entity.setRefreshRate(rate);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getMaxThreadsBase()
	 */
	public synchronized int getMaxThreadsBase() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getMaxThreadsBase();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setMaxThreadsBase(int)
	 */
	public synchronized void setMaxThreadsBase(int count) {
		try {
			updateModelIfNecessary();
			entity.setMaxThreadsBase(count);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getMaxThreadsChangeLog()
	 */
	public synchronized int getMaxThreadsChangeLog() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getMaxThreadsChangeLog();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setMaxThreadsChangeLog(int)
	 */
	public synchronized void setMaxThreadsChangeLog(int count) {
		try {
			updateModelIfNecessary();
			entity.setMaxThreadsChangeLog(count);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setAuthProperties(java.util.Map)
	 */
	public synchronized void setAuthProperties(Map<String, String> properties) {
		try {
			updateModelIfNecessary();
			// Replaces the stored authentication properties with the given map and then persists
			// them through save().
			entity.setAuthProperties(properties);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getAuthProperties()
	 */
	public synchronized Map<String, String> getAuthProperties() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getAuthProperties();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#isContinueWithUpdate()
	 */
	public boolean isContinueWithUpdate() {
		// Unlike most accessors here, this method is not synchronized, so it does not take the
		// object's monitor while refreshing or reading entity.
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.isContinueWithUpdate();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setContinueWithUpdate(boolean)
	 */
	public void setContinueWithUpdate(boolean proceed) {
		try {
			updateModelIfNecessary();
			entity.setContinueWithUpdate(proceed);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getRetryableErrorTypes()
	 */
	public Integer[] getRetryableErrorTypes() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		// The array comes straight from the entity; whether it is a copy depends on
		// TRSDescriptionEntity.
		return entity.getRetryableErrorTypes();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setRetryableErrorTypes(java.lang.Integer[])
	 */
	public void setRetryableErrorTypes(Integer[] types) {
		try {
			updateModelIfNecessary();
			entity.setRetryableErrorTypes(types);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setRetryParams(java.util.Map)
	 */
	public synchronized void setRetryParams(Map<String, String> params) {
		try {
			updateModelIfNecessary();
			// Retry parameters are stored as string pairs, so callers parse any numeric values
			// themselves.
			entity.setRetryParams(params);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getRetryParams()
	 */
	public synchronized Map<String, String> getRetryParams() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getRetryParams();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#isSkipAll()
	 */
	public boolean isSkipAll() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.isSkipAll();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setSkipAll(boolean)
	 */
	public void setSkipAll(boolean skipAllKnown) {
		try {
			updateModelIfNecessary();
			// Stores one flag for the whole description; the value is saved only if the refresh
			// before it succeeds.
			entity.setSkipAll(skipAllKnown);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#getSkippableErrorTypes()
	 */
	public synchronized Integer[] getSkippableErrorTypes() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getSkippableErrorTypes();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.ITRSDescription#setSkippableErrorTypes(java.lang.Integer[])
	 */
	public synchronized void setSkippableErrorTypes(Integer[] types) {
		try {
			updateModelIfNecessary();
			entity.setSkippableErrorTypes(types);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#updateModel(com.hp.hpl.jena.rdf.model.Model)
	 */
	protected synchronized void updateModel(Model model) {
		// Called by the base class when a newer model is loaded; later getters read the rebuilt
		// entity.
		entity = new TRSDescriptionEntity(model);
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getEntity()
	 */
	protected Resource getEntity() {
		// Lets the base class reach the current entity, for example when save() writes it out.
		return this.entity;
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getRecordKey()
	 */
	public String getRecordKey() {
		// A LinkedHashMap keeps the parameter order fixed, so the same URL always yields the same
		// storage key.
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(URL, url);
		return StorageKeyFactory.createStorageKey("trsdescription", params); //$NON-NLS-1$
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getBlobCacheKey(java.lang.String)
	 */
	public String getBlobCacheKey(String hash) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(URL, url);
		// Adds the hash to the record's parameters, so each stored model version gets its own blob
		// cache key under the same URL.
		params.put(HASH, hash);
		return StorageKeyFactory.createStorageKey("trsdescription", params); //$NON-NLS-1$
	}

	public static String getRecordKeyPrefix() {
		// Yields "trsdescription%"; the trailing % is a wildcard for a prefix search over every
		// key that starts with "trsdescription".
		return MessageFormat.format("{0}%", "trsdescription"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected static void purgeInstanceMap() {
		synchronized (instanceLock) {
			instanceMap.clear();
		}
	}

	protected static void purgeInstanceMap(String key) {
		synchronized (instanceLock) {
			// Expects a URL as the key, because that is how instanceMap is keyed.
			instanceMap.remove(key);
		}
	}

	public void purgeCachedInstance() {
		synchronized (instanceLock) {
			// Drops only this URL's cached object; the next instance() call rebuilds it from
			// storage.
			instanceMap.remove(url);
		}
	}
}
