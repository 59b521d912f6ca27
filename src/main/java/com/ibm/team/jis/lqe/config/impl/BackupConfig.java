package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IBackupConfig;
import com.ibm.team.jis.lqe.config.entities.BackupConfigEntity;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Caches the backup configuration record used for managing backups. It will load the model from the database,
 * manipulate the data and save any updates to the database as well.
 */
public class BackupConfig extends AbstractConfigWrapper implements IBackupConfig {
    private static final Log logger = LogFactory.getLog(BackupConfig.class);
    
    /**
     * The global instance reference that's used to store instances for this wrapped class. This is a singleton instance and therefore only one record exists.
     */
    private static BackupConfig instance;
    
    /**
     * A global object used for synchronizing access to the global instance reference.
     */
    private static Object instanceLock = new Object();
    
    /**
     * In-memory reference to the backup config. This is the root node of the config model
     * 
     * @see IBackupConfig
     */
    private BackupConfigEntity entity;
    
    /**
     * Basic instantiator. Loads from the config instance from the database
     *
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     * @throws IOException
     *             If something goes wrong when reading data from the cache/database (the data cannot be found).
     */
    private BackupConfig(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        super(dbconfig, hashCache, blobCache);
        // Throws RecordNotFoundException when no backup config record is stored. instance()
        // handles that by creating and saving a default record.
        updateModelFromConfig();
    }
    
    /**
     * Creates an instance based on a given entity and saves it.
     * 
     * @param entity
     *            A backup config
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     */
    private BackupConfig(BackupConfigEntity entity, ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        super(dbconfig, hashCache, blobCache);
        this.entity = entity;
        
        // Persists the given entity right away, so the record exists in the database and both
        // caches before any setter runs.
        save();
    }
    
    /**
     * Creates and returns an <code>IBackupConfig</code> instance that contains the data from the database. If this instance has
     * previously been created, the previously-created instance is returned.
     *
     * @param dbconfig
     *            The database config service used to retrieve the configuration from the database
     * @param hashCache
     *            A data cache that retrieves hashed keys for the matching values
     * @param blobCache
     *            A data cache that retrieves cached values
     * @return The instance
     * @throws IOException
     *             If something goes wrong when reading data from the cache/database.
     */
    public static BackupConfig instance(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) throws IOException {
        // Load-or-create happens once under this lock. A second caller waits, then gets the same
        // object.
        synchronized (instanceLock) {
            if (instance == null) {
                try {
                    instance = new BackupConfig(dbconfig, hashCache, blobCache);
                } catch (RecordNotFoundException e) {
                    // No stored record; create one with default values
                    instance = new BackupConfig(new BackupConfigEntity(), dbconfig, hashCache, blobCache);
                    // The constructor has already saved an empty entity. Each setter below saves
                    // again, so creating the default record writes it twelve times in all.
                    instance.setEnabled(false);
                    // Defaults are disabled, 00:00, no weekday selected and an empty backup path.
                    // The compressed flags and the backup-now path are not set here, so they read
                    // as whatever BackupConfigEntity yields for an absent value.
                    instance.setHour(0);
                    instance.setMinute(0);
                    instance.setSunday(false);
                    instance.setMonday(false);
                    instance.setTuesday(false);
                    instance.setWednesday(false);
                    instance.setThursday(false);
                    instance.setFriday(false);
                    instance.setSaturday(false);
                    instance.setBackupDirectoryPath(""); //$NON-NLS-1$
                }
            }
        }
        
        // The same object goes to every caller until purgeInstance or purgeCachedInstance clears
        // the reference.
        return instance;
    }
    
    /**
     * Every getter in this class follows this pattern. A failed reload is only logged, and the
     * value from the last successful load is returned.
     */
    @Override
    public synchronized String getBackupDirectoryPath() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getBackupDirectoryPath();
    }
    
    /**
     * Every setter in this class follows this pattern. The change is applied and saved only if the
     * reload succeeds; otherwise it is dropped with only a log entry. Each call performs one full
     * save of the whole record.
     */
    @Override
    public synchronized void setBackupDirectoryPath(String path) {
        try {
            updateModelIfNecessary();
            entity.setBackupDirectoryPath(path);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized String getBackupNowDirectoryPath() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getBackupNowDirectoryPath();
    }
    
    /**
     * Kept separately from the scheduled backup path, so changing one leaves the other as stored.
     */
    @Override
    public synchronized void setBackupNowDirectoryPath(String path) {
        try {
            updateModelIfNecessary();
            entity.setBackupNowDirectoryPath(path);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    protected synchronized void updateModel(Model model) {
        entity = new BackupConfigEntity(model);
    }
    
    @Override
    protected Resource getEntity() {
        return entity;
    }
    
    /**
     * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getRecordKey()
     */
    @Override
    public String getRecordKey() {
        // One record serves the whole server, so the key carries no parameters.
        return getInstanceRecordKey();
    }
    
    /**
     * Obtains the storage key, that is the key that is used for persisting the backup config entity
     * in the LQE database or cache.
     *
     * @return the storage key, a <code>String</code>
     */
    private static String getInstanceRecordKey() {
        // An empty parameter map means the key is formed from the "backupconfig" prefix alone.
        return StorageKeyFactory.createStorageKey("backupconfig", new LinkedHashMap<String, String>()); //$NON-NLS-1$
    }
    
    /**
     * @see com.ibm.team.jis.lqe.config.impl.AbstractConfigWrapper#getBlobCacheKey(java.lang.String)
     */
    @Override
    public String getBlobCacheKey(String hash) {
        return getInstanceBlobCacheKey(hash);
    }
    
    /**
     * Each day flag is stored on its own. Nothing here requires at least one day to be set when
     * backups are enabled.
     */
    @Override
    public synchronized boolean isSunday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getSunday();
    }
    
    @Override
    public synchronized void setSunday(boolean sunday) {
        try {
            updateModelIfNecessary();
            entity.setSunday(sunday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isMonday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getMonday();
    }
    
    @Override
    public synchronized void setMonday(boolean monday) {
        try {
            updateModelIfNecessary();
            entity.setMonday(monday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isTuesday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getTuesday();
    }
    
    @Override
    public synchronized void setTuesday(boolean tuesday) {
        try {
            updateModelIfNecessary();
            entity.setTuesday(tuesday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isWednesday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getWednesday();
    }
    
    @Override
    public synchronized void setWednesday(boolean wednesday) {
        try {
            updateModelIfNecessary();
            entity.setWednesday(wednesday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isThursday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getThursday();
    }
    
    @Override
    public synchronized void setThursday(boolean thursday) {
        try {
            updateModelIfNecessary();
            entity.setThursday(thursday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isFriday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getFriday();
    }
    
    @Override
    public synchronized void setFriday(boolean friday) {
        try {
            updateModelIfNecessary();
            entity.setFriday(friday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isSaturday() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getSaturday();
    }
    
    @Override
    public synchronized void setSaturday(boolean saturday) {
        try {
            updateModelIfNecessary();
            entity.setSaturday(saturday);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized int getHour() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getHour();
    }
    
    /**
     * No range check is made here. Any int is saved as given, and instance() seeds 0.
     */
    @Override
    public synchronized void setHour(int hour) {
        try {
            updateModelIfNecessary();
            entity.setHour(hour);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized int getMinute() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getMinute();
    }
    
    /**
     * No range check is made here either. Any int is saved as given, and instance() seeds 0.
     */
    @Override
    public synchronized void setMinute(int minute) {
        try {
            updateModelIfNecessary();
            entity.setMinute(minute);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isEnabled() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getEnabled();
    }
    
    /**
     * The argument, named isConfigured, is stored as the enabled flag.
     */
    @Override
    public synchronized void setEnabled(boolean isConfigured) {
        try {
            updateModelIfNecessary();
            entity.setEnabled(isConfigured);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isCompressed() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getCompressed();
    }
    
    @Override
    public synchronized void setCompressed(boolean isCompressed) {
        try {
            updateModelIfNecessary();
            entity.setCompressed(isCompressed);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    @Override
    public synchronized boolean isBackupNowCompressed() {
        try {
            updateModelIfNecessary();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
        return entity.getBackupNowCompressed();
    }
    
    /**
     * Kept separately from the scheduled compression flag set through setCompressed.
     */
    @Override
    public synchronized void setBackupNowCompressed(boolean isCompressed) {
        try {
            updateModelIfNecessary();
            entity.setBackupNowCompressed(isCompressed);
            save();
        } catch (IOException e) {
            logger.error("An IOException occurred while determining if it was necessary to update the entity model from the cache or database", e); //$NON-NLS-1$
        }
    }
    
    private static String getInstanceBlobCacheKey(String hash) {
        // With a single record, the hash is the only parameter. Two saved versions differ in their
        // blob keys only by this value.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("hash", hash); //$NON-NLS-1$
        return StorageKeyFactory.createStorageKey("backupconfig", params); //$NON-NLS-1$
    }
    
    /**
     * Clears the singleton instance such that it will need to be reloaded if used again.
     */
    protected static void purgeInstance() {
        // Leaves the record in the database and caches. The next instance() call loads it again
        // from them.
        instance = null;
    }
    
    /**
     * Purges the singleton instance only (will not actually remove it from the config).
     */
    @Override
    public void purgeCachedInstance() {
        synchronized (instanceLock) {
            // Same effect as purgeInstance, but done under instanceLock, so it cannot interleave
            // with instance() creating or loading the object.
            instance = null;
        }
    }
}
