package com.ibm.team.rmm.client.common.util;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;

public class UriUtils {

    private static final Map<String, String> prefixes = new HashMap<String, String>(6);

    static {
        prefixes.put("dcterms", "http://purl.org/dc/terms/");
        prefixes.put("rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
        prefixes.put("jfs", "http://galbenia.net/xmlns/foundation/1.0/");
        prefixes.put("foaf", "http://xmlns.com/foaf/0.1/");
    }

    private static final String URL_ENCODED_SPACE = "%20";

    /**
     * Appends the given parameter name and value to the given URL. Takes into account if there is an existing
     * query parameter.
     *
     * The value may optional be encoded. If paramName or value are null the url is returned unchanged.
     */
    public static String appendParamToUrl(String url, String paramName, String paramValue, boolean encode) {
        // Examples: "a" becomes "a?p=v", "a?" becomes "a?p=v", and "a?x=1" becomes "a?x=1&p=v".
        // The parameter name is never encoded.
        if (url == null) {
            return null;
        }
        if ((paramName == null) || (paramValue == null)) {
            return url;
        }

        if (encode) {
            paramValue = encode(paramValue);
        }

        if (url.indexOf('?') == -1) {
            return url + '?' + paramName + '=' + paramValue;
        }

        if (url.endsWith("?")) {
            return url + paramName + '=' + paramValue;
        } else {
            return url + '&' + paramName + '=' + paramValue;
        }
    }

    /**
     * Appends a single path segment to the given path. The segment can be optional URL encoded
     */
    public static String appendSegmentToUrl(String url, String segment, boolean encodeSegment) {
        // null segment => ignore
        if (segment == null) {
            return url;
        }

        if (encodeSegment) {
            segment = UriUtils.encode(segment);
        }

        // With no URL, the result is the segment alone, with no leading slash.
        if (url == null) {
            return segment;
        }

        String segmentPortion = url;
        String queryPortion = "";
        int questionPos = url.indexOf('?');
        if (questionPos != -1) {
            segmentPortion = url.substring(0, questionPos);
            queryPortion = url.substring(questionPos, url.length());
        }

        return segmentPortion + (segmentPortion.endsWith("/") ? "" : "/") + segment + queryPortion;
    }

    /**
     * Satisifies the rules of java.net.URLEncoder.encode(String name, String encoding), and additionally encodes
     * spaces to %20 instead of +.
     */
    public static String encode(String str) {
        if (str == null) throw new IllegalArgumentException("str must not be null");

        String newStr = null;
        try {
            // Every JVM supports UTF-8, so the fallback below returns the input unencoded only in
            // theory.
            newStr = URLEncoder.encode(str, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            return str;
        }
        // URLEncoder writes a space as '+' and a literal plus as "%2B", so this replace touches
        // only spaces. For example, "a b+c" becomes "a%20b%2Bc".
        return newStr.replace("+", URL_ENCODED_SPACE); //$NON-NLS-1$
    }

    public static String decode(String str) {
        if (str == null) throw new IllegalArgumentException("str must not be null");

        // "%20" becomes '+', which URLDecoder turns into a space. A literal '+' in the input also
        // becomes a space. For example, "a%20b+c" gives "a b c".
        str = str.replace(URL_ENCODED_SPACE, "+");

        try {
            return URLDecoder.decode(str, "UTF-8"); //$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Take the query part of a URL and return a Map of parameters. This method does not do any decoding. The key (parameter
     * name) is the map key. Since there may be multiple parameters with the same name (like "ui=a&ui=b"), the array of
     * values for the parameter is the Map's values. Thus, to get multiple values, you have to do something like this:
     *
     * <pre>
     * HashMap&lt;String, String[]&gt; parmMap = new HashMap&lt;String, String[]&gt;();
     * // read parms here
     * String[] parmValues = parmMap.get(&quot;ui&quot;);
     * if (parmValues == null) return;
     * for (String value : parmValues) {
     *      // do something with each value
     * }
     * </pre>
     *
     * Note that the result of that operation can be passed into {@link queryString(Map) queryString} and a new query string
     * can be built. That result should match (with the exception of potential re-ordering parameters) the output.
     *
     * @param query to pull apart
     * @return hash map of query parameters, key of map is parameter name, value is array (since a parameter can be specified
     *         multiple times in a query) or parameter values.
     */
    public static Map<String, String[]> parseQueryParameters(String query) {
        return parseQueryParameters(query, false);
    }

    /**
     * Take the query part of a URL and return a Map of parameters. This method may do decoding. The key (parameter
     * name) is the map key. Since there may be multiple parameters with the same name (like "ui=a&ui=b"), the array of
     * values for the parameter is the Map's values. Thus, to get multiple values, you have to do something like this:
     *
     * <pre>
     * HashMap&lt;String, String[]&gt; parmMap = new HashMap&lt;String, String[]&gt;();
     * // read parms here
     * String[] parmValues = parmMap.get(&quot;ui&quot;);
     * if (parmValues == null) return;
     * for (String value : parmValues) {
     *      // do something with each value
     * }
     * </pre>
     *
     * Note that the result of that operation can be passed into {@link queryString(Map) queryString} and a new query string
     * can be built. That result should match (with the exception of potential re-ordering parameters) the output.
     *
     * @param query to pull apart
     * @param decode string contains URL encoded stuff and should be decoded
     * @return hash map of query parameters, key of map is parameter name, value is array (since a parameter can be specified
     *         multiple times in a query) or parameter values.
     */
    public static Map<String, String[]> parseQueryParameters(String query, boolean decode) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();

        // check for null or zero length query - be sure to return an empty map for consistency
        if ((query == null) || (query.length() == 0)) {
            return new HashMap<String, String[]>();
        }

        // need to have a & sign to get default parsing to start at begin of query
        if (query.charAt(0) != '&') {
            // With the leading '&', the increment at the top of the loop always lands on the first
            // character of a parameter.
            query = '&' + query;
        }

        // check for combinations of & and = sign
        String parm;
        int masterNdx = 0;
        while (masterNdx < query.length()) {
            // Empty pieces still produce an entry. "a=1&&b" and "a=1&" both add the key "" with
            // the value "".
            ++masterNdx; // skip over first, and then subsequent ampersands
            parm = ""; //$NON-NLS-1$
            int startNdx = masterNdx; // should be at ampersand at this point
            int endNdx = query.indexOf('&', startNdx);
            if (endNdx == -1) {
                parm = query.substring(startNdx);
                masterNdx = query.length(); // no more of query to do
            } else {
                parm = query.substring(startNdx, endNdx);
                masterNdx = endNdx;
            }
            loadParmInMap(parm, map, decode);
        }

        // transfer stuff into new map to return with the value lists converted to arrays
        HashMap<String, String[]> newMap = new HashMap<String, String[]>(map.size());
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            ArrayList<String> list = map.get(key);
            String[] strings = new String[list.size()];
            for (int i = 0; i < list.size(); i++) {
                strings[i] = list.get(i);
            }
            newMap.put(key, strings);
        }

        return newMap;
    }

    /**
     * "k" and "k=" both store the value "". The split is at the first '=', so "k=a=b" stores the
     * value "a=b".
     */
    private static void loadParmInMap(String parm, HashMap<String, ArrayList<String>> map, boolean decode) {
        // determine if this is a key=value or key case
        int equals = parm.indexOf('=');
        String key = null;
        String value = ""; //$NON-NLS-1$
        if (equals == -1) {
            key = parm;
        } else if (equals == parm.length() - 1) {
            key = parm.substring(0, equals); // left hand part of parameter
        } else {
            // get key and value
            key = parm.substring(0, equals); // left hand part of parameter
            value = parm.substring(equals + 1); // right hand part of parameter
        }

        // Decoding happens after splitting, so an encoded '&' or '=' inside a name or value does
        // not break the split.
        if (decode) {
            key = decode(key);
            value = decode(value);
        }
        ArrayList<String> mapValue = map.get(key);
        if (mapValue == null) {
            mapValue = new ArrayList<String>();
            map.put(key, mapValue);
        }
        mapValue.add(value);
    }

    /**
     * Convert a query parameter map to its string form.
     * This method will assume that the query parameters do not need any additional encoding before including in URI.
     *
     * @param parmMap query parameter map
     * @return transformed query parameter map
     */
    public static String queryString(Map<String, String[]> parmMap) {
        return queryString(parmMap, null);
    }

    public static boolean hasQuery(String uri) {
        URI requestUri = null;

        try {
            // A null uri makes the URI constructor throw NullPointerException, not
            // IllegalArgumentException.
            requestUri = new URI(uri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(
                    String.format("Invalid URI \"%s\" specified in request. Exception message: \"%s\"", uri, //$NON-NLS-1$
                            e.getMessage()));
        }

        if (requestUri.getQuery() != null) {
            return true;
        }

        return false;
    }

    public static String removeQuery(String uri) {
        if (uri == null) {
            return null;
        }

        int pos = uri.indexOf('?');
        // pos > 0 means a string that starts with '?' is returned unchanged.
        if (pos > 0) {
            return uri.substring(0, pos);
        }
        return uri;
    }

    public static String getQuery(String uri) {
        if (uri == null) {
            return null;
        }

        int pos = uri.indexOf('?');
        // The result keeps the '?'. For example, "a?x=1" gives "?x=1". A leading '?' gives null.
        if (pos > 0) {
            return uri.substring(pos);
        }
        return null;
    }

    /**
     * Convert a query parameter map to its string form optionally omitting one or more query parameters.
     *
     * @param parmMap query parameter map
     * @param exclude parameters to exclude
     * @return transformed query parameter map
     */
    public static String queryString(Map<String, String[]> parmMap, String[] exclude) {
        // Excluded names must match exactly, case included. Values are appended as they are. A key
        // with an empty array adds nothing, and pairs follow the map's iteration order.
        if (parmMap == null) {
            throw new IllegalArgumentException("parmMap must not be null");
        }

        StringBuffer buf = new StringBuffer(256); // 256 just seemed like a nice round number

        Iterator<Map.Entry<String, String[]>> iter = parmMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = iter.next();
            String key = entry.getKey();

            boolean includeParm = true;
            if (exclude != null) {
                for (String parm : exclude) {
                    if (key.equals(parm)) {
                        includeParm = false;
                        break;
                    }
                }
            }

            if (!includeParm) {
                continue;
            }

            String[] values = entry.getValue();
            for (String value : values) {
                if (buf.length() != 0) {
                    buf.append('&');
                }
                buf.append(key);
                buf.append('=');
                buf.append(value);
            }
        }

        return buf.toString();
    }

    public static String lastSegment(String uri) {
        int pos = uri.lastIndexOf('/');
        if (pos > 0) {
            return uri.substring(pos + 1);
        }

        return uri;
    }

    /**
     * Joins with '/' and trims nothing. ("a/", "/b") gives "a///b", and ("", "b") gives "b"
     * because no separator is added while the buffer is empty. No arguments give "".
     */
    public static String combineURIs(String... uris) {
        StringBuilder builder = new StringBuilder();

        for (String uri : uris) {
            if (builder.length() > 0) {
                builder.append('/');
            }
            builder.append(uri);
        }
        return builder.toString();
    }

    /**
     * Method for generating GET uri for interaction with remote services
     *
     * @param frontServiceUri - uri of target service
     * @param parameter - additional request parameter
     * @return uri of remote service resource
     */
    public static URI getRequestURI(String frontServiceUri, NameValuePair parameter) {
        return getRequestURI(frontServiceUri, Arrays.asList(new NameValuePair[] {
                parameter
        }));
    }

    /**
     * Method for generating GET uri for interaction with remote services
     *
     * @param frontServiceUri uri of target service
     * @param parameters list of additional request parameters
     * @return uri of remote service resource
     */
    public static URI getRequestURI(String frontServiceUri, List<NameValuePair> parameters) {
        URIBuilder uriBuilder;
        try {
            // Both failures, a bad base URI and a failed build, report the same
            // IllegalArgumentException.
            uriBuilder = new URIBuilder(frontServiceUri);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid parameters are used to create an URI");
        }
        uriBuilder.addParameters(parameters);
        try {
            return uriBuilder.build();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException("Invalid parameters are used to create an URI");
        }
    }

    /**
     * Returns context path for given URI
     *
     * @param uri
     * @return the first path segment including its leading slash, or null if the URI has no path
     */
    public static String toContextRoot(URI uri) {
        // Examples: "/ctx/a/b" gives "/ctx", "/ctx" gives "/ctx", and an empty path gives "". An
        // opaque URI such as "mailto:x" has no path and gives null.
        if (uri.getPath() != null) {
            int ndx = uri.getPath().indexOf('/', 1);
            if (ndx == -1) {
                return uri.getPath();
            }
            return uri.getPath().substring(0, ndx);
        }
        return null;
    }

    /**
     * Returns server (scheme and authority portion) as string without path and query for given URI.
     *
     * @param uri
     * @return server
     */
    public static String toServer(URI uri) {
        StringBuilder newString = new StringBuilder();

        if (uri.getScheme() != null) {
            newString.append(uri.getScheme()).append(':');
        }

        //authority would contain username, password, host and port
        if (uri.getAuthority() != null) {
            newString.append("//").append(uri.getAuthority()); //$NON-NLS-1$
        }
        return newString.toString();
    }
}
