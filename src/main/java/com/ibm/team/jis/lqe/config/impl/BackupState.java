/*
 * Keeps one shared backup status record in the configuration store, holding running and preparing
 * flags, the last start time and the last location. Every accessor first calls the inherited
 * updateModelIfNecessary so the held BackupStateEntity reflects the stored record. Every setter
 * then changes that entity and calls save to write it back. The constructor either loads the
 * existing record or seeds it with defaults and saves it, and updateModel replaces the entity when
 * a new model is supplied.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IBackupState;
import com.ibm.team.jis.lqe.config.entities.BackupStateEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BackupState extends AbstractConfigWrapper implements IBackupState {

    private final static Log logger = LogFactory.getLog(BackupState.class);

    /**
     * Static, so one lock is shared by every instance in the JVM; it guards only the
     * load-or-create step in the constructor, while the later synchronized accessors lock on the
     * instance.
     */
    private static Object instanceLock = new Object();
    private BackupStateEntity entity;

    public BackupState(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache,
                       ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        // create an empty entity in the config, if it does not
        // exist. All interactions need to be locked based on the
        // synchronized instance lock, since all instances will write
        // to the same records in the config.
        synchronized (instanceLock) {
            try {
                // A RecordNotFoundException here means no record is stored yet. The catch then
                // seeds the defaults (not running, not preparing, start time 0, empty location)
                // and saves them so later instances load this record instead of seeding again.
                updateModelFromConfig();
            } catch (RecordNotFoundException e) {
                entity = new BackupStateEntity();
                entity.setRunning(false);
                entity.setPreparing(false);
                entity.setLastStartTime(0);
                entity.setLastLocation("");
                save();
            }
        }
    }

    @Override
    protected synchronized void updateModel(Model model) {
        // Builds a new entity from the given model, discarding the previously held entity object.
        entity = new BackupStateEntity(model);
    }

    @Override
    protected Resource getEntity() {
        return entity;
    }

    @Override
    public String getRecordKey() {
        return getInstanceRecordKey();
    }

    private static String getInstanceRecordKey() {
        // The parameter map is empty, so the key depends only on the backupstate prefix and is the
        // same for every instance.
        return StorageKeyFactory.createStorageKey("backupstate", new LinkedHashMap<String, String>());        
    }

    @Override
    public String getBlobCacheKey(String hash) {
        return getInstanceBlobCacheKey(hash);
    }

    @Override
    public synchronized boolean isRunning() {
        try {
            // If the refresh fails, the error is only logged and the flag from the currently held
            // entity is returned, which may be older than the stored record.
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isRunning();
    }

    @Override
    public synchronized void setRunning(boolean isRunning) {
        try {
            // Refreshing first applies the change to the latest stored values. If the refresh or
            // save throws IOException, it is logged and not rethrown, so callers are not told the
            // write failed.
            updateModelIfNecessary();
            entity.setRunning(isRunning);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }
    
    @Override
    public synchronized boolean isPreparing() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.isPreparing();
    }

    @Override
    public synchronized void setPreparing(boolean waiting) {
        try {
            updateModelIfNecessary();
            entity.setPreparing(waiting);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }        
    }    

    private static String getInstanceBlobCacheKey(String hash) {
        // Uses the same prefix as the record key, with the hash added as a parameter, so each hash
        // gets its own blob key.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("hash", hash);
        return StorageKeyFactory.createStorageKey("backupstate", params);
    }    

    @Override
    public void purgeCachedInstance() {
    }

    @Override
    public long getLastStartTime() {
        // As in isRunning, a failed refresh is logged and the held value is returned. 0 is the
        // value seeded when the record was first created.
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.getLastStartTime();
    }

    @Override
    public void setLastStartTime(long time) {
        try {
            updateModelIfNecessary();
            entity.setLastStartTime(time);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    @Override
    public String getLastLocation() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return entity.getLastLocation();
    }

    @Override
    public void setLastLocation(String location) {
        try {
            updateModelIfNecessary();
            entity.setLastLocation(location);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }
}
