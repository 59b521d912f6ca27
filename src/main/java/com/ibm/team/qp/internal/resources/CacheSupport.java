package com.ibm.team.qp.internal.resources;

import com.ibm.team.qp.internal.Activator;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Provides support for cached URLs
 * 
 * @see IResourceHandler
 */
public class CacheSupport {

	private static final String CACHED_URL = "_c/";

	/**
	 * Matches a leading "_c/<id>/", where the id is a non-empty run without '/'. For
	 * "_c/ab12/app.js", group 1 is "ab12" and the stripped path is "app.js".
	 */
	private static final Pattern fgCachedUrlPrefix = Pattern
			.compile("^_c/(" + // _c/
					"([^/]+)" + // id
					")/");

	/**
	 * Determines whether this is a uri for a cached resource.
	 * 
	 * @param uri
	 *            The target URI
	 * @return <code>true</code> if this is a URI for a cached resource,
	 *         <code>false</code> otherwise.
	 */
	public static boolean isCachingUrl(String uri) {
		// Checks only the "_c/" prefix, so "_c/x" counts as caching even though getCachingId
		// returns null for it.
		return uri.startsWith(CACHED_URL);
	}

	/**
	 * Extracts the cache-id (if any) for the provided cache <code>uri</code>.
	 * 
	 * @param uri
	 *            The cache URI
	 * @return The cache-id or <code>null</code> if not a cached URI.
	 */
	public static String getCachingId(String uri) {
		final Matcher matcher = fgCachedUrlPrefix.matcher(uri);
		if (!matcher.find())
			return null;
		return matcher.group(1);
	}

	/**
	 * Encodes a normal URI into a caching URI for the current bundle version
	 * 
	 * @param uri
	 *            The request URI
	 * @return The caching URI
	 */
	public static String toCachingUri(String uri) {
		return toCachingUri(uri, Activator.getDefault().getBundleETag());
	}

	/**
	 * Encodes a normal URI into a caching URI for the provided cache id
	 * 
	 * @param uri
	 *            The request URI
	 * @param cacheId
	 *            The cache id
	 * @return The caching URI
	 */
	public static String toCachingUri(String uri, String cacheId) {
		// The cacheId is not escaped. It must not contain '/', or getCachingId will not read it
		// back.
		return CACHED_URL + cacheId + "/" + uri;
	}

	/**
	 * Converts a cached URI to a regular URI
	 * 
	 * @param uri
	 *            The target uri, which may refer to a path on the file system
	 * @return The path (stripped) or the original value
	 */
	public static String fromCachingUri(String uri) {
		// Only a leading prefix is removed. A URI without one is returned unchanged.
		return fgCachedUrlPrefix.matcher(uri).replaceFirst("");
	}

	/**
	 * Determines whether the provided caching-compatible <code>uri</code>
	 * contains the correct bundle version.
	 * 
	 * @param uri
	 *            The request URI
	 * @return <code>true</code> if the caching URI matches the bundle version,
	 *         <code>false</code> otherwise.
	 */
	public static boolean cacheIdMatches(String uri) {
		return cacheIdMatches(uri, Activator.getDefault().getBundleETag());
	}

	/**
	 * Determines whether the provided caching-compatible <code>uri</code>
	 * contains the provided cache id.
	 * 
	 * @param uri
	 *            The request URI
	 * @param cacheId
	 *            The cache id
	 * @return <code>true</code> if the caching URI matches the cache id,
	 *         <code>false</code> otherwise.
	 */
	public static boolean cacheIdMatches(String uri, String cacheId) {
		// Calling equals on cacheId lets a null id from a non-caching URI give false. cacheId
		// itself must not be null.
		return cacheId.equals(getCachingId(uri));
	}

}
