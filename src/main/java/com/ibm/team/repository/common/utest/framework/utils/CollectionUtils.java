/*
 * Comparison and map helpers that treat nested Object arrays by content rather than by identity.
 * exactlyEquals compares two collections in iteration order, recursing into arrays. equalElements
 * compares them as multisets: it removes each element of the second collection from a copy of the
 * first, through a private remove that falls back on array-content comparison. createList and
 * copyMap get or create a list stored under a key, and make shallow map copies.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    public static boolean exactlyEquals(Collection<?> c1, Collection<?> c2) {
        // Collections of different sizes fail at once; for equal sizes, elements are paired by
        // position, so [a,b] and [b,a] are not equal.
        if (c1.size() != c2.size()) { return false; }

        Iterator<?> i1 = c1.iterator();
        Iterator<?> i2 = c2.iterator();
        while (i1.hasNext() && i2.hasNext()) {
            Object o1 = i1.next();
            Object o2 = i2.next();
            if (o1 == null) {
                if (o2 != null) { return false; }
                continue;
            }
            // Arrays are compared by content through recursion, because equals on arrays is
            // identity; two distinct String[]{"x"} elements count as equal.
            if (o1.getClass().isArray()) {
                if (! o2.getClass().isArray()) {
                    return false; 
                }
                if (! exactlyEquals(Arrays.asList((Object []) o1), Arrays.asList((Object []) o2))) {
                    return false;
                }
                continue;
            }
            if (! o1.equals(o2)) { return false; }
        }
        return ((! i1.hasNext()) && (! i2.hasNext()));
    }
    
    public static boolean equalElements(Collection<?> c1, Collection<?> c2) {
        // Working on a copy keeps c1 untouched; each element of c2 consumes one match, so
        // duplicates count, e.g. [a,a,b] against [a,b,b] fails when the second b finds nothing
        // left.
        List<Object> l1 = new ArrayList<Object>(c1);  // make a copy
        for (Iterator<?> i = c2.iterator(); i.hasNext();) {
            Object oNext = i.next();
            if (! remove(oNext, l1)) { return false; }
        }
        // Anything left in the copy is an element of c1 that c2 lacked.
        if (l1.size() == 0) { return true; }
        return false;
    }
    
    private static boolean remove(Object o, List<?> l) {
        // List.remove drops only the first equal element; arrays need the content search below,
        // because an equal but distinct array never matches by equals.
        boolean removed = l.remove(o);
        if (! removed) {
            if (o.getClass().isArray()) {
                Collection<Object> l1 = Arrays.asList((Object []) o);
                for (Iterator<?> i = l.iterator(); i.hasNext();) {
                    Object next = i.next();
                    if ((! next.getClass().isArray())
                     || (! exactlyEquals(l1, Arrays.asList((Object []) next)))) { continue; }
                    i.remove();
                    removed = true;
                    break;
                }
            }
        }
        return removed;
	}

	/**
	 * The same list is returned for repeated calls with one key; a missing key, or one mapped to
	 * null, gets a new empty LinkedList stored first.
	 */
	public static List<?> createList(Map<Object, List<?>> ht, Object oKey) {
		List<?> l = ht.get(oKey);
		if (l == null) {
			l = new LinkedList<Object>();
			ht.put(oKey, l);
		}
		return l;
	}
	
	/**
	 * Return a shallow copy of the map.
	 */
	public static Map<Object, ?> copyMap(Map<?,?> map) {
	    // Keys and values are put by reference, not copied, and the new HashMap need not keep the
	    // source's iteration order.
	    Map<Object, Object> newMap = new HashMap<Object, Object>(map.size());
	    for (Iterator<?> i = map.entrySet().iterator(); i.hasNext();) {
	        Map.Entry<?,?> entry = (Map.Entry<?,?>) i.next();
	        Object key = entry.getKey();
            newMap.put(key, entry.getValue());
	    }
	    return newMap;
	}
}
