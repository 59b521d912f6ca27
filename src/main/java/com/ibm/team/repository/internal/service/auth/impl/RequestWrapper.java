/*
 * Presents an HTTP request whose method, URI, query, headers, parameters and body come from a
 * supplied request line and header list rather than from the wrapped servlet request; the wrapped
 * request still answers everything not overridden and supplies the reader and input stream when
 * there is no in-memory body. The constructor does all parsing once. It merges the caller's
 * parameters with those from the request-line query and from the first X-Jazz-Body header, and
 * keeps that header value as the body. Cookies are built on demand: each Cookie header value goes
 * through a character state machine (tokenizeCookieString), then the resulting name/value
 * attributes are grouped into Cookie objects (extractCookies). The nested IStream adapts the
 * in-memory body to ServletInputStream for blocking reads only.
 */
package com.ibm.team.repository.internal.service.auth.impl;

import com.ibm.team.jfs.app.http.util.UriUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Header;
import org.apache.http.NameValuePair;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicNameValuePair;

/**
 * A wrapper around an HttpServletRequest object whose request line, headers
 * and parameters come from the given values.
 * <p>
 * This class deals with URL and cookie parsing, but does NOT deal with URI
 * normalization.
 * 
 */
public class RequestWrapper extends HttpServletRequestWrapper {
   
    /**
     * @param request
     * @param requestLine
     * @param headers
     * @param parms  May be null
     * @throws IOException 
     */
    public RequestWrapper(HttpServletRequest request, RequestLine requestLine, List<Header> headers, Map<String, String[]> parms) throws IOException {
        // Validation happens after super(request), so the wrapped request is checked first by the
        // superclass and the two required arguments are checked here.
        super(request);
        if (requestLine == null) {
            throw new IllegalArgumentException("requestLine must not be null");
        }
        if (headers == null) {
            throw new IllegalArgumentException("headers must not be null");
        }
        // The header list is kept by reference, and every header method reads it directly, so
        // later changes to the caller's list show through.
        _requestLine = requestLine;
        _headers = headers;
        if (parms == null) {
            // An empty map stands in for null so that merging and lookups need no null checks.
            _parameters = new HashMap<String, String[]>(0);
        } else {
            // The caller's own map becomes the parameter store: query and body parameters are put
            // into it, so the caller sees those additions and the map must accept put.
            _parameters = parms;
        }
        URI uri = null;
        try {
            // A malformed request-line URI surfaces as an IOException that carries only the parse
            // error's message.
            uri = new URI(_requestLine.getUri());
        } catch (URISyntaxException e) {
            throw new IOException(e.getMessage());
        }
        // getRawQuery keeps the query undecoded for getQueryString, and gives null when the URI
        // has no '?' part.
        _queryString = uri.getRawQuery(); 
        if (_queryString != null) {
            // Merge order is caller map, then query, then body, and duplicate names append: parms
            // {a:[1]}, query "a=2", body "a=3" give a=[1,2,3], and getParameter("a") returns "1".
            addParameters(_parameters, _queryString, true);
        }
    
        // See if there is an HTTP request body that contains any more parameters
        // (And that can be read). 
        // We are looking for the body header on *any* request, decode
        // it if we find it, and quit.
        String requestBody = null;
        // Only the first header with this name, compared ignoring case, supplies the body; later
        // ones are skipped.
        for (Header header : _headers) {
            if (header.getName().equalsIgnoreCase("X-Jazz-Body")) {
                requestBody = header.getValue();
                break;
            }
        }
        if (requestBody != null) {
            // An empty header value is still passed to addParameters, but it produces no stream
            // below.
            addParameters(_parameters, requestBody, true);
        }
        // Only a non-empty body replaces the input; otherwise getReader and getInputStream fall
        // back to the wrapped request. getBytes uses the platform default charset.
        if (requestBody != null && requestBody.length() > 0) {
            _istream = new ByteArrayInputStream(requestBody.getBytes());
        } else {
            _istream = null;
        }
    }

    // This handles decoding of parameter name/value pairs, and allows for multiple values.

    private void addParameters(Map<String, String[]> parameters, String queryString, boolean decode) {
        // Each parsed name and value is run through UriUtil.decode when decode is set, which both
        // call sites in this class do.
        Map<String, String[]> parsedParms =  UriUtil.parseQueryParameters(queryString);
        for (Map.Entry<String, String[]> parm : parsedParms.entrySet()) {
            String key = parm.getKey();
            String[] vals = parm.getValue();
            if (decode) {
                key = UriUtil.decode(key);
                for (int i = 0; i < vals.length; i++) {
                    vals[i] = UriUtil.decode(vals[i]);
                }
            }
            // A repeated name gets a new, longer array: existing [x] plus parsed [y, z] becomes
            // [x, y, z], old values first.
            if (parameters.containsKey(key)) {
                String[] oldVals = parameters.get(key);
                String[] newVals = new String[oldVals.length + vals.length];
                System.arraycopy(oldVals, 0, newVals, 0, oldVals.length);
                System.arraycopy(vals, 0, newVals, oldVals.length, vals.length);
                parameters.put(key, newVals);
            } else {
                parameters.put(key, vals);
            }
        }
    }

    @Override
    public String getMethod() {
        // The method comes from the supplied request line, not from the wrapped request.
        return _requestLine.getMethod();
    }

    @Override
    public String getScheme() {
       try {
        // The request-line URI is parsed again on each call; for a target with no scheme, such as
        // "/path?x=1", this returns null.
        return new URI(_requestLine.getUri()).getScheme();
    } catch (URISyntaxException e) {
        // This cannot happen. If we got this far, the requestURI WAS valid
        String msg = String.format("Unexpected URI parsing error for URI \"%s\" - %s", _requestLine.getUri(), e.getMessage());  //$NON-NLS-1$
        throw new IllegalArgumentException(msg);
    }
    }

    // If there is a request body, return a buffered reader for it,
    // regardless of the HTTP method.
    @Override
    public BufferedReader getReader() throws IOException {
        // The reader and every stream from getInputStream share the one in-memory stream, so bytes
        // consumed through one are gone for the others. InputStreamReader here uses the platform
        // default charset.
        if (_istream != null) {
            return new BufferedReader(new InputStreamReader(_istream));
        }
        return super.getReader();
    }

    // If there is a request body, return a stream for it,
    // regardless of the HTTP method.
    @Override
    public ServletInputStream getInputStream() throws IOException {
           if (_istream != null) {
               // A new IStream is made on each call, but all of them read from the same position
               // of the same underlying stream.
               return new IStream(_istream);
           }
           return super.getInputStream();
    }

    @Override
    public String getQueryString() {
        // Returns the raw, undecoded query captured in the constructor, or null when there was
        // none.
        return _queryString;        
    }

    @Override
    public String getHeader(String name) {
        // Compares names exactly, case included, and returns the first match; getHeaders instead
        // trims names and ignores case.
        for (Header h : _headers) {
            if (h.getName().equals(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    /**
     * Yields each header's name in list order, repeating a name once per header that has it; the
     * index reads the live list.
     */
    public Enumeration getHeaderNames() {
        return new Enumeration<String>() {
            int ndx = 0;
            @Override
            public boolean hasMoreElements() {
               if (ndx < _headers.size()) {
                   return true;
               }
               return false;
            }

            @Override
            public String nextElement() {
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                return _headers.get(ndx++).getName();
            }
        };
    }

    @Override
    public Enumeration getHeaders(final String name) {
        return new Enumeration<String>() {
            // The matching headers are copied when the enumeration is created, so later list
            // changes do not affect it.
            List<Header> filteredHeaders = new ArrayList<Header>(_headers.size());

            {
                // A null or blank name leaves the filtered list empty, so the enumeration has no
                // elements; otherwise names are trimmed on both sides and compared ignoring case.
                if (name != null && name.trim().length() != 0) {
                    String trimmedName = name.trim();
                    for (Header header : _headers) {
                        if (header.getName().trim().equalsIgnoreCase(trimmedName)) {
                            filteredHeaders.add(header);
                        }
                    }
                }
            }

            int ndx = 0;
            @Override
            public boolean hasMoreElements() {
               if (ndx < filteredHeaders.size()) {
                   return true;
               }
               return false;
            }

            @Override
            public String nextElement() {
                if (!hasMoreElements()) {
                    throw new NoSuchElementException();
                }
                return filteredHeaders.get(ndx++).getValue();
            }
        };
    }

    // NOT STANDARD COMPLIANT
    @Override
    public StringBuffer getRequestURL() {
       // Returns the request-line URI text unchanged; for a target like "/a/b?x=1" that is path
       // and query only, with no scheme or host.
       return new StringBuffer(_requestLine.getUri());
    }

    public String getParameter(String name) {
        if (name == null) {
           return null;
        }
        // Only the first value is returned; a missing name or an empty value array gives null.
        String[] vals = _parameters.get(name);
        if (vals == null || vals.length == 0) {
            return null;
        }
        return vals[0];
    }

    @Override
    public Map getParameterMap() {
       // The live parameter map is returned, so a caller's changes to it alter what the other
       // parameter methods report.
       return _parameters;
    }

    public Enumeration getParameterNames() {
        return new Enumeration<String>() {
            // Iterates the live map; once exhausted, iterator.next throws NoSuchElementException,
            // as the Iterator contract requires.
            Iterator<Map.Entry<String, String[]>> iterator = _parameters.entrySet().iterator();
            @Override
            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            @Override
            public String nextElement() {
                return iterator.next().getKey();
            }
        };
    }

    public String[] getParameterValues(String name) {
        if (name == null) {
            return null;
        }
        // Returns the stored array itself, or null when the name is absent.
        return _parameters.get(name);
    }

    @Override
    public Cookie[] getCookies() {
        List<Cookie> cookies = new ArrayList<Cookie>(5);
        // getHeaders matches "Cookie" ignoring case, so every Cookie header is parsed, in list
        // order.
        for (Enumeration headers = getHeaders("Cookie") ; headers.hasMoreElements() ;) { //$NON-NLS-1$
            String cookieVal = (String)headers.nextElement();
            cookies.addAll(extractCookies(cookieVal));
        }
        // With no Cookie headers the result is an empty array rather than null.
        return cookies.toArray(new Cookie[cookies.size()]);
    }

    /**
     * @param cookieHeaderVal
     * @return
     */
    private List<Cookie> extractCookies(String cookieHeaderVal) {
        // Groups the flat attribute list into cookies: a plain name starts a cookie, $Version
        // applies to the cookie that follows it, and $Path or $Domain apply to the cookie that is
        // open when the next plain name or the end arrives. "$Version=1; a=x; $Path=/p; b=2" gives
        // a with version 1 and path /p, and b with neither.
        debug("Extracting cookies from string: %s", cookieHeaderVal);
        ArrayList<Cookie> cookies = new ArrayList<Cookie>(5);
        String cookieName = null;
        String cookieValue = null;
        String cookiePath = null;
        String cookieDomain = null;
        int cookieVersion = -1;
        Cookie parsedCookie = null;
        for (NameValuePair attrPair : tokenizeCookieString(cookieHeaderVal)) {
            String attr = attrPair.getName();
            // An empty value becomes null so that the attribute branches below can ignore it.
            String value = attrPair.getValue().length() != 0? attrPair.getValue() : null;
            if (attr.equalsIgnoreCase("$Version")) { //$NON-NLS-1$
                if (value != null) {
                    try {
                        cookieVersion = Integer.parseInt(value);
                    } catch (NumberFormatException e) {
                        // A non-numeric version is logged at info level and ignored, leaving the
                        // next cookie's version unset.
                        info("Error parsing cookie version value \"%s\": %s", value, e.getMessage());
                    }
                }
            } else if (attr.equalsIgnoreCase("$Path")) { //$NON-NLS-1$
                if (value != null) {
                    cookiePath = value;
                }
            } else if (attr.equalsIgnoreCase("$Domain")) { //$NON-NLS-1$
                if (value != null) {
                    cookieDomain = value;
                }
            } else if (attr.startsWith("$")) { //$NON-NLS-1$
                // Other $-prefixed attributes are logged and dropped.
                info("Unexpected cookie attr encountered: %s", attr);
            } else {
                // We have possible completed a previous cookie ...
                if (parsedCookie != null) {
                    // Pending path and domain are cleared once used, so they do not carry over to
                    // the next cookie.
                    if (cookiePath != null) {
                        parsedCookie.setPath(cookiePath);
                        cookiePath = null;
                    }
                    if (cookieDomain != null) {
                        parsedCookie.setDomain(cookieDomain);
                        cookieDomain = null;
                    }
                    debug("Parsed cookie: %s", parsedCookie.toString());  //$NON-NLS-1$
                    cookies.add(parsedCookie);
                    parsedCookie = null;
                }
                // ... and start a new one
                cookieName = attr;
                cookieValue = value;
                // A cookie without a value gets the empty string; any exception the Cookie
                // constructor raises for a name it rejects propagates out of getCookies.
                parsedCookie = new Cookie(cookieName, cookieValue == null? "" : cookieValue); //$NON-NLS-1$
                if (cookieVersion != -1) {
                    parsedCookie.setVersion(cookieVersion);
                    cookieVersion = -1;
                }
            }
        }
        // The last cookie has no following name to close it, so it is finished here, with any path
        // or domain still pending.
        if (parsedCookie != null) {
            if (cookiePath != null) {
                parsedCookie.setPath(cookiePath);
                cookiePath = null;
            }
            if (cookieDomain != null) {
                parsedCookie.setDomain(cookieDomain);
                cookieDomain = null;
            }
            debug("Parsed cookie: %s", parsedCookie.toString());  //$NON-NLS-1$
            cookies.add(parsedCookie);
            parsedCookie = null;
        }
        return cookies;
    }

    /**
     * @param cookieString
     * @return
     */
     private List<NameValuePair> tokenizeCookieString(String cookieString) {
        // Splits a Cookie header value into name/value pairs on ';' or ',' outside quotes; a bare
        // name without '=' gets an empty value.
        ArrayList<NameValuePair> attrList = new ArrayList<NameValuePair>(7);
        // A null or blank string yields an empty list.
        if (cookieString == null || cookieString.trim().length() == 0) {
            return attrList;
        }
        cookieString = cookieString.trim();
        int cookieLen = cookieString.length();
        StringBuffer nameBuf = new StringBuffer(29);
        StringBuffer valueBuf = new StringBuffer(29);
        // A small state machine that scans attribute names and plain or
        // double-quoted values.
        final byte SCANNING_ATTR = 0;
        final byte DONE_ATTR = 1;
        final byte SCANNING_VALUE = 2;
        final byte DONE_VALUE = 3;
        final byte SCANNING_QUOTED_VALUE = 4;
        final byte DONE_QUOTED_VALUE = 5;
        byte state = SCANNING_ATTR;
        // Trace of "a=1; b=\"x\\\"y\"": 'a', then '=', then '1' fill the buffers; ';' moves to
        // DONE_VALUE; the following space emits (a,1) and is rescanned and skipped; b's quoted
        // value collects x, the escaped quote and y; the end of the string leaves (b, x"y) for the
        // code after the loop.
        for (int stringNdx = 0; stringNdx < cookieLen; stringNdx++) {
            char ch = cookieString.charAt(stringNdx);
            switch (state) {
            case SCANNING_ATTR : 
                if (ch == '=') {
                    state = SCANNING_VALUE;
                } else if (ch == ';' || ch == ',') {
                    state = DONE_ATTR;
                } else if (!Character.isWhitespace(ch))  {
                    // Do NOT append whitespace
                    nameBuf.append(ch);
                }
                break;
            // Whitespace is dropped anywhere outside quotes, so "a = x y" yields name "a" and
            // value "xy".
            case SCANNING_VALUE :
                if (ch == '"') {
                    state = SCANNING_QUOTED_VALUE;
                } else if (ch == ';' || ch == ',') {
                    state = DONE_VALUE;
                } else if (!Character.isWhitespace(ch))  {
                    // Do NOT append whitespace
                    valueBuf.append(ch);
                }
                break;
            case SCANNING_QUOTED_VALUE :
                // Only a backslash followed by a quote is treated as an escape; any other
                // backslash inside quotes is kept as is.
                if (ch == '\\' && stringNdx + 1 < cookieLen && (cookieString.charAt(stringNdx + 1) == '"')) {
                    // Skip past the escape char (\) and deal with the next character as part of the string
                    // We include the quote and the other non-attribute chars
                    stringNdx++;
                    valueBuf.append(cookieString.charAt(stringNdx));
                } else if (ch == '"') {
                    state = DONE_QUOTED_VALUE;
                } else {
                    valueBuf.append(ch);
                }
                break;
            case DONE_QUOTED_VALUE :
                // Characters between a closing quote and the next separator are discarded.
                if (ch == ';' || ch == ',') {
                    state = DONE_VALUE;
                } // Any other character is ignored
                break;
            case DONE_VALUE : 
                // This state is reached on the character after the separator, which is why that
                // character is rescanned after the pair is emitted.
                attrList.add(new BasicNameValuePair(nameBuf.toString(), valueBuf.toString()));
                nameBuf.delete(0, nameBuf.length());  // Equivalent to setLength(0)
                valueBuf.delete(0, valueBuf.length());
                state = SCANNING_ATTR;
                // Scan the current character again as part of the next attribute
                stringNdx--;
                break;   
            case DONE_ATTR :
                attrList.add(new BasicNameValuePair(nameBuf.toString(), "")); //$NON-NLS-1$
                nameBuf.delete(0, nameBuf.length());
                state = SCANNING_ATTR;
                // Scan the current character again as part of the next attribute
                stringNdx--;
                break;
            }
        }
        // Emits the pair still in the buffers when the string ends, whether mid-value or right
        // after a separator, so "a=1;" yields (a,1); a pair with an empty name is dropped.
        if (nameBuf.length() > 0) {
            attrList.add(new BasicNameValuePair(nameBuf.toString(), valueBuf.length() == 0? "" : valueBuf.toString())); //$NON-NLS-1$
        }
        // The check skips the dump loop entirely when debug logging is off.
        if (getLogger().isDebugEnabled()) {
            debug("Dumping cookie name/value attrs");  //$NON-NLS-1$
            for (NameValuePair attr : attrList) {
                debug("\tName: %s, Value: %s", attr.getName(), attr.getValue()); //$NON-NLS-1$
            }
        }
        return attrList;
    }

   // We have to define this class to allow us to access the methods of the input stream ...
    private static class IStream extends ServletInputStream {
        
        /**
         * Within this class IStream wraps only the ByteArrayInputStream built by the constructor,
         * which is why mark, reset and isReady can simply delegate or answer directly.
         */
        IStream(InputStream stream) {
            if (stream == null) {
                throw new IllegalArgumentException("stream must not be null");
            }
            _inputStream = stream;
        }

        @Override
        public int read() throws IOException {
            // Every read path goes through atEnd so that isFinished tracks end of stream.
            return atEnd(_inputStream.read());
        }

        @Override
        public int readLine(byte b[], int off, int len) throws IOException {
            // Reads one byte at a time through read(), stopping after a newline, which is kept, or
            // after len bytes: for "ab\ncd" with len 10 it stores a, b and '\n' and returns 3.
            if (b == null) {
                throw new IllegalArgumentException("b must not be null");
            }
            if (off < 0) {
                throw new IllegalArgumentException("offset must be positive");
            }
            if (len <= 0) {
                return 0;
            }
            int cntr = 0;
            int c = -1;
            while ((c = read()) != -1) {
                cntr++;
                b[off++] = (byte)c;
                if ( c == '\n' || cntr == len) {
                    break;
                }
            }
            // -1 is returned only when end of stream is hit before any byte is read.
            return (cntr > 0) ? cntr : -1;
        }

        @Override
        public int available() throws IOException {
            return _inputStream.available();
        }

        @Override
        public void close() throws IOException {
            _inputStream.close();
        }

        @Override
        public synchronized void mark(int readlimit) {
             // mark and reset delegate, so the position they restore is shared with every other
             // reader of the same stream.
             _inputStream.mark(readlimit);         
        }

        @Override
        public boolean markSupported() {
            return _inputStream.markSupported();
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            return atEnd(_inputStream.read(b, off, len));
        }

        @Override
        public int read(byte[] b) throws IOException {
            return atEnd(_inputStream.read(b));
        }

        // A read that answers -1 marks the end of the wrapped stream.
        private int atEnd(int count) {
            if (count == -1) {
                // isFinished becomes true only once a read has returned -1; consuming the last
                // byte alone does not set it.
                _finished = true;
            }
            return count;
        }

        @Override
        public boolean isFinished() {
            return _finished;
        }

        @Override
        public boolean isReady() {
            // The body is already in memory, so it always reports ready for blocking reads.
            return true;
        }

        @Override
        public void setReadListener(ReadListener readListener) {
            // Non-blocking reads are not supported; registering a listener always fails.
            throw new IllegalStateException("The wrapped request input is read blocking"); //$NON-NLS-1$
        }

        @Override
        public synchronized void reset() throws IOException {
           _inputStream.reset();
        }

        @Override
        public long skip(long n) throws IOException {
            return _inputStream.skip(n);
        }

        private final InputStream _inputStream;

        /**
         * Set only by atEnd.
         */
        private boolean _finished;
    };

    /**
     * Formatting is done only when the level is enabled, and a null message is skipped;
     * String.format throws IllegalFormatException if the pattern does not match the arguments.
     */
    protected void debug(String message, Object... args) {
        if (message == null) {
           return;
        }
        if (getLogger().isDebugEnabled()) {
           getLogger().debug(String.format(message, args));
        }
    }

    protected void info(String message, Object... args) {
        if (message == null) {
           return;
        }
        if (getLogger().isInfoEnabled()) {
           getLogger().info(String.format(message, args));
        }
    }

    protected void warn(String message, Object... args) {
        if (message == null) {
           return;
        }
        if (getLogger().isWarnEnabled()) {
           getLogger().warn(String.format(message, args));
        }
    }

    protected void error(String message, Object... args) {
        if (message == null) {
           return;
        }
        if (getLogger().isErrorEnabled()) {
           getLogger().error(String.format(message, args));
        }
    };

    private Log getLogger() {
        return _logger;
    }

    /**
     * All request state is final and set once in the constructor; the parameter map's contents
     * still grow during construction.
     */
    private final RequestLine _requestLine;
    private final List<Header> _headers;
    private final Map<String, String[]> _parameters;
    private final String _queryString;
    private final InputStream _istream;

    /**
     * One logger is shared by all instances.
     */
    private static final Log _logger = LogFactory.getLog(RequestWrapper.class);
}
