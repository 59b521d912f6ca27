package com.ibm.team.repository.common.transport;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A service that answers HTTP requests itself.
 */
public interface ITeamRestService {

	/**
	 * Answers a request.
	 *
	 * @param method the HTTP method
	 * @param uri the path of the request below the service
	 */
	void service(String method, String uri, HttpServletRequest request, HttpServletResponse response) throws IOException;
}
