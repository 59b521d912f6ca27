/*
 * Serves the fixed domain model from LPASchema as JSON with status 200. Any failure while writing
 * it is rethrown as a TeamRepositoryException.
 */
package com.ibm.team.lpa.app.services;

import com.ibm.team.jfs.app.resource.entity.JSONEntity;
import com.ibm.team.lpa.common.rdf.LPASchema;
import com.ibm.team.lpa.common.services.AbstractLpaResource;
import com.ibm.team.repository.common.TeamRepositoryException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Returns the known domains as JSON.
 */
public class DomainService extends AbstractLpaResource {

    public void get(String relativeUri, HttpServletRequest request, HttpServletResponse response) throws TeamRepositoryException {
    	try {
	        // The status is set before the body is written.
	        response.setStatus(HttpServletResponse.SC_OK);
	        
	        writeEntityResponse(response, JSONEntity.createJSONEntity(LPASchema.Domains));
    	} catch(Exception e) {
    		throw new TeamRepositoryException(e);
    	}
    }
}
