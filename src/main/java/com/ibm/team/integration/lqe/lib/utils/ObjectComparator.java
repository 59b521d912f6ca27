package com.ibm.team.integration.lqe.lib.utils;

import java.util.Comparator;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Object Comparator for use with Java Objects and Collection Utils
 */
public abstract class ObjectComparator<T> implements Comparator<T> {
    private final StringComparator comp;

    public ObjectComparator(Enumeration<Locale> locales) {
        comp = new StringComparator(locales);
    }

    public abstract String getPrimaryKey(T obj);

    public String getSecondaryKey(T obj) {
        return null;
    }

    /**
     * Locale aware comparison of the primary keys, then of the secondary keys on a tie
     */
    @Override
    public final int compare(T one, T two) {
        int result;
        // The primary keys decide unless the collator finds them equal, ignoring case and accents.
        if ((result = comp.compare(getPrimaryKey(one), getPrimaryKey(two))) != 0) {
            return result;
        }

        // The default secondary key is null, which is compared as empty, so ties stay 0 unless
        // getSecondaryKey is overridden.
        return comp.compare(getSecondaryKey(one), getSecondaryKey(two));
    }
}
