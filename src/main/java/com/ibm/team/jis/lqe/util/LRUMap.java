/*
 * A map that holds a bounded number of entries and drops its eldest one when an insert pushes the
 * size past the limit; with access order, the default here, eldest means least recently read or
 * written.
 */
package com.ibm.team.jis.lqe.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUMap <K,V> extends LinkedHashMap<K,V> {
    
    private static final long serialVersionUID = 1L;
    
    protected int _maxItems;

    /**
     * @see LinkedHashMap#LinkedHashMap()
     */
    public LRUMap(int maxItems) {
        this(maxItems,0.75f);
    }

    /**
     * @see LinkedHashMap#LinkedHashMap(int, float)
     */
    public LRUMap(int maxItems, float loadFactor) {
        this(maxItems,loadFactor,true);
    }

    /**
     * @see LinkedHashMap#LinkedHashMap(int, float, boolean)
     */
    public LRUMap(int maxItems, float loadFactor, boolean accessOrder) {
        super(maxItems+1,loadFactor,accessOrder);
        // The limit is stored as maxItems+1, so up to maxItems+1 entries stay: with maxItems 2,
        // three entries fit and the fourth insert evicts the eldest.
        _maxItems = maxItems+1 ;
    }

    /**
     * @see LinkedHashMap#LinkedHashMap(Map m)
     */
    public LRUMap(int maxItems, Map<? extends K, ? extends V> m) {
        // This constructor keeps insertion order rather than access order.
        super(m);
        _maxItems = maxItems+1;
    }

    /* (non-Javadoc)
     * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size()>_maxItems;
    }

}
