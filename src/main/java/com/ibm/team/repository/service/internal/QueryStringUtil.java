package com.ibm.team.repository.service.internal;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the query string of a request URL.
 */
public final class QueryStringUtil {

    private static final String UTF_8 = "UTF-8"; //$NON-NLS-1$

    private QueryStringUtil() {
    }

    /**
     * Parses a query string ("a=1&b=2&a=3") into the values of each parameter, in the order they
     * appear ({a=[1, 3], b=[2]}). Names and values are URL-decoded as UTF-8; a parameter without
     * '=' has the empty string as its value. A null or empty query string gives an empty map.
     *
     * @throws IllegalArgumentException if a name or value is not validly encoded
     */
    public static Map<String, List<String>> parseQueryString(String queryString) {
        Map<String, List<String>> result = new LinkedHashMap<String, List<String>>();
        if (queryString == null || queryString.length() == 0) {
            return result;
        }
        for (String pair : queryString.split("&")) { //$NON-NLS-1$
            if (pair.length() == 0) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1); //$NON-NLS-1$
            name = decode(name);
            value = decode(value);
            List<String> values = result.get(name);
            if (values == null) {
                values = new ArrayList<String>(1);
                result.put(name, values);
            }
            values.add(value);
        }
        return result;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, UTF_8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is supported on every Java platform
            throw new IllegalStateException(e);
        }
    }
}
