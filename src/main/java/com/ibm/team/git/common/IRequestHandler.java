/*
 * Single-method contract for serving an HTTP request against the repository named by its key, for
 * a given Git protocol command.
 */
package com.ibm.team.git.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The request handler interface
 * 
 */
public interface IRequestHandler {
	void handleRequest(String repositoryKey, String gitProtoCmd ,HttpServletRequest req, HttpServletResponse resp);
}
