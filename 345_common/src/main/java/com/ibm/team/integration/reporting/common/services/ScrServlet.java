/*
 * Serves the SCR discovery document as RDF/XML. It is built by the shared ServiceStore from the
 * application root URL taken from the request. Store errors go to the known-exception handler, and
 * only a non-null document is written back.
 */
package com.ibm.team.integration.reporting.common.services;

import com.ibm.team.integration.reporting.common.configs.ThreadSafeServletContextHandler;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.messages.ErrorMsgWithCode;
import com.ibm.team.integration.reporting.common.stores.ServiceStore;
import com.ibm.team.integration.reporting.common.utils.HttpServletErrHandler;
import com.ibm.team.integration.reporting.common.utils.HttpUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class ScrServlet extends AbstractServlet {

	// Get access to the system logger
	private static Logger logger = Logger.getLogger(ScrServlet.class.getName());

	private static final long serialVersionUID = 1L;

	public ScrServlet() {
		super();
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String appRootUrl = HttpUtil.getAppUrl(request);

		ServiceStore serviceStore = (ServiceStore) ThreadSafeServletContextHandler.getAttribute(getServletContext(),
				"service_store");

		String RDfStr = null;

		try {
			// Only the app root URL is passed; the store builds the whole document from it.
			RDfStr = serviceStore.getScr(appRootUrl);
		} catch (ModelHandleException e) {
			// After this handler writes the error response, RDfStr is still null, so only the log
			// line below runs.
			HttpServletErrHandler.handleKnownException(request, response, e);
		}

		if (RDfStr != null) {
			response.setStatus(HttpServletResponse.SC_OK);
			// use rdf+xml for discovery responses.
			response.setContentType("application/rdf+xml;charset=UTF-8"); //$NON-NLS-1$
			// The full document is logged at trace level only.
			logger.trace(RDfStr);
			response.getWriter().write(RDfStr);
		} else {
			logger.error(ErrorMsgWithCode.getExceptionMsg("discovery_CannotCreateRDFContent", request.getRequestURI())); //$NON-NLS-1$
		}
	}

}
