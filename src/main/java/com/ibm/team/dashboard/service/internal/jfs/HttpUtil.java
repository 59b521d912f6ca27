/*
 * Static helpers shared by HTTP client and servlet code. They copy selected servlet request
 * headers into HttpClient Header lists, read a servlet request body as a string, write a
 * JfsHttpException out as a servlet response, render requests and responses as text, and turn
 * responses outside 2xx into exceptions. checkResponse handles status checking and hands every
 * failure to throwJfsHttpException. That method maps 304 to HttpNotModifiedException and passes
 * other statuses to ErrorUtils. The text renderers read entity content and replace entities that
 * cannot be read twice.
 */
package com.ibm.team.dashboard.service.internal.jfs;

import com.ibm.team.dashboard.service.internal.exception.HttpNotModifiedException;
import com.ibm.team.dashboard.service.internal.util.StringUtil;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.util.ErrorUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class HttpUtil {
    public static void addCacheControlRequestHeaders(
            HttpServletRequest request, Collection<Header> requestHeaders) {
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (requestHeaders == null) {
            throw new IllegalArgumentException("headers must not be null");
        }
        addRequestHeader(request, "Cache-Control", requestHeaders);
        addRequestHeader(request, "Pragma", requestHeaders);
    }

    /**
     * Appends one BasicHeader per value of the named header to the given collection in place. A
     * header sent twice yields two entries, and an absent header adds nothing.
     */
    public static void addRequestHeader(HttpServletRequest request,
            String headerName, Collection<Header> requestHeaders) {
        if (headerName == null) {
            throw new IllegalArgumentException("name must not be null");
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null");
        }
        if (requestHeaders == null) {
            throw new IllegalArgumentException("headers must not be null");
        }
        for (Enumeration<String> e = request.getHeaders(headerName); e
                .hasMoreElements();) {
            String headerValue = e.nextElement();
            requestHeaders.add(new BasicHeader(headerName, headerValue));
        }
    }

    /**
     * Checks if the HTTP response code indicates a successful request, that is
     * if a 2xx status code was returned. All other status codes are interpreted
     * as failures and result in an exception.
     * 
     * @param response
     *            the HTTP response to check. Must not be <code>null</code>.
     * @throws JfsHttpException
     *             If the response does not indicate a successful request
     */
    public static void checkResponse(HttpResponse response)
            throws JfsHttpException {
        // For example, 200 and 204 pass, while 199, 304 and 404 all go to throwJfsHttpException; a
        // 304 therefore surfaces as HttpNotModifiedException.
        int code = response.getStatusLine().getStatusCode();
        if (code < HttpStatus.SC_OK
                || code >= HttpStatus.SC_MULTIPLE_CHOICES) {
            throwJfsHttpException(response);
        }
    }

    /**
     * Collects the cache headers followed by If-Match, If-Modified-Since, If-None-Match and
     * If-Unmodified-Since, in the form HttpResourceClient takes as extraHeaders. The 4 is only an
     * initial list capacity.
     */
    public static List<Header> getCacheAndConditionalRequestHeaders(
            HttpServletRequest request) {
        if (request == null) {
            throw new IllegalArgumentException(
                    "argument request must not be null");
        }
        List<Header> result = new ArrayList<Header>(4);
        addCacheControlRequestHeaders(request, result);
        addRequestHeader(request, "If-Match", result);
        addRequestHeader(request, "If-Modified-Since", result);
        addRequestHeader(request, "If-None-Match", result);
        addRequestHeader(request, "If-Unmodified-Since", result);
        return result;
    }

    /**
     * Reads the input stream to its end in 1024-byte chunks and decodes each chunk with the
     * request's character encoding. The declared Content-Length only sizes the buffer, capped at
     * 1025 characters. A length of -1 (unknown) starts the buffer at 1024. Reading stops at end of
     * stream, not at the declared length.
     */
    public static String readBody(HttpServletRequest request)
            throws IOException {
        StringBuffer buf;
        int length = request.getContentLength();
        if (length >= 0) {
            buf = new StringBuffer(Math.min(length, 1024) + 1);
        } else {
            buf = new StringBuffer(1024);
        }
        ServletInputStream sis = request.getInputStream();
        byte[] bytes = new byte[1024];
        for (int i = sis.read(bytes); i != -1; i = sis.read(bytes)) {
            buf.append(new String(bytes, 0, i, request.getCharacterEncoding()));
        }
        return buf.toString();
    }

    /**
     * The status always comes from the exception's own code.
     */
    public static void sendResponse(JfsHttpException e,
            HttpServletResponse response) throws IOException {
        response.setStatus(e.getStatusCode());
        // Any 304 gets its status only and no body, since an HTTP not-modified response carries no
        // content.
        if (!(e instanceof HttpNotModifiedException)) {
            String body = e.getMessage();
            Throwable rootCause = e.getCause();
            // A plain-text UTF-8 body is written only when there is a message or a cause: first
            // the message, then a newline and the cause's stack trace. When both are null, only
            // the status is set.
            if (body != null || rootCause != null) {
                response.setContentType("text/plain");
                response.setCharacterEncoding("UTF-8");
                PrintWriter writer = response.getWriter();
                if (body != null) {
                    writer.print(body);
                }
                if (rootCause != null) {
                    writer.print('\n');
                    rootCause.printStackTrace(writer);
                }
            }
        }
    }

    /**
     * Renders the request line and one 'name: value' line per header. When printContent is set and
     * the request carries an entity, the body is appended after a blank line, decoded as UTF-8.
     */
    public static String toString(HttpRequest request, boolean printContent)
            throws IllegalStateException, IOException {
        StringBuilder buf = new StringBuilder();
        buf.append(request.getRequestLine().toString() + '\n');
        for (Header header : request.getAllHeaders()) {
            buf.append(header.getName() + ": " + header.getValue() + '\n');
        }
        if (printContent && request instanceof HttpEntityEnclosingRequest) {
            HttpEntityEnclosingRequest entityRequest = ((HttpEntityEnclosingRequest) request);
            HttpEntity entity = entityRequest.getEntity();
            if (entity != null) {
                String body = StringUtil.readString(entity.getContent(),
                        "UTF-8");
                buf.append('\n');
                buf.append(body);
                buf.append('\n');
                if (!entity.isRepeatable()) {
                    // The content was consumed by reading it; replace the
                    // entity so the request can still be sent
                    entityRequest.setEntity(new StringEntity(body));
                }
            }
        }
        return buf.toString();
    }

    /**
     * Same layout as the request form, but starting from the status line. A non-repeatable entity
     * is replaced with a UTF-8 string entity so the caller can still read the body after logging.
     */
    public static String toString(HttpResponse response, boolean printContent)
            throws IllegalStateException, IOException {
        StringBuilder buf = new StringBuilder();
        buf.append(response.getStatusLine().toString() + '\n');
        for (Header header : response.getAllHeaders()) {
            buf.append(header.getName() + ": " + header.getValue() + '\n');
        }
        if (printContent) {
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String body = StringUtil.readString(entity.getContent(),
                        "UTF-8");
                buf.append('\n');
                buf.append(body);
                buf.append('\n');
                if (!entity.isRepeatable()) {
                    // The content was consumed by reading it; replace the
                    // entity so the response can still be read
                    response.setEntity(new StringEntity(body, "UTF-8"));
                }

            }
        }
        return buf.toString();
    }

    /**
     * Prints the method, the full URL with any query string, and one line per header value. The
     * body is not read, so the input stream is left untouched for readBody.
     */
    public static String toString(HttpServletRequest request) {
        StringBuilder buf = new StringBuilder();
        buf.append(request.getMethod() + ' ' + request.getRequestURL());
        String queryString = request.getQueryString();
        if (queryString != null) {
            buf.append('?');
            buf.append(queryString);
        }
        buf.append('\n');
        for (Enumeration<String> e1 = request.getHeaderNames(); e1
                .hasMoreElements();) {
            String name = e1.nextElement();
            for (Enumeration<String> e2 = request.getHeaders(name); e2
                    .hasMoreElements();) {
                buf.append(name + ": " + e2.nextElement() + '\n');
            }
        }
        return buf.toString();
    }

    /**
     * Throws the exception matching the error status of the given response.
     * A 304 status results in an {@link HttpNotModifiedException}.
     * 
     * @param response
     *            the HTTP response with the error status
     * @throws JfsHttpException
     */
    public static void throwJfsHttpException(HttpResponse response)
            throws JfsHttpException {
        // Only 304 gets its own exception here. Every other status, including other 3xx codes that
        // reach this method through checkResponse, goes to ErrorUtils.
        StatusLine statusLine = response.getStatusLine();
        switch (statusLine.getStatusCode()) {
        case HttpStatus.SC_NOT_MODIFIED:
            throw new HttpNotModifiedException(statusLine.getReasonPhrase());
        default:
            // If there is a reason phrase, save it and clear it from the
            // response to influence parsing.
            String reasonPhrase = response.getStatusLine().getReasonPhrase();
            HttpEntity entity = response.getEntity();
            // The reason phrase is cleared only when there is also a body with a known positive
            // length. A length of 0 or -1 (unknown) takes the else branch with the phrase left in
            // place.
            if (reasonPhrase != null && entity != null
                    && entity.getContentLength() > 0) {
                try {
                    // The finally block restores the phrase whether or not handleErrorResponse
                    // throws, so the response object is left as it was received.
                    response.setReasonPhrase(null);
                    ErrorUtils.handleErrorResponse(response, null);
                } finally {
                    // Restore the response to its original state
                    response.setReasonPhrase(reasonPhrase);
                }
            } else {
                ErrorUtils.handleErrorResponse(response, null);
            }
            break;
        }
    }
}
