package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IAccessToken;
import com.ibm.team.jis.lqe.config.entities.AccessTokenEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches an access token configuration record. It will load the model from the database, manipulate the data and save
 * any updates to the database as well.
 */
public class AccessToken extends AbstractConfigWrapper implements IAccessToken {
    private static final Log logger = LogFactory.getLog(AccessToken.class);
    
    /**
     * The global instance map reference that's used to store instances for this wrapped class.
     */
    private static Map<String, AccessToken> instanceMap = new HashMap<String, AccessToken>();
    
    /**
     * A global object used for synchronizing access to the map global instance map reference.
     */
    private static Object instanceLock = new Object();
    
    /**
     * The isd user id of the user that this access token is for. Also used as part of the universal mapping key.
     */
    private final String userId;
    
    /**
     * The domain urls of the project. Used as part of the universal mapping key in this wrapper.
     */
    private final String domains;
    
    /**
     * In-memory reference to the access token config for the specific project. This is the root node of the config model
     * 
     * @see IAccessToken
     */
    private AccessTokenEntity entity;
    
    /**
     * Basic instantiator. Loads from the config instance from the database
     *
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     * @throws IOException
     *             If something goes wrong when reading data from the cache/database (the data cannot be found).
     */
    private AccessToken(String userId, String domains, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        this.userId = userId;
        this.domains = domains;
        // The record is loaded before the constructor returns, so an instance made this way always
        // has an entity. A missing record surfaces here as RecordNotFoundException.
        updateModelFromConfig();
    }
    
    /**
     * Creates an instance based on a given entity and saves it.
     * 
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @param entity
     *            An access token config
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     */
    private AccessToken(String userId, String domains, AccessTokenEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        super(dbconfig, hashCache, blobCache);
        this.userId = userId;
        this.domains = domains;
        this.entity = entity;
        
        // Saved immediately, so the database, hash cache and blob cache hold the given entity
        // before create() puts the instance in the map.
        save();
    }
    
    /**
     * Creates and saves an instance based on the given entity. This instance is then added to the map so subsequent use of
     * the instance() method will retrieve the in-memory instance.
     * 
     * @return The instance that was created
     */
    public static IAccessToken create(String userId, String domains, AccessTokenEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        AccessToken instance;
        
        // The constructor writes to the database while this lock is held. Every instance() and
        // create() call, for any user, waits on that write.
        synchronized (instanceLock) {
            // Replaces any instance already mapped for the same user and domains. A caller still
            // holding the old instance keeps it. If it shares this hash cache, it reloads on its
            // next access because its hash no longer matches.
            instance = new AccessToken(userId, domains, entity, dbconfig, hashCache, blobCache);
            instanceMap.put(getInstanceMapKey(userId, domains), instance);
        }
        
        return instance;
    }
    
    /**
     * Creates and returns an <code>IAccessToken</code> instance that contains the data from the database. If this instance has
     * previously been created, the previously-created instance is returned.
     *
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     * @return The instance, or <code>null</code> if no record exists
     * @throws IOException
     *             If something goes wrong when reading data from the cache/database.
     */
    public static AccessToken instance(String userId, String domains, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        String mapKey = getInstanceMapKey(userId, domains);
        
        synchronized (instanceLock) {
            // Built under the lock, so two threads asking for the same key construct and load only
            // one instance.
            if (!instanceMap.containsKey(mapKey)) {
                try {
                    instanceMap.put(mapKey, new AccessToken(userId, domains, dbconfig, hashCache, blobCache));
                } catch (RecordNotFoundException e) {
                    // Nothing is cached for a missing record, so the next call for the same key
                    // reads the database again.
                    return null;
                }
            }
        }
        
        return instanceMap.get(mapKey);
    }
    
    /**
     * Returns the map key used for accessing the instance map. This value is determined by combining the userId and domains with semicolons.
     *
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @return The determined map key
     */
    private static String getInstanceMapKey(String userId, String domains) {
        // Both values appear as given, joined by one semicolon: user "u1" with domains "a,b" gives
        // "u1;a,b". MessageFormat writes a null argument as "null".
        return MessageFormat.format("{0};{1}", userId, domains); //$NON-NLS-1$
    }
    
    @Override
    public synchronized String getToken() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        // If the reload fails, the error is only logged and the token from the last successful
        // load is returned.
        return entity.getToken();
    }
    
    @Override
    public synchronized void setToken(String token) {
        try {
            updateModelIfNecessary();
            // Runs only if the reload succeeded. On failure the new value is neither applied nor
            // saved, and the caller is not told. Each successful call is one full save of the
            // record.
            entity.setToken(token);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized String getSecret() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getSecret();
    }
    
    @Override
    public synchronized void setSecret(String secret) {
        try {
            updateModelIfNecessary();
            entity.setSecret(secret);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    protected synchronized void updateModel(Model model) {
        // Reached from updateModelFromConfig under the same monitor. The entity is replaced rather
        // than modified, so getEntity() afterwards serializes the newly loaded model.
        entity = new AccessTokenEntity(model);
    }
    
    @Override
    protected Resource getEntity() {
        return entity;
    }
    
    @Override
    public String getRecordKey() {
        // Depends only on userId and domains, which are final, so the key is fixed for the life of
        // the instance.
        return getRecordKey(userId, domains);
    }
    
    @Override
    public String getBlobCacheKey(String hash) {
        return getBlobCacheKey(userId, domains, hash);
    }
    
    /**
     * Globally clears out the <code>Map</code> atomically such that every instance in the current JVM will need to be
     * reloaded if used again.
     */
    protected static void purgeInstanceMap() {
        // Instances already handed out stay usable. Only later instance() calls build new ones
        // from the caches or database.
        synchronized (instanceLock) {
            instanceMap.clear();
        }
    }
    
    /**
     * Obtains the storage key, which is the key that is used for persisting an access token config entity
     * in the LQE database or cache.
     *
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @return the storage key, a <code>String</code>
     */
    private static String getRecordKey(String userId, String domains) {
        // LinkedHashMap keeps insertion order, so the parameters always reach the key factory as
        // userid then url, and equal inputs give equal keys.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", userId); //$NON-NLS-1$
        params.put("url", domains); //$NON-NLS-1$
        return StorageKeyFactory.createStorageKey("accesstoken", params); //$NON-NLS-1$
    }
    
    /**
     * Obtains the key that is used to store an access token configuration blob in the blob cache.
     * This allows the lookup of a blob using the MD5 hash.
     *
     * @param userId
     *            The isd user id of the user that this access token is for
     * @param domains
     *            The domain string of each isd service with in the project
     * @param hash
     *            the MD5 hash used for caching the configuration blob entry in the cache
     * @return the blob cache entry key, a <code>String</code>
     */
    private static String getBlobCacheKey(String userId, String domains, String hash) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", userId); //$NON-NLS-1$
        params.put("url", domains); //$NON-NLS-1$
        // Same prefix and first two parameters as the record key. The added hash parameter
        // separates each saved version's blob entry from the record entry and from other versions.
        params.put("hash", hash); //$NON-NLS-1$
        return StorageKeyFactory.createStorageKey("accesstoken", params); //$NON-NLS-1$
    }
    
    /**
     * Purges the instance from the map only (will not actually remove it from the config).
     */
    @Override
    public void purgeCachedInstance() {
        synchronized (instanceLock) {
            // Removes whatever instance is mapped under this key, which may be a later one made by
            // create() for the same user and domains. The stored record is untouched.
            instanceMap.remove(getInstanceMapKey(userId, domains));
        }
    }
}
