package com.ibm.team.repository.service.internal.doc;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

/**
 * General purpose helper functions
 * 
 */
public class StringUtils {

    /**
     * Get the string normalized for usage. A string is normalized if it is
     * trimmed and empty strings are changed to null strings.
     * 
     * @param str
     *            the string
     * @return the normalized string
     */
    public static String normalize(String str) {
        if (str == null || str.length() == 0)
            return null;
        
        str = str.trim();
        if (str.length() == 0)
                return null;

        return str;
    }

    /**
     * Reads the stream as UTF-8.
     */
    public static String isToString(InputStream is) throws IOException {
        return isToString(is, IConstants.TEXT_ENCODING);
    }

    public static String isToString(InputStream inputStream, String encoding)
            throws IOException {
        try {
            // A null encoding falls back to UTF-8.
            if (encoding == null)
                encoding = IConstants.TEXT_ENCODING;

            BufferedReader r = new BufferedReader(new InputStreamReader(
                    inputStream, encoding));
            StringBuilder sb = new StringBuilder();
            String temp;
            // readLine drops the line terminators and each line gets '\n' back, so "\r\n" becomes
            // "\n", the result always ends in '\n' unless empty, and an empty stream gives "".
            while (null != (temp = r.readLine())) {
                sb.append(temp).append('\n');
            }
            return sb.toString();
        } finally {
            // The stream is closed even when reading fails, so the caller must not use it
            // afterwards.
            inputStream.close();
        }
    }
    /**
     * take a uri that ends with a handle description
     * and return the last path segment of the resource pointed to.
     * The query part, if any, is kept.
     * 
     * @param uri
     * @return the last path segment including any query
     */
    public static String getIdFromUri(String uri)  {
        // For example, "a/b/c?x=1" gives '?' at 5, the last '/' before it at 3, so the result is
        // "c?x=1". A URI ending in '/' gives "".
        int endIndex = uri.indexOf('?');
        if (endIndex < 0)
            endIndex = uri.length();

        // Searching only before the '?' keeps a '/' inside the query from being taken as the
        // start.
        int startIndex = uri.lastIndexOf('/', endIndex-1) + 1;
        return uri.substring(startIndex);
    }

    /**
     * Return ID String from URI. Optionally strip off the query part.
     *
     * @see #getIdFromUri(String)
     * @param uri The URI
     * @param removeQuery If <code>true</code> strips off the query part.
     * @return the last path segment.
     */
    public static String getIdFromUri(String uri, boolean removeQuery) {
    	if (!removeQuery)
    		return getIdFromUri(uri);
    	
    	int endIndex = uri.indexOf('?');
        if (endIndex < 0)
            endIndex = uri.length();

        int startIndex = uri.lastIndexOf('/', endIndex-1) + 1;
    	// For example, "a/b/c?x=1" gives "c".
    	return uri.substring(startIndex, endIndex);
    }

    /**
     * Return the revision found at the end of the URI, or null if none is found.
     *
     * @param uri
     * @return the revision string.
     */
    public static String getRevisionFromUri(String uri) {
        final String UUID_SEARCH = "--"; //$NON-NLS-1$
        int index = uri.lastIndexOf(UUID_SEARCH);
        // Only the last "--" counts, and one at index 0 is ignored. For example, "abc--4" gives
        // "4".
        if (index > 0) {
            return uri.substring(index + UUID_SEARCH.length());
        }
        return null;
    }

    private final static char[] Base64Digits = 
    	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_"
	.toCharArray(); 
    /**
     * 128 bits go into 22 digits of six bits each behind a fixed leading character: 2 + 60 + 2
     * from the low word, then 4 + 60 from the high word, for 23 characters.
     */
    public static String toBase64Id(UUID uuid) {
    	char[] digits = new char[23];
    	long llo = uuid.getLeastSignificantBits();
    	long lhi = uuid.getMostSignificantBits();

    	// lowest 2 bits:
    	digits[22] = Base64Digits[(int)llo << 4 & 0x3f];
    	llo >>>= 2;

    	for (int i=21; i>11; --i) {
    		digits[i] = Base64Digits[(int)llo & 0x3f];
    		llo >>>= 6;
    	}

    	// This digit joins the 2 bits left in llo with the lowest 4 bits of lhi.
    	digits[11] = Base64Digits[(((int)lhi << 2) | ((int)llo)) & 0x3f];
    	lhi >>>= 4;

    	for (int i=10; i>0; --i) {
    		digits[i] = Base64Digits[(int)lhi & 0x3f];
    		lhi >>>= 6;
    	}
    	digits[0] = '_'; // fixed leading character
    	return new String(digits);
    }
    public static String ensureTrailingSlash(String uri) {
        String value = uri;
        // Null is returned unchanged.
        if (value != null && !value.endsWith("/")) //$NON-NLS-1$
            value += '/';
        return value;
    }
}
