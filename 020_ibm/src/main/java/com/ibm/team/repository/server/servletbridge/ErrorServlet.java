/*
 * Answers GET and POST requests with a 400 Bad Request status and no body, swallowing any
 * IllegalStateException raised while setting that status.
 */
package com.ibm.team.repository.server.servletbridge;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorServlet extends HttpServlet {
	
	protected void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (IllegalStateException ignored) {
			// the status can no longer be set
		}
	}

	/**
	 * POST gets the same handling as doGet, so both methods return 400.
	 */
	protected void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		try {
			resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (IllegalStateException ignored) {
			// the status can no longer be set
		}
	}

}
