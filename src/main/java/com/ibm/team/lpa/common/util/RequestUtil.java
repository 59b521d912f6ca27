package com.ibm.team.lpa.common.util;

import com.ibm.team.lpa.common.internal.nls.Messages;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

/**
 * Utility methods for processing {@link HttpServletRequest HTTP requests}.
 */
@SuppressWarnings("deprecation")
public class RequestUtil {

    private static final ILog logger = LoggingConcerns.HTTP;

    private static final String EQUALS = "=";//$NON-NLS-1$

    private static final String AMPERSAND = "&";//$NON-NLS-1$

    private static final String EMPTY_STRING = "";//$NON-NLS-1$

    /**
     * converts map to url-encoded query string.
     * 
     * @param queryParams the query parameters for the request.
     * 
     * @return a url-encoded query string.
     */
    public static String getQueryString(Map<String, List<String>> queryParams) {
        // Each value of a key becomes its own pair, so {a=[1,2]} gives "a=1&a=2". Pairs follow the
        // map's key iteration order, and an empty map gives an empty string.
        String queryString = new String();
        for (String key : queryParams.keySet().toArray(new String[queryParams.keySet().size()])) {
            try {
                // An encoding failure skips the rest of this key's values. Pairs already appended
                // stay, and the next key still runs.
                for (String curValue : queryParams.get(key).toArray(new String[queryParams.get(key).size()])) {
                    // A separator is added only once the string has content, so there is never a
                    // leading '&'.
                    if (!queryString.equals(EMPTY_STRING)) {
                        queryString = queryString.concat(AMPERSAND);
                    }
                    // Only the value is URL-encoded and the key is appended as given. For example,
                    // value "a b" becomes "a+b".
                    queryString = queryString.concat(key + EQUALS + URLEncoder.encode(curValue, "UTF-8"));//$NON-NLS-1$
                }
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }
        }
        return queryString;

    }

    /**
     * converts map to url-encoded query string.
     * 
     * @param queryParams the query parameters for the request (one value per key).
     * 
     * @return a url-encoded query string.
     */
    public static String getSingleValueQueryString(Map<String, String> queryParams) {
        String queryString = new String();
        for (String key : queryParams.keySet().toArray(new String[queryParams.keySet().size()])) {
            if (!queryString.equals(EMPTY_STRING)) {
                queryString = queryString.concat(AMPERSAND);
            }
            try {
                queryString = queryString.concat(key + EQUALS + URLEncoder.encode(queryParams.get(key), "UTF-8"));//$NON-NLS-1$
            } catch (UnsupportedEncodingException e) {
                logger.error(e);
            }
        }
        return queryString;

    }

    /**
     * converts map to query string with raw values (does not encode)
     * 
     * @param queryParams the query parameters for the request (one value per key).
     * 
     * @return a raw query string.
     */
    public static String getRawSingleValueQueryString(Map<String, String> queryParams) {
        String queryString = new String();
        for (String key : queryParams.keySet().toArray(new String[queryParams.keySet().size()])) {
            if (!queryString.equals(EMPTY_STRING)) {
                queryString = queryString.concat(AMPERSAND);
            }
            // Values are written verbatim, so a value holding '&' or '=' reads back as extra
            // pairs. A null value is written as the text "null".
            queryString = queryString.concat(key + EQUALS + queryParams.get(key));
        }
        return queryString;
    }

    /**
     * @return encoded version of uri.
     */
    public static String getEncodedURI(String uri) {
        String encoded;
        try {
            // The whole string is encoded, separators included. For example, "a/b c" becomes
            // "a%2Fb+c".
            encoded = URLEncoder.encode(uri, "UTF-8");//$NON-NLS-1$
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this fallback to the unchanged input is not
            // expected to run.
            encoded = uri;
        }
        return encoded;
    }

    /**
     * Converts query parameter string to a hash map of its supplied values.
     * 
     * @param request the servlet request.
     * 
     * @return a map of the specified request query parameters and values. If no query parameters are passed in the request, an empty map is returned.
     */
    public static Map<String, String[]> getQueryParams(HttpServletRequest request) throws IOException {
        // Parameters the container already parsed take precedence. The body is read and parsed
        // only when the container found none.
        Map<String, String[]> queryParamMap = new HashMap<String, String[]>();
        if (request.getParameterMap() != null && request.getParameterMap().size() > 0) {
            // The container's map is returned without copying it here.
            return request.getParameterMap();
        }
        final InputStream inputStream = request.getInputStream();
        // Returns null, not an empty map, when there is no body stream.
        if (inputStream == null) {
            return null;
        }
        try {
            if (request.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(Messages.getClientString("AbstractLpaService.toLargeToBuffer", //$NON-NLS-1$
                        request));
            }
            // An unknown length (-1) falls back to 4096. The length only sizes the first buffer,
            // and the loop below reads to end of stream regardless.
            int contentLength = request.getContentLength();
            if (contentLength < 0) {
                contentLength = 4096;
            }

            // Without a declared request charset, the body is decoded as UTF-8.
            String charset = request.getCharacterEncoding();
            if (charset == null) {
                charset = HTTP.UTF_8;
            }
            final Reader reader = new InputStreamReader(inputStream, charset);
            // Capacity starts at most at 4096 chars and grows as needed. For example, a
            // 100000-byte body starts at 4096.
            final CharArrayBuffer buffer = new CharArrayBuffer(Math.min(contentLength, 4096));
            final char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            queryParamMap = getQueryParams(buffer.toString());
            return queryParamMap;
        } finally {
            // The stream is closed even when reading or parsing throws.
            inputStream.close();
        }
    }

    /**
     * Converts query parameter string to a hash map of its supplied values.
     * 
     * @param request the HTTP request.
     * 
     * @return a map of the specified request query parameters and their values. If no query parameters are passed in the request, an empty map is returned.
     */
    public static Map<String, String[]> getQueryParams(HttpRequest request) throws IOException {
        Map<String, String[]> queryParamMap = new HashMap<String, String[]>();
        // A map already attached under this key is reused. The body is parsed only when that value
        // is missing, not a Map, or empty.
        Object queryParams = request.getParams().getParameter("com.ibm.team.jfs.request.parameter.map"); //$NON-NLS-1$
        if (queryParams != null && queryParams instanceof Map && ((Map<String, String>) queryParams).keySet().size() > 0) {
            // The stored map is used as is, and its values are taken to be String[].
            queryParamMap = (Map<String, String[]>) queryParams;
        } else if (request instanceof HttpEntityEnclosingRequest) {
            // Any failure, including a request without an entity, leaves the empty map from above
            // to be returned.
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream is = ((HttpEntityEnclosingRequest) request).getEntity().getContent();
                int bytesRead = 0;
                byte[] buffer = new byte[4096];
                // The loop ends on a read of 0 or -1.
                while ((bytesRead = is.read(buffer)) > 0) {
                    out.write(buffer, 0, bytesRead);
                }
                // Body bytes are decoded as UTF-8 whatever charset the request declares.
                queryParamMap = getQueryParams(out.toString(HTTP.UTF_8));
            } catch (Exception e) {
                // ignored; the map read so far is returned
            }
        }
        return queryParamMap;
    }

    /**
     * Converts query parameters to a hash map of its supplied values.
     * 
     * @param request the HTTP request.
     * 
     * @return a map of the supplied query parameters and their values. If no parameters are passed in the request, an empty map is returned.
     */
    public static Map<String, String> getSingleValueQueryParams(HttpRequest request) throws IOException {
        // Only the first value of each key is kept. Keys whose value array is null or empty are
        // left out.
        Map<String, String[]> params = getQueryParams(request);
        Map<String, String> svParams = new HashMap<String, String>();
        for (String key : params.keySet()) {
            String[] value = params.get(key);
            if (value != null && value.length > 0) {
                svParams.put(key, value[0]);
            }
        }
        return svParams;
    }

    /**
     * Only container-parsed parameters are used and the body is not read. Only the first value per
     * key is kept.
     */
    public static Map<String, String> getSingleValueQueryParams(HttpServletRequest request) throws IOException {
        Map<String, String> svParams = new HashMap<String, String>();
        Enumeration<String> e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String key = e.nextElement();
            String[] value = request.getParameterValues(key);
            if (value != null && value.length > 0) {
                svParams.put(key, value[0]);
            }
        }
        return svParams;
    }

    /**
     * Applies the same first-value rule to a raw query string.
     */
    public static Map<String, String> getSingleValueQueryParams(String queryPart) throws UnsupportedEncodingException {
        Map<String, String[]> params = getQueryParams(queryPart);
        Map<String, String> svParams = new HashMap<String, String>();
        for (String key : params.keySet()) {
            String[] value = params.get(key);
            if (value != null && value.length > 0) {
                svParams.put(key, value[0]);
            }
        }
        return svParams;
    }

    /**
     * Parses "a=1&a=2&b" into {a=[1,2], b=[""]}. Repeated names collect values in order, a name
     * without '=' gets an empty value, and an empty string gives an empty map.
     */
    public static Map<String, String[]> getQueryParams(String queryPart) throws UnsupportedEncodingException {
        Map<String, String[]> params = new HashMap<String, String[]>();
        Map<String, List<String>> paramList = new HashMap<String, List<String>>();
        if (!queryPart.equals(EMPTY_STRING)) {
            // split drops trailing empty strings, so "a=1&" yields one pair. "a&&b" yields an
            // extra pair whose name is "".
            for (String curParam : queryPart.split(AMPERSAND)) {
                // A limit of 2 keeps further '=' in the value, so "k=a=b" gives value "a=b".
                String[] nameValue = curParam.split(EQUALS, 2);
                // Both parts are decoded as UTF-8, so "a%20b" and "a+b" both become "a b". A
                // malformed escape throws IllegalArgumentException.
                String name = URLDecoder.decode(nameValue[0], HTTP.UTF_8);
                String value = new String();
                if (nameValue.length > 1) {
                    value = URLDecoder.decode(nameValue[1], HTTP.UTF_8);
                }
                if (paramList.get(name) == null) {
                    List<String> valueList = new ArrayList<String>();
                    valueList.add(value);
                    paramList.put(name, valueList);
                } else {
                    paramList.get(name).add(value);
                }
            }
        }
        // Lists are turned into arrays to match the servlet parameter-map shape.
        for (String key : paramList.keySet()) {
            final List<String> values = paramList.get(key);
            params.put(key, values.toArray(new String[values.size()]));
        }

        return params;
    }

    /**
     * @param uri some uri.
     * 
     * @return uri with a trailing slash appended if it has none; null stays null.
     */
    public static String ensureTrailingSlash(String uri) {
        String baseUri = uri;
        if (baseUri != null && !baseUri.endsWith("/")) { //$NON-NLS-1$
            baseUri = baseUri + "/"; //$NON-NLS-1$
        }
        return baseUri;
    }

    /**
     * Reads the whole body as text and closes the stream afterwards. Charset order is the
     * request's declared encoding, then defaultCharset, then ISO-8859-1. Returns null when there
     * is no input stream.
     */
    public static String getRequestData(HttpServletRequest request, String defaultCharset) throws IOException {
        final InputStream inputStream = request.getInputStream();
        if (inputStream == null) {
            return null;
        }
        try {
            if (request.getContentLength() > Integer.MAX_VALUE) {
                throw new IllegalArgumentException(Messages.getClientString("AbstractLpaService.toLargeToBuffer", //$NON-NLS-1$
                        request));
            }
            int contentLength = request.getContentLength();
            if (contentLength < 0) {
                contentLength = 4096;
            }

            String charset = request.getCharacterEncoding();
            if (charset == null) {
                charset = defaultCharset;
            }
            if (charset == null) {
                charset = HTTP.ISO_8859_1;
            }
            final Reader reader = new InputStreamReader(inputStream, charset);
            final CharArrayBuffer buffer = new CharArrayBuffer(Math.min(contentLength, 4096));
            final char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toString();
        } finally {
            inputStream.close();
        }
    }

    /**
     * contentLength only sizes the first buffer. The stream is read to its end and always closed.
     * defaultCharset goes straight to the reader, with no fallback.
     */
    public static String getInputStreamString(InputStream instream, long contentLength, String defaultCharset) throws IOException {
        if (instream == null) {
            return null;
        }
        try {
            // The min is taken on the long before the cast, so large lengths cannot wrap. For
            // example, 5000000000L gives 4096, and a negative length gives 4096 too.
            int length = (int) Math.min(contentLength, 4096L);
            if (length < 0) {
                length = 4096;
            }
            final Reader reader = new InputStreamReader(instream, defaultCharset);
            final CharArrayBuffer buffer = new CharArrayBuffer(length);
            final char[] tmp = new char[1024];
            int l;
            while ((l = reader.read(tmp)) != -1) {
                buffer.append(tmp, 0, l);
            }
            return buffer.toString();
        } finally {
            instream.close();
        }
    }

    /**
     * Splits the body on '&' and empty tokens are skipped. Each pair is expected to contain '='.
     * Only values are URL-decoded (as UTF-8) and keys stay raw. A repeated key keeps its last
     * value.
     */
    public static Properties getRequestProperties(HttpServletRequest req, String defaultEncoding) throws IOException {
        final String content = getRequestData(req, defaultEncoding);
        StringTokenizer st = new StringTokenizer(content, "&"); //$NON-NLS-1$
        Properties prop = new Properties();
        while (st.hasMoreTokens()) {
            final String token = st.nextToken();
            int index = token.indexOf("="); //$NON-NLS-1$
            String key = token.substring(0, index);
            String value = token.substring(index + 1);
            prop.setProperty(key, URLDecoder.decode(value, "UTF-8")); //$NON-NLS-1$
        }

        return prop;
    }
}
