package com.ibm.team.jis.lqe.config.pojo;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

/**
 * The storage key of a data source's (tracked resource set's) configuration, made of the data
 * source's URL. A URL of "%" gives the pattern that matches the keys of all of them.
 */
public class TrsConfigKey {

    public static final String TYPE = "trsConfig"; //$NON-NLS-1$

    private static final String TRS_URL = "trsUrl"; //$NON-NLS-1$

    private final String trsUrl;

    /**
     * @return the key read from its storage form
     */
    public static TrsConfigKey fromKey(String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null"); //$NON-NLS-1$
        }
        return new TrsConfigKey(StorageKeyFactory.getParamFromKey(key, TRS_URL));
    }

    public TrsConfigKey(String trsUrl) {
        if (trsUrl == null) {
            throw new IllegalArgumentException("trsUrl must not be null"); //$NON-NLS-1$
        }
        this.trsUrl = trsUrl;
    }

    public String getTrsUrl() {
        return trsUrl;
    }

    /**
     * @return the storage form of the key
     */
    @Override
    public String toString() {
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put(TRS_URL, trsUrl);
        return StorageKeyFactory.createStorageKey(TYPE, params);
    }

    @Override
    public int hashCode() {
        return trsUrl.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return trsUrl.equals(((TrsConfigKey) obj).trsUrl);
    }
}
