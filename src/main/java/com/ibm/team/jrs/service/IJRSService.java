/*
 * Defines a REST service whose only handler answers HEAD requests for a Resource; the operations
 * enum names five HTTP methods.
 */
package com.ibm.team.jrs.service;

import com.ibm.team.jrs.internal.Resource;
import com.ibm.team.repository.common.transport.ITeamRestService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IJRSService extends ITeamRestService {
	public enum operations {
		HEAD, GET, PUT, POST, DELETE;
	}

	public void perform_HEAD(Resource resource, HttpServletRequest req, HttpServletResponse resp) throws IOException;	
}
