/*
 * Servlet built on AbstractServlet that overrides only GET handling. Its doGet body is empty, so
 * this class writes nothing to the response. The request and response are left to the container
 * and superclass.
 */
package com.ibm.team.integration.reporting.common.auth;

import com.ibm.team.integration.reporting.common.services.AbstractServlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class JlipAuthCallbackServlet extends AbstractServlet {
	
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(JlipAuthCallbackServlet.class.getName());
	
	public JlipAuthCallbackServlet() {
		super();
	}

	@Override
	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
	}
	
}
