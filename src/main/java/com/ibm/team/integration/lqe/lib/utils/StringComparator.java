package com.ibm.team.integration.lqe.lib.utils;

import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

/**
 * Compare two strings honoring the client locale ordering, ignoring case and accent differences.
 */
public class StringComparator implements Comparator<String> {

    private final Collator collator;

    /**
     * Create a new StringComparator
     * @param locales an order list of Locales that should be in line with the browser order of preferences
     */
    public StringComparator(Enumeration<Locale> locales) {
        collator = getBestCollator(locales);
        // PRIMARY strength makes "resume", "Résumé" and "RESUME" compare equal.
        collator.setStrength(Collator.PRIMARY);
    }

    /*
     * (non-Javadoc)
     * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
     */
    @Override
    public int compare(String o1, String o2) {
        return collator.compare(nc(o1), nc(o2));
    }

    private static Collator getBestCollator(Enumeration<Locale> desired) {
        final List<Locale> available= Arrays.asList(Collator.getAvailableLocales());
        Locale loc= null;
        while (desired.hasMoreElements()) {
            loc= desired.nextElement();
            // Locale matching is exact, so a language-and-country locale missing from the list is
            // skipped, not reduced to its language. The first match in preference order wins.
            if (available.contains(loc)) {
                return (Collator.getInstance(loc));
            }
        }
        // An empty or unmatched enumeration gets the default locale's collator.
        return (Collator.getInstance());
    }

    private String nc(String s) {
        // Null is compared as the empty string, so it sorts with empty strings, before other text.
        return s == null ? "" : s;
    }
}
