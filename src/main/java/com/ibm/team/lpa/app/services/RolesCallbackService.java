/*
 * Answers every GET on this resource with status 200 and writes no body, without reading the URI
 * or the request.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Roles callback that only acknowledges the request.
 */
public class RolesCallbackService extends AbstractLpaResource {
    
    public void get(String relativeUri, HttpServletRequest request, 
            HttpServletResponse response) throws TeamRepositoryException {
        response.setStatus(200);
    }
}
