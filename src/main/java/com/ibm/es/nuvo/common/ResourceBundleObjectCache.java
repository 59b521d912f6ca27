package com.ibm.es.nuvo.common;

import com.ibm.es.nuvo.cache.CacheEvictionHandler;
import com.ibm.es.nuvo.cache.CacheException;
import com.ibm.es.nuvo.cache.CacheLoader;
import com.ibm.es.nuvo.cache.ObjectCache;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Description: Caches ResourceBundles for Locales.
 *
 */
public final class ResourceBundleObjectCache {
    private static final String copyright = "Examplesoft Confidential " +
        "OCO Source Materials 5724-R21 \u00A9 Copyright Examplesoft Ltd.  2006, 2007. " +
        "  All Rights Reserved. The source code for this program is not published or otherwise " +
        "divested of its trade secrets, irrespective of what has been " +
        "deposited with the U.S. Copyright Office.";

    /**
     * Shared by all callers; set only by init(), which getObjectCache() calls on first use. Both
     * methods lock the class.
     */
    private static ObjectCache<LookupKey, ResourceBundle> cache = null;
    public static final int DEFAULT_CACHE_SIZE = 5;

    /**
     * KEY to get the position in the cache for a particular loaded ResourceBundle.
     * Description: The bundle name and its locale.
     *
     */
    static final class LookupKey {
        private String bundleName = null;
        private Locale locale = null;

        /**
         * Constructor to create a new LookupKey
         * @param bundleName the Resource Bundle name
         * @param locale the Locale of the Resource Bundle
         */
        LookupKey(String bundleName, Locale locale) {
            // Null bundle names and locales are normalized here, so equals and hashCode never see
            // null fields.
            if ( null == bundleName ) {
                bundleName = "";
            }
            if ( null == locale ) {
                // The default locale is read when the key is built, so keys made before and after
                // a change of default differ.
                locale = Locale.getDefault();
            }
            this.bundleName = bundleName;
            this.locale = locale;
        }
        /**
         * Get the Resource Bundle name for the LookupKey
         */
        public String getResourceBundleName() {
            return bundleName;
        }
        /**
         * Get the Locale for the LookupKey
         */
        public Locale getLocale() {
            return locale;
        }
        /**
         * Equals of LookupKey
         * @param key the LookupKey to compare with
         * @return true if the LookupKey is equals to passed LookupKey, false otherwise
         */
        public boolean equals(LookupKey key) {
            if ( null == key || null == bundleName || null == locale ||
                 null == key.bundleName || null == key.locale ) {
                return false;
            }
            return locale.equals(key.locale) && bundleName.equals(key.bundleName);
        }

        /**
         * Equals of LookupKey used by Cache class
         * @param toCompare Expected instance of LookupKey
         * @return true if the LookupKey is equals to passed LookupKey, false otherwise
         */
        @Override
        public boolean equals(Object toCompare) {
            boolean retValue = false;
            // Delegates to the typed overload; the cache uses this form.
            retValue = (null != toCompare && toCompare instanceof LookupKey && equals((LookupKey) toCompare) );
            return retValue;
        }
        
        /**
         * Provides a hash code for an instance of LookupKey built from bundle and locale.
         */
        @Override
        public int hashCode() {
            // Keys that are equal have equal locale strings and names, so their hash codes match.
            return (locale.toString() + bundleName).hashCode();
        }
    }

    /**
     * The Loader class for ResourceBundleObjectCache.
     * Description: Loads ResourceBundles into the cache.
     *
     */
    public static final class Loader implements CacheLoader<LookupKey, ResourceBundle> {
        public ResourceBundle load(LookupKey key) throws CacheException {
            if ( null == key ) {
                return null;
            }
            ResourceBundle bundle = null;
            try {
                // A missing bundle gives null rather than an exception.
                bundle = ResourceBundle.getBundle(key.getResourceBundleName(), key.getLocale());
            }
            catch (MissingResourceException e) {
                // Ignore any problems.
            }
            return bundle;
        }
    }

    /**
     * The EvictionHandler class for ResourceBundleObjectCache.
     * Description: Evicts ResourceBundles from the cache - Currently, does nothing.
     *
     */
    public static final class EvictionHandler implements CacheEvictionHandler<ResourceBundle> {

        /**
         * Bundles hold nothing to release, so eviction does no work.
         */
        public void handle(ResourceBundle o) {
        }
    }

    /**
     * Constructor for ResourceBundleObjectCache
     */
    private ResourceBundleObjectCache() {
    }

    /**
     * Initialize the cache with the given Properties.
     *
     *@param properties Properties object
     */
    public static synchronized ObjectCache<LookupKey, ResourceBundle> init(Properties properties) {
        // Null properties leave any existing cache in place and return null.
        if ( null == properties ) {
            return null;
        }

        Loader loader = new Loader();
        EvictionHandler handler = new EvictionHandler();
        // A repeated call replaces the shared cache; references taken earlier keep the old one.
        cache = new ObjectCache<LookupKey, ResourceBundle>(properties);
        cache.setCacheLoader(loader);
        cache.setEvictionHandler(handler);
        return cache;
    }

    /**
     * Access the cache, initializing it with defaults if needed.
     */
    public static synchronized ObjectCache<LookupKey, ResourceBundle> getObjectCache() {
        // Lazy default: a cache of DEFAULT_CACHE_SIZE (5) entries named after this class.
        if ( null == cache ) {
            // Initialize the cache with the default size.
            Properties cacheDefaulProperties = new Properties();
            cacheDefaulProperties.setProperty( "cache.name",ResourceBundleObjectCache.class.getName() );
            cacheDefaulProperties.setProperty( "cache.size",Integer.toString(DEFAULT_CACHE_SIZE) );
            return init(cacheDefaulProperties);
        }
        return cache;
    }
}
