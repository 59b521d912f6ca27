package com.ibm.team.jrs.service.internal.util;

import java.util.Stack;

/**
 * Generic Pool
 *
 * @param <T> type of the pooled objects
 */
public abstract class Pool<T> {
	private static int DEFAULT_MAX = 5;
	
	private Stack<T> pool; 
	private int max;
	
	public Pool() {
		this(DEFAULT_MAX);
	}
	
	public Pool(int max) {
		this.max = max;
		pool = new Stack<T>();
	}
	
    /**
     * Get an object from the Pool if available or create a new one if necessary.
     * 
     * @return requested object
     */
    public T checkout() {
        T ret = null;
        // Only the pop is locked; createNew runs outside the lock so slow creation does not block
        // other callers. A popped null is treated like an empty pool.
        synchronized (pool) {
            if (!pool.empty()) {
                ret = pool.pop();
            }
        }
        if (ret == null) {
            ret = createNew();
        }
        return ret;
    }
    
    /**
     * Check in an object to the Pool for reuse
     * 
     * @param pooledObject object to return to the Pool.
     */
    public void checkin(T pooledObject) {
        synchronized (pool) {
            // max caps idle objects kept, not objects handed out; extras are dropped.
            if (pool.size() < max) {
                pool.push(pooledObject);
            }
        }
    }
    
    protected abstract T createNew();
}
