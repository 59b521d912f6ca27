package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Helpers that keep each extension attribute in exactly one of eight maps chosen by value type.
 * Every map passed in must be non-null.
 */
public class ExtensionsUtil {
    /**
     * Looks up the attribute in each set of extensions in turn and returns
     * the first value found.
     * 
     * @param attributeName
     *            The attribute name to fetch.
     * @param stringExtensions
     *            Short strings (under 200 UTF-8 bytes).
     * @param mediumStringExtensions
     *            Medium sized strings (under 500 UTF-8 bytes).
     * @param largeStringExtensions
     *            Larger strings.
     * @param booleanExtensions
     *            Booleans.
     * @param intExtensions
     *            32 bit integers.
     * @param longExtensions
     *            64 bit integers.
     * @param timestampExtensions
     *            java.sql.Timestamp values.
     * @param bigDecimalExtensions
     *            big decimals.
     * @return The value, or null if no set of extensions contains the name.
     */
    public static Object getAttribute(String attributeName, Map stringExtensions,
            Map mediumStringExtensions, Map largeStringExtensions, Map booleanExtensions,
            Map intExtensions, Map longExtensions, Map timestampExtensions, Map bigDecimalExtensions) {
        // Maps are searched in this fixed order and the first hit wins. A name mapped to null
        // returns null, the same result as an absent name.
        if (stringExtensions.containsKey(attributeName)) {
            return stringExtensions.get(attributeName);
        }
        if (mediumStringExtensions.containsKey(attributeName)) {
            return mediumStringExtensions.get(attributeName);
        }
        if (largeStringExtensions.containsKey(attributeName)) {
            return largeStringExtensions.get(attributeName);
        }
        if (booleanExtensions.containsKey(attributeName)) {
            return booleanExtensions.get(attributeName);
        }
        if (intExtensions.containsKey(attributeName)) {
            return intExtensions.get(attributeName);
        }
        if (longExtensions.containsKey(attributeName)) {
            return longExtensions.get(attributeName);
        }
        if (timestampExtensions.containsKey(attributeName)) {
            return timestampExtensions.get(attributeName);
        }
        if (bigDecimalExtensions.containsKey(attributeName)) {
            return bigDecimalExtensions.get(attributeName);
        }
        return null;
    }

    /**
     * Puts an attribute in the model, choosing the right place to put it based
     * on its data type.
     * 
     * @param attributeName
     *            The name of the attribute.
     * @param value
     *            The value to set. Must be of type {@link Long}, {@link Integer}
     *            , {@link BigDecimal}, {@link String}, {@link Boolean}, or
     *            {@link Timestamp}.
     * @param stringExtensions
     *            Short strings (under 200 UTF-8 bytes).
     * @param mediumStringExtensions
     *            Medium sized strings (under 500 UTF-8 bytes).
     * @param largeStringExtensions
     *            Larger strings.
     * @param booleanExtensions
     *            Booleans.
     * @param intExtensions
     *            32 bit integers.
     * @param longExtensions
     *            64 bit integers.
     * @param timestampExtensions
     *            java.sql.Timestamp values.
     * @param bigDecimalExtensions
     *            big decimals.
     * @return The old value (or null if there wasn't one).
     */
    public static Object setAttribute(String attributeName, Object value, Map stringExtensions,
            Map mediumStringExtensions, Map largeStringExtensions, Map booleanExtensions,
            Map intExtensions, Map longExtensions, Map timestampExtensions,
            Map bigDecimalExtensions) {
        // The name is removed from every map first, so a change of type, such as Integer to
        // String, never leaves a stale copy behind. If several maps held it, the value from the
        // last map checked is returned.
        Object oldValue = null;
        if (stringExtensions.containsKey(attributeName)) {
            oldValue = stringExtensions.remove(attributeName);
        }
        if (mediumStringExtensions.containsKey(attributeName)) {
            oldValue = mediumStringExtensions.remove(attributeName);
        }
        if (largeStringExtensions.containsKey(attributeName)) {
            oldValue = largeStringExtensions.remove(attributeName);
        }
        if (booleanExtensions.containsKey(attributeName)) {
            oldValue = booleanExtensions.remove(attributeName);
        }
        if (intExtensions.containsKey(attributeName)) {
            oldValue = intExtensions.remove(attributeName);
        }
        if (longExtensions.containsKey(attributeName)) {
            oldValue = longExtensions.remove(attributeName);
        }
        if (timestampExtensions.containsKey(attributeName)) {
            oldValue = timestampExtensions.remove(attributeName);
        }
        if (bigDecimalExtensions.containsKey(attributeName)) {
            oldValue = bigDecimalExtensions.remove(attributeName);
        }

        // The old entry is already gone when the type is checked. A null or unsupported value
        // throws IllegalArgumentException, and the name is left in no map.
        if (value instanceof Integer) {
            intExtensions.put(attributeName, value);
        } else if (value instanceof Long) {
            longExtensions.put(attributeName, value);
        } else if (value instanceof Boolean) {
            booleanExtensions.put(attributeName, value);
        } else if (value instanceof Timestamp) {
            timestampExtensions.put(attributeName, value);
        } else if (value instanceof BigDecimal) {
            bigDecimalExtensions.put(attributeName, value);
        } else if (value instanceof String) {
            // The limit counts UTF-8 bytes, not characters. Up to 199 bytes goes to the short map,
            // 200 to 499 to medium, and 500 or more to large. For example, 100 two-byte characters
            // make 200 bytes, which goes to medium.
            int length;
            try {
                length = ((String) value).getBytes("UTF-8").length;
            } catch (UnsupportedEncodingException e) {
                // Falls back to two bytes per character. Every Java platform must support UTF-8,
                // so this branch is not reached in practice.
                length = ((String) value).length() * 2;
            }
            if (length < 200) {
                stringExtensions.put(attributeName, value);
            } else if (length < 500) {
                mediumStringExtensions.put(attributeName, value);
            } else {
                largeStringExtensions.put(attributeName, value);
            }
        } else {
            throw new IllegalArgumentException();
        }
        return oldValue;
    }

    /**
     * Returns the union of keys from all maps, with duplicates collapsed. Every key must be a
     * String, or the cast throws ClassCastException.
     */
    public static Collection<String> getAttributeNames(Map<?, ?>... extensions) {
        Set<String> names = new HashSet<String>();
        for (Map<?, ?> map : extensions) {
            Set<?> keySet = map.keySet();
            for (Object object : keySet) {
                names.add((String) object);
            }
        }
        return names;
    }

    /**
     * Removes the name from every map. Returns the last non-null value removed, or null if none
     * was found.
     */
    public static Object removeAttribute(String attributeName, Map<?, ?>... extensions) {
        Object removed = null;
        for (Map<?, ?> map : extensions) {
            Object r = map.remove(attributeName);
            if (r != null) {
                removed = r;
            }
        }
        return removed;
    }
}
