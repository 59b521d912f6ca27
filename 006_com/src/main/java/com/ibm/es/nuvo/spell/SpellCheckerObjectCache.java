/*
 * Holds one process-wide spell checker cache in a static field, with a cache loader and an
 * eviction handler attached. init always builds a new cache from the given properties and replaces
 * any earlier one. getSpellCheckerObjectCache creates it lazily on first use, with the class name
 * and size 5. Both methods lock the class, so creation and replacement never overlap.
 */
package com.ibm.es.nuvo.spell;

import com.ibm.es.nuvo.cache.ObjectCache;

import java.util.Properties;

/**
 * This is the object cache for spell checkers
 */

public final class SpellCheckerObjectCache {

  private static final String copyright = "Copyright Example Corp. All Rights Reserved.";

  private static ObjectCache<SpellCheckerLookupKey, SpellChecker> cache = null;

  public static final int DEFAULT_CACHE_SIZE = 5;
  
  private SpellCheckerObjectCache() {    
  }

  /**
   * This is used for init
   */
  public synchronized static ObjectCache<SpellCheckerLookupKey, SpellChecker> init(
      Properties properties) {
    SpellCheckerCacheLoader loader = new SpellCheckerCacheLoader();
    SpellCheckerCacheEvictionHandler handler = new SpellCheckerCacheEvictionHandler();
    // A later init discards the previous cache; callers still holding the old reference keep using
    // that old instance.
    cache = new ObjectCache<SpellCheckerLookupKey, SpellChecker>(properties);
    cache.setCacheLoader(loader);
    cache.setEvictionHandler(handler);
    return cache;
  }

  /**
   * This is used to get the cache instance
   */
  public synchronized static ObjectCache<SpellCheckerLookupKey, SpellChecker> getSpellCheckerObjectCache() {
    if (null == cache) {
      Properties cacheDefaulProperties = new Properties();
      cacheDefaulProperties.setProperty("cache.name",
          SpellCheckerObjectCache.class.getName());
      cacheDefaulProperties.setProperty("cache.size", Integer
          .toString(DEFAULT_CACHE_SIZE));
      return init(cacheDefaulProperties);
    }

    return cache;

  }
}
