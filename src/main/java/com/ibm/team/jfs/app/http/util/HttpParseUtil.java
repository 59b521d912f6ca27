package com.ibm.team.jfs.app.http.util;

import com.ibm.team.jis.lqe.util.StringUtil;

import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.http.Header;
import org.apache.http.HttpMessage;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;

/**
 * Utility class helping with parsing of HTTP 1.1 headers and query parameters,
 * using implementation rules derived in some places from RFC2616, in others
 * from a perception of common practice, and the particular needs of the LQE crawler.
 * The results of this parsing should be taken by the LQE crawler with some
 * forbearance when non-compliance with the HTTP RFC causes the formal results
 * to not be very meaningful - ie: in some cases this parsing will do its best,
 * but the results might not be exactly correct according to the HTTP1.1 RFC.
 */
public class HttpParseUtil {

    /**
     * Get the requested header, in a fully switchable way for determining if
     * the header is present - not supported by the HttpRequest getHeaders
     * interface, which returns an empty array instead. This method also
     * works with HttpServletRequest.
     *
     * @param headerName The name of the search header. Must not be null or empty.
     * @param request The request to use. Must not be null.
     * @return Null if header not present, empty string if one header is present
     *         without value, otherwise string with comma separated values.
     */
    public static String getHeaderValue(String headerName, HttpServletRequest request) {
        if (headerName == null || headerName.length() == 0)
            throw new IllegalArgumentException("headerName must not be null or empty");
        if (request == null)
            throw new IllegalArgumentException("request must not be null");

        // Get the headers
        // Invoke getHeaderValue( Enumeration ) with the headers
        // Return the result
        return getHeaderValue(request.getHeaders(headerName));
    }

    /**
     * The values of the message's headers of that name, as {@link #getHeaderValue(Header[])} joins
     * them: an empty string when there are none.
     *
     * @param headerName The name of the search header. Must not be null or empty.
     * @param message The request or response to use. Must not be null.
     */
    public static String getHeaderValue(String headerName, HttpMessage message) {
        if (headerName == null || headerName.length() == 0)
            throw new IllegalArgumentException("headerName must not be null or empty");
        if (message == null)
            throw new IllegalArgumentException("message must not be null");
        return getHeaderValue(message.getHeaders(headerName));
    }

    /**
     * Given an enumeration of string headers, return a string with any/all
     * matching header values. This method is call from other methods after
     * they try to get the set of headers by different means.
     *
     * @param headers The header enumeration to be converted into a string.
     * @return Null if there are no headers, otherwise the comma separated values.
     */
    public static String getHeaderValue(Enumeration<String> headers) {
        // Returns null only for a null or empty enumeration. A lone value is returned untrimmed,
        // and a lone null value becomes "". With several values, each is trimmed and loses one
        // trailing comma before joining with ", ": "text/html," and " application/xml " give
        // "text/html, application/xml".
        String val;
        // If there are no headers
        if (headers == null || !headers.hasMoreElements()) {
            // Return null
            return null;
        }
        // Get the first value
        val = headers.nextElement();

        // If that is the only value
        if (!headers.hasMoreElements()) {
            // Return it, or empty string (in case of a single header with no value)
            return val != null ? val : "";
        }

        // Otherwise strip the comma if it is present as the last character
        val = val.trim();
        if (val.endsWith(",")) {
            val = val.substring(0, val.length() - 1);
        }
        // Start the response with it
        StringBuffer buf = new StringBuffer(val);

        // While there are more values
        while (headers.hasMoreElements()) {
            // Get
            val = headers.nextElement();

            // Ignore null value
            if (val == null) {
                // Null values after the first are dropped without leaving an empty slot between
                // separators.
                continue;
            }
            val = val.trim();
            // Strip any trailing comma
            if (val.endsWith(",")) {
                val = val.substring(0, val.length() - 1);
            }
            // Append
            buf.append(", ").append(val);
        }

        // Return what was built
        return buf.toString();
    }

    /**
     * Unlike the Enumeration overload, no headers gives an empty string, not null, so callers that
     * need to tell absence from an empty value must test both. With several headers, each value is
     * trimmed, loses one trailing comma, and null values are skipped. A single header is returned
     * untrimmed.
     */
    public static String getHeaderValue(Header[] headers) {

        // If there are no headers, silently return empty value...
        if (headers == null || headers.length == 0) {
            return "";
        }
        // If there is one header element
        if (headers.length == 1) {
            // Get its value
            String val = headers[0].getValue();
            // And return it or empty string
            return val != null ? val : "";
        }
        // Otherwise build the value from all header elements
        StringBuffer buf = new StringBuffer();

        // Keep track of whether there is anything to prefix a comma to
        boolean first = true;

        for (Header header : headers) {
            String val = header.getValue();
            // If header has a value
            if (val != null) {
                // Trim and strip any trailing comma
                val = val.trim();
                if (val.endsWith(",")) {
                    val = val.substring(0, val.length() - 1);
                }
                // If not first, prefix a comma separator
                if (!first) {
                    buf.append(", ");
                }
                else {
                    first = false;
                }
                // Append the value
                buf.append(val);
            }
        }

        // Return all the collected values
        return buf.toString();
    }

    public static boolean isCharsetAcceptable(HttpServletRequest request, String charset) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (charset == null || charset.length() == 0)
            throw new IllegalArgumentException("charset must not be null or empty");
        boolean canAccept = false;
        String requestType = charset.trim().toLowerCase();
        // Entries are tried in header order. The first one that matches with non-zero quality
        // accepts, and zero-quality entries are simply passed over. The requested name is trimmed
        // and lowercased, while entry types are compared as parsed.
        for (CharsetRange entry : parseAcceptCharsetHeaders(request)) {
            String entryType = entry.getType();
            if ( !entryType.equals(requestType) &&
                 !entryType.equals("*") ) {
                // Not same type, and not a match of any type.  no qualify
                continue;
            }
            // Check qvalue
            if ( entry.getQValue().floatValue() == 0.0F ) {
                // specified unacceptable
                continue;
            }
            // Non-zero quality, mark as found
            canAccept = true;
            break;
        }
        return canAccept;
    }

    public static boolean isEncodingAcceptable(HttpServletRequest request, String encoding) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (encoding == null || encoding.length() == 0)
            throw new IllegalArgumentException("encoding must not be null or empty");
        boolean canAccept = false;
        String requestType = encoding.trim().toLowerCase();
        // Same rule as for charsets: an exact lowercased name or "*", and the first match with
        // non-zero quality accepts.
        for (EncodingRange entry : parseAcceptEncodingHeaders(request)) {
            String entryType = entry.getType();
            if ( !entryType.equals(requestType) &&
                 !entryType.equals("*") ) {
                // Not same type, and not a match of any type.  no qualify
                continue;
            }
            // Check qvalue
            if ( entry.getQValue().floatValue() == 0.0F ) {
                // specified unacceptable
                continue;
            }
            // Non-zero quality, mark as found
            canAccept = true;
            break;
        }
        return canAccept;
    }

    public static boolean isLanguageAcceptable(HttpServletRequest request, String language) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (language == null || language.length() == 0)
            throw new IllegalArgumentException("language must not be null or empty");
        boolean canAccept = false;
        String requestType = language.trim().toLowerCase();
        // Only the primary part of the requested tag is used, for the prefix match below.
        String[] requestPair = StringUtil.splitPair(requestType, '-', false);
        String rType = requestPair[0];
        for (LanguageRange entry : parseAcceptLanguageHeaders(request)) {
            String entryType = entry.getType();
            String[] typePair = StringUtil.splitPair(entryType, '-', false);
            String mType = typePair[0];
            String mSubType = typePair[1];
            // Besides an exact tag or "*", a bare primary tag in the header accepts any subtag of
            // it. Entry "en" accepts a request for "en-GB" (compared as "en-gb"), while entry
            // "en-gb" does not accept a plain "en".
            if ( !entryType.equals(requestType) &&
                 !(mType.equals(rType) && mSubType.equals("")) &&
                 !entryType.equals("*") ) {
                // Not same type, and not a match of any type.  no qualify
                continue;
            }
            // Check qvalue
            if ( entry.getQValue().floatValue() == 0.0F ) {
                // specified unacceptable
                continue;
            }
            // Non-zero quality, mark as found
            canAccept = true;
            break;
        }
        return canAccept;
    }


    public static boolean isMimeTypeAcceptable(HttpServletRequest request, String mimeType, Collection<String> parameters) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (mimeType == null || mimeType.length() == 0)
            throw new IllegalArgumentException("mimeType must not be null or empty");
        return isMimeTypeAcceptable(parseAcceptContentHeaders(request), mimeType, parameters);
    }

    /**
     * The same test as {@link #isMimeTypeAcceptable(HttpServletRequest, String, Collection)}, on the
     * Accept headers of an HttpCore request.
     */
    public static boolean isMimeTypeAcceptable(HttpRequest request, String mimeType, Collection<String> parameters) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (mimeType == null || mimeType.length() == 0)
            throw new IllegalArgumentException("mimeType must not be null or empty");
        return isMimeTypeAcceptable(parseAcceptContentHeaders(request), mimeType, parameters);
    }

    private static boolean isMimeTypeAcceptable(MediaRange[] acceptRanges, String mimeType, Collection<String> parameters) {
        boolean canAccept = false;

        String requestType = mimeType.trim().toLowerCase();
        String[] requestPair = StringUtil.splitAcceptPairAllowingSingleAsterisk(requestType);
        String rType = requestPair[0];

        for (MediaRange entry : acceptRanges) {
            String entryType = entry.getType();
            String[] typePair = StringUtil.splitAcceptPairAllowingSingleAsterisk(entryType);
            String mType = typePair[0];
            String mSubType = typePair[1];
            if ( !entryType.equals(requestType) &&
                 !(mType.equals(rType) && mSubType.equals("*")) &&
                 !entryType.equals("*/*") ) {
                // Not same type, and not a match of any type.  no qualify
                continue;
            }
            // Check qvalue
            if ( entry.getQValue().floatValue() == 0.0F ) {
                // specified unacceptable
                continue;
            }
            // With parameters given, the first entry that matches by type with non-zero quality
            // decides the result alone. Later entries are not consulted, even if their parameters
            // would satisfy the check.
            if ( parameters != null ) {
                // The received parameters in the entry must be a superset
                // of the parameters passed for the check, for the check
                // to return true.
                canAccept = parmsInMap(parameters, entry.getParameters());
                break;
            }
            // Non-zero quality, mark as found
            canAccept = true;
            break;
        }
        return canAccept;
    }


    /**
     * Test that the passed mime type matches the request content type (including parameters)
     *
     * @param request The request to use. Must not be null.
     * @param mimeType At a minimum (no parameters), match the request header value
     * @param parameters are mime type parameters extracted from the content type header.
     * @return true if a content type entry matches, false if not.
     */
    public static boolean isMimeTypeMatchesContentType(HttpServletRequest request, String mimeType, Collection<String> parameters) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        if (mimeType == null || mimeType.length() == 0)
            throw new IllegalArgumentException("mimeType must not be null or empty");

        String requestType = mimeType.trim().toLowerCase();
        // Get the content type header
        String headerVal = getContentType(request);

        // Content types are matched exactly after lowercasing both sides. No wildcards or quality
        // values apply, and the first equal entry decides the result.
        for (MediaRange entry : MediaRange.parse(headerVal)) {
            String entryType = entry.getType().toLowerCase();

            // The first entry matching the requested type decides the result
            if (entryType.equals(requestType)) {

                // With parameters, the entry's parameters must contain every name=value given.
                // Without them, the type match alone is enough.
                if ( parameters != null ) {
                    // The received parameters in the entry must be a superset
                    // of the parameters passed for the check, for the check
                    // to return true.
                    return parmsInMap(parameters, entry.getParameters());
                }

                return true;
            }
        }
        // No matching content type
        return false;
    }


    /**
     * The same test as {@link #isMimeTypeMatchesContentType(HttpServletRequest, String, Collection)},
     * on the content type of an HttpCore request (its Content-Type headers, else its entity's).
     */
    public static boolean isMimeTypeMatchesContentType(HttpRequest request, String mimeType, Collection<String> parameters) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        return isMimeTypeMatchesContentType(getHeaderValue(getContentType(request)), mimeType, parameters);
    }

    public static boolean isMimeTypeMatchesContentType(String contentType, String mimeType, Collection<String> parameters) {
        if (mimeType == null || mimeType.length() == 0)
            throw new IllegalArgumentException("mimeType must not be null or empty");

        String requestType = mimeType.trim().toLowerCase();
        // Run the passed content type
        for (MediaRange entry : MediaRange.parse(contentType)) {
            String entryType = entry.getType().toLowerCase();

            // The first entry matching the requested type decides the result
            if (entryType.equals(requestType)) {

                if ( parameters != null ) {
            // The received parameters in the entry must be a superset
            // of the parameters passed for the check, for the check
            // to return true.
            return parmsInMap(parameters, entry.getParameters());
                }
                return true;
            }
        }
        // No matching content type
        return false;
    }

    /**
     * Test that the passed name=value parms are a subset of the passed map of key->(multiple)values
     * @param parms name=value pairs to look for. Must not be null.
     * @param parmMap map of parameter names to values. Must not be null.
     * @return true if every parm is found in the map.
     */
    public static boolean parmsInMap(Collection<String> parms, Map<String, String[]> parmMap) {

        if ( parms == null ) {
           throw new IllegalArgumentException("parms cannot be null");
        }

        if ( parmMap == null ) {
           throw new IllegalArgumentException("parmMap cannot be null");
        }

        // Each parm is split at '=' and both halves are lowercased. Map keys must therefore
        // already be lowercase to be found, and map values are compared exactly with the
        // lowercased value: "charset=UTF-8" looks for "utf-8" under key "charset". An empty parms
        // collection passes.
        for (String parm : parms) {
            // Split the parameters into name/value pairs
            String [] splitParm = StringUtil.splitPair(parm, '=');
            String parmName = splitParm[0].toLowerCase();
            String parmValue = splitParm[1].toLowerCase();

            if ( !parmMap.containsKey(parmName) ) {
               // If the map doesn't contain this key, then it is not a superset
               return false;
            }
            // Otherwise, check if the parm value exists among the values for the key
            boolean valueFound = false;
            // Any one of the key's values is enough, since the map may hold several values per
            // name.
            for ( String value : parmMap.get(parmName) ) {
               if ( parmValue.equals(value) ) {
                  valueFound = true;
                  break;
               }
            }
            if ( !valueFound ) {
               // didn't find parm value for this key, so isn't a superset
               return false;
            }
        }
        // If all specified parms found, return true.
        return true;
    }

    /**
     * Several Accept-Charset lines are joined with ", " first, so the parser sees one list. An
     * absent header passes null to the parser.
     */
    public static CharsetRange [] parseAcceptCharsetHeaders(HttpServletRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        // Get the string header value
        String headerVal = getHeaderValue("Accept-Charset", request);
        // Parse the value
        return CharsetRange.parse(headerVal);
    }

    /**
     * The Accept-Charset headers of an HttpCore request, parsed as the servlet form does.
     */
    public static CharsetRange [] parseAcceptCharsetHeaders(HttpRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        return CharsetRange.parse(getHeaderValue("Accept-Charset", request));
    }

    public static EncodingRange [] parseAcceptEncodingHeaders(HttpServletRequest request) {
        if (request == null) throw new IllegalArgumentException("request must not be null");
        // Get the string header value
        String headerVal = getHeaderValue("Accept-Encoding", request);
        // Parse the value
        return EncodingRange.parse(headerVal);
    }

    /**
     * The Accept-Encoding headers of an HttpCore request, parsed as the servlet form does.
     */
    public static EncodingRange [] parseAcceptEncodingHeaders(HttpRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        return EncodingRange.parse(getHeaderValue("Accept-Encoding", request));
    }

    public static LanguageRange [] parseAcceptLanguageHeaders(HttpServletRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        // Get the string header value
        String headerVal = getHeaderValue("Accept-Language", request);
        // Parse the value
        return LanguageRange.parse(headerVal);
    }

    /**
     * The Accept-Language headers of an HttpCore request, parsed as the servlet form does.
     */
    public static LanguageRange [] parseAcceptLanguageHeaders(HttpRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        return LanguageRange.parse(getHeaderValue("Accept-Language", request));
    }

    /**
     * Several Accept lines are combined into one comma-separated list before parsing. With no
     * Accept header, null is parsed.
     */
    public static MediaRange [] parseAcceptContentHeaders(HttpServletRequest request) {
        if (request == null) throw new IllegalArgumentException("request must not be null");

        // Get the string header value
        String headerVal = getHeaderValue("Accept", request);

        // Parse the value
        return MediaRange.parse(headerVal);
    }

    /**
     * The Accept headers of an HttpCore request, parsed as the servlet form does.
     */
    public static MediaRange [] parseAcceptContentHeaders(HttpRequest request) {
        if (request == null)
            throw new IllegalArgumentException("request must not be null");
        return MediaRange.parse(getHeaderValue("Accept", request));
    }

    /**
     * Get the content type header from the passed request
     * @param request the request, may be null
     * @return the content type headers, empty if none
     */
    public static Header [] getContentType(HttpRequest request) {

       // Never returns null: a missing request or Content-Type yields an empty array.
       if ( request == null ) {
          return new Header [0];
       }

       // Headers set directly on the message take precedence over the content type of an enclosed
       // entity.
       if ( request.containsHeader("Content-Type") ) {
          return request.getHeaders("Content-Type");
       }

       // Only entity-enclosing requests carry an entity whose content type can stand in for a
       // missing header.
       if ( request instanceof HttpEntityEnclosingRequest ) {
          HttpEntityEnclosingRequest entityRequest = (HttpEntityEnclosingRequest) request;
          HttpEntity entity = entityRequest.getEntity();
          if ( entity != null ) {
             if ( entity.getContentType() != null ) {
                return new Header [] { entity.getContentType() } ;
             }
          }
       }

       return new Header[0];
    }


    /**
     * Get the content type header from the passed request
     * @param request the request, may be null
     * @return the content type header value, or null
     */
    public static String getContentType(HttpServletRequest request) {

       if ( request == null ) {
          return null;
       }

       // getHeader returns only the first Content-Type value, or null when the header is absent.
       return request.getHeader("Content-Type");
    }

    /**
     * Don't instantiate a pure util class
     */
    private HttpParseUtil() {
        // Throwing here also stops instantiation through reflection.
        throw new UnsupportedOperationException("Instance creation is not supported.");
    }

}
