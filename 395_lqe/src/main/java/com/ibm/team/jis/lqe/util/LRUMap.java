package com.ibm.team.jis.lqe.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bounded map that drops its eldest entry once an insertion pushes it past the bound. In access
 * order, the eldest entry is the least recently accessed one.
 */
public class LRUMap<K,V> extends LinkedHashMap<K,V> {
	private static final long serialVersionUID = 1L;

	protected int _maxItems;
    
    /**
     * Create a map with the given bounded size, and default load factor of .75
     * @param maxItems the maximum number of items in the map
     */
    public LRUMap(int maxItems)
    {
        this(maxItems, .75f);
    }

    /**
     * Create a map with the given load factor
     * @param maxItems the maximum number of items in the map
     * @param loadFactor the desired load factor
     */
    public LRUMap(int maxItems, float loadFactor)
    {
        // This defaults to access order, so get() moves an entry to the youngest position and
        // protects it from eviction.
        this(maxItems, loadFactor, true);
    }
    
    /**
     * Create a map with the given load factor and access order
     * @param maxItems the maximum number of items in the map
     * @param loadFactor the desired load factor
     * @param accessOrder the desired access order
     */
    public LRUMap(int maxItems, float loadFactor, boolean accessOrder)
    {
        // initial capacity is one bigger than maxItems
        super(maxItems + 1, loadFactor, accessOrder);
        // the stored bound is one bigger than maxItems
        _maxItems = maxItems + 1;
    }

    /**
     * Creates a new instance holding the mappings of the specified Map,
     * bounded by the given maximum.
     * 
     * @param maxItems
     *            maximum number of items allowed in the new map
     * @param m
     *            the mappings to be placed in this map
     */
    public LRUMap(int maxItems, Map<? extends K, ? extends V> m) {
        // LinkedHashMap(Map) keeps insertion order, so a map built this way evicts the oldest
        // inserted entry regardless of reads. Its initial capacity comes from m, not from
        // maxItems.
        super(m);
     
        // the stored bound is one bigger than maxItems
        _maxItems = maxItems + 1;
    }


    /**
     * Returns <tt>true</tt> if the number of elements in this map is larger
     * than the stored bound, which causes the eldest element to be removed.
     * 
     * @param eldest
     *            The element to be considered for removal
     * @return <tt>true</tt> if the eldest entry in this map should be removed.
     *         <tt>false</tt> otherwise.
     */
    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        // Worked example: maxItems 3 gives a bound of 4. The fifth put makes the size 5, so the
        // eldest entry is removed and 4 entries remain.
        if (size() > _maxItems) {
            return true;
        }
        return false;
    }
}
