/*
 * Passes the inbound authentication callback request to the IInboundAuthHandler stored in the
 * servlet context under lqe.inboundAuthHandler, which writes the response itself.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthHandler;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.client.HttpResponseException;

/**
 * Exposes the inbound authentication callback URI.
 */
public class InboundAuthCallbackServlet extends AbstractServlet {

	private static final long serialVersionUID = 1L;

	public InboundAuthCallbackServlet() {
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		ServletContext sc = getServletContext();

		IInboundAuthHandler handler = (IInboundAuthHandler) sc
				.getAttribute("lqe.inboundAuthHandler");

		if (handler != null) {
			try {
				handler.handleCallback(request, response);
			} catch (HttpResponseException e) {
				response.sendError(e.getStatusCode(), e.getMessage());
			}
		} else {
			// Without a registered handler the request fails with 500 and a plain-text localized
			// message formatted with a fixed application name.
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType("text/plain");
			response.getWriter()
					.write(MessageFormat.format(Messages.getClientString("InboundAuthCallbackServlet.noHandler", request), "Lifecycle Query Engine"));
		}
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[]{"GET"};
	}

}
