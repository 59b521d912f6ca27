package com.ibm.team.repository.service.internal;

import java.sql.Timestamp;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public enum UniqueTimestampProvider {
    INSTANCE;
    
    // Use this key to have all timestamps delivered under it 
    // be unique among each other
    public static final Object GLOBAL_KEY = new Object();
    /**
     * One entry per distinct key. Nothing here removes entries.
     */
    private ConcurrentMap<Object, Long> timestamps = new ConcurrentHashMap<Object, Long>();
    private volatile long minimumTimestamp = -1;

    /**
     * Returns a unique timestamp for the given key.  If necessary, the timestamp is moved
     * forward to the next available timestamp, but is never moved backwards
     * @param key the key for which the timestamp is requested.  Subsequent calls to this method
     * with the same key are guaranteed to earn timestamps later than the  first
     * @return the nextTimeStamp, guaranteed to be different from those previously returned for the given key
     */
    public Timestamp getNextTimestampForKey(Object key) {
        // minimumTimestamp starts at -1, so the clock wins until ensureAllTimestampsAreGreaterThan
        // raises it.
        Long candidateTime = Math.max(System.currentTimeMillis(), minimumTimestamp);

        // Shortcut for new entries
        if (!timestamps.containsKey(key)) {
        	if (timestamps.putIfAbsent(key, candidateTime) == null) {
	            return new Timestamp(candidateTime);
	        }
        }

        Long currentValue;
        // If the stored value has reached the candidate, step one past it. For example, stored
        // 1000 and clock 1000 gives 1001. replace fails when another thread moved the value, and
        // the loop then re-reads.
        do {
            currentValue = timestamps.get(key);

            if (currentValue >= candidateTime) {
                candidateTime = currentValue + 1;
            }
        } while (!timestamps.replace(key, currentValue, candidateTime));
        return new Timestamp(candidateTime);
    }

    /**
     * Ensures that all timestamps produced after this method is called 
     * have a value greater than the supplied value.
     * @param target
     */
    public void ensureAllTimestampsAreGreaterThan(Timestamp target) {
        long longTarget = target.getTime();
        // If the target is before the current time, 
        // there's nothing to do because the next timestamp will be calculated 
        // from the current time.
        if (longTarget < System.currentTimeMillis()) {
            return;
        }

        // Synchronized so a concurrent smaller target cannot overwrite a larger one. The field is
        // volatile for the unsynchronized readers.
        synchronized(this) {
            minimumTimestamp = Math.max(minimumTimestamp, longTarget + 1);
        }
    }
}
