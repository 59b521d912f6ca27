package com.ibm.team.jis.lqe.util;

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
 * A helper class for creating key's for LQE storage service caches that respect RFC 2616
 * grammar and termentology.
 *
 */
public class StorageKeyFactory {

    /**
     * These are the RFC 2616 separators other than space and tab, so a name or key without them
     * stays a valid token. Values are always quoted, so only backslash and double quote are
     * excluded from them.
     */
    private static final String FORBIDDEN_CHARS = "()<>@,;:\\\"/[]?={}"; //$NON-NLS-1$
    private static final String FORBIDDEN_CHARS_VALUE = "\\\""; //$NON-NLS-1$

    /**
     * Creates a cache key from the specified name value and parameters
     *
     * @param name		The name to use as the cache name, must not be null and <b>NOT</b>
     * 					contain any of the follwoing characters:  ()<>@,;:\"/[]?={}
     * @param params	Parameters to append to the name, any parameter name value must <b>NOT</b>
     * 					contain character (), <>, @, ,, ;, :, \, ", /, [, ], ?, =, {, }.
     * 					Parameter values must <b>NOT</b> contain character (\, ")
     * @return The created key
     */
    public static String createStorageKey(String name, LinkedHashMap<String, String> params) {
        if(name == null) {
            throw new IllegalArgumentException("The 'name' paramenter must not be null"); //$NON-NLS-1$
        } else if(StringUtils.containsAny(name, FORBIDDEN_CHARS)) {
            throw new IllegalArgumentException(MessageFormat.format("{0}: {1}", //$NON-NLS-1$
                    "The 'name' parameter must not contain any of the following characters", //$NON-NLS-1$
                    FORBIDDEN_CHARS));
        }

        if(params == null) {
            // With a null map the key is just the name.
            params = new LinkedHashMap<String, String>();
        }

        NameValuePair[] nvPairs;

        // Validate param keys and param values
        List<NameValuePair> nvl = new ArrayList<NameValuePair>();
        for(String key : params.keySet()) {
            // Validate key
            if(StringUtils.containsAny(key, FORBIDDEN_CHARS)) {
                throw new IllegalArgumentException(
                        MessageFormat.format("{0}: {1}", //$NON-NLS-1$
                                "The 'params' parameter must not contain any key that contains the following characters", //$NON-NLS-1$
                                FORBIDDEN_CHARS));
            }

            // Validate value
            if(StringUtils.containsAny(params.get(key), FORBIDDEN_CHARS_VALUE)) {
                throw new IllegalArgumentException(
                        MessageFormat.format("{0}: {1}", //$NON-NLS-1$
                                "The 'params' parameter must not contain any value that contains the following characters", //$NON-NLS-1$
                                FORBIDDEN_CHARS_VALUE));
            }

            nvl.add(new BasicNameValuePair(key, params.get(key)));
        }
        // Map order is kept, so the same pairs inserted in a different order give a different key.
        nvPairs = nvl.toArray(new NameValuePair[nvl.size()]);
        HeaderElement h = new BasicHeaderElement(name, null, nvPairs);
        // With quoting on, every value is quoted. For example, name "cache" with a=1 and b=x y
        // gives cache; a="1"; b="x y".
        String rVal = BasicHeaderValueFormatter.formatHeaderElement(h, true, BasicHeaderValueFormatter.DEFAULT);

        return rVal;
    }

    /**
     * Obtain the name from the specified key
     *
     * @param key
     * @return The name from the key, or null if no element could be parsed
     */
    public static String getNameFromKey(String key) {
        HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
        return h == null ? null : h.getName();
    }

    /**
     *
     * @param key		The key to obtain the parameter from
     * @param param		The param to find
     * @return The param value from the key for the param name.  If no element could be parsed
     * from the key or the param name does not exist then null is returned.
     */
    public static String getParamFromKey(String key, String param) {
        HeaderElement h = BasicHeaderValueParser.parseHeaderElement(key, BasicHeaderValueParser.DEFAULT);
        if(h == null) {
            return null;
        }
        NameValuePair nvp = h.getParameterByName(param);
        return nvp == null ? null : nvp.getValue();
    }

    /**
     *
     * @param params	The string representation of a param set, must not be null
     * @return The map of key-values rebuilt from the specified param string
     */
    public static LinkedHashMap<String, String> rebuildParams(String params) {
        // Reads back the parameter part of a key, e.g. cache; a="1"; b="x y" gives {a=1, b=x y}.
        // Tokens without exactly one '=' are dropped, including the name token, and all double
        // quotes are removed. A value that contains ';' or '=' is split apart or dropped.
        LinkedHashMap<String, String> result = new LinkedHashMap<String, String>();
        StringTokenizer tokens = new StringTokenizer(params, ";"); //$NON-NLS-1$
        while(tokens.hasMoreTokens()) {
            String[] pair = tokens.nextToken().split("="); //$NON-NLS-1$
            if(pair.length == 2) {
                String key = pair[0].trim().replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
                String val = pair[1].trim().replaceAll("\"", ""); //$NON-NLS-1$ //$NON-NLS-2$
                result.put(key, val);
            }
        }

        return result;
    }
}
