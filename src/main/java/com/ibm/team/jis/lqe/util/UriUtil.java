package com.ibm.team.jis.lqe.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that work on URI strings. Instances are not allowed.
 */
public class UriUtil {
    
    /**
     * Normalizes a uri to have an entirely lower case scheme and hostname.
     * No other part of the URI is changed (path, query string, port, etc.); the fragment is dropped.
     * If the path is empty, then '/' is returned as the path.
     * 
     * @param uri The initial uri.
     * @return The normalized uri. If the initial uri was null or empty, <code>uri</code> is returned as-is.
     */
    public static String normalize(String uri) throws URISyntaxException {
        // Null or empty input is returned unchanged, with no exception.
        if (uri != null && uri.length() != 0) {
            StringBuilder strBuilder = new StringBuilder();
            URI workingUri = new URI(uri);
            if (workingUri.isAbsolute() && !workingUri.isOpaque()) {
                String scheme = workingUri.getScheme().toLowerCase();
                strBuilder.append(scheme);
                strBuilder.append(SCHEME_POSTFIX); // "://"
                strBuilder.append(workingUri.getHost().toLowerCase());
                int port = workingUri.getPort();
                if (port != -1) {
                    strBuilder.append(COLON); // ':'
                    strBuilder.append(port);
                }
                String path = workingUri.getRawPath();
                strBuilder.append((path == null || path.length() == 0) ? UriUtil.FWD_SLASH : path);
                String query = workingUri.getRawQuery();
                if (query != null && query.length() > 0) {
                    strBuilder.append(QUESTION_MARK); // '?'
                    strBuilder.append(query);
                }
                
                return strBuilder.toString();
            }
            throw new IllegalArgumentException("uri must be absolute and not opaque");
        }
        
        return uri;
    }
    
    /**
     * Trims a trailing '/' from the URI if it exists.
     * Also trims whitespace before and after the URI.
     * 
     * @param uri
     * @return The trimmed URI.
     */
    public static String trimTrailingSlash(String uri) {
        if (uri == null) {
            return uri;
        }
        uri = uri.trim();
        
        // Only one trailing slash or backslash is removed: "a//" becomes "a/". A lone "/" becomes
        // an empty string.
        if (uri.endsWith("/") || uri.endsWith("\\")) {
            int len = uri.length();
            if (len > 1) {
                return uri.substring(0, len - 1);
            } else {
                uri = new String();
            }
        }
        
        return uri;
    }
    
    /**
     * Trims a leading '/' from the URI if it exists.
     * Also trims WS before and after the URI.
     * 
     * @param uri
     * @return The trimmed URI.
     */
    public static String trimLeadingSlash(String uri) {
        if (uri == null) {
            return uri;
        }
        uri = uri.trim();
        
        // Only one leading slash or backslash is removed: "//a" becomes "/a".
        if (uri.startsWith("/") || uri.startsWith("\\")) {
            if (uri.length() > 1) {
                return uri.substring(1);
            } else {
                uri = new String();
            }
        }
        
        return uri;
    }
    
    /**
     * Trims the scheme from the URI if it exists.
     * Also trims WS before and after the URI.
     * 
     * @param uri
     * @return The trimmed URI.
     */
    public static String trimScheme(String uri) {
        if (uri == null) {
            return uri;
        }
        uri = uri.trim();
        int i = uri.indexOf(SCHEME_POSTFIX);
        
        if (i < 0) {
            return uri;
        }
        return uri.substring(i + SCHEME_POSTFIX.length());
    }

    /**
     * Trims both leading and trailing forward slashes.
     * 
     * @param uri The initial uri.
     * @return The trimmed URI we will return the path here.
     */
    public static String trimSlashes(String uri) {
        // " /a/ " becomes "a". At most one slash is removed from each end.
        return UriUtil.trimTrailingSlash(UriUtil.trimLeadingSlash(uri));
    }
    
    /**
     * Encodes URI parameter components such as path, query and fragment. It is not intended for this method
     * to be used to force encoding of the entire URI, or URI components such as the scheme or authority since
     * the reserved chars in those cases will be encoded by this method.
     * 
     * @param str the URI component that is targeted for encoding
     * @return returns an encoded string
     */
    public static String encode(final String str) {
        if (str == null) {
            throw new IllegalArgumentException("str must not be null");
        }
        
        // The default implementation of java's encode method is in compliance with RFC 3986
        // with one exception. It represents spaces as "+" instead of "%20". The URI RFC definition
        // requires the use of "%20" to represent spaces. The following replace call makes it so.
        String newStr = null;
        try {
            // URLEncoder also escapes "/", "?" and "&", so "a b/c" becomes "a%20b%2Fc". Every '+'
            // it emits stands for a space, because a literal '+' comes out as "%2B".
            newStr = URLEncoder.encode(str, UTF_8);
        } catch (UnsupportedEncodingException e) {
            String msg = String.format("An encoding error occurred during the %s encoding of string \"%s\". The exception message is \"%s\".",
                    UTF_8, str, e.getMessage());
            _logger.error(msg);
            return msg;
        }
        
        // Return the resulting string and fix spaces and get in compliance with RFC 3986
        return newStr.replace("+", URL_ENCODED_SPACE);
    }
    
    /**
     * Decodes URI parameter components such as path, query and fragment. It is not intended for this method
     * to be used to force encoding of the entire URI, or URI components such as the scheme or authority since
     * the reserved chars in those cases will be encoded by this method.
     * 
     * @param str the URI component that is targeted for decoding
     * @return returns a decoded string
     */
    public static String decode(String str) {
        if (str == null) {
            throw new IllegalArgumentException("str must not be null");
        }
        
        // Turn "%20" encoded spaces back into the "+" form used by java's decoder.
        str = str.replace(URL_ENCODED_SPACE, "+");
        
        try {
            return URLDecoder.decode(str, UTF_8);
        } catch (UnsupportedEncodingException e) {
            String msg = String.format("An encoding error occurred during the %s encoding of string \"%s\". The exception message is \"%s\".",
                    UTF_8, str, e.getMessage());
            _logger.error(msg);
            return msg;
        }
    }
    
    /**
     * Converts the passed uri to a relative uri.
     * The relative uri is represented by starting with a "/".
     * 
     * @param str The uri to return.  Must not be null or empty.
     * @return The relative uri. Never null, unless a URISyntaxException was thrown.
     * @throws URISyntaxException if the URI cannot be created from the passed string.
     */
    public static URI toRelativeUri(String str) throws URISyntaxException {
        URI uri = new URI(str);
        uri = fromComponents(null, null, -1, uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment());
        return uri;
    }
    
    /**
     * Converts the passed string uri to a relative uri.
     * The relative uri is represented by starting with a "/".
     * 
     * @param str The uri to return.  Must not be null or empty.
     * @param decode whether the result should be decoded
     * @return The relative uri. Never null, unless a URISyntaxException was thrown.
     * @throws URISyntaxException if the URI cannot be created from the passed string.
     */
    public static String toRelativeUri(String str, boolean decode) throws URISyntaxException {
        URI uri = new URI(str);
        uri = fromComponents(null, null, -1, uri.getRawPath(), uri.getRawQuery(), uri.getRawFragment());
        // Decoding covers the whole string, query included, so an escaped "&" in a value becomes a
        // literal '&'.
        return decode ? UriUtil.decode(uri.toString()) : uri.toString();
    }
    
    /**
     * Creates the specified URI. Examples:
     * 
     * fromComponents(scheme="http", host="localhost", port=80, path="jazz", query="a=b",  fragment="frag")  => "http://localhost:80/jazz?a=b#frag"
     * fromComponents(scheme="http", host="hello",     port=-1, path="/jazz", query="a=b", fragment=null) => "http://hello/jazz?a=b"
     * fromComponents(scheme=null,   host=null,        port=-1, path="jazz", query=null,    fragment="frag") => "/jazz#frag"
     * 
     * @param scheme the scheme, null for relative URI
     * @param hostname the host name, null for relative URI
     * @param port the port, or -1 if not set
     * @param path the path
     * @param query the query, or null for none
     * @param fragment the fragment, or null for none
     * @return the specified URI
     * @throws URISyntaxException if the given string violates RFC&nbsp;2396
     */
    public static URI fromComponents(final String scheme, final String hostname, final int port,
                                     final String path, final String query, final String fragment)
        throws URISyntaxException {
        
        StringBuilder strBuilder = new StringBuilder();
        // Scheme and host are written only when both are non-blank; otherwise the result is
        // relative. Any port other than -1 is written, including 0.
        if (scheme != null && hostname != null &&
            scheme.trim().length() > 0 && hostname.trim().length() > 0) {
            strBuilder.append(scheme.trim());
            strBuilder.append(SCHEME_POSTFIX);
            strBuilder.append(hostname.trim());
            if (port != -1) {
                strBuilder.append(COLON);
                strBuilder.append(Integer.toString(port));
            }
        }

        String trimmedPath = trimLeadingSlash(path);
        // The path always ends up with a leading slash. A null or blank path yields "/".
        strBuilder.append(FWD_SLASH);
        if (trimmedPath != null && trimmedPath.length() > 0) {
            strBuilder.append(trimmedPath);
        }
        
        if (query != null && query.trim().length() > 0) {
            strBuilder.append(QUESTION_MARK);
            strBuilder.append(query.trim());
        }
        if (fragment != null && fragment.trim().length() > 0) {
            strBuilder.append(HASH);
            strBuilder.append(fragment.trim());
        }
        // Components are not escaped. A space or other illegal character makes this throw
        // URISyntaxException.
        URI uri = new URI(strBuilder.toString());
        return uri;
    }
    
    /**
     * Parses a query string searching for parameter name/value pairs. Recurring keys are recognized.
     * Pairs like '<param>=' or '<param>' are recognized as '<param>' = empty string.
     *
     * @param query a query string of the format: '<name 1>=<value 1>&<name 2>=<value 2>&...'.
     * @return map with keys of parameter names. Returned map may be empty if no parms found.
     */
    public static Map<String, String[]> parseQueryParameters( String query ) {
        /*
         * Loop thru all characters. When we see a '&' character, we have
         * found the end of one parameter/value pair. Take that sub-string
         * i.e. <parm>[=<value>] and load it. Determine if we have already
         * seen the parm, if not, we need to add it.
         */
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

        // Never returns null. Empty input gives an empty map.
        if( (query == null) || (query.length() == 0) ) {
            return new HashMap<String, String[]>();
        }
        // The '&' prefix lets every pair be found as the text after an '&': "a=1&b" is scanned as
        // "&a=1&b". Empty segments, as in "a&&b", load key "" with value "".
        if( query.charAt(0) != AMPERSAND )
            query = AMPERSAND + query;

        for (int i=0; i<query.length(); i++) {
            
            // we have found the first parm in query
            int startNdx = i + 1;
            int endNdx = query.indexOf(AMPERSAND, startNdx);
            
            String parm = EMPTY_STRING;
            if (endNdx == -1) {
            	parm = query.substring(startNdx);
            	i = query.length();     // no other parms, set so that the loop ends
            } else {
            	parm = query.substring(startNdx, endNdx);
            	// After the loop increment, i points at the '&', so the next pair starts just past
            	// it.
            	i = endNdx - 1;        // i incremented at loop end
            }
            
            // have a parm/value pair
            loadParmInMap(parm, map);
            
        } // end check string

        // Create the map to return
        HashMap<String, String[]> newMap = new HashMap<String, String[]>(map.size());
        // Each value array keeps the order in which its key occurred. The order of the keys
        // follows the HashMap and is unspecified.
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
        	String key = iter.next();
        	ArrayList<String> list = map.get(key);
        	String[] strings = new String[list.size()];
        	for (int i=0; i<list.size(); i++)
        		strings[i] = list.get(i);
        	
        	newMap.put(key, strings);
        }
        
        return newMap;
    }
    
    /**
     * Invalid syntax becomes IllegalArgumentException. A null uri is not turned into one.
     */
    public static boolean hasQuery(String uri ) {
    	URI requestUri = null;
    	try {
			requestUri = new URI(uri);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(String.format("Invalid URI \"%s\" specified in request. Exception message: \"%s\"", uri, e.getMessage()));
		}

		if ( requestUri.getQuery() != null ) {
			return true;
		}
		return false;

    }
    
    /**
     * Creates a query string from a parameter map.
     *
     * @param parmMap  a map containing the parameters keyed by field name and
     *         each name points to a list of values.
     * @return a string containing the parameters as a query string.
     *         Parameter values are (currently) not escaped.
     */
    public static String queryString(Map<String, String[]> parmMap) {
        return queryString(parmMap, null);
    }
    
    /**
     * Keys come in the map's iteration order. Exclusion uses exact, case-sensitive matches. A key
     * with an empty array adds nothing, and a null value is written as "null".
     */
    public static String queryString(Map<String, String[]> parmMap, String[] exclude) {
        if (parmMap == null) {
            throw new IllegalArgumentException("parmMap must not be null");
        }
        
        // Buffer is only so many bytes long, but it will regrow if necessary,
        // so we can start off small if need be.
        StringBuffer buf = new StringBuffer(256);
        
        // Iterate over all entries in the map to create a query string
        Iterator<Map.Entry<String,String[]>> iter = parmMap.entrySet().iterator();
        while (iter.hasNext()) {
        	
        	// For each entry, create a parm=value string for each parm value
        	Map.Entry<String,String[]> entry = iter.next();
        	String key = entry.getKey();
        	
        	// Should we exclude this element in the list?
        	boolean include = true;
        	if (exclude != null && exclude.length != 0) {
        		for (String parm : exclude) {
        			if (key.equals(parm)) {
        				include = false;
        				break;
        			}
        		}
        	}
        	
        	if (include) {
	        	String[] values = entry.getValue();
	        	for (String value : values) {
	        		// '&' goes only between pairs, so the result never starts with one.
	        		if (buf.length() != 0 )
	        			buf.append('&');
	        		buf.append(key);
	        		buf.append('=');
	        		buf.append(value);
	        	}
        	}
        }
        
        return buf.toString();  
    }
    
    /**
     * Gets the application context of the given URI.
     * 
     * @param uri the URI
     * @return the application context, such as "/lqe", or null on error
     */
    public static String getAppContext(URI uri) {
        if (uri == null) {
            return null;
        }
        // Only absolute URIs qualify. The path used is the decoded one.
        if (!uri.isAbsolute()) {
            return null;
        }
        String path = uri.getPath();
        if (path == null || path.length() == 0) {
            return null;
        }
        // Assume leading slash in path; skip over it since we're only interested in the first path segment.
        int ndx = path.indexOf('/', 1);
        if (ndx == -1) {
            // Path only had 1 element, so just return whole path
            return path;
        }
        return path.substring(0, ndx);
    }
    
    public static boolean isAbsoluteUri(final String string) {
        // Any failure, including a null string, returns false instead of throwing.
        try {
            final URI uri = new URI(string);

            return uri.isAbsolute();
        } catch (final Exception e)  {
            return false;
        }
    }
    
    private static void loadParmInMap (String parm, HashMap<String, ArrayList<String>> map) {
    	
    	// parm maybe <name>=<value> or <name>= or just <name>
        String key = null;
        String value = EMPTY_STRING;
        // Splits at the first '=': "a=b=c" gives key "a" and value "b=c". Nothing is decoded.
        int equals = parm.indexOf(EQUALS);
        
        if ( equals == -1 ) {
        	// no = found, must be just a parm
        	key = parm;
        } else if ( equals == parm.length()-1 ) {
        	// equal is last char, get substring up to that = char
        	key = parm.substring(0, equals);
        } else {
        	// have = before last character
        	key = parm.substring(0, equals);
        	value = parm.substring(equals+1);
        }
        
        // determine if already in map
        ArrayList<String> mapValue = map.get(key);
        if (mapValue == null) {
        	// need a new instance of a list to handle recurring key values
        	mapValue = new ArrayList<String>();
        	map.put(key, mapValue);
        }
        // A repeated key appends here, so "a=1&a=2" yields ["1", "2"].
        mapValue.add(value);
    	
    }
    
    /**
     * Constants.
     */
    private final static Log    _logger            = LogFactory.getLog(UriUtil.class.getName());
    private final static String URL_ENCODED_SPACE  = "%20";
    private final static String UTF_8              = "UTF-8";
    private final static char   AMPERSAND          = '&';
    private final static String EMPTY_STRING       = "";
    private final static char   EQUALS             = '=';
    private final static char   COLON              = ':';
    private final static String SCHEME_POSTFIX     = "://";
    private final static char   FWD_SLASH          = '/';
    private final static char   QUESTION_MARK      = '?';
    private final static char   HASH               = '#';

    
    
    private UriUtil() {
        // Throws even when the constructor is reached by reflection.
        throw new UnsupportedOperationException("Instance creation is not supported.");
    }

    
}
