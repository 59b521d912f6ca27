/*
 * Serves four read-only server values over HTTP GET and HEAD: the repository id, the current
 * server time, the product version and the build id, each picked by the exact resource name in
 * uri. Both verbs go through doReadResponse, which checks its arguments, sends error pages for
 * empty or unknown names, narrows the requested media type to text or JSON, computes the value,
 * sets cache headers and status, and writes the body only for GET. The repository id is served
 * with an ETag and a never-expiring cache, while time is marked not cacheable.
 */
package com.ibm.team.gateway.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.IRepositoryRestService;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ServerHttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.service.ILocationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITimeService;
import com.ibm.team.repository.service.productregistry.ProductRegistry;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.sql.Timestamp;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Repository service implementation
 */
public class RepositoryRestService extends AbstractRestService implements IRepositoryRestService {

    // Message keys used in error pages
    private static final String NLS_RESOURCE_NOT_SPECIFIED = "RepositoryRestService.ResourceNotSpecified"; //$NON-NLS-1$
    private static final String NLS_RESOURCE_NOT_FOUND = "RepositoryRestService.ErrorResourceNotFound"; //$NON-NLS-1$
    private static final String NLS_NOT_ACCEPTABLE = "RepositoryRestService.ErrorUnsupportedMediaType"; //$NON-NLS-1$

    private static final String REPO_ID = "repositoryId";
    private static final String TIME = "time";
    private static final String VERSION = "productVersion";
    private static final String BUILD_ID = "buildId";

    /**
     * GET and HEAD share one path; the serialize flag is the only difference, so HEAD gets
     * identical headers and status but no body.
     */
    public void perform_GET(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doReadResponse(uri, true, request, response);
    }

    public void perform_HEAD(String uri, HttpServletRequest request, HttpServletResponse response) throws IOException {
        doReadResponse(uri, false, request, response);
    }

    private void doReadResponse(String uri, boolean serialize, HttpServletRequest request, HttpServletResponse response) throws IOException {
        // Null arguments are treated as caller errors and thrown, not turned into an HTTP error
        // page like the checks below.
        if (uri == null) {
            throw new IllegalArgumentException("uri must not be null"); //$NON-NLS-1$
        }
        if (request == null) {
            throw new IllegalArgumentException("request must not be null"); //$NON-NLS-1$
        }
        if (response == null) {
            throw new IllegalArgumentException("response must not be null"); //$NON-NLS-1$
        }

        // if empty resource specified, return error
        if (uri.length() == 0) {
            ServerHttpUtil.serializeError(request, response, getRepositoryURL(), HttpServletResponse.SC_BAD_REQUEST, Messages.getServerString(NLS_RESOURCE_NOT_SPECIFIED));
            return;
        }

        // only support repositoryId, time, productVersion and buildId
        if (!(uri.equals(REPO_ID) || uri.equals(TIME) || uri.equals(VERSION) || uri.equals(BUILD_ID))) {
            ServerHttpUtil.serializeError(
                request,
                response,
                getRepositoryURL(),
                HttpServletResponse.SC_NOT_FOUND,
                com.ibm.team.repository.common.util.NLS.bind(Messages.getServerString(NLS_RESOURCE_NOT_FOUND), uri, new Object[0]));
            return;
        }

        // get response media type
        HttpUtil.MediaType mtype = ServerHttpUtil.getRequestedRepresentation(request);

        // check if we can return the media type requested
        if (mtype == HttpUtil.MediaType.ANY || mtype == HttpUtil.MediaType.TEXT || mtype == HttpUtil.MediaType.TEXT_PLAIN) {
            mtype = HttpUtil.MediaType.TEXT;
        }

        // Any other representation, such as XML, is refused with 400 and the media type named in
        // the message.
        if ((mtype != HttpUtil.MediaType.JSON) && (mtype != HttpUtil.MediaType.TEXT)) {
            ServerHttpUtil.serializeError(
                request,
                response,
                getRepositoryURL(),
                HttpServletResponse.SC_BAD_REQUEST,
                com.ibm.team.repository.common.util.NLS.bind(Messages.getServerString(NLS_NOT_ACCEPTABLE), mtype, new Object[0]));
            return;
        }

        // The uri was checked against the four names above, so exactly one branch below runs and
        // key is always set.
        String key = null;
        String value = null;

        if (uri.equals(REPO_ID)) {
            key = REPO_ID;
            try {
                value = getRepositoryId();
            } catch (final TeamRepositoryException e) {
                // The HTTP status is derived from the exception rather than fixed.
                ServerHttpUtil.serializeError(
                    request,
                    response,
                    getRepositoryURL(),
                    ServerHttpUtil.toHttpStatusCode(e),
                    com.ibm.team.repository.common.util.NLS.bind(Messages.getServerString(NLS_NOT_ACCEPTABLE), mtype, new Object[0]));
                return;
            }
            // check if we have a current copy
            if (ServerHttpUtil.eTagsMatch(request, "If-None-Match", value)) { //$NON-NLS-1$
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                return;
            }

            // set current etag and default caching
            ServerHttpUtil.setETagHeader(response, value);
            ServerHttpUtil.cacheNeverExpires(response);
        } else if (uri.equals(TIME)) {
            key = TIME;
            try {
                value = getTime();
            } catch (TeamRepositoryException e) {
                ServerHttpUtil.serializeError(request, response, getRepositoryURL(), e);
                return;
            }
            // Time differs on every call, so the response is marked not cacheable.
            ServerHttpUtil.noCache(response);
        } else if (uri.equals(VERSION)) {
            key = VERSION;
            // Version and build id get no cache headers from this code.
            value = ProductRegistry.getProductVersion();
        } else if (uri.equals(BUILD_ID)) {
            key = BUILD_ID;
            value = ProductRegistry.getBuildId();
        }

        // determine output character encoding based on the Accept-Charset header
        HttpUtil.CharsetEncoding charset = ServerHttpUtil.getCharset(request);

        // set response content type and return code
        ServerHttpUtil.setContentType(mtype, charset, response);
        // Headers and status are set before the output stream is opened, because they cannot
        // change once the body starts to be written.
        response.setStatus(HttpServletResponse.SC_OK);

        // return response
        if (serialize) {
            OutputStream oStream = new BufferedOutputStream(response.getOutputStream());
            Writer writer = HttpUtil.createWriter(oStream, charset);

            // For JSON the body is a one-member object keyed by the resource name, e.g.
            // {"buildId": value}; for text the value is written alone.
            if (mtype == HttpUtil.MediaType.JSON) {
                JSONObject jobj = new JSONObject();
                jobj.put(key, value);
                jobj.serialize(writer);
                writer.close();
            } else {
                writer.write(value);
            }
            writer.close();
        }
    }

    /**
     * @return Repository UUID
     * @throws TeamRepositoryException
     */
    private String getRepositoryId() throws TeamRepositoryException {
        // The repository id is the UUID of the repository root item.
        IRepositoryItemService repoService = (IRepositoryItemService) getService(IRepositoryItemService.class);
        return repoService.getRepositoryRoot().getItemId().getUuidValue();
    }

    /**
     * @return current repository time
     * @throws TeamRepositoryException
     */
    private String getTime() throws TeamRepositoryException {
        // The time comes from the time service and is formatted as an RFC 3339 string.
        ITimeService timeService = (ITimeService) getService(ITimeService.class);
        Timestamp currentTime = timeService.getCurrentTimestamp();
        return DateUtils.formatTimeRFC3339(currentTime);
    }

    @Override
    protected String getServiceName() {
        return IRepositoryRestService.class.getName();
    }

    @Override
    protected ILocationService locationService() {
        // This service has no location service, so any call to this method fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException("This service does not support the location service");
    }

    @Override
    protected Log getLogger() {
        return _logger;
    }

    private static Log _logger = LogFactory.getLog(VirtualRestService.class);

}
