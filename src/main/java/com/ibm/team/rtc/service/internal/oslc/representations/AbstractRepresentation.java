/*
 * Base for HTTP response representations. writeResponse sets the subclass's headers, then its
 * content type and the stored status code, then renders the body into a memory buffer and copies
 * it to the servlet output stream in one write. Subclasses supply the content type, headers and
 * body, and can use appendHeaders to combine the extra headers given to the constructor with their
 * own.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.util.CollectionUtils;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

abstract class AbstractRepresentation implements IOslcRepresentation {

    private final int statusCode;
    private final Iterable<Pair<String, String>> additionalHeaders;

    protected AbstractRepresentation(int statusCode, Iterable<Pair<String, String>> additionalHeaders) {
        super();
        this.statusCode = statusCode;
        this.additionalHeaders = additionalHeaders;
    }

    public int getStatusCode() {
        return statusCode;
    }

    protected abstract String getContentType();

    protected abstract Iterable<Pair<String, String>> getHTTPHeaders();

    protected abstract void writeRepresentation(OutputStream out) throws IOException;

    /**
     * Headers, content type and status are all set before any body bytes reach the response,
     * because a committed servlet response ignores later header changes. The body is fully
     * buffered first, so a writeRepresentation that throws leaves the response stream untouched.
     */
    public void writeResponse(HttpServletResponse response) throws IOException {
        setHeaders(response);
        response.setContentType(getContentType());
        response.setStatus(getStatusCode());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeRepresentation(out);
        response.getOutputStream().write(out.toByteArray());
    }

    private void setHeaders(HttpServletResponse response) {
        // setHeader replaces earlier values, so when two pairs share a name, the later one in
        // iteration order wins.
        for (Pair<String, String> header : getHTTPHeaders()) {
            response.setHeader(header.getFirst(), header.getSecond());
        }
    }

    protected Iterable<Pair<String, String>> appendHeaders(Iterable<Pair<String, String>> headers) {
        return CollectionUtils.join(additionalHeaders, headers);
    }
}
