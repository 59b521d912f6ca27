/*
 * Joins strings with a separator, from either an array or a collection.
 */
package com.ibm.team.repository.service.internal.util;

import java.util.Collection;
import java.util.Iterator;

public class StringUtils {
    public static String join(String[] tokens, String with) {
        StringBuffer buf = new StringBuffer();
        // The flag puts the separator before every token but the first: {"a","b","c"} joined with
        // ", " gives "a, b, c", and empty input gives "".
        boolean gotToken = false;
        for (int i = 0; i < tokens.length; i++) {
            if (gotToken) {
                buf.append(with);
            } else {
                gotToken = true;
            }
            String token = tokens[i];
            buf.append(token);
        }
        return buf.toString();
    }
    
    public static String join(Collection tokens, String with) {
        StringBuffer buf = new StringBuffer();
        boolean gotToken = false;
        for (Iterator iter = tokens.iterator(); iter.hasNext();) {
            if (gotToken) {
                buf.append(with);
            } else {
                gotToken = true;
            }
            // Each element is cast to String, so a collection holding any other type throws
            // ClassCastException.
            String token = (String)iter.next();
            buf.append(token);
        }
        return buf.toString();
    }
}
