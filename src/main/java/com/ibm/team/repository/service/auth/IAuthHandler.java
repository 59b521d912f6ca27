/*
 * Lets an auth mechanism take an HTTP request and return the work that handles it.
 */
package com.ibm.team.repository.service.auth;

import com.ibm.team.repository.service.internal.monitoring.IgnoreAsRootService;
import com.ibm.team.repository.service.internal.util.IRequestHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IAuthHandler {
	
	/**
	 * The returned runnable's run result tells whether the request was handled; HANDLED always
	 * reports true.
	 */
	@IgnoreAsRootService
	public IAuthRequestHandlerRunnable handleRequest(HttpServletRequest req, HttpServletResponse resp, IRequestHandler reqHandler) throws ServletException, IOException;

}
