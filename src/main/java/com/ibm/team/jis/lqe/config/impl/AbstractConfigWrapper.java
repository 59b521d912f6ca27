package com.ibm.team.jis.lqe.config.impl;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IConfigPropertyListener;
import com.ibm.team.jis.lqe.config.IConfigPropertyListenerRegistrar;
import com.ibm.team.jis.lqe.config.IConfigWrapper;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.util.ModelUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Base for configuration records that are stored as one serialized model blob in the database and
 * mirrored in two caches. The hash cache maps the record key to the MD5 of the latest blob, and
 * the blob cache maps a hash-qualified key to the bytes. Subclasses supply the keys and the
 * entity, and every model load and save goes through the synchronized methods here.
 */
public abstract class AbstractConfigWrapper implements IConfigWrapper, IConfigPropertyListenerRegistrar {
    /**
     * The logger to be used by this class.
     */
    private static final Log logger = LogFactory.getLog(AbstractConfigWrapper.class);
    
    /**
     * A reference to an {@link ILQEDatabaseConfiguration} instance that provides access to the configuration data
     * that is stored in the server database.
     */
    protected final ILQEDatabaseConfiguration dbconfig;
    
    /**
     * A reference to a configuration record hash cache, that provides a means for storing and retrieving the
     * MD5 hash that was most recently obtained for a particular configuration record.  This cache, in conjunction
     * with the blob cache, reduces the number of configuration reads from the LQE database.
     */
    protected final ICache<String, String> hashCache;
    
    /**
     * A reference to a configuration blob cache, that provides a means for storing and retrieving configuration
     * data using an MD5 hash value.  This cache, in conjunction with the hash cache, reduces the number of
     * configuration reads from the LQE database.
     */
    protected final ICache<String, byte[]> blobCache;
    
    /**
     * The MD5 hash for the configuration record and blob that currently reside in the running in-memory instance
     * of the configuration record.  This hash value can be compared against the hash which the server database
     * has for a particular configuration record, in order to determine if the database copy of the record has
     * changed since the last time the in-memory configuration record was synchronized with the database.
     */
    private String currentHash;
    
    protected AbstractConfigWrapper(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        this.dbconfig = dbconfig;
        this.hashCache = hashCache;
        this.blobCache = blobCache;
    }
    
    /**
     * Gets the root of the entity model that backs the configuration record in memory.
     * 
     * @return an {@link Resource} which is the model root
     */
    protected abstract Resource getEntity();
    
    /**
     * Guarded by its own monitor rather than the instance monitor, so registering a listener does
     * not wait on a database read or save in progress.
     */
    private final Set<IConfigPropertyListener> _listeners = new HashSet<IConfigPropertyListener>();
    
    @Override
    public void registerPropertyListener(IConfigPropertyListener listener) {
        if (listener == null)
            return;
        synchronized (_listeners) {
            _listeners.add(listener);
        }
    }
    
    @Override
    public void unregisterPropertyListener(IConfigPropertyListener listener) {
        if (listener == null)
            return;
        synchronized (_listeners) {
            _listeners.remove(listener);
        }
    }
    
    /**
     * Notifies the registered property listeners for this configuration whenever a property value has changed.
     * 
     * @param key
     *            The identifier of the property, or more generically, a relative <code>URI</code>
     * @param value
     *            The current value of the property
     */
    public void notifyPropertyListeners(String key, Object value) {
        // Callbacks run while the set's lock is held. A listener that registers or unregisters
        // from inside configPropertyChanged changes the set during iteration and causes a
        // ConcurrentModificationException. A callback that blocks stalls registration from other
        // threads.
        synchronized (_listeners) {
            for (IConfigPropertyListener listener : _listeners) {
                listener.configPropertyChanged(key, value);
            }
        }
    }
    
    /**
     * Obtains the key that should be used to store the blob/model/data for this configuration record
     * in the blob cache.
     * 
     * @param hash the MD5 hash of the configuration record for which a blob cache key will be
     * obtained
     * 
     * @return
     *  a string which is the key
     */
    @Override
    public abstract String getBlobCacheKey(String hash);
    
    /**
     * Obtains the key that should be used to store the blob/model/data for this configuration record
     * in the hash cache and the database.
     * 
     * @return
     *  a string which is the key
     */
    @Override
    public abstract String getRecordKey();
    
    /**
     * Updates the entity model that backs the configuration record in memory, based upon
     * the given model
     * 
     * @param model
     *  an {@link Model}, the source model for the configuration record
     */
    protected abstract void updateModel(Model model);
    
    /**
     * Ensures that the entity model for this configuration record is up-to-date
     * 
     * @throws IOException
     */
    protected synchronized void updateModelIfNecessary() throws IOException {
        // A null hash means the hash cache has no entry for this record, so the model is reloaded.
        // Otherwise a reload happens only when the cached hash differs from the one this instance
        // last loaded or saved.
        String hash = hashCache.get(getRecordKey());
        if (hash == null || !hash.equals(currentHash))
            updateModelFromConfig();
    }
    
    /**
     * <p>
     * Updates the entity model that backs the configuration record in memory, based upon the data that IS deserialized
     * from the LQE configuration database or cache. When the record is read from the database, the blob and hash
     * caches are filled with it.
     * </p>
     * <p>
     * Additionally, if the database record does not exist, an <code>RecordNotFoundException</code> is thrown. The caller
     * should handle this exception appropriately.
     * </p>
     * 
     * @throws IOException
     *             If anything goes wrong while reading the configuration record from the database
     * @throws RecordNotFoundException
     *             If the record to be updated is not located in the database
     */
    protected synchronized void updateModelFromConfig() throws IOException {
        String hash = hashCache.get(getRecordKey());
        byte[] blob = null;
        
        // Both entries are needed. A hash whose blob has been evicted counts as a miss, and the
        // record is read back from the database.
        if (hash == null || !blobCache.containsKey(getBlobCacheKey(hash))) {
            // Cache miss; read the record from the database
            Object dbObject = dbconfig.getProperty(getRecordKey());
            
            if (dbObject == null) {
                throw new RecordNotFoundException();
            }
            
            if (dbObject instanceof InputStream) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int bytesRead;
                
                // Copies the whole stream into memory in 4 KB chunks, so the hash and the cached
                // blob are computed from the same bytes.
                while ((bytesRead = ((InputStream) dbObject).read(buffer)) > 0) {
                    baos.write(buffer, 0, bytesRead);
                }
                
                blob = baos.toByteArray();
                // The hash is recomputed from the bytes just read, so it matches the database copy
                // even if the cached hash said otherwise. The blob is cached before the hash, so a
                // reader that finds the new hash also finds its blob.
                hash = getHash(blob);
                
                // Write the configuration blob to the cache
                blobCache.put(getBlobCacheKey(hash), blob);
                
                // Store the new MD5 hash value for the configuration record
                hashCache.put(getRecordKey(), hash);
            } else {
                // Any stored value other than a stream is reported as a plain IOException, not as
                // RecordNotFoundException. Callers that turn not-found into null or defaults
                // therefore still see this case as an error.
                throw new IOException("Unexpected object type found in the database: " + dbObject);
            }
        } else {
            // Cache hit; use the copy of the record stored in the cache
            blob = blobCache.get(getBlobCacheKey(hash));
        }
        
        // Before the updated model is loaded, it is deserialized from the binary blob
        updateModel(ModelUtil.deserializeModel(blob));
        // Set only after updateModel returns. If deserializing or rebuilding the entity throws,
        // the old hash stays and the next access retries the load.
        currentHash = hash;
    }
    
    /**
     * Saves this configuration record to the LQE server database by persisting the entity model (with binary serialization) to the
     * database, putting the updated version of the record in the blob cache, storing a new MD5 hash for the updated
     * configuration record, and removing the older version of the record from the blob cache.
     */
    protected synchronized void save() {
        // Serialized once, so the hash, the database copy and the cached blob all come from the
        // same bytes.
        byte[] serialized = ModelUtil.serializeModel(getEntity().getModel());
        
        // Store the current hash key so records can be evicted if needed
        String oldHash = hashCache.get(getRecordKey());
        // Captured before the hash cache is overwritten, because afterwards the old blob key can
        // no longer be derived.
        String oldBlobKey = null;
        
        if (oldHash != null) {
            oldBlobKey = getBlobCacheKey(oldHash);
        }
        
        String newHash = getHash(serialized);
        
        // Write the most recent version of the record to the database
        dbconfig.setProperty(getRecordKey(), new ByteArrayInputStream(serialized));
        
        // Write the configuration blob to the cache
        blobCache.put(getBlobCacheKey(newHash), serialized);
        
        // Store the new MD5 hash value for the configuration record
        hashCache.put(getRecordKey(), newHash);
        
        // Evicted only after the hash cache points at the new blob, so a fresh hash never leads to
        // a missing blob. A reader that fetched the old hash just before this finds no blob and
        // reads the database.
        if (oldBlobKey != null) {
            // Evict the older version of the configuration record from the cache
            blobCache.remove(oldBlobKey);
        }
        
        // Marks the in-memory model as current, so the next updateModelIfNecessary does not reload
        // what was just written.
        currentHash = newHash;
    }
    
    /**
     * Obtains the MD5 hash value for the specified byte array. This hash value is used to determine if the configuration
     * record, which is stored in the LQE configuration database, has changed.
     * 
     * @param bytes
     *            the bytes which should be used to generate an MD5 hash value.
     * @return the MD5 hash value for the specified byte array
     */
    private String getHash(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5"); //$NON-NLS-1$
            // Signum 1 makes the 16-byte digest read as non-negative. toString(16) drops leading
            // zeros, so a digest whose first byte is 0x0A gives 31 hex characters instead of 32.
            // Every stored hash comes from this method, so comparisons stay consistent.
            BigInteger bigInt = new BigInteger(1, digest.digest(bytes));
            return bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            // Returns null rather than throwing. Every Java SE implementation is required to
            // support MD5.
            logger.error("An invalid hash digest has been specifed.", e); //$NON-NLS-1$
            return null;
        }
    }
}
