/*
 * Tracks the set of data source URLs taken from the stored TRS description records, and caches
 * that list so it is not rebuilt from the database on each call. refreshFromDb scans the records,
 * sorts their url parameters and stores the list as a UTF-8 JSON array in the blob cache under its
 * MD5 hash. That hash is stored under a fixed record key in the hash cache. getTrsUrls reads the
 * list back through both caches, getDataSources pairs each URL with its description and state, and
 * remove deletes a source's records and rebuilds the list.
 */
package com.ibm.team.jis.lqe.config.impl;

import com.ibm.team.jis.lqe.cache.ICache;
import com.ibm.team.jis.lqe.config.IDataSources;
import com.ibm.team.jis.lqe.config.ITRSDescription;
import com.ibm.team.jis.lqe.config.ITRSState;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.util.StorageKeyFactory;

import java.io.IOException;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSources implements IDataSources {

    private final static Log logger = LogFactory.getLog(DataSources.class);

    private final ILQEDatabaseConfiguration dbconfig;
    private final ICache<String, String> hashCache;
    private final ICache<String, byte[]> blobCache;

    public DataSources(ILQEDatabaseConfiguration dbconfig, ICache<String, String> hashCache,
                       ICache<String, byte[]> blobCache) {
        this.dbconfig = dbconfig;
        this.hashCache = hashCache;
        this.blobCache = blobCache;
    }

    /**
     * Update the current list of sources from what is in the database.
     * 
     * @return list of sources, as a string array
     * @throws IOException
     */
    public String[] refreshFromDb() throws IOException {
        // Only the keys are used; each key carries the source URL as its url parameter.
        Set<String> keys = dbconfig.find(TRSDescription.getRecordKeyPrefix()).keySet();
        List<String> dsList = new ArrayList<String>();
        for (String key : keys) {
            dsList.add(StorageKeyFactory.getParamFromKey(key, "url"));
        }
        // sort the list so the ordering is deterministic
        Collections.sort(dsList);
        JSONArray json = new JSONArray();
        json.addAll(dsList);
        // Both the hash and the blob are taken from this exact byte form, so with the sort above
        // an unchanged set of URLs gives the same hash.
        byte[] blobValue = json.toString(false).getBytes("UTF-8");
        String hashValue = getHashValue(blobValue);
        blobCache.put(hashValue, blobValue);
        // The blob is written before the hash that points to it. A reader that finds a hash whose
        // blob is missing falls back to the database in getTrsUrls.
        hashCache.put(getRecordKey(), hashValue);
        return dsList.toArray(new String[dsList.size()]);
    }

    @Override
    public synchronized Map<ITRSDescription, ITRSState> getDataSources() throws IOException {
        Map<ITRSDescription, ITRSState> dataSources = new HashMap<ITRSDescription, ITRSState>();
        for (String trsUrl : getTrsUrls()) {
            ITRSDescription trsDesc = TRSDescription.instance(trsUrl, dbconfig, hashCache, blobCache);
            ITRSState trsState = TRSState.instance(trsUrl, dbconfig, hashCache, blobCache);
            // A URL whose description or state cannot be obtained is left out of the map instead
            // of failing the call.
            if ((trsDesc != null) && (trsState != null)) {
                dataSources.put(trsDesc, trsState);
            }
        }
        return dataSources;
    }

    @Override
    public synchronized void remove(ITRSDescription trsDescription) throws IOException {
        if (trsDescription != null) {
            // get the state object that corresponds to the TRS descriptor
            Map<ITRSDescription, ITRSState> dataSources = getDataSources();
            ITRSState state = dataSources.get(trsDescription);
            // The cast requires the argument to be a TRSDescription; any other ITRSDescription
            // throws ClassCastException.
            ConfigUtil.removeRecord((TRSDescription) trsDescription, dbconfig, hashCache, blobCache);
            if ((state != null) && (state instanceof TRSState)) {
                ConfigUtil.removeRecord((TRSState) state, dbconfig, hashCache, blobCache);
            }
            refreshFromDb();
        }
    }

    private String[] getTrsUrls() throws IOException {
        String recordKey = getRecordKey();
        String hash = hashCache.get(recordKey);
        // Either miss, meaning no hash under the record key or no blob for that hash, falls
        // through to refreshFromDb, which also refills both caches.
        if (hash != null) {
            byte[] bytes = blobCache.get(hash);
            if (bytes != null) {
                JSONArray json = JSONArray.parse(new StringReader(new String(bytes, "UTF-8")));
                String[] urls = new String[json.size()];
                int i = 0;
                for (Object o : json) {
                    urls[i++] = (String) o;
                }
                return urls;
            }
        }
        return refreshFromDb();
    }

    public String getRecordKey() {
        return StorageKeyFactory.createStorageKey("datasources", new LinkedHashMap<String, String>());
    }

    private String getHashValue(byte[] bytes) {
        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // Signum 1 keeps the value positive. toString(16) drops leading zeros, so a digest
            // whose first byte is 0x0a yields a 31-character string starting with a.
            BigInteger bigInt = new BigInteger(1, digest.digest(bytes));
            return bigInt.toString(16);
        } catch (NoSuchAlgorithmException e) {
            // NB: This will never be thrown since the algorithm we have hard-coded above is valid
            logger.error("An invalid hash digest has been specifed.", e);
        }
        return null;
    }

}
