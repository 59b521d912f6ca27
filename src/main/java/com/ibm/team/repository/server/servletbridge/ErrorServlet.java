/*
 * Answers every GET with status 400 and writes no body, ignoring the IllegalStateException that
 * setStatus may raise once the response is committed.
 */
package com.ibm.team.repository.server.servletbridge;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ErrorServlet extends HttpServlet
{
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
		} catch (IllegalStateException e) {
			// Response already committed.  Do nothing.
		}
	}
}
