/*
 * Serves stored content over HTTP through the content service. GET and HEAD take a "content/<id>"
 * path, look the content up, answer conditional request headers, write caching headers and, for
 * GET only, stream the bytes. POST takes the plain "content" path plus query parameters, stores
 * the request body under a newly generated UUID and replies 201 with a Location pointing at that
 * id. The content service is looked up on first use and kept in a field shared by all requests.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.ILicenseService;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IContentRestService;
import com.ibm.team.repository.common.transport.BadRequestException;
import com.ibm.team.repository.common.transport.IDirectWritingContentService;
import com.ibm.team.repository.common.transport.ITeamContentService;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.transport.TeamContent;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.HashCode;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.TeamRawService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.util.LargeTimeUnit;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * {@link IContentRestService} implementation, using {@link IContentService} as the backend.
 */
public class ContentRestService extends TeamRawService implements IContentRestService {

    /**
     * Filled in on first use by getContentService; every request handled by this instance shares
     * it.
     */
    private IContentService contentService;

    private static Log _logger = LogFactory.getLog(ContentRestService.class);


    /**
     * The second null check inside the lock stops two threads that both saw null from each looking
     * up the service; once it is set, later calls skip the lock.
     */
    private IContentService getContentService() {
        if (contentService == null) {
            synchronized (this) {
                if (contentService == null) {
                    contentService = getService(IContentService.class);
                }
            }
        }
        return contentService;
    }

    /**
     * The argument is ignored, so every content gets the same quoted tag. A client sending
     * If-None-Match: "immutable" for any id therefore gets 304.
     */
    private String etag(TeamContent c) {
        StringBuilder b = new StringBuilder();
        b.append("\"immutable\"");
        return b.toString();
    }

    /**
     * The path must have exactly two segments, the first being "content". For example,
     * "content/abc" yields "abc", while "content/abc/x" or "/content/abc" (a leading empty
     * segment) are rejected with BadRequestException.
     */
    private String parseGetUri(String uri) throws BadRequestException {
        String[] segments = uri.split("/");
        if (segments.length == 2 && segments[0].equals("content")) {
            return segments[1];
        }
        String msg = NLS.bind(Messages.getServerString("ContentRestService.ErrorInvalidUriGet"),
                new Object[] { uri });
        throw new BadRequestException(msg);
    }

    /**
     * Carries the HTTP status chosen while checking conditional headers back to perform_GetOrHead.
     * That method sets this status and writes neither headers nor a body.
     */
    private static class HttpConditionalRequestException extends Exception {
        private static final long serialVersionUID = 1L;
        private final int httpStatus;

        public HttpConditionalRequestException(int status) {
            httpStatus = status;
        }

        public int getHttpStatus() {
            return httpStatus;
        }
    }

    /**
     * The headers are checked in a fixed order and the first one present decides. If If-Match is
     * present, nothing else is consulted. Otherwise If-None-Match decides. Only when both are
     * absent are the date headers checked.
     */
    private void processGetRequestCacheHeaders(HttpServletRequest request, TeamContent response)
            throws HttpConditionalRequestException {
        try {
            // process the HTTP conditional request headers
            String hash;
            List<String> tags;
            long date;

            hash = request.getHeader("If-Match");
            if (hash != null) {
                // "*" matches any existing resource, and the content has already been found by
                // this point, so the request proceeds.
                if ("*".equals(hash)) {
                    return;
                }
                tags = ServerHttpUtil.splitHashRuleHeader(hash, 1, Integer.MAX_VALUE);
                // Because etag always yields the same token, this succeeds whenever the client
                // lists "immutable" among its tags.
                if (tags.contains(etag(response))) {
                    return;
                }
                throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED);
            }

            hash = request.getHeader("If-None-Match");
            if (hash != null) {
                if ("*".equals(hash)) {
                    throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
                }
                tags = ServerHttpUtil.splitHashRuleHeader(hash, 1, Integer.MAX_VALUE);
                if (tags.contains(etag(response))) {
                    throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
                }
                return;
            }

            // Reached only when neither tag header was sent. Both sides are compared at
            // whole-second precision.
            long lastMod = response.getLastModified().getTime();
            // if upstream delivers dates as RFC 1123 headers, then milliseconds are all
            // zeroes,
            // so toss out milliseconds
            lastMod = ServerHttpUtil.roundToSeconds(lastMod);
            // getDateHeader returns -1 when the header is absent, hence the "> -1" tests. An
            // unparseable date throws IllegalArgumentException, which the catch below swallows.
            // Example: content modified at 10:00:00.750 rounds to 10:00:00. An If-Modified-Since
            // of 10:00:00 is then >= lastMod and yields 304.
            date = request.getDateHeader("If-Unmodified-Since");
            if (date > -1 && date < lastMod) {
                throw new HttpConditionalRequestException(HttpServletResponse.SC_PRECONDITION_FAILED);
            }

            date = request.getDateHeader("If-Modified-Since");
            if (date > -1 && date >= lastMod) {
                throw new HttpConditionalRequestException(HttpServletResponse.SC_NOT_MODIFIED);
            }
        } catch (IllegalArgumentException e) {
            // ignore malformed headers and handle the request normally
        }

    }

    private void processGetRequestAcceptHeaders(HttpServletRequest request) {
        String ignore;
        ignore = request.getHeader("Accept"); //$NON-NLS-1$
        ignore = request.getHeader("Accept-Charset"); //$NON-NLS-1$
        ignore = request.getHeader("Accept-Encoding"); //$NON-NLS-1$
        ignore = request.getHeader("Accept-Language"); //$NON-NLS-1$
    }

    /**
     * Header values come from the stored content. Last-Modified is rounded to seconds so it
     * matches the comparison done in processGetRequestCacheHeaders.
     */
    private void writeGetResponseHeaders(HttpServletResponse response, TeamContent teamContent) {
        response.setContentType(teamContent.getContentType());
        long lastMod = ServerHttpUtil.roundToSeconds(teamContent.getLastModified().getTime());
        response.setDateHeader("Last-Modified", lastMod);

        // controls how "fresh" the proxy/browser cache will
        // keep a copy
        long maxageMillis = LargeTimeUnit.months.millis(12);
        // Twelve months expressed in milliseconds feeds Expires, measured from now. The same span
        // in seconds feeds s-maxage.
        long maxageSeconds = maxageMillis / 1000;
        long expires = System.currentTimeMillis() + maxageMillis;
        response.setDateHeader("Expires", expires);

        // Stays private unless the license check passes. A LicenseNotGrantedException is only
        // logged, giving a header such as "private, s-maxage=N". With the license it reads
        // "public, s-maxage=N".
        boolean cachePrivate = true;
        try {
            ILicenseService licenseService = this.getService(ILicenseService.class);
            licenseService.assertLicense("com.ibm.team.repository.support.httpCaching");
            // license allows one to cache in 3rd party proxy servers
            cachePrivate = false;
        } catch (LicenseNotGrantedException e) {
            if (_logger.isDebugEnabled())
                _logger.debug(String.format("httpcaching license not available: %s", e.getMessage()));
        }

        response.setHeader("Cache-Control",
                String.format("%s, %s=%d", cachePrivate ? "private" : "public", "s-maxage", maxageSeconds));
        response.setHeader("ETag", etag(teamContent));
        response.setContentLength(teamContent.getSize());
    }

    /**
     * Headers are written before the body, so any header failure happens before output starts.
     * HEAD passes sendBody false and gets the same headers with no bytes. IOException and
     * TeamRepositoryException are serialized into the response, while other runtime exceptions
     * propagate to the caller.
     */
    private void perform_GetOrHead(String uri, HttpServletRequest request, HttpServletResponse response,
            boolean sendBody) throws IOException {
        try {
            String contentId = parseGetUri(uri);
            ITeamContentService contentService = getContentService();

            final TeamContent teamContent = contentService.get(contentId);
            // A missing id surfaces as an IllegalArgumentException. This method does not catch it,
            // so it leaves perform_GetOrHead.
            if (teamContent == null) {
                String message = NLS.bind(Messages.getClientString("ContentRestService.ContentNotFound"),
                        new Object[] { contentId });
                throw new IllegalArgumentException(message);
            }

            processGetRequestCacheHeaders(request, teamContent);
            processGetRequestAcceptHeaders(request);
            writeGetResponseHeaders(response, teamContent);

            if (sendBody && !response.isCommitted()) {
                final OutputStream responseStream = response.getOutputStream();
                returnContent(teamContent, responseStream);
                responseStream.close();
            }
            response.setStatus(HttpServletResponse.SC_OK);
        } catch (IOException e) {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
        } catch (TeamRepositoryException e) {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
        } catch (HttpConditionalRequestException e) {
            // Thrown before writeGetResponseHeaders runs, so a 304 or 412 carries no caching
            // headers or body.
            response.setStatus(e.getHttpStatus());
        }
    }

    /**
     * Fetches the bytes again by the content's UUID string and copies them straight into the
     * response stream from the receiver callback, so the content is not held in a separate buffer
     * here.
     */
    private void returnContent(TeamContent teamContent, final OutputStream responseStream) throws IOException,
            TeamRepositoryException {
        getContentService().getWithReceiver(teamContent.getContentId().getUuidValue(),
                new IDirectWritingContentService.ITeamContentReceiver() {

                    public void receiveContent(TeamContent tc) throws IOException, InternalRepositoryException {
                        tc.pumpBytes(responseStream, -1);
                    }
                });

    }

    /* HTTP METHODS ----------------------------------------------------------------------------------- */

    @Override
    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform_GetOrHead(uri, request, response, false);
    }

    @Override
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        perform_GetOrHead(uri, request, response, true);
    }

    @Override
    public void perform_POST(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {

        // Unlike GET, POST must target exactly "content"; "content/x" is rejected. The new id is
        // generated on the server and is not supplied by the client.
        String[] segments = uri.split("/");
        if (segments.length != 1 || !segments[0].equals("content")) {
            String msg = NLS.bind(Messages.getServerString("ContentRestService.ErrorInvalidUriPost"),
                    new Object[] { uri });
            throw new BadRequestException(msg);
        }

        Map<String, List<String>> parsedQuery = QueryStringUtil.parseQueryString(request.getQueryString());
        HashCode contentHashCode = null;
        {
            List<String> l = parsedQuery.get("hashcode");
            // The hashcode parameter is mandatory and must appear exactly once. A non-numeric
            // value makes Long.parseLong throw NumberFormatException, which is itself an
            // IllegalArgumentException.
            if ((l == null) || (l.size() != 1)) {
                throw new IllegalArgumentException(
                        NLS.bind("Wrong number of Hash Code parameters; Only 1 is allowed but {0} were given",
                                new Object[] { Integer.valueOf(l == null ? 0 : l.size()) }));
            }
            contentHashCode = new HashCode(Long.parseLong(l.get(0)));
        }

        String predecessorId = null;
        // Optional, but if given it must appear exactly once; it is converted with UUID.valueOf
        // only after all parameters are checked.
        List<String> predecessor = parsedQuery.get("predecessor"); //$NON-NLS-1$ 
        if (predecessor != null) {
            if (predecessor.size() != 1) {
                throw new IllegalArgumentException(
                        NLS.bind("Wrong number of predecessor parameters; Only 1 is allowed but {0} were given",
                                new Object[] { Integer.valueOf(predecessor.size()) }));
            }
            predecessorId = predecessor.get(0);
        }

        String lineDelimiter = null;
        // Optional line delimiter, with the same once-only rule; when absent, the TeamContent
        // keeps whatever default it has.
        List<String> lineDelimiterParam = parsedQuery.get("linedelimiter"); //$NON-NLS-1$ 
        if (lineDelimiterParam != null) {
            if (lineDelimiterParam.size() != 1) {
                throw new IllegalArgumentException(NLS.bind(
                        "Wrong number of line delimiter parameters; Only 1 is allowed but {0} were given",
                        new Object[] { Integer.valueOf(lineDelimiterParam.size()) }));
            }
            lineDelimiter = lineDelimiterParam.get(0);
        }


        /*
         * successful POST request - assert an immutable resource, so Cache-Control headers
         * apply
         */

        UUID contentUUID = UUID.generate();
        String contentID = contentUUID.getUuidValue();
        // Builds the Location value from the request URL. For example, ".../content" becomes
        // ".../content/<new id>", and a trailing slash is not doubled.
        String contentAbsUrl = request.getRequestURL().toString();
        if (!contentAbsUrl.endsWith("/")) {
            contentAbsUrl += "/";
        }
        contentAbsUrl += contentID;

        TeamContent teamContent = new TeamContent();
        teamContent.setContentType(request.getContentType());
        teamContent.setCharacterEncoding(TeamServiceContext.getCurrent().getContentEncoding());
        // If the client sends no Last-Modified header, getDateHeader gives -1, so the timestamp is
        // one millisecond before the epoch.
        teamContent.setLastModified(new Timestamp(request.getDateHeader("Last-Modified")));
        // getContentLength is -1 when the client does not declare a length.
        teamContent.setSize(request.getContentLength());
        teamContent.setInputStream(request.getInputStream());
        teamContent.setContentHashCode(contentHashCode);
        teamContent.setContentId(contentUUID);

        if (predecessorId != null) {
            teamContent.setPredecessorContentId(UUID.valueOf(predecessorId));
        }
        if (lineDelimiter != null) {
            teamContent.setLineDelimiter(lineDelimiter);
        }
        
        // put the content
        try {
            // The Location header and the 201 status are set only after put succeeds. A
            // TeamRepositoryException instead sends a 500 carrying the exception message.
            getContentService().put(teamContent);
            response.setHeader("Location", response.encodeURL(contentAbsUrl));
            response.setStatus(HttpServletResponse.SC_CREATED);
            response.getOutputStream().close();
        } catch (TeamRepositoryException e) {
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
        }

    }

}
