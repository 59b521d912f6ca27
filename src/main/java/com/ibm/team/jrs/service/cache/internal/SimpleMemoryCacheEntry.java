package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICachedItem;

import java.lang.ref.WeakReference;
import java.sql.Date;

/**
 * A single in-memory item for a simple memory cache implementation.
 * 
 * Holds an item and an expiration time.  The item is stored with java weak 
 * references, so it may be automatically garbage collected provided 
 * another application-level reference is not held.
 * 
 * This class sticks an extra, sticky reference into the item if the object 
 * implements ICachedItem interface.  This enables items to be pinned in
 * the cache for some schemes (like sessions).
 * 
 * REVISIT:  This is not optimal, because notification will never occur on 
 * evictions.  A better method would use ReferenceQueue to receive notifications
 * about objects falling out.
 * 
 */
class SimpleMemoryCacheEntry {

    private WeakReference<Object> reference = null;
    /**
     * A strong reference is kept only for ICachedItem instances. It pins them against collection
     * until set(null) clears it.
     */
    private Object stickyReference = null;
    private Date expiration = null;
    
    public SimpleMemoryCacheEntry(Object item, Date expiration) {
        if (item != null) {
            reference = new WeakReference<Object>(item);
            if (item instanceof ICachedItem) {
                stickyReference = item;
            }
        }
        
        // Must be non-null, since hasExpired and willExpireBy compare against it directly.
        this.expiration = expiration;
    }
    
    public Object get() {
        if (reference == null) {
            // An entry created or set with a null item returns null.
            return reference;
        } else {
            return reference.get();
        }
    }

    public void set(Object item) {
        if (item != null) {
            reference = new WeakReference<Object>(item);
        } else {
            reference = null;
            stickyReference = null;
        }
    }

    public boolean hasExpired() {
        Date now = new Date(System.currentTimeMillis());
        // Strictly after: at exactly the expiration millisecond the entry has not yet expired.
        return now.after(expiration);
    }

    public boolean willExpireBy(Date by) {
        return by.after(expiration);
    }
    
    /**
     * Has the reference this item wrapped been collected?
     * @return true if collected by JVM, false if REF is still held by Java.
     */
    public boolean wasCollected() {
        // An entry holding no item reports not collected; only a cleared weak reference counts.
        if (reference != null && reference.get() == null) {
            return true;
        }
        return false;
    }
}
