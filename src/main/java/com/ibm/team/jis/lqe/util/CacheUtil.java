/*
 * Reads the per-user cache limit from lqe.maxUserCache, using 300 when the key is absent. A null
 * configuration is rejected with IllegalArgumentException.
 */
package com.ibm.team.jis.lqe.util;

import org.apache.commons.configuration.Configuration;

public class CacheUtil {
    private final static int DEFAULT_MAX_USER_CACHE = 300;

    public static int getMaxUserCache(Configuration config) {
        if (config == null) {
            throw new IllegalArgumentException("config must not be null");
        }

        return config.getInt("lqe.maxUserCache", DEFAULT_MAX_USER_CACHE);
    }
}
