/*
 * Static helpers that build new arrays from existing ones. They can filter by an exclusion list or
 * by an IFilterCriteria, append one element or a whole array, remove equal elements, and find the
 * first match. Result arrays are created through Array.newInstance with the source array's runtime
 * component type, so a String[] input yields a String[] result that can be cast back. toTypedArray
 * is the shared last step that turns a collected list into such an array. Input arrays are never
 * written to, though filter may hand its input back as is.
 */
package com.ibm.team.repository.common.utest.framework.utils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class ArrayUtils {
    public static boolean isEmptyArray(Object [] arr) {
        if ((arr == null) || (arr.length == 0)) {
            return true;
        }
        return false;
    }

    public static Object [] filter(
            Object [] o,
            Object [] excluded) {
        // With null or empty exclusions the input array itself is returned, not a copy, so later
        // writes to the result reach the caller's array.
        if (isEmptyArray(excluded)) { return o; }
        List<Object> l = new ArrayList<Object> (10);
        for (int i = 0; i < o.length; ++i) {
            boolean found = false;
            // The inner scan stops at the first equal exclusion and tests with equals on the
            // source element; order is kept, e.g. {a,b,c} minus {b} gives {a,c}.
            for (int j = 0; (j < excluded.length) && (! found); ++j) {
                if (o[ i ].equals(excluded[ j ])) { found = true; }
            }
            if (! found) { l.add(o[ i ]); }
        }
        return toTypedArray(l, o.getClass().getComponentType());
    }

    public static Object [] filter(Object [] o, IFilterCriteria filter, Class<?> c) {
        // Kept elements stay in their original order; c sets the result's component type, so every
        // kept element must be assignable to it.
        List<Object> l = IteratorUtils.toList(new FilteredIterator(Arrays.asList(o).iterator(), filter));
        return toTypedArray(l, c);
    }

    public static Object [] filter(Object [] o, IFilterCriteria filter) {
        return filter(o, filter, o.getClass().getComponentType());
    }

    public static Object [] toTypedArray(Collection<?> l, Class<?> cType) {
        // A null collection gives an empty Object[] whatever cType is; otherwise the array is
        // sized exactly, so toArray fills it in place.
        Object [] o = (l == null) ? new Object [0] : (Object []) Array.newInstance(cType, l.size());
        if (l != null) { l.toArray(o); }
        return o;
    }
    
    public static Object [] add(Object [] arr, Object o) {
        // The result is one longer, e.g. length 3 becomes 4 with o at index 3; o must fit the
        // source's component type.
        Object [] newArr = (Object []) Array.newInstance(arr.getClass().getComponentType(), arr.length+1);
        System.arraycopy(arr, 0, newArr, 0, arr.length);
        newArr[ arr.length ] = o;
        return newArr;
    }

    public static Object [] append(Object [] arr1, Object [] arr2, Class<?> type) {
        // type fixes the component type; arr1's elements come first, then arr2's starting at
        // offset arr1.length.
        Object [] newArr = (Object []) Array.newInstance(type, arr1.length + arr2.length);
        System.arraycopy(arr1, 0, newArr, 0, arr1.length);
        System.arraycopy(arr2, 0, newArr, arr1.length, arr2.length);
        return newArr;
    }
    
    public static Object [] remove(Object [] arr, Object o) {
        List<Object> l = new LinkedList<Object> ();
        for (int i = 0; i < arr.length; ++i) {
            // Every element equal to o is dropped, not just the first.
            if (! arr[ i ].equals(o)) {
                l.add(arr[ i ]);
            }
        }
        return toTypedArray(l, arr.getClass().getComponentType());
    }

    public static final Object find(Object [] o, IFilterCriteria filter) {
        for (int i = 0; i < o.length; ++i) {
            // Returns the first satisfying element in array order, or null when none does.
            if (filter.satisfies(o[ i ])) { return o[ i ]; }
        }
        return null;
    }
    
    private ArrayUtils() {}
}
