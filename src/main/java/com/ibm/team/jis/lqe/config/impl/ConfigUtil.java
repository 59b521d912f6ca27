package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IConfigWrapper;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

public class ConfigUtil {

    /**
     * Deletes the database record first, then its cache entries, and finally asks the object to
     * drop any in-memory copy.
     */
    public static void removeRecord(IConfigWrapper obj, ILQEDatabaseConfiguration dbconfig,
            ICache<String, String> hashCache, ICache<String, byte[]> blobCache) {
        // delete the record from the database
        String recordKey = obj.getRecordKey();
        dbconfig.clearProperty(recordKey);
        // delete the record from the cache layer
        if (hashCache.containsKey(recordKey)) {
            // The hash must be read before the mapping is removed, because the blob key is built
            // from it.
            String hash = hashCache.get(recordKey);
            // remove the reference to the blob key
            hashCache.remove(recordKey);
            // remove the blob from the cache
            String blobCacheKey = obj.getBlobCacheKey(hash);
            if (blobCache.containsKey(blobCacheKey)) {
                blobCache.remove(blobCacheKey);
            }
        }
        obj.purgeCachedInstance();
    }
}
