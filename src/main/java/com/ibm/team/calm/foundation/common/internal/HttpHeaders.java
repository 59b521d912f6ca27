/*
 * Stores HTTP header name/value pairs in a HashMap keyed by the lower-cased name, so adding,
 * checking and reading headers ignore case. Adding a name that differs only in case replaces the
 * earlier value.
 */
package com.ibm.team.calm.foundation.common.internal;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaders {
    private Map<String, String> fData;

    public HttpHeaders() {
        fData = new HashMap<String, String>();
    }

    public HttpHeaders(int initialSize) {
        fData = new HashMap<String, String>(initialSize);
    }

    /**
     * A null map gives empty headers. Names that differ only in case merge into one entry, and the
     * map's iteration order decides which value remains.
     */
    public HttpHeaders(Map<String, String> headers) {
        this();
        if (headers != null) {
            for (Map.Entry<String, String> cur : headers.entrySet()) {
                addHeader(cur.getKey(), cur.getValue());
            }
        }
    }

    public void addHeader(String header, String value) {
        fData.put(toLowerCase(header), value);
    }

    public boolean contains(String header) {
        return fData.containsKey(toLowerCase(header));
    }

    public String getValue(String header) {
        return fData.get(toLowerCase(header));
    }

    /**
     * Counts distinct lower-cased names, so "Accept" and "ACCEPT" count once.
     */
    public int size() {
        return fData.size();
    }

    // Header names are stored and looked up in lower case so that lookups ignore case.
    private String toLowerCase(String header) {
        // A null name stays null and is kept as HashMap's null key.
        return header != null ? header.toLowerCase() : null;
    }

}
