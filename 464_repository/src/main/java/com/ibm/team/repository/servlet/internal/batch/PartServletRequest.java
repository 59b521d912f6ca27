/*
 * Turns one part of a batch request into a standalone HttpServletRequest. initialize takes a part
 * from a PartIterator and parses its request line and headers with Apache HttpCore. It then
 * decodes the URI query into parameters, rewinds the part bytes and skips past the header block,
 * so the body can be read through getInputStream or getReader. The header, parameter, method, URI,
 * path and protocol getters read that parsed state, so initialize has to run first. clear empties
 * the state so one instance can serve the next part. Cookies, sessions, attribute changes and
 * dispatching throw UnsupportedOperationException.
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

public class PartServletRequest extends HttpServletRequestWrapper
{
    /**
     * Header and parameter values of the current part, filled by initialize; one name can hold
     * several values.
     */
    private FieldProperties headers = new FieldProperties();
    private FieldProperties parameters = new FieldProperties();
    /**
     * Settings handed to the HttpCore parser; initialize sets the element charset and clear
     * empties them.
     */
    private BasicHttpParams httpParams = new BasicHttpParams();
    /**
     * Parsed request line and target URI; both stay null until initialize, so the getters that
     * read them fail before then.
     */
    private RequestLine requestLine;
    private URI reqUri;
    /**
     * Cached result of getPathInfo, computed on the first call and dropped by clear.
     */
    private String pathInfo;
    
    /**
     * Body stream positioned just after the part's header block.
     */
    private ServletInputStream partInput;
    private String encoding;
    private String contentID;
    /**
     * Set when getInputStream hands out the body, while reader is set by getReader; each getter
     * checks the other field, so only one of the two can be used per part.
     */
    private ServletInputStream input;
    private BufferedReader reader;
    
    /**
     * Shared parser pieces, reused by every instance and every part.
     */
    private static final LineParser LINE_PARSER = new BasicLineParser();
    private static final HttpRequestFactory HTT_REQUEST_FACTORY = new DefaultHttpRequestFactory();
    
    /**
     * States of readUntilEmptyLine, counting how much of a CR LF CR LF sequence has been seen so
     * far.
     */
    private static final int S_OTHER = 0;
    private static final int S_CR = 1;
    private static final int S_CRLF = 2;
    private static final int S_CRLFCR = 3; 
    
    public PartServletRequest(HttpServletRequest batchRequest)
    {
        super(batchRequest);
    }
    
    /**
     * Puts the object back in its state before initialize. Closing the stream and reader and
     * nulling input lets the next part choose between getInputStream and getReader again.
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
        
        if(partInput != null)
        {
            try { partInput.close(); } catch(IOException t) {}
            partInput = null;
            input = null;
        }
        
        if(reader != null)
        {
            try { reader.close(); } catch(IOException t) {}
            reader = null;
        }
    }

    /**
     * Attribute reads go to the wrapped batch request, so every part sees the same attributes.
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
     * unsupported() throws here, so this override, and every other one that calls it first, ends
     * with UnsupportedOperationException instead of returning the batch request's value.
     */
    @Override
    public String getAuthType()
    {
        unsupported();
        return super.getAuthType();
    }

    /**
     * An encoding set by setCharacterEncoding wins; otherwise the batch request's encoding is
     * used.
     */
    @Override
    public String getCharacterEncoding()
    {
        if(encoding != null)
        {
            return encoding;
        }
        
        return super.getCharacterEncoding();
    }
    
    public String getContentID()
    {
        return contentID;
    }

    /**
     * A missing or empty Content-Length gives 0, while a non-numeric value makes parseInt throw
     * NumberFormatException.
     */
    public int getContentLength()
    {
        String value = headers.getFirst("Content-Length");
        if(value == null || value.length() == 0)
        {
            return 0;
        }
        
        return Integer.parseInt(value);
    }

    public String getContentType()
    {
        return headers.getFirst("Content-Type");
    }

    public String getContextPath()
    {
        // this is purely based on request URI assumption. context name is the first part of the path
        String path = getRequestURI();
        // The context is taken to be the first path segment: "/ctx/items/1" gives "/ctx", and
        // "/ctx" with no second slash comes back whole.
        int ndx = path.indexOf('/', 1);
        if(ndx == -1)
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

    public long getDateHeader(String name)
    {
        return headers.getFirstDate(name);
    }

    public String getHeader(String name)
    {
        return headers.getFirst(name);
    }

    public Enumeration<String> getHeaderNames()
    {
        return headers.getNames();
    }

    public Enumeration<String> getHeaders(String name)
    {
        return headers.getValues(name);
    }

    /**
     * Returns the same stream on every call, and null before initialize. Setting input is what
     * later makes getReader throw.
     */
    public ServletInputStream getInputStream() throws IOException
    {
        if(reader != null)
        {
            throw new IllegalStateException("Cannot use #getInputStream() since #getReader() was invoked already before...");
        }
        
        if(input == null)
        {
            input = partInput;
        }
        
        return partInput;
    }

    public int getIntHeader(String name)
    {
        return headers.getFirstInt(name);
    }
    
    public String getMethod()
    {
        return requestLine.getMethod();
    }

    public String getParameter(String name)
    {
        return parameters.getFirst(name);
    }

    public Map<String, String[]> getParameterMap()
    {
        return parameters.getMap();
    }

    public Enumeration<String> getParameterNames()
    {
        return parameters.getNames();
    }

    public String[] getParameterValues(String name)
    {
        return parameters.getValuesArray(name);
    }

    public String getPathInfo()
    {
        // With "/ctx/items/1" the context "/ctx" is cut off, leaving "/items/1"; a path of just
        // "/ctx" leaves "".
        if(pathInfo == null)
        {
            pathInfo = getRequestURI();
            String contextPath = getContextPath();
            
            if(!contextPath.equals(""))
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

    public String getProtocol()
    {
        return requestLine.getProtocolVersion().toString();
    }

    /**
     * The raw query keeps its percent escapes, while the parameters from initialize come back
     * decoded.
     */
    public String getQueryString()
    {
        return reqUri.getRawQuery();
    }

    public BufferedReader getReader() throws IOException
    {
        if(input != null)
        {
            throw new IllegalStateException("Cannot use #getReader() since #getInputStream() was invoked already before...");
        }
        
        if(reader == null)
        {
            // The charset is read only when the reader is first built, so a later
            // setCharacterEncoding does not change it.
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

    /**
     * The URI getters below read the part's own request target, not the batch request's.
     */
    public String getRequestURI()
    {
        return reqUri.getPath();
    }

    public StringBuffer getRequestURL()
    {
        return new StringBuffer(reqUri.toASCIIString());
    }

    public String getScheme()
    {
        return reqUri.getScheme();
    }

    public String getServerName()
    {
        return reqUri.getHost();
    }

    public int getServerPort()
    {
        int port = reqUri.getPort();
        // A relative target such as "/ctx/x" has no port, so getPort gives -1 and the port of the
        // connector that received the batch request is used.
        if(port == -1)
        {
            port = getLocalPort(); // face it, we don't known the server port. but we can get the port the servlet connector listens.
        }
        
        return port;
    }

    /**
     * Must be called once per part before the getters are used, and after clear when the instance
     * is reused. A part whose request line or target cannot be parsed throws HttpException or
     * URISyntaxException.
     */
    public void initialize(PartIterator partIterator) throws HttpException, URISyntaxException, IOException
    {
        contentID = partIterator.getPartContentID();

        ByteArrayInputStream byteInput = partIterator.getPartContent();
        // On a ByteArrayInputStream mark ignores its limit and records the current position. The
        // reset below returns there after the parser has consumed bytes.
        byteInput.mark(0);

        // Header bytes are decoded with the batch request's charset.
        httpParams.setParameter("http.protocol.element-charset", super.getCharacterEncoding());
        AbstractSessionInputBuffer inbuffer = new PartSessionBuffer(byteInput, httpParams);
        HttpRequestParser requestParser = new HttpRequestParser(inbuffer, LINE_PARSER, HTT_REQUEST_FACTORY, httpParams);
        // The parser reads only the request line and headers; the body is found separately below.
        HttpRequest part = (HttpRequest) requestParser.parse();
        
        requestLine = part.getRequestLine();
        reqUri = new URI(requestLine.getUri());
        int headerCount = 0;
        
        // This local shadows the headers field, so the field is reached through this.headers.
        HeaderIterator headers = part.headerIterator();
        while(headers.hasNext())
        {
            headerCount++;
            
            Header header = headers.nextHeader();
            this.headers.add(header.getName(), header.getValue());
        }
        // The whole query is decoded once with the batch request's charset before it is split.
        String uriQuery = reqUri.getQuery();
        if(uriQuery != null)
        {
            // now we have the parameters in an encoded form
            // extract them into servlet parameters
            uriQuery = URLDecoder.decode(uriQuery, super.getCharacterEncoding());
            
            int length = uriQuery.length();
            int pos = 0;
            // Trace for "a=1&b=2;c=3": '=' at 1, '&' at 3 gives a=1 and pos 4; '=' at 5, ';' at 7
            // gives b=2 and pos 8; '=' at 9 with no separator left gives c=3 up to the end.
            while(pos < length)
            {
                int equal = uriQuery.indexOf('=', pos);
                
                // With no further '=' the loop stops, and any trailing text is not stored.
                if(equal < 0)
                {
                    break;
                }
                
                int pos2 = equal + 1;
                int end2;
                int end = uriQuery.indexOf(';', pos2);
                int end3 = uriQuery.indexOf('&', pos2);
                // Neither separator follows, so the value runs to the end of the query and this is
                // the last pair.
                if(end < 0  && end3 < 0)
                {
                    end2 = length;
                    String name = uriQuery.substring(pos, equal);
                    parameters.add(name,uriQuery.substring(pos2,end2));
                    break;
                }
                
                if(end < 0)
                {
                    end2 = end3;
                }
                else if(end3 < 0)
                {
                    end2 = end;
                }
                else
                {
                    // Both ';' and '&' separate pairs, and whichever comes first ends the value.
                    end2 = end<end3 ? end : end3;
                }

                String name = uriQuery.substring(pos, equal);
                parameters.add(name,uriQuery.substring(pos2,end2));
                
                // The next name starts just after the separator.
                pos=end2+1;
                continue;
            }
        }
        
        // The HttpCore parser's position in the bytes is not used. Instead the raw bytes are
        // scanned again from the mark to find where the body starts.
        byteInput.reset(); // rewind back to the start of the content.
        readUntilEmptyLine(byteInput);
        
        partInput = new ServletInput(byteInput); // user input still need to start after the headers of the content.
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
     * Consumes bytes until a CR LF CR LF sequence or end of stream, leaving the stream on the
     * first body byte. For "GET /a HTTP/1.1\r\nH: v\r\n\r\nbody" it stops just before 'b'. Any
     * other byte resets the state, and a bare LF does not end a line here.
     */
    private void readUntilEmptyLine(InputStream input) throws IOException 
    {
        int state = S_OTHER;
        while(true)
        {
            int character = input.read();
            boolean done = false;
            switch(character)
            {
                case '\r':
                {
                    switch(state)
                    {
                        case S_OTHER:
                            state = S_CR;
                            break;
                        case S_CRLF:
                            state = S_CRLFCR;
                            break;
                        // A second CR in a row starts the count over.
                        case S_CR:
                            // 2 CR in a row
                        case S_CRLFCR:
                        default:
                            state = S_OTHER;
                            break;
                    }
                }
                break;
                
                case '\n':
                {
                    switch(state)
                    {
                        case S_CR:
                            state = S_CRLF;
                            break;
                        // The final LF of CR LF CR LF, so the header block has ended.
                        case S_CRLFCR:
                            // we are done.
                            done = true;
                            break;
                        case S_OTHER:
                        // An LF not preceded by CR breaks the sequence.
                        case S_CRLF:
                        default:
                            state = S_OTHER;
                    }
                }
                break;

                // End of stream also ends the scan, so a part without a blank line gets an empty
                // body.
                case -1:
                {
                    done = true; // bad request part. Just say we are done and move to other parts
                }
                break;
                
                default:
                {
                    state = S_OTHER;
                }
                
            }
            
            if(done)
            {
                return;
            }
        }
    }

    /**
     * Attribute changes throw, while attribute reads still reach the batch request.
     */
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

    /**
     * Only stored; getReader reads it when the reader is first built.
     */
    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException
    {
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
        buffer.append("PartServletRequest: ");
        buffer.append("[content-id:").append(contentID).append("]");
        buffer.append("[requestLine:").append(requestLine).append("]\n");
        buffer.append("[encoding:").append(encoding).append("]");
        if(headers != null)
        {
            buffer.append('\n').append(headers);
        }
        return buffer.toString();
    }
    
    /**
     * Throws UnsupportedOperationException for the container features this part request does not
     * carry.
     */
    void unsupported()
    {
        throw new UnsupportedOperationException("not supported in batch request part servlet request");
    }
}
