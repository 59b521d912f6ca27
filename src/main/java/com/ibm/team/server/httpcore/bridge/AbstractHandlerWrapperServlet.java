/*
 * Bridges a servlet container to an Apache HttpCore HttpRequestHandler. service turns the servlet
 * request into an HttpCore request, creates a default 200 OK response and a new per-request
 * context (chained to the parent context when one is set), then hands off to doWrappedService.
 * doWrappedService runs the request interceptors, the handler and the response interceptors, then
 * copies status, headers and entity back to the servlet response. Every interceptor method
 * delegates to one BasicHttpProcessor held by the servlet instance, so interceptors apply to every
 * request it serves. A handler must be supplied through the constructor or setHttpRequestHandler
 * before the first request, since doWrappedService calls it without a null check.
 */
package com.ibm.team.server.httpcore.bridge;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.HttpRequestHandler;
import org.apache.http.protocol.HttpRequestInterceptorList;
import org.apache.http.protocol.HttpResponseInterceptorList;

/**
 * An abstract servlet implementation that takes an instance of an
 * org.apache.http.protocol.HttpRequestHandler and delegates to it from the
 * servlet on service.
 */
public abstract class AbstractHandlerWrapperServlet extends HttpServlet implements HttpRequestInterceptorList,
        HttpResponseInterceptorList
{

    /**
     * Reason phrase of the default response that service creates; the handler may replace the
     * status, but only the numeric code is copied back to the client.
     */
    private static final String OK = "OK";
    /**
     * This is deliberately lower case
     */
    private static final String HEADER_NAME_SET_COOKIE_LOWER = "set-cookie";
    /**
     * Delegate that produces every response; it is read on each request, so replacing it affects
     * only requests whose handling starts afterwards.
     */
    private HttpRequestHandler handler;
    /**
     * When non-null, each request context is built on top of this one, so handlers can look up its
     * attributes while per-request attributes stay in the child context.
     */
    private HttpContext parentContext;

    /**
     * Shared by all requests on this servlet; the interceptor methods below all change this one
     * processor, and it runs interceptors in list order.
     */
    private BasicHttpProcessor httpProcessor = new BasicHttpProcessor();

    public static final String SERVLET_CONTEXT_PATH = "javax.servlet.context-path";
    public static final String SERVLET_PATH_INFO = "javax.servlet.path-root";
    public static final String SERVLET_SERVLET_PATH = "javax.servlet.servlet-path";
    public static final String SERVLET_SESSION = "javax.servlet.session";
    /**
     * Context key under which doWrappedService stores the servlet request, so interceptors and the
     * handler can reach the raw servlet objects.
     */
    public static final String SERVLET_REQUEST = "javax.servlet.servlet-request";
    public static final String SERVLET_RESPONSE = "javax.servlet.servlet-response";
    /**
     * Only these four exact upper-case names count as body-less methods; every other method,
     * including POST, PUT and unknown verbs, is converted as an entity-enclosing request.
     */
    private static final String METHOD_GET = "GET";
    private static final String METHOD_HEAD = "HEAD";
    private static final String METHOD_DELETE = "DELETE";
    private static final String METHOD_TRACE = "TRACE";
    private static final String CONTENT_LENGTH = "Content-Length";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String CONTENT_ENCODING = "Content-Encoding";

    /**
     * Default Constructor - you will need to call setHttpRequestHandler when
     * using this constructor
     * 
     * @see AbstractHandlerWrapperServlet#setHttpRequestHandler(HttpRequestHandler)
     */
    public AbstractHandlerWrapperServlet()
    {
    }

    /**
     * Sets the parent attributes for the request context
     * 
     * @param parentContext
     */
    public void setParentContext(HttpContext parentContext)
    {
        // The context is read when each request starts, so setting it later does not change
        // contexts already created.
        this.parentContext = parentContext;
    }

    /**
     * Constructor
     * 
     * @param handler to delegate to
     */
    public AbstractHandlerWrapperServlet(HttpRequestHandler handler)
    {
        this.handler = handler;
    }

    /**
     * @return the http request handler
     */
    public HttpRequestHandler getHttpRequestHandler()
    {
        return this.handler;
    }

    /**
     * Set the request handler
     * 
     * @param handler
     */
    public void setHttpRequestHandler(HttpRequestHandler handler)
    {
        this.handler = handler;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#service(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void service(HttpServletRequest servletRequest, HttpServletResponse servletResponse)
            throws ServletException, IOException
    {
        HttpRequest httpRequest = getApacheCoreHttpRequest(servletRequest);
        // The handler fills in this response; if it never sets a status the client receives
        // HTTP/1.1 200 OK.
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, HttpURLConnection.HTTP_OK, OK);
        // A fresh context per request keeps attributes from leaking between concurrent requests on
        // the same servlet instance.
        HttpContext httpContext = parentContext == null ? new BasicHttpContext() : new BasicHttpContext(parentContext);
        doWrappedService(servletRequest, servletResponse, httpRequest, response, httpContext);
    }

    /**
     * Protected so subclasses can drive the same pipeline with their own request, response and
     * context objects; the order of the steps below is fixed.
     */
    protected void doWrappedService(HttpServletRequest servletRequest, HttpServletResponse servletResponse,
            HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) throws ServletException,
            IOException
    {
        // setup standard HTTP Information
        httpContext.setAttribute(SERVLET_REQUEST, servletRequest);
        // Both servlet objects are stored before any interceptor runs, so request interceptors can
        // already use them.
        httpContext.setAttribute(SERVLET_RESPONSE, servletResponse);

        try
        {
            // Request interceptors run first and may change headers or context before the handler
            // sees them.
            httpProcessor.process(httpRequest, httpContext);
            this.handler.handle(httpRequest, httpResponse, httpContext);
            // Response interceptors run after the handler but before the copy to the servlet
            // response, so headers they add are still sent.
            httpProcessor.process(httpResponse, httpContext);
            processHttpResponse(servletResponse, httpResponse);
            servletResponse.getOutputStream().flush();

        }
        catch (HttpException e)
        {
            // HttpException from an interceptor or the handler is wrapped; IOException and runtime
            // exceptions propagate unchanged.
            throw new ServletException(e);
        }
    }

    /**
     * Comparison is case-sensitive: "GET" gives false, while "get" or "POST" give true and get a
     * request body stream.
     */
    private static boolean isEntityMessage(String method)
    {
        return !(method.equals(METHOD_GET) ||
                method.equals(METHOD_HEAD) ||
                method.equals(METHOD_DELETE) ||
                method.equals(METHOD_TRACE));
    }

    private HttpRequest getApacheCoreHttpRequest(HttpServletRequest httpServletRequest) throws IOException
    {
        String method = httpServletRequest.getMethod();
        String uri = httpServletRequest.getRequestURL().toString();
        if (httpServletRequest.getQueryString() != null)
        {
            uri = uri.concat("?").concat(httpServletRequest.getQueryString());
        }

        HttpRequest request = isEntityMessage(method) ?
                new BasicHttpEntityEnclosingRequest(method, uri) :
                new BasicHttpRequest(method, uri);
        // Every value of every header name is added separately, so repeated headers keep all their
        // values in the HttpCore request.
        Enumeration headerNames = httpServletRequest.getHeaderNames();
        while (headerNames.hasMoreElements())
        {
            String headerName = (String) headerNames.nextElement();
            Enumeration headerVals = httpServletRequest.getHeaders(headerName);
            while (headerVals.hasMoreElements())
            {
                String val = (String) headerVals.nextElement();
                request.addHeader(headerName, val);
            }
        }
        // Entity-enclosing requests get the servlet input stream as their entity
        if (request instanceof BasicHttpEntityEnclosingRequest)
        {
            // The entity streams straight from the servlet input stream without buffering, so the
            // body can be read only once, by an interceptor or by the handler.
            BasicHttpEntity entity = new BasicHttpEntity();
            entity.setContent(httpServletRequest.getInputStream());
            Header contentLength = request.getFirstHeader(CONTENT_LENGTH);
            if (contentLength != null)
            {
                // Without the header the entity keeps an unknown length; a non-numeric value makes
                // parseLong throw NumberFormatException out of service.
                entity.setContentLength(Long.parseLong(contentLength.getValue()));
            }
            // A missing header passes null, leaving the entity without a content type or encoding.
            entity.setContentType(request.getFirstHeader(CONTENT_TYPE));
            entity.setContentEncoding(request.getFirstHeader(CONTENT_ENCODING));
            ((BasicHttpEntityEnclosingRequest) request).setEntity(entity);

        }

        return request;
    }

    private void processHttpResponse(HttpServletResponse httpServletResponse, HttpResponse httpResponse)
            throws IOException
    {
        // Only the code is copied; the reason phrase from the HttpCore status line is dropped.
        httpServletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());

        Header[] headers = httpResponse.getAllHeaders();
        // Remembers names already written with setHeader; the lookup is case-sensitive on the
        // exact name.
        Set<String> headerNameSet = new HashSet<String>(headers.length);
        for (Header header : headers)
        {
            // The first occurrence of a name replaces any existing servlet value, while repeats
            // and every Set-Cookie are appended; e.g. X-A:1, X-A:2, Set-Cookie:a, Set-Cookie:b
            // give setHeader X-A 1, then addHeader for X-A 2 and both cookies.
            String name = header.getName();
            String value = header.getValue();
            // Need to check the Set-Cookie because we could have more than one
            if (!headerNameSet.contains(name) && !name.toLowerCase().equals(HEADER_NAME_SET_COOKIE_LOWER))
            {
                headerNameSet.add(name);
                httpServletResponse.setHeader(name, value);
            }
            else
            {
                httpServletResponse.addHeader(name, value);
            }
        }
        // No entity means no body is written, as for a handler that only sets status and headers.
        HttpEntity entity = httpResponse.getEntity();
        if (entity != null)
        {

            entity.writeTo(httpServletResponse.getOutputStream());

        }
        // Flushing here commits status and headers even when there is no body; doWrappedService
        // flushes again afterwards.
        httpServletResponse.getOutputStream().flush();
    }

    /**
     * {@inheritDoc}
     */
    public final void addInterceptor(final HttpRequestInterceptor interceptor, int index)
    {
        // These four overloads implement the interceptor-list interfaces by forwarding to the
        // shared processor; the index forms insert at that position in the run order.
        httpProcessor.addInterceptor(interceptor, index);
    }

    /**
     * {@inheritDoc}
     */
    public final void addInterceptor(final HttpRequestInterceptor interceptor)
    {
        httpProcessor.addInterceptor(interceptor);
    }

    /**
     * {@inheritDoc}
     */
    public final void addInterceptor(final HttpResponseInterceptor interceptor, int index)
    {
        httpProcessor.addInterceptor(interceptor, index);
    }

    /**
     * {@inheritDoc}
     */
    public final void addInterceptor(final HttpResponseInterceptor interceptor)
    {
        httpProcessor.addInterceptor(interceptor);
    }

    /**
     * @param itcp
     * @param index
     * @see org.apache.http.protocol.BasicHttpProcessor#addRequestInterceptor(org.apache.http.HttpRequestInterceptor,
     *      int)
     */
    public void addRequestInterceptor(HttpRequestInterceptor itcp, int index)
    {
        // Same as addInterceptor; the change applies to every later request on this servlet.
        httpProcessor.addRequestInterceptor(itcp, index);
    }

    /**
     * @param itcp
     * @see org.apache.http.protocol.BasicHttpProcessor#addRequestInterceptor(org.apache.http.HttpRequestInterceptor)
     */
    public void addRequestInterceptor(HttpRequestInterceptor itcp)
    {
        httpProcessor.addRequestInterceptor(itcp);
    }

    /**
     * @param itcp
     * @param index
     * @see org.apache.http.protocol.BasicHttpProcessor#addResponseInterceptor(org.apache.http.HttpResponseInterceptor,
     *      int)
     */
    public void addResponseInterceptor(HttpResponseInterceptor itcp, int index)
    {
        httpProcessor.addResponseInterceptor(itcp, index);
    }

    /**
     * @param itcp
     * @see org.apache.http.protocol.BasicHttpProcessor#addResponseInterceptor(org.apache.http.HttpResponseInterceptor)
     */
    public void addResponseInterceptor(HttpResponseInterceptor itcp)
    {
        httpProcessor.addResponseInterceptor(itcp);
    }

    /**
     * 
     * @see org.apache.http.protocol.BasicHttpProcessor#clearInterceptors()
     */
    public void clearInterceptors()
    {
        // Removes both request and response interceptors, so later requests go straight to the
        // handler.
        httpProcessor.clearInterceptors();
    }

    /**
     * 
     * @see org.apache.http.protocol.BasicHttpProcessor#clearRequestInterceptors()
     */
    public void clearRequestInterceptors()
    {
        httpProcessor.clearRequestInterceptors();
    }

    /**
     * 
     * @see org.apache.http.protocol.BasicHttpProcessor#clearResponseInterceptors()
     */
    public void clearResponseInterceptors()
    {
        httpProcessor.clearResponseInterceptors();
    }

    /**
     * @param index
     * @return
     * @see org.apache.http.protocol.BasicHttpProcessor#getRequestInterceptor(int)
     */
    public HttpRequestInterceptor getRequestInterceptor(int index)
    {
        // Index refers to the processor's run order, from 0 up to getRequestInterceptorCount minus
        // one.
        return httpProcessor.getRequestInterceptor(index);
    }

    /**
     * @return
     * @see org.apache.http.protocol.BasicHttpProcessor#getRequestInterceptorCount()
     */
    public int getRequestInterceptorCount()
    {
        return httpProcessor.getRequestInterceptorCount();
    }

    /**
     * @param index
     * @return
     * @see org.apache.http.protocol.BasicHttpProcessor#getResponseInterceptor(int)
     */
    public HttpResponseInterceptor getResponseInterceptor(int index)
    {
        return httpProcessor.getResponseInterceptor(index);
    }

    /**
     * @return
     * @see org.apache.http.protocol.BasicHttpProcessor#getResponseInterceptorCount()
     */
    public int getResponseInterceptorCount()
    {
        return httpProcessor.getResponseInterceptorCount();
    }

    /**
     * @param clazz
     * @see org.apache.http.protocol.BasicHttpProcessor#removeRequestInterceptorByClass(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public void removeRequestInterceptorByClass(Class clazz)
    {
        // Delegates removal by class to the shared processor.
        httpProcessor.removeRequestInterceptorByClass(clazz);
    }

    /**
     * @param clazz
     * @see org.apache.http.protocol.BasicHttpProcessor#removeResponseInterceptorByClass(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    public void removeResponseInterceptorByClass(Class clazz)
    {
        httpProcessor.removeResponseInterceptorByClass(clazz);
    }

    /**
     * @param list
     * @see org.apache.http.protocol.BasicHttpProcessor#setInterceptors(java.util.List)
     */
    @SuppressWarnings("unchecked")
    public void setInterceptors(List list)
    {
        // Delegates to the shared processor, so the new interceptors take effect for all requests
        // that start afterwards.
        httpProcessor.setInterceptors(list);
    }
}
