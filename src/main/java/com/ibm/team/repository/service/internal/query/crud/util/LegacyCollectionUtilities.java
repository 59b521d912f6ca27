/*
 * Builds lookup maps from one string of whitespace-separated tokens that alternate between key and
 * value. Each parser splits on runs of whitespace and rejects an odd token count. It then presizes
 * a HashMap with getMapSize so that all pairs fit without rehashing. The variants produce a
 * string-to-string map, a name-to-Integer map, an Integer-to-name map, and a two-way map holding
 * both directions at once. getSetFromIntegerArray boxes an int array into a set.
 */
package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Utility implementation methods for collections processing
 */

public class LegacyCollectionUtilities {
    /**
     * return a map of key strings to values
     * 
     * @param elements A string elements separated by whitespace. Must be an even number of elements: which are read in pairs.
     * @return map of string keys to values
     */
    static public Map<String, String> getSymbolLookupMap(String elements) {
        // String.split keeps a leading empty token. So "  a 1" yields ["", "a", "1"], whose count
        // is odd, and the method throws. An empty input yields [""] and throws the same way.
        final String[] splits = elements.split("\\s+");
        if (splits.length % 2 != 0) {
            throw new RuntimeException("not an even number of elements");
        }
        // Pair count feeds the capacity. For example, 6 pairs give 4*6/3+1 = 9, which is above
        // 6/0.75 = 8, so the default load factor never triggers a resize.
        int size = getMapSize(splits.length/2);
        final Map<String, String> result = new HashMap<String, String>(size);		
        for (int i = 0; i < splits.length; i += 2) {
            final String key = splits[i];
            final String value = splits[i+1];
            // A repeated key overwrites its earlier value, so the last pair wins.
            result.put(key, value);
        }
        return result;
    }
    static public Map<Object, Object> getTwoWaySymbolTableMap(String elements) {
        final String[] splits = elements.split("\\s+");
        if (splits.length % 2 != 0) {
            throw new RuntimeException("not an even number of elements");
        }
        int size = getMapSize(splits.length/2);
        // Doubled because every pair is stored twice, key to value and value to key.
        final Map<Object, Object> result = new HashMap<Object, Object>(2*size);		
        for (int i = 0; i < splits.length; i += 2) {
            final String key = splits[i];
            // Integer.valueOf throws NumberFormatException for a value token that is not a decimal
            // int.
            final Integer value = Integer.valueOf(splits[i+1]);
            // String keys and Integer values never collide, so this only catches a repeated
            // number. A repeated name is not checked: the name maps to its last number while both
            // numbers map back to it.
            if (result.containsKey(value)) {
                throw new RuntimeException("Duplicate value: " + value);
            }
            result.put(key, value);
            result.put(value, key);
        }
        return result;
    }

    static public Map<String, Integer> getSymbolTableNameToValueMap(String elements) {
        final String[] splits = elements.split("\\s+");
        if (splits.length % 2 != 0) {
            throw new RuntimeException("not an even number of elements");
        }
        int size = getMapSize(splits.length/2);
        final Map<String, Integer> result = new HashMap<String, Integer>(size);		
        for (int i = 0; i < splits.length; i += 2) {
            final String key = splits[i];
            final Integer value = Integer.valueOf(splits[i+1]);
            result.put(key, value);
        }
        return result;
    }

    static public Map<Integer, String> getSymbolTableValueToNameMap(String elements) {
        final String[] splits = elements.split("\\s+");
        if (splits.length % 2 != 0) {
            throw new RuntimeException("not an even number of elements");
        }
        int size = getMapSize(splits.length/2);
        final Map<Integer, String> result = new HashMap<Integer, String>(size);		
        for (int i = 0; i < splits.length; i += 2) {
            final String key = splits[i];
            final Integer value = Integer.valueOf(splits[i+1]);
            // Reversed direction, so a repeated number keeps only the last name paired with it.
            result.put(value, key);
        }
        return result;
    }

    static public Set<Integer> getSetFromIntegerArray(int[] keys) {

        Set<Integer> result = new HashSet<Integer>();
        for (int l: keys) {
            // Each int is boxed. Repeated ints collapse into one element, and an empty array gives
            // an empty set.
            result.add(l);
        }
        return result;
    }

    private static int getMapSize(int size) {
        // Integer arithmetic truncates. For example, size 1 gives 4/3+1 = 2 and size 3 gives 5.
        return 4*size / 3 + 1;
    }
}
