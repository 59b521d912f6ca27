package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IResourceError;
import com.ibm.team.jis.lqe.config.entities.ResourceErrorEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Wraps one stored ResourceErrorEntity identified by TRS URL, error type and, for member and
 * skipped errors, resource URL. One shared wrapper per record key is kept in a static map, so
 * callers asking for the same key get the same object.
 */
public class ResourceError extends AbstractConfigWrapper implements IResourceError {
	/**
	 * This is the "error type" that signals this is a Product/Project/Team Area error that is unrelated to an
	 * indexed resource (e.g. a bad response from the source system). It does not relate to any particular resource,
	 * just to the ones identified in the base RDF.
	 */
	public static final String ERRTYPE_BASENONMEMBER = "basenonmember"; //$NON-NLS-1$
	/**
	 * This is the "error type" that signals this is a Change Log entry error that is unrelated to an indexed resource
	 * (e.g. a bad response from the source system). It does not relate to any particular resource, just to the ones
	 * identified in the Change Log resource.
	 */
	public static final String ERRTYPE_CHANGELOGNONMEMBER = "changelognonmember"; //$NON-NLS-1$
	/**
	 * This is the "error type" that signals this error is related to a Member Manifest entry that has been marked as
	 * deleted.
	 */
	public static final String ERRTYPE_DELETEPROCESSING = "deleteprocessing"; //$NON-NLS-1$
	/**
	 * This is the "error type" that signals this error occurred during the processing of this resource into the LQE
	 * Indexes (VQE).
	 */
	public static final String ERRTYPE_INDEXING = "indexing"; //$NON-NLS-1$
	/**
	 * This is the "error type" that signals this resource is known to exist in the source system, but cannot be
	 * reached/retrieved/indexed.
	 */
	public static final String ERRTYPE_MEMBER = "member"; //$NON-NLS-1$
	/**
	 * This is the "error type" that signals this resource is known to exist in the source system, but has been marked
	 * to be skipped/ignored as determined by the resource's type and other factors.
	 */
	public static final String ERRTYPE_SKIPPED = "skipped"; //$NON-NLS-1$
	private static final Log logger = LogFactory.getLog(ResourceError.class);
	private static final String KEY_RESOURCE_URL = "resourceUrl"; //$NON-NLS-1$
	private static final String KEY_ERR_TYPE = "errType"; //$NON-NLS-1$
	private static final String KEY_TRS_URL = "trsUrl"; //$NON-NLS-1$
	/**
	 * Keyed by the record key from getRecordKey, not by resource URL. Every access goes through
	 * instanceLock.
	 */
	private static final Map<String, ResourceError> instanceMap = new HashMap<String, ResourceError>();
	private static Object instanceLock = new Object();
	private final String trsUrl;
	private final String errType;
	private final String resourceUrl;
	private ResourceErrorEntity entity;

	private ResourceError(String trsUrl, String errType, String resourceUrl,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache)
	throws IOException {
		super(dbconfig, hashCache, blobCache);
		this.trsUrl = trsUrl;
		this.errType = errType;
		this.resourceUrl = resourceUrl;
		// A missing record surfaces as RecordNotFoundException, which instance turns into null.
		updateModelFromConfig();
	}

	private ResourceError(String trsUrl, String errType, ResourceErrorEntity entity,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
		super(dbconfig, hashCache, blobCache);
		this.trsUrl = trsUrl;
		this.errType = errType;
		// The resource URL comes from the entity, so it always matches the key create stores the
		// wrapper under.
		this.resourceUrl = entity.getUrl();
		this.entity = entity;
		// Persists the entity at once, so a wrapper built here always has a stored record.
		save();
	}

	public static ResourceError create(String trsUrl, String errType, ResourceErrorEntity entity,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
		// Replaces any wrapper already cached under the same key; earlier holders keep the
		// previous object.
		synchronized (instanceLock) {
			ResourceError instance = new ResourceError(trsUrl, errType, entity, dbconfig, hashCache, blobCache);
			instanceMap.put(getRecordKey(trsUrl, errType, entity.getUrl()), instance);
			return instance;
		}
	}

	/**
	 * Returns null when no record exists. That null is not cached, so a later call asks the store
	 * again.
	 */
	public static ResourceError instance(String trsUrl, String errType, String resourceUrl,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache,
			ICache<String, byte[]> blobCache)
	throws IOException {
		String key = getRecordKey(trsUrl, errType, resourceUrl);
		synchronized (instanceLock) {
			if (!instanceMap.containsKey(key)) {
				try {
					instanceMap.put(key, new ResourceError(trsUrl, errType, resourceUrl,
							dbconfig, hashCache, blobCache));
				} catch (RecordNotFoundException e) {
					return null;
				}
			}
		}
		return instanceMap.get(key);
	}

	public static ResourceError[] instances(String trsUrl, String errType,
			ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache,
			ICache<String, byte[]> blobCache)
	throws IOException {
		List<ResourceError> errs = new ArrayList<ResourceError>();
		// Builds the key with no resource URL and appends the "%" wildcard, so the find matches
		// every record for this TRS URL and error type. This relies on getRecordKey putting trsUrl
		// and errType first.
		String searchKey = MessageFormat.format("{0}%", getRecordKey(trsUrl, errType, null)); //$NON-NLS-1$
		// instance re-enters instanceLock below. Java monitors are reentrant, so holding the lock
		// here does not block that call.
		synchronized (instanceLock) {
			Map<String, Object> errMap = dbconfig.find(searchKey);
			for (String key : errMap.keySet()) {
				// The resource URL is read back from each stored key so instance rebuilds exactly
				// that key.
				String resourceUrl = StorageKeyFactory.getParamFromKey(key, KEY_RESOURCE_URL);
				errs.add(instance(trsUrl, errType, resourceUrl, dbconfig, hashCache, blobCache));
			}
		}
		return errs.toArray(new ResourceError[errs.size()]);
	}

	private static String getRecordKey(String trsUrl, String errType, String resourceUrl) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_TRS_URL, trsUrl);
		params.put(KEY_ERR_TYPE, errType);
		// Only member and skipped errors carry a resource URL in the key. Every other type
		// collapses to one record per TRS URL and error type, whatever URL is passed.
		// LinkedHashMap keeps the parameter order fixed, which the prefix search in instances
		// depends on.
		if ((ERRTYPE_MEMBER.equals(errType) || ERRTYPE_SKIPPED.equals(errType)) && (resourceUrl != null)) {
			params.put(KEY_RESOURCE_URL, resourceUrl);
		}
		return StorageKeyFactory.createStorageKey("resourceerror", params); //$NON-NLS-1$
	}

	/**
	 * Compares only the stored fields; TRS URL and error type are not compared. Each getter
	 * refreshes from the store first, so two wrappers compare by their current stored state.
	 */
	public boolean equals(Object o) {
		if (o instanceof ResourceError) {
			String url = getUrl();
			if (url == null) {
				if (((ResourceError) o).getUrl() != null) {
					return false;
				}
			} else if (!url.equals(((ResourceError) o).getUrl())) {
				return false;
			}
			Integer statusCode = getStatusCode();
			if (statusCode == null) {
				if (((ResourceError) o).getStatusCode() != null) {
					return false;
				}
			} else if (!statusCode.equals(((ResourceError) o).getStatusCode())) {
				return false;
			}
			Integer errorId = getErrorId();
			if (errorId == null) {
				if (((ResourceError) o).getErrorId() != null) {
					return false;
				}
			} else if (!errorId.equals(((ResourceError) o).getErrorId())) {
				return false;
			}
			Integer afterRetries = getAfterRetries();
			if (afterRetries == null) {
				if (((ResourceError) o).getAfterRetries() != null) {
					return false;
				}
			} else if (!afterRetries.equals(((ResourceError) o).getAfterRetries())) {
				return false;
			}
			Long timestamp = getTimestamp();
			if (timestamp == null) {
				if (((ResourceError) o).getTimestamp() != null) {
					return false;
				}
			} else if (!timestamp.equals(((ResourceError) o).getTimestamp())) {
				return false;
			}
			String description = getDescription();
			if (description == null) {
				if (((ResourceError) o).getDescription() != null) {
					return false;
				}
			} else if (!description.equals(((ResourceError) o).getDescription())) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Drops every cached wrapper; the next instance call reloads from the store.
	 */
	protected static void purgeInstanceMap() {
		synchronized (instanceLock) {
			instanceMap.clear();
		}
	}

	/**
	 * The key must be a record key as built by getRecordKey.
	 */
	protected static void purgeInstanceMap(String key) {
		synchronized (instanceLock) {
			instanceMap.remove(key);
		}
	}

	public void purgeCachedInstance() {
		synchronized (instanceLock) {
			instanceMap.remove(getRecordKey());
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getUrl()
	 */
	public synchronized String getUrl() {
		// A failed refresh is only logged, and the getter then answers from the entity it already
		// holds. The getters below follow the same pattern.
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getUrl();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getStatusCode()
	 */
	public synchronized Integer getStatusCode() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getStatusCode();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getDescription()
	 */
	public synchronized String getDescription() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getDescription();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getErrorId()
	 */
	public synchronized Integer getErrorId() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getErrorID();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#setErrorId(java.lang.Integer)
	 */
	public synchronized void setErrorId(Integer id) {
		// Refreshes first so the change lands on the current stored state before save. If the
		// refresh throws, neither the set nor the save happens.
		try {
			updateModelIfNecessary();
			entity.setErrorID(id);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getAfterRetries()
	 */
	public synchronized Integer getAfterRetries() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getAfterRetries();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#setAfterRetries(java.lang.Integer)
	 */
	public synchronized void setAfterRetries(Integer afterRetries) {
		try {
			updateModelIfNecessary();
			entity.setAfterRetries(afterRetries);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#getTimestamp()
	 */
	public synchronized Long getTimestamp() {
		try {
			updateModelIfNecessary();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
		return entity.getTimestamp();
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.IResourceError#setTimestamp(java.lang.Long)
	 */
	public synchronized void setTimestamp(Long timestamp) {
		try {
			updateModelIfNecessary();
			entity.setTimestamp(timestamp);
			save();
		} catch (IOException e) {
			logger.error("An IOException occurred while determining if it was necessary" +
				" to update the entity model from the cache or database", e); //$NON-NLS-1$
		}
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getEntity()
	 */
	protected Resource getEntity() {
		return this.entity;
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getBlobCacheKey(java.lang.String)
	 */
	public String getBlobCacheKey(String hash) {
		LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
		params.put(KEY_TRS_URL, trsUrl);
		params.put(KEY_ERR_TYPE, errType);
		// Unlike the record key, the resource URL is added for every error type whenever it is
		// non-null. Blob keys can therefore differ where record keys coincide.
		if (resourceUrl != null) {
			params.put(KEY_RESOURCE_URL, resourceUrl);
		}
		params.put("hash", hash); //$NON-NLS-1$
		return StorageKeyFactory.createStorageKey("resourceerror", params); //$NON-NLS-1$
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getRecordKey()
	 */
	public String getRecordKey() {
		return getRecordKey(trsUrl, errType, resourceUrl);
	}

	/**
	 *
	 * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#updateModel(com.hp.hpl.jena.rdf.model.Model)
	 */
	protected void updateModel(Model model) {
		// Called by the base class on each refresh; it replaces the entity rather than changing
		// it.
		entity = new ResourceErrorEntity(model);
	}
}
