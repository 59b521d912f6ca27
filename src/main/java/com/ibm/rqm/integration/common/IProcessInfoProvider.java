package com.ibm.rqm.integration.common;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Answers the integration service's process information requests of one profile.
 */
public interface IProcessInfoProvider {

	void handle(IIntegrationServiceURI uri, HttpServletRequest request, HttpServletResponse response)
			throws TeamRepositoryException, IOException;
}
