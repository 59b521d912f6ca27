/*
 * Wraps a basic-auth signature as the storage key for cached credentials. toString builds a key
 * with the prefix "creds" and a single basicAuthSignature parameter, and fromKey reads that same
 * parameter back. Equality and hashing depend only on the signature, which may be null.
 */
package com.ibm.team.jis.lqe.auth.inbound.jsadelegated;

import com.ibm.team.integration.lqe.lib.kvstoreutils.StorageKeyFactory;

import java.util.LinkedHashMap;

/**
 * Key used to store auth credentials by signature
 */
public class BasicSignatureAuthKey {
    private final String basicSignature;

    public static BasicSignatureAuthKey fromKey(final String key) {
        if (key == null) {
            throw new IllegalArgumentException("key can not be null");
        }
        // Only a null key is rejected here; the signature is whatever StorageKeyFactory returns
        // for the basicAuthSignature parameter.
        return new BasicSignatureAuthKey(StorageKeyFactory.getParamFromKey(key, "basicAuthSignature"));
    }

    public BasicSignatureAuthKey(final String basicSignature) {
        this.basicSignature = basicSignature;
    }

    @Override
    public String toString() {
        // LinkedHashMap keeps parameters in insertion order, so the key string is built the same
        // way each time.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put("basicAuthSignature", basicSignature);
        return StorageKeyFactory.createStorageKey("creds", params);
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // A null signature adds 0, so its hash is 31 * 1 + 0 = 31.
        result = prime * result + ((basicSignature == null) ? 0 : basicSignature.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        BasicSignatureAuthKey other = (BasicSignatureAuthKey) obj;
        // Two keys with null signatures count as equal, which matches hashCode giving both 31.
        if (basicSignature == null) {
            if (other.basicSignature != null) {
                return false;
            }
        } else if (!basicSignature.equals(other.basicSignature)) {
            return false;
        }
        return true;
    }
    
    
}
