package com.ibm.team.calm.foundation.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Header names are stored lower-cased, so lookups ignore case and "Content-Type" and
 * "content-type" are one entry, with the last value added winning. Locale.ENGLISH keeps
 * lower-casing independent of the default locale.
 */
public class HttpHeaders {
    private Map<String, String> fData;
    
    public HttpHeaders() {
        fData = new HashMap<String, String>();
    }
    
    public HttpHeaders(int initialSize) {
        fData = new HashMap<String, String>(initialSize);
    }
    
    /**
     * Names that collide after lower-casing keep whichever value the source map yields last.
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
        // A null name is kept as a null key.
        fData.put(toLowerCase(header), value);
    }
    
    public boolean contains(String header) {
        return fData.containsKey(toLowerCase(header));
    }
 
    public String getValue(String header) {
        return fData.get(toLowerCase(header));
    }
    
    public Set<Map.Entry<String, String>> getEntries() {
        // The live entry set is returned, so removing through it changes these headers.
        return fData.entrySet();
    }
    
    public int size() {
        return fData.size();
    }
    
    private String toLowerCase(String header) {
        return header != null ? header.toLowerCase(Locale.ENGLISH) : null;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fData == null) ? 0 : fData.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        HttpHeaders other = (HttpHeaders) obj;
        if (fData == null) {
            if (other.fData != null) {
                return false;
            }
        } else if (!fData.equals(other.fData)) {
            return false;
        }
        return true;
    }
    
    /**
     * Converts a language {@link Locale} into a <a href="https://en.wikipedia.org/wiki/List_of_HTTP_header_fields#Requests"
     * >Language tag</a> (ISO-639 and ISO-3166 code) for an "Accept-Language" http header.
     * 
     * @param locale
     *            to be transformed into a valid "Accept-Language" ISO-639 and ISO-3166 code,
     *            e.g. "en" for the English language or "en-US" for the English language as spoken in the U.S.A.
     * @return ISO-639 and ISO-3166 code of the given <code>locale</code>, never <code>null</code>
     */
    public static String getAcceptLanguageHeader(Locale locale) {
        // Example: Locale.US gives "en-US". A variant is appended after another "-" unchanged. A
        // null locale throws NullPointerException.
        StringBuilder buffer = new StringBuilder(locale.getLanguage());
        String country = locale.getCountry();
        if (country.length() > 0) {
            buffer.append('-').append(country);
        }
        String variant = locale.getVariant();
        if (variant.length() > 0) {
            buffer.append('-').append(variant);
        }
        return buffer.toString();
    }
}
