package com.ibm.team.integration.lqe.lib.kvstore.utils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicHeaderValueFormatter;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicNameValuePair;

/**
 * Factory for creating and parsing storage key
 */
public class StorageKeyFactory {
    /** characters not allowed in the type or in parameter names */
    private static final String FORBIDDEN_CHARS = "()<>@,;:\\\"/[]?={}";
    /** characters not allowed in parameter values */
    private static final String FORBIDDEN_CHARS_VALUE = "\\\"";
    
    /**
     * Creates a storage key
     * 
     * @param type
     *            for hash should be the context in which this hash will be used
     * @param params
     *            name/value pairs used in the hash
     * @return the key
     */
    public static String createStorageKey(final String type, LinkedHashMap<String, String> params) {
        if (type == null) {
            throw new IllegalArgumentException("The 'type' paramenter must not be null"); //$NON-NLS-1$
        }
        // The key is formatted as an HTTP header element, so the type and parameter names must
        // avoid header separator characters or they would not parse back.
        if (StringUtils.containsAny(type, FORBIDDEN_CHARS)) {
            throw new IllegalArgumentException(
                    MessageFormat.format("{0}: {1}", //$NON-NLS-1$
                            "The 'name' parameter must not contain any of the following characters", //$NON-NLS-1$
                            FORBIDDEN_CHARS));
        }
        // With null or empty params, the key is just the type.
        if (params == null) {
            params = new LinkedHashMap<String, String>();
        }
        List<NameValuePair> nvPairs = new ArrayList<NameValuePair>();
        for (String key : params.keySet()) {
            if (StringUtils.containsAny(key, FORBIDDEN_CHARS)) {
                throw new IllegalArgumentException(MessageFormat.format(
                                "{0}: {1}", //$NON-NLS-1$
                                "The 'params' parameter must not contain any key that contains the following characters", //$NON-NLS-1$
                                FORBIDDEN_CHARS));
            }
            // Values are written quoted, so separators are allowed in them, but a quote or
            // backslash is not. A null value passes this check.
            if (StringUtils.containsAny(params.get(key), FORBIDDEN_CHARS_VALUE)) {
                throw new IllegalArgumentException(MessageFormat.format(
                                "{0}: {1}", //$NON-NLS-1$
                                "The 'params' parameter must not contain any value that contains the following characters", //$NON-NLS-1$
                                FORBIDDEN_CHARS_VALUE));
            }
            nvPairs.add(new BasicNameValuePair(key, params.get(key)));
        }
        // For example, type "node" with params {nodeId=a1, x=2} gives: node; nodeId="a1"; x="2"
        return BasicHeaderValueFormatter.formatHeaderElement(
                new BasicHeaderElement(
                        type,
                        null,
                        nvPairs.toArray(new NameValuePair[nvPairs.size()])),
                true, //USE QUOTE_CHARS 
                BasicHeaderValueFormatter.DEFAULT);
    }
    
    /**
     * Extracts the hash type from a key
     * 
     * @param key
     *            the key for a value stored in a distributed hash
     * @return the hash type
     */
    public static String getTypeFromKey(String key) {
        // Only the first header element is read; for a key from createStorageKey, its name is the
        // type.
        HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
        return h == null ? null : h.getName();
    }

    /**
     * Extracts the key parameter from a key
     * 
     * @param key
     *            the key for a value stored in a distributed hash
     * @param param
     *            the name of the key parameter
     * @return the key parameter value
     */
    public static String getParamFromKey(String key, String param) {
        HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
        if (h == null) {
            return null;
        }
        NameValuePair nvp = h.getParameterByName(param);
        // This returns null when the key has no parameter with that name.
        return nvp == null ? null : nvp.getValue();
    }
    
    /**
     * Rebuilds the map contain the key maps
     * 
     * @param params
     *            the param string or key store representation
     * @return the expanded param string as a map
     */
    public static LinkedHashMap<String, String> rebuildParams(String params) {
        final LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        // The split is done by hand on ';' and '='. The type token has no '=', so it is dropped.
        // Applied to node; nodeId="a1"; x="2" this gives {nodeId=a1, x=2}.
        StringTokenizer tokens = new StringTokenizer(params, ";"); //$NON-NLS-1$
        while (tokens.hasMoreTokens()) { 
            String[] pair = tokens.nextToken().split("="); //$NON-NLS-1$
            // A token whose value itself contains '=' splits into more than two parts and is
            // skipped.
            if (pair.length == 2) {
                // Quotes are removed anywhere in the name or value, not just at the ends.
                // Insertion order follows the order in the string.
                String key = pair [0].trim().replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String val = pair [1].trim().replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
                result.put(key,val);
            }
        }
        return result;
    }
}
