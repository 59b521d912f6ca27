package com.ibm.team.jrs.service;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This service provides methods that help process the common functionality of a resource of any type.
 */
public interface IAbstractResourceService {

    /**
     * Supports the HTTP GET method for a URI in the entity directory.  Should be called when HttpServlet's doGet
     * method is called.
     * 
     * @param entryUri The URI to operate on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException 
     */
    void perform_GET(String entryUri, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Supports the HTTP HEAD method for a URI in the entity directory.  Should be called when HttpServlet's doHead
     * method is called.
     * 
     * @param entryUri The URI to operate on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException 
     */
    void perform_HEAD(String entryUri, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Supports the HTTP HEAD method for an already resolved resource.
     * 
     * @param resource The resource being operated on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException
     */
    void perform_internal_head(Resource resource, HttpServletRequest request, HttpServletResponse response)
            throws IOException;

    /**
     * Supports the HTTP PUT method for a URI in the entity directory.  Should be called when HttpServlet's doPut
     * method is called.
     * 
     * @param entryUri The URI to operate on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException 
     */
    void perform_PUT(String entryUri, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Supports the HTTP POST method for a URI in the entity directory.  Should be called when HttpServlet's doPost
     * method is called.
     * 
     * @param entryUri The URI to operate on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException 
     */
    void perform_POST(String entryUri, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Supports the HTTP DELETE method for a URI in the entity directory.  Should be called when HttpServlet's doDelete
     * method is called.
     * 
     * @param entryUri The URI to operate on
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException 
     */
    void perform_DELETE(String entryUri, HttpServletRequest request, HttpServletResponse response) throws IOException;

    /**
     * Implement supporting the HTTP HEAD method.
     * 
     * @param resource The resource being operated on
     * @param uri The resource's URI
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException
     * @throws TeamRepositoryException
     */
    void head(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException;

    /**
     * Implement supporting the HTTP GET method.
     * 
     * @param resource The resource being operated on
     * @param uri The resource's URI
     * @param request The request to process
     * @param response The response to generate
     * @throws IOException
     * @throws TeamRepositoryException
     */
    void get(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException;

    /**
     * Prepares a new resource from the request.
     * 
     * @param resource The resource being operated on
     * @param uri The resource's URI
     * @param request The request to process
     * @param response The response to generate
     * @return the prepared resource
     * @throws IOException
     * @throws TeamRepositoryException
     */
    Resource prepareNewResource(Resource resource, String uri, HttpServletRequest request, HttpServletResponse response)
            throws IOException, TeamRepositoryException;

}
