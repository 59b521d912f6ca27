package com.ibm.team.repository.service.internal;

import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Enum Singleton that's used to generate unique timestamps per key. Every thread using
 * the Provider must have the current system time obtained within a DB write lock.
 */
public enum UniqueTimestampProvider {

    /**
     * Enum singleton, so there is one timestamp map per class loader.
     */
    INSTANCE;

    /**
     * Shared key for callers without a narrower context. Keys are compared with equals, which is
     * identity for this Object. Keys must not be null, since ConcurrentHashMap rejects them.
     * Entries are never removed.
     */
    public static final Object GLOBAL_KEY = new Object();

    private ConcurrentMap<Object, Long> timestamps;

    /**
     * Constructor for spawning a new enum, not to be used outside of the provider.
     */
    private UniqueTimestampProvider() {
        timestamps = new ConcurrentHashMap<Object, Long>();
    }

    /**
     * Obtain the next available time stamp for use as a start time of the object being created within the DB write lock
     * for the database configuration being run
     * 
     * @param key
     *            the database - or context specific key within which the time stamp is to be obtained
     * @return the next available timestamp
     */
    public Timestamp getNextTimestampForKey(Object key) {
        // Seed the concurrent map with the current time and return it the
        // very first time the context is created. Otherwise, go ahead and
        // bump up the value in the map for the next time
        Long candidateTime = System.currentTimeMillis();
        // Only the thread whose putIfAbsent succeeds returns the raw clock time. A thread that
        // loses the race falls through to the bump loop.
        if (!timestamps.containsKey(key)) {
            if (timestamps.putIfAbsent(key, candidateTime) == null) {
                return new Timestamp(candidateTime);
            }
        }
        Long currentValue;
        do {
            currentValue = timestamps.get(key);
            // Values per key strictly increase. With 1000 stored and a clock of 1000 the result is
            // 1001; with a clock of 1005 it is 1005. A failed replace means another thread moved
            // the value, so the loop re-reads it. The candidate never goes down.
            if (currentValue >= candidateTime) {
                candidateTime = currentValue + 1;
            }
        } while (!timestamps.replace(key, currentValue, candidateTime));
        
        return new Timestamp(candidateTime);
    }
}
