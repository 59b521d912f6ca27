/*
 * Static helpers and shared constants for the authoring REST services. They read the caller's user
 * id, take the last path segment of a URI, supply a missing entity content type on an HttpClient
 * response, and write a UTF-8 plain text servlet response.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpResponse;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * Helper class used by other components for internal HTTP/REST operations
 * 
 * */
public class HttpHelper {
    public static final String HEADER_PATH = "Path";

    public static final String PARAMETER_UPDATE_TYPE = "updateType";
    public static final String PARAMETER_BYFORCE = "byForce";
    public static final String PARAMETER_LANGUAGE = "lang";
    public static final String PARAMETER_SEARCH_STRING = "searchString";
    public static final String PARAMETER_OWNER = "owner";
    public static final String PARAMETER_VIEW = "view";
    public static final String PARAMETER_DEFERRED = "deferred";
    public static final String PARAMETER_ARCHIVED = "includeArchived";

    public static final String UPDATE_TYPE_PARTIAL = "partial";

    /**
     * HTTP 423 Locked status code.
     */
    public static final int SC_LOCKED = 423;

    public static final String REQUEST_BOUNDARY = "batch";

    /**
     * Ends with boundary=, so the boundary token is appended directly after it.
     */
    public static final String MULTIPART_HTTP_REQUEST_CONTENT_TYPE_PREFIX = "multipart/http;version=1.1;msgtype=request;boundary=";

    public static String getUserId(HttpServletRequest request) {
        final Principal user = request.getUserPrincipal();
        // Null when the request has no authenticated principal.
        return user == null ? null : user.getName();
    }

    public static String getResourceId(String uri) {
        int index = uri.lastIndexOf('/');
        // Requires a non-null uri. Examples: "a/b/c" gives "c"; "a/b/" gives null because the
        // slash is last; "abc" gives null because there is no slash.
        if (index != -1 && index < uri.length() - 1) {
            return uri.substring(index + 1);
        }
        return null;
    }

    public static void setContentTypeForEntity(HttpResponse httpResponse) {
        // If the entity has no content type, take it from the response's Content-Type header
        if (httpResponse.getEntity() != null && httpResponse.getEntity().getContentType() == null) {
            final Header contentTypeHeader = httpResponse.getFirstHeader(HttpHeaders.CONTENT_TYPE);
            if (contentTypeHeader != null) {
                // The entity is replaced by a wrapper that reports the header's Content-Type and
                // delegates everything else to the original entity; if the response has no
                // Content-Type header either, the entity is left untouched.
                httpResponse.setEntity(new HttpEntityWrapper(httpResponse.getEntity()) {
                    @Override
                    public Header getContentType() {
                        return contentTypeHeader;
                    }
                });
            }
        }
    }

    public static void writePlainTextResponse(HttpServletResponse response, String content) throws ProcessAuthoringException {
        ServletOutputStream outputStream = null;
        try {
            response.setContentType("text/plain;charset=UTF-8");
            outputStream = response.getOutputStream();
            // A null content throws NullPointerException; encoding and write failures become
            // ProcessAuthoringException.
            outputStream.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            throw new ProcessAuthoringException(e);
        } finally {
            if (outputStream != null) {
                try {
                    // The stream is closed whether or not the write succeeded; a failure while
                    // closing is ignored, so it never replaces an earlier exception.
                    outputStream.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }
}
