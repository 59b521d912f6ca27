/*
 * Stores one user's ignore list of TRS URIs as a persisted record. A static map guarded by
 * instanceLock caches one object per user ID. instance loads the record on first use; if none
 * exists, it creates and saves one with an empty ignore list, so a missing record does not produce
 * null. Each list operation first refreshes the entity with updateModelIfNecessary. Changes write
 * the whole set back and call save, and IOExceptions are logged rather than thrown.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IUserPreferences;
import com.ibm.team.jis.lqe.config.entities.UserEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserPreferences extends AbstractConfigWrapper implements IUserPreferences {
    
    private static final Log logger = LogFactory.getLog(UserPreferences.class);
    
    private static Map<String, UserPreferences> instanceMap = new HashMap<String, UserPreferences>();

    private static Object instanceLock = new Object();
    
    private final String userId;
    private UserEntity entity;
    
    /**
     * The constructor saves the entity immediately. The object is cached under the entity's own
     * user ID, replacing any earlier object for that ID.
     */
    public static UserPreferences create(UserEntity entity, ILQEDatabaseConfiguration userprefconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        UserPreferences instance;
        synchronized(instanceLock) {
            instance = new UserPreferences(entity, userprefconfig, hashCache, blobCache);
            instanceMap.put(instance.getUserId(), instance);
        }
        return instance;
    }
    
    /**
     * Get/create an instance for a specified user ID.
     * 
     * If there is no matching user preferences record in the cache/database, a new one with an
     * empty ignore list is created and saved.
     * 
     * @throws IOException if there is an I/O issue in processing the backing store
     */
    public static IUserPreferences instance(String userId, ILQEDatabaseConfiguration userprefconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        synchronized(instanceLock) {
            if(!instanceMap.containsKey(userId)) {
                try {
                    instanceMap.put(userId, new UserPreferences(userId, userprefconfig, hashCache, blobCache));
                } catch(RecordNotFoundException e) {
                    // create an entity with just the user ID and ignore list
                    UserEntity entity = new UserEntity();
                    entity.setUserId(userId);
                    entity.setIgnoreList(new HashSet<String>());
                    // create takes instanceLock again while this thread already holds it; Java
                    // monitors are reentrant, so this does not block. create has already cached
                    // the object, and this put stores the same object a second time.
                    instanceMap.put(userId, create(entity, userprefconfig, hashCache, blobCache));
                }
            }
        }
        return instanceMap.get(userId);
    }
    
    private UserPreferences(String userId, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        this.userId = userId;
        // Throws RecordNotFoundException when the user has no stored record, which instance()
        // handles by creating one.
        updateModelFromConfig();
    }
    
    private UserPreferences(UserEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        super(dbconfig, hashCache, blobCache);
        // The user ID comes from the entity, so the cache key and the record key both follow
        // whatever the entity carries.
        this.userId = entity.getUserId();
        this.entity = entity;
        save();
    }

    public String getUserId() {
        return userId;
    }
    
    public synchronized void addToIgnoreList(String trsUri) {
        try {
            updateModelIfNecessary();
            // The set obtained from the entity is changed and then passed back through
            // setIgnoreList, so the change reaches the entity whether or not the getter returns a
            // copy. Adding a URI already present leaves the set unchanged but still saves.
            Set<String> ignoreList = entity.getIgnoreList();
            ignoreList.add(trsUri);
            entity.setIgnoreList(ignoreList);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }
    
    public synchronized void removeFromIgnoreList(String trsUri) {
        try {
            updateModelIfNecessary();
            Set<String> ignoreList = entity.getIgnoreList();
            // Removing a URI that is not in the list changes nothing, but the record is still
            // saved.
            ignoreList.remove(trsUri);
            entity.setIgnoreList(ignoreList);
            save();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }
    
    public synchronized boolean isInIgnoreList(String trsUri) {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        // If the refresh failed, this checks the last loaded list.
        Set<String> ignoreList = entity.getIgnoreList();
        return ignoreList.contains(trsUri);
    }
    
    public synchronized Set<String> getIgnoreList() {
        try {
            updateModelIfNecessary();
        } catch(IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        // Returns whatever the entity returns; no copy is made here.
        return entity.getIgnoreList();
    }
    
    /**
     * Replaces the entity with one built from the given model.
     */
    @Override
    protected synchronized void updateModel(Model model) {
        this.entity = new UserEntity(model);
    }


    @Override
    protected Resource getEntity() {
        return entity;
    }


    @Override
    public String getRecordKey() {
        // Keys are built by the static helpers below: "userpreferences" with the userid, and the
        // blob key adds the hash after it.
        return getRecordKey(userId);
    }

    @Override
    public String getBlobCacheKey(String hash) {
        return getBlobCacheKey(userId, hash);
    }
    
    /**
     * Clears only the cached objects; stored preferences remain and are reloaded by the next
     * instance() call.
     */
    protected static void purgeInstanceMap() {
        synchronized (instanceLock) {
            instanceMap.clear();
        }
    }
    
    private static String getRecordKey(String userId) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", userId);
        return StorageKeyFactory.createStorageKey("userpreferences", params);
    }

    
    private static String getBlobCacheKey(String userId, String hash) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("userid", userId);
        params.put("hash", hash);
        return StorageKeyFactory.createStorageKey("userpreferences", params);
    }
    
    
    /**
     * After this call, instance() builds a new object for this user, while this object keeps its
     * own entity.
     */
    public void purgeCachedInstance() {
        synchronized (instanceLock) {
            instanceMap.remove(userId);
        }
    }
}
