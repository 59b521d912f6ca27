/*
 * Forwards storage requests to another address and relays the answer. Each of GET, HEAD, PUT, POST
 * and DELETE reads the target from the "uri" query parameter and decodes it when it has no scheme.
 * It then calls a ProcessAuthoringJfsClient built from the current request, response and service
 * context. updateServletResponse copies the upstream status, headers and body into the servlet
 * response, and finalizeResponse releases the upstream response in a finally block even if copying
 * fails. A missing "uri" gives a 400 with no upstream call, and checked exceptions are rethrown
 * wrapped in TeamRepositoryException.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.HttpConstants;
import com.ibm.team.jfs.internal.app.servlet.util.Util;
import com.ibm.team.process.internal.authoring.app.util.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.app.util.StringUtils;
import com.ibm.team.process.internal.authoring.service.utils.ProcessAuthoringJfsClient;
import com.ibm.team.process.internal.service.rest.IRestServiceContext;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.process.internal.service.rest.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

public class StorageResource extends Resource {

    /**
     * Query parameter that every handler reads the target address from.
     */
    public static final String PARAM_URI = "uri";

    private String decodeUri(String uri) throws TeamRepositoryException {
        try {
            URI _uri = new URI(uri);
            if(_uri.getScheme() == null) {
                uri = URLDecoder.decode(uri, "UTF-8");
            }
        } catch (UnsupportedEncodingException e) {
            throw new TeamRepositoryException(e);
        } catch (URISyntaxException e) {
            throw new TeamRepositoryException(e);
        }
        return uri;
    }

    /**
     * With a message, sendError lets the container produce an error page. With a null message only
     * the status is set and the body stays empty. An IOException from the container is wrapped in
     * TeamRepositoryException.
     */
    public static void sendError(int sc, String msg, HttpServletResponse response) throws TeamRepositoryException {
        try {
            if (msg != null)
                response.sendError(sc, msg);
            else
                response.setStatus(sc);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Copies the upstream status first, then the headers, then the body, because headers must be
     * in place before the body is written to the output stream.
     */
    public static void updateServletResponse(HttpResponse httpResponse, HttpServletResponse servletResponse) throws IOException, HttpException {
        servletResponse.setStatus(httpResponse.getStatusLine().getStatusCode());
        Header[] headers = httpResponse.getAllHeaders();
        int hashSize = Util.estimateHashedCollectionSize(headers.length);
        Set<String> headerNames = new HashSet<String>(hashSize);
        for (Header header : headers) {
            String name = header.getName();
            String value = header.getValue();
            // The first header of a given name uses setHeader, which replaces any value the
            // servlet response already had. Later headers with the same exact-case name are
            // appended, so "Vary: A" then "Vary: B" yields both values. Set-Cookie is always
            // appended, even the first time, so cookies already on the response are kept.
            if (headerNames.contains(name) || name.toLowerCase().equals("set-cookie")) {
                servletResponse.addHeader(name, value);
            } else {
                headerNames.add(name);
                servletResponse.setHeader(name, value);
            }
        }
        
        HttpEntity httpEntity = httpResponse.getEntity();
        // The entity can be null, for example on a HEAD answer, and then no body is written.
        if (httpEntity != null) {
            OutputStream os = servletResponse.getOutputStream();
            httpEntity.writeTo(os);
        }
        // Flushing runs even without an entity, so the status and headers are committed in every
        // case.
        servletResponse.getOutputStream().flush();
    }

    /**
     * Shared by get and head, which differ only in the client call chosen below. A missing "uri"
     * ends the request with a 400 before any client is created.
     */
    private void getOrHead(HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response); //$NON-NLS-1$
            return;
        }

        uri = decodeUri(uri);

        ProcessAuthoringJfsClient client = new ProcessAuthoringJfsClient(request, response, context);

        // The caller's Accept header is passed through unchanged and may be null.
        String accept = request.getHeader("Accept"); //$NON-NLS-1$
        List<Header> reqHeaders = new ArrayList<Header>();
        // If-Modified-Since is the only request header forwarded, and only when it is non-empty.
        // This lets a conditional GET return the upstream 304, which is then copied back to the
        // caller.
        String ifModifiedSince = request.getHeader("If-Modified-Since"); //$NON-NLS-1$
        if (!StringUtils.isEmpty(ifModifiedSince)) {
            reqHeaders.add(new BasicHeader("If-Modified-Since", ifModifiedSince)); //$NON-NLS-1$
        }

        HttpResponse httpResponse;
        try {
            // Any method other than GET, in practice HEAD arriving through head(), takes the
            // headResponse branch.
            if (HttpConstants.HttpMethod.valueOf(request.getMethod()) == HttpConstants.HttpMethod.GET) {
                httpResponse = client.getResponse(uri, accept, reqHeaders);
            } else {
                httpResponse = client.headResponse(uri, accept, reqHeaders);
            }

            try {
                updateServletResponse(httpResponse, response);
            } finally {
                client.finalizeResponse(httpResponse);
            }
        } catch (ProcessAuthoringException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response, IRestServiceContext context) throws TeamRepositoryException {
        getOrHead(request, response, context);
    }

    /**
     * The same path as get, so HEAD answers carry the upstream status and headers.
     */
    public void head(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        getOrHead(request, response, context);
    }

    /**
     * Streams the request body to the target through updateResponse. If-Match is passed as the
     * eTag for a conditional update, and X-Jazz-Owning-Context is passed as the owning context;
     * either may be null.
     */
    public void put(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response); //$NON-NLS-1$
            return;
        }

        uri = decodeUri(uri);

        ProcessAuthoringJfsClient client = new ProcessAuthoringJfsClient(request, response, context);

        String contentType = request.getHeader("Content-Type"); //$NON-NLS-1$
        String eTag = request.getHeader("If-Match"); //$NON-NLS-1$
        String owningContext = request.getHeader("X-Jazz-Owning-Context"); //$NON-NLS-1$

        try {
            InputStream is = request.getInputStream();
            // getContentLength returns -1 when the length is unknown, and InputStreamEntity treats
            // a negative length as unknown.
            HttpEntity bodyEntity = new InputStreamEntity(is, request.getContentLength());
            HttpResponse httpResponse = client.updateResponse(uri, contentType, owningContext, bodyEntity, /* headers */null, eTag);
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                client.finalizeResponse(httpResponse);
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        }
    }

    @Override
    public void post(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response); //$NON-NLS-1$
            return;
        }

        uri = decodeUri(uri);

        ProcessAuthoringJfsClient client = new ProcessAuthoringJfsClient(request, response, context);

        String contentType = request.getHeader("Content-Type"); //$NON-NLS-1$
        String owningContext = request.getHeader("X-Jazz-Owning-Context"); //$NON-NLS-1$
        String name = request.getHeader("Name"); //$NON-NLS-1$

        try {
            InputStream is = request.getInputStream();
            HttpEntity bodyEntity = new InputStreamEntity(is, request.getContentLength());
            HttpResponse httpResponse = client.createResource(uri, name, contentType, owningContext, bodyEntity, /* headers */null);
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                client.finalizeResponse(httpResponse);
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        }
    }

    /**
     * Deletes the target without sending a body or any extra headers, then relays the upstream
     * answer.
     */
    public void delete(String relativeUri, HttpServletRequest request, HttpServletResponse response, IServiceContext context) throws TeamRepositoryException {
        String uri = request.getParameter(PARAM_URI);
        if (uri == null) {
            sendError(HttpServletResponse.SC_BAD_REQUEST, Messages.getClientString("StorageResource.0"), response); //$NON-NLS-1$
            return;
        }

        uri = decodeUri(uri);

        ProcessAuthoringJfsClient client = new ProcessAuthoringJfsClient(request, response, context);

        try {
            HttpResponse httpResponse = client.deleteResource(uri);
            try {
                updateServletResponse(httpResponse, response);
            } finally {
                client.finalizeResponse(httpResponse);
            }
        } catch (JfsHttpException e) {
            throw new TeamRepositoryException(e);
        } catch (HttpException e) {
            throw new TeamRepositoryException(e);
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
    }
}
