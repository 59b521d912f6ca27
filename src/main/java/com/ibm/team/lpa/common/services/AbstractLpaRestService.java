package com.ibm.team.lpa.common.services;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.net.HttpURLConnection;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for services that serve pure REST style requests.
 * <p>
 * This class provides template implementations for the following HTTP methods:
 * <ul>
 * <li>HTTP GET</li>
 * <li>HTTP POST</li>
 * <li>HTTP PUT</li>
 * <li>HTTP DELETE</li>
 * <li>HTTP HEAD</li>
 * </ul>
 * </p>
 * <p>
 * Concrete implementations are expected to override {@link #mapUriToResource(String)}, which is used by the framework to retrieve various resource handlers for a
 * specific URI.
 * </p>
 */
public abstract class AbstractLpaRestService extends TeamRawService {

    /**
     * Retrieves the resource handler for a specific URI.
     * <p>
     * This method shall be implemented by concrete class that {@link #mapUriToResource(String)} returns handler class for a given URI.
     * </p>
     */
    protected abstract AbstractLpaResource mapUriToResource(String uri);

    /**
     * Performs HTTP GET operation over the resource.
     * <p>
     * This method shall be implemented by concrete class if GET operation is applicable for all resources that the current service can handle. Note, the current
     * implementation will delegate to
     * {@link AbstractLpaResource#perform_GET(String, HttpServletRequest, HttpServletResponse, com.ibm.team.repository.service.AbstractService)}.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param req
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param resp
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Every verb is routed the same way: the subclass maps the URI to a handler. A null
        // mapping answers 404 with no body and calls no handler. HttpURLConnection.HTTP_NOT_FOUND
        // is the same 404 as the servlet constant.
        AbstractLpaResource service = mapUriToResource(uri);
        if (service != null) {
            // This service is passed as the AbstractService context, which the handler binds
            // before its get runs. Errors from the handler are mapped to status codes inside the
            // handler's perform_GET, so only IOException reaches the caller.
            service.perform_GET(uri, req, resp, this);
        } else {
            resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    /**
     * Performs HTTP POST operation over the resource.
     * <p>
     * This method shall be implemented by concrete class if POST operation is applicable for all resources that the current service can handle. Note, the
     * current implementation will delegate to
     * {@link AbstractLpaResource#perform_POST(String, HttpServletRequest, HttpServletResponse, com.ibm.team.repository.service.AbstractService)}.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param req
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param resp
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Same routing as GET. Whether POST is allowed is decided by the handler, which answers
        // 405 unless it overrides post.
        AbstractLpaResource service = mapUriToResource(uri);
        if (service != null) {
            service.perform_POST(uri, req, resp, this);
        } else {
            resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    /**
     * Performs HTTP PUT operation over the resource.
     * <p>
     * This method shall be implemented by concrete class if PUT is applicable for all resources that the current service can handle. Note, the current
     * implementation will delegate to
     * {@link AbstractLpaResource#perform_PUT(String, HttpServletRequest, HttpServletResponse, com.ibm.team.repository.service.AbstractService)}.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param req
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param resp
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_PUT(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Same routing as GET. A handler that does not override put answers 405, not 404.
        AbstractLpaResource service = mapUriToResource(uri);
        if (service != null) {
            service.perform_PUT(uri, req, resp, this);
        } else {
            resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    /**
     * Performs HTTP DELETE operation over the resource.
     * <p>
     * This method shall be implemented by concrete class if DELETE is applicable for all resources that the current service can handle. Note, the current
     * implementation will delegate to
     * {@link AbstractLpaResource#perform_DELETE(String, HttpServletRequest, HttpServletResponse, com.ibm.team.repository.service.AbstractService)}.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param req
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param resp
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_DELETE(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Same routing as GET. A handler that does not override delete answers 405, not 404.
        AbstractLpaResource service = mapUriToResource(uri);
        if (service != null) {
            service.perform_DELETE(uri, req, resp, this);
        } else {
            resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

    /**
     * Performs HTTP HEAD operation over the resource.
     * <p>
     * This method shall be implemented by concrete class if HEAD operation is applicable for all resources that the current service can handle. Note, the current
     * implementation will delegate to
     * {@link AbstractLpaResource#perform_HEAD(String, HttpServletRequest, HttpServletResponse, com.ibm.team.repository.service.AbstractService)}.
     * </p>
     * 
     * @param uri
     *            a String representing the URI of resource
     * @param req
     *            an HttpServletRequest object that contains the request the client make for resolving the specified URI
     * @param resp
     *            an HttpServletResponse object that contains the response the servlet sends to the client for resolving the URI
     * @throws IOException
     *             if the input or output failed
     */
    public void perform_HEAD(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Same routing as GET. A handler that does not override head answers 405; HEAD is not
        // turned into GET here.
        AbstractLpaResource service = mapUriToResource(uri);
        if (service != null) {
            service.perform_HEAD(uri, req, resp, this);
        } else {
            resp.setStatus(HttpURLConnection.HTTP_NOT_FOUND);
        }
    }

}
