package com.ibm.team.qp.server.internal;

import com.ibm.team.repository.common.transport.ServerHttpUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility methods for handling requests.
 */
public class RequestUtil {

    /**
     * Returns the output stream for the response. If gzip compression is supported, return a gzip output stream. 
     * If not, regular output stream.
     * @param request Servlet request 
     * @param response Servlet response
     * @return output stream, possibly wrapped in gzip. Never null
     * @throws IOException
     */
    public static OutputStream negotiateOutputStream(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String encoding = request.getHeader("Accept-Encoding"); //$NON-NLS-1$
        // This is a substring test, so "x-gzip" or "gzip;q=0" also selects gzip.
        boolean gzip = (encoding != null && encoding.contains("gzip")); //$NON-NLS-1$
        if (gzip) {
            // The header is set before the stream is obtained. The caller must close the returned
            // stream, or the gzip trailer is never written.
            response.setHeader("Content-Encoding", "gzip"); //$NON-NLS-1$ //$NON-NLS-2$
            return new GZIPOutputStream(response.getOutputStream());
        }
        else {
            return response.getOutputStream();
        }
    }
    
    /**
     * Handles the If-Match and If-None-Match headers against the given ETag and sets the ETag header.
     * @param etag suggested etag
     * @param request Servlet request
     * @param response Servlet response
     * @return 412 if If-Match fails, 304 if If-None-Match matches, 202 otherwise.
     */
    public static int handleETag(String etag, HttpServletRequest request, HttpServletResponse response) {
        String ifMatch = request.getHeader("If-Match"); //$NON-NLS-1$
        // On a mismatch it returns before the ETag header is set, so a 412 response carries no
        // ETag.
        if(ifMatch != null && !ServerHttpUtil.eTagsMatch(ifMatch, etag)) {            
            response.setStatus(HttpServletResponse.SC_PRECONDITION_FAILED);
            return HttpServletResponse.SC_PRECONDITION_FAILED;
        }
        // The ETag is set on both the 304 and the 202 path.
        ServerHttpUtil.setETagHeader(response, etag);       
        if (ServerHttpUtil.eTagsMatch(request, "If-None-Match", etag) //$NON-NLS-1$
                // if server sends 304, client will still send an '*' during conditional get
            || ServerHttpUtil.eTagsMatch(request, "If-None-Match", "*")) { //$NON-NLS-1$ //$NON-NLS-2$
            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
            return HttpServletResponse.SC_NOT_MODIFIED;
        }
        // The status is not set here. 202 only tells the caller to write the body.
        return HttpServletResponse.SC_ACCEPTED;
    }
    
    /**
     * Sets the cache control header for a request
     * @param seconds
     * @param response
     */
    public static void setCacheControlHeader(long seconds, HttpServletResponse response){
        // For example, 3600 gives "public, max-age=3600".
        response.setHeader("Cache-Control", String.format("public, max-age=%d", seconds)); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Checks the User-Agent header to see if it is a mobile device.
     * @param request HttpServletRequest
     * @return true if it is a mobile device, false otherwise.
     */
    public static boolean isMobile(HttpServletRequest request) {
        String agent = request.getHeader("User-Agent"); //$NON-NLS-1$
        if (agent != null) {
            String mobile1 = "iPhone|iPod|iPad"; //$NON-NLS-1$
            String mobile2 = "Android|BlackBerry|Opera Mini|IEMobile"; //$NON-NLS-1$
            String mobile3 = "Mobile|Tablet"; //$NON-NLS-1$
            String mobile4 = "Opera Mobi"; //$NON-NLS-1$
            String pattern = ".*(" + mobile1 + "|" + mobile2 + "|" + mobile3 + "|" + mobile4 + ").*"; //$NON-NLS-1$ //$NON-NLS-2$
            // String.matches tests the whole string, hence the leading and trailing ".*". The test
            // is case-sensitive, so "android" in lowercase does not match.
            return agent.matches(pattern);
        } else {
            return false;
        }
    }
    
    public static boolean inDebugMode(HttpServletRequest request) {
        return isEnabled(request, "debug"); //$NON-NLS-1$
    }

    public static boolean isEnabled(HttpServletRequest request, String featureName) {
        String value = request.getParameter(featureName);
        // Boolean.parseBoolean accepts only "true" in any case, so "?debug=TRUE" enables the
        // feature while "?debug=1" or "?debug=yes" do not.
        if(value != null && Boolean.parseBoolean(value)) {
            return true;
        }
        return false;
    }
}
