/*
 * Presents one embedded HTTP request from a batch body as an HttpServletRequest, so an ordinary
 * request handler can serve it. initialize parses the part's request line and headers with
 * HttpCore's HttpRequestParser, splits the decoded query into parameters, and places a body stream
 * just past the blank line that ends the headers. clear resets all of that, so one instance can
 * serve part after part. Header, parameter, URI and body accessors answer from the parsed part,
 * and attribute reads, the fallback encoding and the local port come from the wrapped outer
 * request. Session, cookie, remote-client, dispatch and attribute-changing methods throw
 * UnsupportedOperationException.
 */
package com.ibm.team.repository.servlet.internal.batch;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletRequest;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestFactory;
import org.apache.http.RequestLine;
import org.apache.http.impl.DefaultHttpRequestFactory;
import org.apache.http.impl.io.AbstractSessionInputBuffer;
import org.apache.http.impl.io.HttpRequestParser;
import org.apache.http.message.BasicLineParser;
import org.apache.http.message.LineParser;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;

@SuppressWarnings("deprecation")
public class PartServletRequest extends HttpServletRequestWrapper
{
    /**
     * Holds the headers of the current part, filled in initialize and emptied in clear.
     */
    private FieldProperties headers = new FieldProperties();
    private FieldProperties parameters = new FieldProperties();
    /**
     * Carries the element charset that the HttpCore parser uses to decode the part's header bytes.
     */
    private BasicHttpParams httpParams = new BasicHttpParams();
    private RequestLine requestLine;
    private URI reqUri;
    /**
     * Cached result of getPathInfo, reset to null by clear.
     */
    private String pathInfo;

    /**
     * The part's body, positioned after the header block. input and reader record which of
     * getInputStream or getReader the handler used, so the two stay mutually exclusive.
     */
    private ServletInputStream partInput;
    private String encoding;
    private String contentID;

    private ServletInputStream input;
    private BufferedReader reader;

    private static final LineParser LINE_PARSER = new BasicLineParser();
    private static final HttpRequestFactory HTT_REQUEST_FACTORY = new DefaultHttpRequestFactory();

    /**
     * States of readUntilEmptyLine, named after what has just been read: S_CR after "\r", S_CRLF
     * after "\r\n", and S_CRLFCR after "\r\n\r".
     */
    private static final int S_OTHER = 0;
    private static final int S_CR = 1;
    private static final int S_CRLF = 2;
    private static final int S_CRLFCR = 3;

    public PartServletRequest(HttpServletRequest request)
    {
        super(request);
    }

    /**
     * Must run after each part before the next initialize call, or headers and parameters of
     * earlier parts would pile up. It closes the body stream and reader and drops every per-part
     * value.
     */
    public void clear()
    {
        headers.clear();
        parameters.clear();
        httpParams.clear();
        requestLine = null;
        reqUri = null;
        pathInfo = null;
        encoding = null;
        contentID = null;
        // input is the same object as partInput and reader wraps it
        if (partInput != null)
        {
            try
            {
                partInput.close();
            }
            catch (IOException e)
            {
                ;
            }
            partInput = null;
            input = null;
        }
        if (reader != null)
        {
            try
            {
                reader.close();
            }
            catch (IOException e)
            {
                ;
            }
            reader = null;
        }
    }

    /**
     * Attribute reads pass through to the outer request, while setAttribute and removeAttribute
     * throw.
     */
    @Override
    public Object getAttribute(String name)
    {
        return super.getAttribute(name);
    }

    @Override
    public Enumeration getAttributeNames()
    {
        return super.getAttributeNames();
    }

    /**
     * unsupported() always throws, so the super call after it is never reached; the same holds for
     * every override that calls it.
     */
    @Override
    public String getAuthType()
    {
        unsupported();
        return super.getAuthType();
    }

    @Override
    public String getCharacterEncoding()
    {
        // An encoding set through setCharacterEncoding wins; otherwise the outer request's
        // encoding is used.
        if (encoding != null)
        {
            return encoding;
        }
        return super.getCharacterEncoding();
    }

    public String getContentID()
    {
        return contentID;
    }

    @Override
    public int getContentLength()
    {
        // A missing or empty Content-Length gives 0. A non-numeric value makes Integer.parseInt
        // throw NumberFormatException.
        String value = headers.getFirst(HTTP.CONTENT_LEN);
        if (value == null || value.length() == 0)
        {
            return 0;
        }
        return Integer.parseInt(value);
    }

    @Override
    public String getContentType()
    {
        return headers.getFirst(HTTP.CONTENT_TYPE);
    }

    @Override
    public String getContextPath()
    {
        // The context path is taken as the first path segment. For "/jazz/service/x", indexOf
        // finds '/' at 5, giving "/jazz"; a path with no second slash, such as "/jazz", is
        // returned whole.
        String path = getRequestURI();
        int ndx = path.indexOf('/', 1);
        if (ndx == -1)
        {
            return path;
        }
        path = path.substring(0, ndx);
        return path;
    }

    @Override
    public Cookie[] getCookies()
    {
        unsupported();
        return super.getCookies();
    }

    @Override
    public long getDateHeader(String name)
    {
        return headers.getFirstDate(name);
    }

    @Override
    public String getHeader(String name)
    {
        return headers.getFirst(name);
    }

    @Override
    public Enumeration<String> getHeaderNames()
    {
        return headers.getNames();
    }

    @Override
    public Enumeration<String> getHeaders(String name)
    {
        return headers.getValues(name);
    }

    @Override
    public ServletInputStream getInputStream() throws IOException
    {
        // Once getReader has been used, the raw stream is refused. The first call also records the
        // stream in input, so a later getReader call is refused.
        if (reader != null)
        {
            throw new IllegalStateException("Cannot use #getInputStream() since #getReader() was invoked already before...");
        }
        if (input == null)
        {
            input = partInput;
        }
        return partInput;
    }

    @Override
    public int getIntHeader(String name)
    {
        return headers.getFirstInt(name);
    }

    @Override
    public String getMethod()
    {
        // This and the other request-line and URI accessors require initialize to have run,
        // because requestLine and reqUri are null before it and after clear.
        return requestLine.getMethod();
    }

    @Override
    public String getParameter(String name)
    {
        return parameters.getFirst(name);
    }

    @Override
    public Map<String, String[]> getParameterMap()
    {
        return parameters.getMap();
    }

    @Override
    public Enumeration<String> getParameterNames()
    {
        return parameters.getNames();
    }

    @Override
    public String[] getParameterValues(String name)
    {
        return parameters.getValuesArray(name);
    }

    @Override
    public String getPathInfo()
    {
        // Computed once per part by cutting the context path from the request URI.
        // "/jazz/service/x" gives "/service/x", and "/jazz" gives an empty string.
        if (pathInfo == null)
        {
            pathInfo = getRequestURI();

            String contextPath = getContextPath();
            if (!contextPath.equals(""))
            {
                pathInfo = pathInfo.substring(contextPath.length());
            }
        }
       return pathInfo;
    }

    @Override
    public String getPathTranslated()
    {
        unsupported();
        return super.getPathTranslated();
    }

    @Override
    public String getProtocol()
    {
        return requestLine.getProtocolVersion().toString();
    }

    @Override
    public String getQueryString()
    {
        // Returns the query still percent-encoded, whereas the parameters were built from the
        // decoded query.
        return reqUri.getRawQuery();
    }

    @Override
    public BufferedReader getReader() throws IOException
    {
        if (input != null)
        {
            throw new IllegalStateException("Cannot use #getReader() since #getInputStream() was invoked already before...");
        }
        if (reader == null)
        {
            // The reader decodes the body with getCharacterEncoding, so a setCharacterEncoding
            // call must come before the first getReader call to take effect.
            reader = new BufferedReader(new InputStreamReader(partInput, getCharacterEncoding()));
        }
        return reader;
    }

    @Override
    public String getRealPath(String path)
    {
        unsupported();
        return super.getRealPath(path);
    }

    @Override
    public String getRemoteAddr()
    {
        unsupported();
        return super.getRemoteAddr();
    }

    @Override
    public String getRemoteHost()
    {
        unsupported();
        return super.getRemoteHost();
    }

    @Override
    public int getRemotePort()
    {
        unsupported();
        return super.getRemotePort();
    }

    @Override
    public ServletRequest getRequest()
    {
        unsupported();
        return super.getRequest();
    }

    @Override
    public RequestDispatcher getRequestDispatcher(String path)
    {
        unsupported();
        return super.getRequestDispatcher(path);
    }

    @Override
    public String getRequestedSessionId()
    {
        unsupported();
        return super.getRequestedSessionId();
    }

    @Override
    public String getRequestURI()
    {
        // Only the path of the request-line URI is returned, without the query; for "/a/b?x=1" it
        // is "/a/b".
        return reqUri.getPath();
    }

    @Override
    public StringBuffer getRequestURL()
    {
        // Built from the whole request-line URI in ASCII form, so any query is included.
        return new StringBuffer(reqUri.toASCIIString());
    }

    @Override
    public String getScheme()
    {
        // java.net.URI returns null here and in getServerName when the request line holds a
        // relative URI with no scheme or host.
        return reqUri.getScheme();
    }

    @Override
    public String getServerName()
    {
        return reqUri.getHost();
    }

    @Override
    public int getServerPort()
    {
        // A URI without an explicit port reports -1, so the port of the connection that carried
        // the batch is used instead.
        int port = reqUri.getPort();
        if (port == -1)
        {
            port = getLocalPort();
        }
        return port;
    }

    public void initialize(PartIterator partIterator) throws HttpException, URISyntaxException, IOException
    {
        contentID = partIterator.getPartContentID();
        ByteArrayInputStream byteInput = partIterator.getPartContent();
        // Marks the start of the part so that reset() can return to it. The session buffer may
        // read ahead past the header block, leaving the stream's position after parsing
        // unreliable.
        byteInput.mark(0);

        // Header bytes of the part are decoded with the outer request's character encoding.
        httpParams.setParameter(CoreProtocolPNames.HTTP_ELEMENT_CHARSET, super.getCharacterEncoding());
        AbstractSessionInputBuffer inbuffer = new PartSessionBuffer(byteInput, httpParams);
        HttpRequestParser requestParser = new HttpRequestParser(inbuffer, LINE_PARSER, HTT_REQUEST_FACTORY, httpParams);
        HttpRequest part = (HttpRequest) requestParser.parse();

        requestLine = part.getRequestLine();
        // A request-line URI that does not parse throws URISyntaxException, which the processor
        // reports as 400 in this part's response.
        reqUri = new URI(requestLine.getUri());

        HeaderIterator headers = part.headerIterator();
        while (headers.hasNext())
        {
            Header header = headers.nextHeader();
            this.headers.add(header.getName(), header.getValue());
        }

        // Splits the decoded query into name/value pairs at '=' and at whichever of ';' or '&'
        // comes first. For "a=1&b=2;c=3" this adds a=1, then b=2 (stopping at ';'), then c=3 as
        // the last pair. A trailing segment with no '=' ends the scan and is dropped.
        String uriQuery = reqUri.getQuery();
        if (uriQuery != null)
        {
            uriQuery = URLDecoder.decode(uriQuery, super.getCharacterEncoding());
            int length = uriQuery.length();
            int pos = 0;
            while (pos < length)
            {
                int equal = uriQuery.indexOf('=', pos);
                if (equal < 0)
                {
                    break;
                }
                int pos2 = equal + 1;
                int end = uriQuery.indexOf(';', pos2);
                int end2 = uriQuery.indexOf('&', pos2);
                if (end >= 0 || end2 >= 0)
                {
                    // there are more names/values following
                    int end3;
                    if (end < 0)
                    {
                        end3 = end2;
                    }
                    else if (end2 < 0)
                    {
                        end3 = end;
                    }
                    else
                    {
                        end3 = end < end2 ? end : end2;
                    }
                    String name = uriQuery.substring(pos, equal);
                    parameters.add(name, uriQuery.substring(pos2, end3));
                    pos = end3 + 1;
                }
                else
                {
                    // the last name/value
                    String name = uriQuery.substring(pos, equal);
                    parameters.add(name, uriQuery.substring(pos2));
                    break;
                }
            }
        }

        // Goes back to the start of the part and consumes the header block, so the body stream
        // begins at the first byte after the blank line.
        byteInput.reset();
        readUntilEmptyLine(byteInput);
        // The rest of the byte stream becomes the body that getInputStream and getReader serve.
        partInput = new ServletInput(byteInput);
    }

    @Override
    public boolean isRequestedSessionIdFromCookie()
    {
        unsupported();
        return super.isRequestedSessionIdFromCookie();
    }

    @Override
    public boolean isRequestedSessionIdFromUrl()
    {
        unsupported();
        return super.isRequestedSessionIdFromUrl();
    }

    @Override
    public boolean isRequestedSessionIdFromURL()
    {
        unsupported();
        return super.isRequestedSessionIdFromURL();
    }

    @Override
    public boolean isRequestedSessionIdValid()
    {
        unsupported();
        return super.isRequestedSessionIdValid();
    }

    /**
     * Consumes bytes up to and including the first "\r\n\r\n". For "Host: x\r\n\r\nbody" the
     * states run S_CR, S_CRLF, S_CRLFCR and then return on the final '\n', leaving "body" unread.
     * Bare "\n\n" does not end the headers, and without a CRLF pair the whole stream is consumed.
     */
    private void readUntilEmptyLine(InputStream input) throws IOException
    {
        int state = S_OTHER;
        int ch;
        while ((ch = input.read()) != -1)
        {
            switch (ch)
            {
                case '\r':
                    switch (state)
                    {
                        case S_OTHER:
                            state = S_CR;
                            continue;
                        case S_CRLF:
                            state = S_CRLFCR;
                            continue;
                    }
                    // A '\r' read after S_CR or S_CRLFCR breaks the sequence and starts over.
                    state = S_OTHER;
                    continue;

                case '\n':
                    switch (state)
                    {
                        case S_CR:
                            state = S_CRLF;
                            continue;
                        case S_CRLFCR:
                            return;
                    }
                    state = S_OTHER;
                    continue;
            }
            // Any byte other than CR or LF resets the search.
            state = S_OTHER;
        }
    }

    @Override
    public void removeAttribute(String name)
    {
        unsupported();
        super.removeAttribute(name);
    }

    @Override
    public void setAttribute(String name, Object o)
    {
        unsupported();
        super.setAttribute(name, o);
    }

    @Override
    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException
    {
        // The value is only stored, never checked, so the declared UnsupportedEncodingException is
        // not thrown here; a bad name shows up later in getReader.
        encoding = enc;
    }

    @Override
    public void setRequest(ServletRequest request)
    {
        unsupported();
        super.setRequest(request);
    }

    @Override
    public String toString()
    {
        StringBuilder buffer = new StringBuilder(30);
        buffer.append("PartServletRequest: [content-id:").append(contentID).append("]");
        buffer.append("[requestLine:").append(requestLine).append("]\n");
        buffer.append("[encoding:").append(encoding).append("]");
        if (headers != null)
        {
            buffer.append('\n').append(headers);
        }
        return buffer.toString();
    }

    /**
     * Called by every override this request cannot serve for an embedded part; it always throws
     * UnsupportedOperationException.
     */
    void unsupported()
    {
        throw new UnsupportedOperationException("not supported in batch request part servlet request");
    }
}
