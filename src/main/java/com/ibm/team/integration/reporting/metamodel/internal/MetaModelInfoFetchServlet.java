/*
 * Handles GET requests by forwarding them unchanged to the servlet registered as
 * AppContainerServlet in the same web application, or by sending a not-found error with a coded
 * message when that servlet is absent.
 */
package com.ibm.team.integration.reporting.metamodel.internal;

import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.data.messages.ErrorMsgWithCode;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MetaModelInfoFetchServlet extends HttpServlet {

	protected void doGet(HttpServletRequest req, HttpServletResponse resp) 
		throws ServletException , IOException{

		// The servlet container returns a null named dispatcher when no servlet by that name is
		// registered in the context.
		RequestDispatcher rd = getServletContext().getNamedDispatcher("AppContainerServlet");
		if(rd == null)
			HttpServletErrHandler.notFound(req, resp, ErrorMsgWithCode.getExceptionCode("ResourceNonFound"), ErrorMsgWithCode.getClientExceptionMsg("ResourceNonFound",req), null);
		else
			rd.forward(req, resp);
	}

}
