/*
 * Hashes cache keys into hex strings with a MessageDigest algorithm (SHA-1 unless one is given)
 * and remembers each result in a local cache for one hour, so a repeated key skips rehashing. If
 * the algorithm is unknown, the error is logged and null is returned.
 */
package com.ibm.team.jfs.app.cache.provider.memcached;

import com.ibm.team.jfs.app.cache.ICacheKeyDigest;
import com.ibm.team.jfs.app.cache.provider.local.LocalMemcacheProvider;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultMemcachedKeyDigest implements ICacheKeyDigest {
    
    private static final Log logger = LogFactory.getLog(DefaultMemcachedKeyDigest.class);

    private final String algorithm; 
    private final LocalMemcacheProvider keyCache = new LocalMemcacheProvider();
    
    public DefaultMemcachedKeyDigest() {
        this.algorithm = "SHA-1"; // $NON-NLS-1$
    }

    /**
     * The name is not checked here; an unknown one only fails inside digest.
     */
    public DefaultMemcachedKeyDigest(String algorithm) {
        this.algorithm = algorithm;
    }

    public String digest(String key) {
        if (key == null || key.length() == 0) {
            throw new IllegalArgumentException("key must not be null or empty"); //$NON-NLS-1$
        }
        
        String digest = (String)keyCache.get(key);
        if (digest == null) {
            try {
                byte[] rawdigest = MessageDigest.getInstance(algorithm).digest(key.getBytes());
                // Signum 1 keeps the value non-negative; toString(16) drops leading zeros, so
                // bytes 0x00 0x1f give "1f".
                BigInteger bigint = new BigInteger(1, rawdigest);
                digest = bigint.toString(16);
                // Expiry is 60*60*1000 = 3,600,000 ms, one hour after now.
                keyCache.set(key, digest, new Date(System.currentTimeMillis() + (60*60*1000)));
            } catch (NoSuchAlgorithmException e) {
                logger.error(e);
            }
        }
        return digest;
    }

}
