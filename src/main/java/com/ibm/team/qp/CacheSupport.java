package com.ibm.team.qp;

import com.ibm.team.qp.internal.Activator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*******************************************************************************
 * Contains methods needed to support caching of URLs.
 */
public class CacheSupport {

    private final static String CACHED_URL = "_c/"; //$NON-NLS-1$
    
    /**
     * Anchored at the start. Group 1 is the caching ID, which runs up to the next slash, so an ID
     * can never hold "/". For "_c/abc/js/x.js" the ID is "abc" and the plain URI is "js/x.js".
     */
    private final static Pattern fgCachedUrlPrefix = Pattern.compile("^_c\\/([^\\/]+)\\/"); //$NON-NLS-1$
    
    /**
     * Tests whether a URL was formed to make use of cache-aware caching.
     * @param uri The URL to inspect for the caching indicator
     * @return true if the caching prefix exists for the URL (whether or not
     * it actually will cache for the current bundle ETag).
     */
    public static boolean isCachingUrl(String uri) {
    	// Checks only the "_c/" prefix. An ID segment need not be present, and it need not match
    	// the current ETag.
    	return uri.startsWith(CACHED_URL);
    }
    
    /**
     * Extracts the caching ID (an ETag value) from a caching URI
     * @param uri The URI to extract the caching ID from
     * @return The caching ID extracted from the URI, or null if it does
     * not have one
     */
    public static String getCachingId(String uri) {
    	Matcher matcher = fgCachedUrlPrefix.matcher(uri);
    	// A URI without the full "_c/<id>/" prefix has no ID.
    	if (!matcher.find())
    		return null;
    	return matcher.group(1);
    }
    
    
    /**
     * Generates a new cache-aware URI using the current bundle ETag as
     * caching ID.
     * 
     * @param uri
     *            The URI to generate a cache-aware URI for
     * @return a new cache-aware URI
     */
    public static String toCachingUri(String uri) {
        return toCachingUri(uri,Activator.getDefault().getBundleETag());
    }
    
    /**
     * Generates a new cache-aware URI using the given caching ID.
     * 
     * @param uri
     *            The URI to generate a cache-aware URI for
     * @param cacheId A value which indicates the conditions under which the
     * caching can be considered valid.  Typically, the bundle ETag, but can 
     * be a bundle ETag plus some other factors, such as locale.
     * @return a new cache-aware URI
     */
    public static String toCachingUri(String uri, String cacheId) {
    		// The cacheId must not contain "/". For example, "a/b" would be read back as ID "a",
    		// and the URI would gain "b/" in front.
    		return new StringBuilder(CACHED_URL).append(cacheId).append("/").append(uri).toString(); //$NON-NLS-1$
    }

    /**
     * Generates the plain URI represented by a cache-aware URI.
     * 
     * @param uri
     *            The cache-aware URI to convert
     * @return the plain URI represented by a cache-aware URI
     */
    public static String fromCachingUri(String uri) {
    	Matcher matcher = fgCachedUrlPrefix.matcher(uri);
        // A URI without the prefix is returned unchanged, so plain and caching URIs can both be
        // passed in.
        return matcher.replaceFirst(""); //$NON-NLS-1$
    }
    
    /**
     * Returns the result of comparing the caching id in the request URI to
     * the current Bundle ETag value.
     * @param uri The URI to extract the cacheId from
     * @return the result of comparing the caching id in the request URI to
     * the current Bundle ETag value
     */
    public static boolean cacheIdMatches(String uri) {
		return cacheIdMatches(uri,Activator.getDefault().getBundleETag());
	}

    /**
     * Returns the result of comparing the caching id in the request URI to
     * the given caching ID.
     * @param uri The URI to extract the cacheId from
     * @param cacheId The caching ID to compare to
     * @return the result of comparing the caching id in the request URI to
     * the cacheId parameter.
     */
    public static boolean cacheIdMatches(String uri, String cacheId) {
    	// A URI with no caching ID gives null here, so the result is false.
    	return cacheId.equals(getCachingId(uri));	
    }
}
