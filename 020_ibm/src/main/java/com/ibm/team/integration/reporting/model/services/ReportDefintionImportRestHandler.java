/*
 * Handles a report-definition import POST by passing the servlet context, request and response to
 * an ImportActionHandler, which first processes the request and then executes it.
 */
package com.ibm.team.integration.reporting.model.services;

import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.model.exportimport.ImportActionHandler;
import com.ibm.team.integration.reporting.model.messages.ErrorMsgWithCode;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportDefintionImportRestHandler extends RestActionHandler {

	public ReportDefintionImportRestHandler(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
		super(context, request, response);
	}
	
	@Override
	public boolean doPostService() throws ServletException, IOException {
		ImportActionHandler ih = new ImportActionHandler(getServletContext(), getRequest(), getResponse());
		try {
			ih.processRequest();
		} catch (Exception e) {
			// Message arguments are the exception's class name and the HTTP method; the client
			// gets the same text that is logged, sent as an internal error under the
			// RestOperationError code.
			Object params[] = new Object[2];
			params[0] = e.getClass().getName();
			params[1] = "POST";
			String clientMsg = ErrorMsgWithCode.getClientExceptionMsg("RestOperationError", getRequest(), params);
			HttpServletErrHandler.internalError(getRequest(), getResponse(), ErrorMsgWithCode.getExceptionCode("RestOperationError"), clientMsg, e);
			getLogger().error(clientMsg, e);
			return false;
		}
		// Runs only when processRequest threw nothing, and sits outside the try, so exceptions
		// from execute are not turned into an error response here.
		ih.execute();
		return true;
	}
}
