/*
 * Keeps one shared record of the data's release, milestone and build id in the configuration
 * store, and exposes each field through a getter and a setter. Accessors refresh the held
 * DataVersionEntity through the inherited updateModelIfNecessary before reading or changing it,
 * and setters write the change back with save. The constructor loads the existing record or, if
 * none is stored, seeds it from a caller-supplied default version. The record key has no
 * parameters, so every instance shares the same record.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.entities.DataVersionEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataVersion extends AbstractConfigWrapper implements IVersion {

    private final static Log logger = LogFactory.getLog(DataVersion.class);

    /**
     * Static, so all instances in one JVM share it, and two constructors running at once on an
     * empty store cannot both seed the record.
     */
    private static Object instanceLock = new Object();
    private DataVersionEntity entity;

    public DataVersion(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache,
            ICache<String, byte[]> blobCache, IVersion defaultVersion) throws IOException {
        super(dbconfig, hashCache, blobCache);
        synchronized (instanceLock) {
            try {
                updateModelFromConfig();
            } catch (RecordNotFoundException e) {
                // A default version is needed only when the record is missing; if a record exists,
                // a null defaultVersion is accepted.
                if (defaultVersion == null) {
                    throw new IllegalArgumentException();
                }
                // If there is no release version stored in the
                // config, create it with the default version values.
                this.entity = new DataVersionEntity();
                this.entity.setRelease(defaultVersion.getRelease());
                this.entity.setMilestone(defaultVersion.getMilestone());
                this.entity.setBuildId(defaultVersion.getBuildId());
                // Saving right away makes the seeded values the stored record, so the next
                // instance loads them instead of seeding again.
                save();
            }
        }
    }

    @Override
    public String getRelease() {
        try {
            // A failed refresh is only logged; the release from the currently held entity is
            // returned.
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return this.entity.getRelease();
    }

    @Override
    public synchronized void setRelease(String release) {
        try {
            // If the refresh throws, the new value is neither set nor saved, and the IOException
            // is logged instead of being passed to the caller.
            updateModelIfNecessary();
            this.entity.setRelease(release);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    @Override
    public String getMilestone() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return this.entity.getMilestone();
    }

    @Override
    public synchronized void setMilestone(String milestone) {
        try {
            updateModelIfNecessary();
            this.entity.setMilestone(milestone);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    @Override
    public String getBuildId() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
        return this.entity.getBuildId();
    }

    @Override
    public synchronized void setBuildId(String buildId) {
        try {
            updateModelIfNecessary();
            this.entity.setBuildId(buildId);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e);
        }
    }

    @Override
    public void purgeCachedInstance() {
        /* no instance cache to invalidate */
    }

    @Override
    protected Resource getEntity() {
        return this.entity;
    }

    @Override
    public String getBlobCacheKey(String hash) {
        return getInstanceBlobCacheKey(hash);
    }

    private static String getInstanceBlobCacheKey(String hash) {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("hash", hash);
        // Uses the same releaseversion prefix as the record key, with the hash added as a
        // parameter to give each blob its own key.
        return StorageKeyFactory.createStorageKey("releaseversion", params);
    }

    @Override
    public String getRecordKey() {
        return getInstanceRecordKey();
    }

    private static String getInstanceRecordKey() {
        return StorageKeyFactory.createStorageKey("releaseversion", new LinkedHashMap<String, String>());
    }

    @Override
    protected synchronized void updateModel(Model model) {
        // Replaces the held entity with one built from the given model, so getEntity returns the
        // new object from then on.
        this.entity = new DataVersionEntity(model);
    }
}
