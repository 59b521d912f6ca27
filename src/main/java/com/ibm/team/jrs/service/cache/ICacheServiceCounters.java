package com.ibm.team.jrs.service.cache;

/**
 * Cache service counter interface.
 */
public interface ICacheServiceCounters {

    /** Group containing all of the cache service counters.  Use as grouping when finding counters. */
    public static final String COUNTER_GROUP = "Cache Service";

    /** Name of local cache counters. */
    public static final String COUNTER_NAME_LOCAL = "local";

    /** Name of distributed cache counters. */
    public static final String COUNTER_NAME_DISTRIB = "distributed";
    
    /**
     * Facet signifying size of managed cache. 
     */
    public static final String COUNTER_FACET_SIZE = "size (in items)";

    /**
     * Facet signifying percent-success rate for cache.
     */
    public static final String COUNTER_FACET_RATE = "hit rate (percentage)";

}
